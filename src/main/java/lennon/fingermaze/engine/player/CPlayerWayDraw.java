/*
 * One straight segment of the path the player draws, shown as a line node that follows the finger
 * until it hits a wall or an equidistant circle. processMoving first rejects an end point that is
 * not left of the last hit surface and turns the line red. Otherwise it searches walls and circles
 * for the hit nearest the standing position, records it in WayDrawer's static lastCollided and
 * passes the hit point to processCollide. processCollide ends the segment there, appends it to
 * WayDrawer's lists and the player's move path, updates the longest-line score and asks WayDrawer
 * for the next segment. Taps go through a MouseClicker whose click and timeout are forwarded to an
 * optional IPlayerWayDrawListener.
 */
package lennon.fingermaze.engine.player;

import android.graphics.Color;
import android.view.MotionEvent;

import java.util.List;

import lennon.fingermaze.engine.CircleNode;
import lennon.fingermaze.engine.IMouseClickerListener;
import lennon.fingermaze.engine.MouseClicker;
import lennon.fingermaze.engine.PhantomLineNode;
import lennon.fingermaze.i2dengine.CCollideMath;
import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUtilMath;

public class CPlayerWayDraw extends PhantomLineNode implements IMouseClickerListener
{
	private static final long MOUSE_DELAY = 10;
	
	/**
	 * Out-parameter of isCollideWithWalls: the nearest wall hit and the point where the segment
	 * crosses it.
	 */
	private static class WallCollided {
		public CLine wall;
		public CPoint nearesPoint;
	}

	private WayDrawer wayDrawer = null;
	
	private IPlayerWayDrawListener listener = null;
	private MouseClicker clicker = null; 
	
	public CPlayerWayDraw(CSceneManager sceneMgr, WayDrawer wayDrawer)
	{
		super(sceneMgr, wayDrawer.player);
		this.wayDrawer = wayDrawer;
		clicker = new MouseClicker(MOUSE_DELAY, this, sceneMgr);
	}
	
	
	/**
	 * @return Standing Position to check Wall or Circle Collision
	 */
	private CPoint getStandingPosition()
	{
		CPoint result;
		// With more than one move-path point, the last one is where the player will stand; with
		// zero or one, the segment's own start is used. Hit distances are measured from this spot.
		if(wayDrawer.player.m_MoveAnimator.getPointCount() > 1)
			result = wayDrawer.player.m_MoveAnimator.getPointAt(wayDrawer.player.m_MoveAnimator.getPointCount() - 1);
		else
			result = m_Line.pStart;
		return result;
	}
	
	/**
	 * Check if second point is on correct side of line
	 * @return <bold>true</bold> if edge points lays correctly, <bold>false</bold> if not
	 */
	private boolean isCorrectSide(float x, float y)
	{
		boolean bRet = true;
		CLine line = null;
		
		// Uses the last hit surface: the wall itself, or for a circle, the tangent stored with it.
		// With neither recorded, every point passes.
		if(WayDrawer.lastCollided.whatIsCollided == WayDrawer.LastCollided.CURRENTLY_WALL_COLLIDED) // wall
		{
			line = WayDrawer.lastCollided.wall;
		}
		else if(WayDrawer.lastCollided.whatIsCollided == WayDrawer.LastCollided.CURRENTLY_CIRCLE_COLLIDED) // circle
		{
			line = WayDrawer.lastCollided.circle.tangent;
		}
		
		// INFO: Sprawdza czy poprzednie ostatnio uderzone pole jest po dobrej stronie - jesli nie to zmienia kolor linii
		if(line != null)
		{
			CUtilMath.PointSide currentSide = CUtilMath.getPointSide(line, new CPoint(x,y));
			
			// Any side value other than LEFT fails, so which end of the wall or tangent is its
			// start decides the allowed half-plane.
			if(currentSide != CUtilMath.PointSide.LEFT)
				bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * @return <bold>true</bold> if this line collide any element of equidistantList, and if it do then fill collideData
	 */
	private boolean isCollideEquidistant(List<CircleNode> equidistantList, WayDrawer.CircleCollided collideData)
	{
		float distance = 0;
		int collidedTimes = 0;
		CCollideMath.CircleIntersectData circleData; 
		CLine radiusLine;
		
		
		for(int i = 0; i < equidistantList.size(); i++)
		{
			CircleNode node = equidistantList.get(i);
			
			// The circle recorded as the last hit is never tested, so only other circles can stop
			// this segment.
			if(node == WayDrawer.lastCollided.circle.circle) continue;

			circleData = CCollideMath.isLineIntersectsCircle(node.getRadius(), node.getPosition(), m_Line, null);
			
			if((circleData.intersects && circleData.enter != null) || (circleData.intersects && circleData.exit != null))
			{
				if(collideData != null) 
				{
					CPoint point = null;
					CPoint pos = getStandingPosition();
					// When the segment cuts clean through the circle, the crossing nearer the
					// standing position wins; e.g. enter 3 away and exit 7 away picks enter, and a
					// tie picks exit.
					if(circleData.tangent == false && circleData.enter != null && circleData.exit != null) // trafienie z boku
					{
						float dEn = circleData.enter.getDistanceFrom(pos);
						float dEx = circleData.exit.getDistanceFrom(pos);
						if(dEn < dEx)
							point = circleData.enter;
						else
							point = circleData.exit;
					}
					else // trafienie w kolo lub styczne trafienie
					{
						// Tangent or one-sided hits prefer enter and fall back to exit; the outer
						// condition ensures at least one is set.
						if(circleData.enter != null)
							point = circleData.enter;
						else
							if(circleData.exit != null)
								point = circleData.exit;
					}
					
					boolean bCalc = false;
					float d = point.getDistanceFrom(pos); // odl. miedzy startem a zderzeniem
					// The first hit sets the reference distance, and later hits replace
					// collideData only when strictly closer, so ties keep the earlier circle in
					// list order.
					if(collidedTimes == 0)
					{
						distance = d;
						bCalc = true;
					}
					else
					if(d < distance)
					{
						distance = d;
						bCalc = true;
					}
					
					if(bCalc)
					{
						// Builds the tangent at the hit point: the centre-to-hit vector is turned
						// 90 degrees, scaled to the radius and then added to and subtracted from
						// the hit point. E.g. centre (0,0), radius 5, hit (5,0) gives a line
						// through (5,-5) and (5,5), twice the radius long; rotate's direction
						// decides which end is begin.
						radiusLine = new CLine(node.getPosition(), point);
						CPoint moveVector = radiusLine.getVector().rotate(90).normalize().multiply(node.getRadius());
						CPoint end = radiusLine.pEnd.Plus(moveVector);
						CPoint begin = radiusLine.pEnd.Minus(moveVector);
						collideData.circle = node;
						collideData.point = point;
						collideData.tangent = new CLine(begin, end);
					}
					
					
				}
				// Counted even when collideData is null, so the return value still says whether
				// any circle was crossed.
				collidedTimes++; // zwieksza ilosc trafien
			}
		}
		
		return collidedTimes > 0;
	}
	
	
	private boolean isCollideWithWalls(WallCollided collideData)
	{
		List<CLine> list = sceneMgr.getWalls();
		CLine nearestWall = null;
		CPoint nearestPoint = null;
		float distance = 0;
		int collidedTimes = 0;
		
		for(int i=0; i < list.size(); i++)
		{
			CPoint point = new CPoint();
			CLine wall = list.get(i);
			// The last hit wall is skipped by reference, and the nested if tests intersection only
			// for the other walls.
			if(wall != WayDrawer.lastCollided.wall) // pomija ostatnio trafiona sciane
			if(CCollideMath.isLinesIntersect(m_Line, wall, point)) 
			{
				// Same nearest-hit rule as for circles: the first hit sets the reference, and
				// later ones win only when strictly closer.
				CPoint pos = getStandingPosition();
				float d = pos.getDistanceFrom(point);
					// te ify zapewnia, ze bedzie przekazane do listenera tylko jedno zderzenie ze sciana, tym najblizszym
					if(collidedTimes == 0) 
					{
						distance = d;
						nearestPoint = point;
						nearestWall = wall;
					}
					else
					if(d < distance)
					{
						distance = d;
						nearestPoint = point;
						nearestWall = wall;
					}

				
				
				collidedTimes++; // zwieksza ilosc trafien
			}
		}
		
		// jesli trafil co najmniej raz i nie trafil w ostatnia sciana
		if(collidedTimes > 0 && WayDrawer.lastCollided.wall != nearestWall)
		{
			if(collideData != null)
			{
				collideData.nearesPoint = nearestPoint;
				collideData.wall = nearestWall;
			}
		}
		
		return collidedTimes > 0;
	}
	
	public boolean processMoving(List<CircleNode> equidistantList, float x, float y)
	{
		// A wrong-side end point only recolours the line and returns false, with no collision
		// search and no state change.
		if(!isCorrectSide(x, y))
		{
			setColor(Color.RED);
			return false;
		}

		setColor(Color.BLACK);
		
		WallCollided wdata = new WallCollided();
		WayDrawer.CircleCollided cdata = new WayDrawer.CircleCollided();
		boolean bWall = isCollideWithWalls(wdata);
		boolean bCircle = isCollideEquidistant(equidistantList, cdata);
		// With both kinds hit, the closer wins and equal distances go to the circle; e.g. a wall 4
		// away beats a circle 6 away.
		if(bWall && bCircle)
		{
			CPoint pos = getStandingPosition();
			float wD = wdata.nearesPoint.getDistanceFrom(pos);
			float wC = cdata.point.getDistanceFrom(pos);
			if(wD < wC)
			{
				// lastCollided must be set before processCollide, which stores a LastCollided
				// built from it in lastCollidingList.
				WayDrawer.lastCollided.setCollided(wdata.wall);
				processCollide(wdata.nearesPoint);
			}
			else
			{
				WayDrawer.lastCollided.setCollided(cdata.circle, cdata.point, cdata.tangent);
				processCollide(cdata.point);
			}
		}
		else
		if(bCircle)
		{
			WayDrawer.lastCollided.setCollided(cdata.circle, cdata.point, cdata.tangent);
			processCollide(cdata.point);	
		}
		else
		if(bWall)
		{
			WayDrawer.lastCollided.setCollided(wdata.wall);
			processCollide(wdata.nearesPoint);
		}
			
		
		// Any accepted side returns true, whether or not something was hit.
		return true;
	}
	
	private void processCollide(CPoint point)
	{
		// Ends the segment at the hit point; getLine below then returns this finished line.
		setLine(null, point);
		removeAllLines();
		
		// Scene Managera
		wayDrawer.sceneMgr.removeCollisionObject(wayDrawer.m_DrawingNode);
		
		// Ostatnia linia
		CLine nodeLine = getLine();
		// The hit point becomes WayDrawer's move point, which onTouchEvent reports to onDrawWay
		// during a drag.
		wayDrawer.m_MovePt = nodeLine.pEnd;
		
		// jesli najdluzsza linia - ustawia najdluzsza linie
		float distance = nodeLine.pEnd.getDistanceFrom(nodeLine.pStart);
		
		// Keeps a running maximum of segment lengths; e.g. a 120 segment replaces a stored 80,
		// while a 50 one leaves it.
		if(distance > CPlayerNode.m_PlayerScores.getLongestLine())
			CPlayerNode.m_PlayerScores.setLongestLine(distance);
		
		// Uaktualnia punkty ChceckPoint dla rysowanej drogi
		wayDrawer.player.m_MoveAnimator.addPoint(new CPoint(nodeLine.pEnd));
	
		// Adds one LastCollided per finished segment, in step with m_LinesList.
		wayDrawer.lastCollidingList.add(new WayDrawer.LastCollided(WayDrawer.lastCollided));
		wayDrawer.m_LinesList.add(this);
		
		wayDrawer.vibrate();
		wayDrawer.addNewWay();
		
		// makeActionUp fires once m_iLineNodesBeforeMove segments are done; e.g. with a limit of
		// 3, the third hit triggers it.
		wayDrawer.m_iLineNodesDrawed++;
		if(wayDrawer.m_iLineNodesDrawed >= wayDrawer.m_iLineNodesBeforeMove)
			wayDrawer.makeActionUp();
	}
	
	public void setPlayerWayDrawListener(IPlayerWayDrawListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected boolean onTouchEvent(MotionEvent event) 
	{
		// Down and up feed the clicker, whose callbacks drive the listener. A move while pressed
		// reports the current move point to WayDrawer's way listener. Every event still goes to
		// the base class.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
					clicker.down();
					break;
			case MotionEvent.ACTION_UP:
					clicker.up();
					break;
					
			case MotionEvent.ACTION_MOVE:
					if(clicker.isDown() && wayDrawer.m_WayListener != null)
						wayDrawer.m_WayListener.onDrawWay(wayDrawer.m_MovePt);
					break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick() 
	{
		// A click maps to onDeletePoint and a clicker timeout to onContinueDraw; with no listener
		// set, both do nothing.
		if(listener != null)
			listener.onDeletePoint(this);
	}

	@Override
	public void onTimeExpired() 
	{
		if(listener != null)
			listener.onContinueDraw(this);
	}

}
