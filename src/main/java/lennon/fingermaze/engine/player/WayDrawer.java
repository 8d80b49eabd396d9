/*
 * Turns touch gestures into a drawn route for the player node, then animates the player along it.
 * A press on the player (processPlayerTouch) opens a way node at the player's position. Move
 * events stretch that node and notify the way listener. Release either keeps the route and shows
 * the action menu, or discards it when it is too short. Way nodes call back through onContinueDraw
 * and onDeletePoint to extend or trim the route, and startMoving/stopMoving attach and detach the
 * player's move animator. The two static LastCollided fields are shared by every WayDrawer and
 * reset by the constructor and unload.
 */
package lennon.fingermaze.engine.player;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import lennon.fingermaze.engine.CLineNode;
import lennon.fingermaze.engine.CircleNode;
import lennon.fingermaze.engine.PhantomLineNode;
import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze.i2dengine.CCameraException;
import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CTranslateMath;
import lennon.fingermaze.i2dengine.SoundsManager;

public class WayDrawer implements IPlayerWayDrawListener {
	/**
	 * Static, so every instance sees the same value. clearWay restores it from
	 * collidedBeforeStart, and onDeletePoint rolls it back to an earlier entry of
	 * lastCollidingList.
	 */
	protected static LastCollided lastCollided = new LastCollided();
	protected static LastCollided collidedBeforeStart = new LastCollided();
		
	protected CPoint m_MovePt;
	/**
	 * Upper bound on drawn segments: onContinueDraw stops adding way nodes once m_iLineNodesDrawed
	 * reaches this value, 30 by default.
	 */
	protected int m_iLineNodesBeforeMove = 30;
	protected CPlayerWayDraw m_DrawingNode = null;

	/**
	 * Read once when the drawer is built, so a later settings change only affects WayDrawer
	 * instances created afterwards.
	 */
	private float wayWidth = SettingsActivity.getSettings().getLineWidth();

	protected List<CPlayerWayDraw> m_LinesList = new ArrayList<CPlayerWayDraw>();
	protected List<LastCollided> lastCollidingList = new ArrayList<LastCollided>();

	protected boolean m_bDown = false;
	protected CPoint m_StartPosition = null;

	/**
	 * Vibration length passed to Vibrator.vibrate, in milliseconds. At 0, vibrate() skips the
	 * vibrator and only plays the touch sound.
	 */
	private int m_iVibrationValue = 30;
	private Vibrator m_Vibrator = null;

	protected CSceneManager sceneMgr;
	protected CPlayerNode player;
	private SoundsManager soundMgr;
	private ActionMenu actionMenu;
	protected List<CircleNode> equidistantList = null;
	protected boolean movingNow = false;
	protected int m_iLineNodesDrawed = 0;
	protected PhantomLineNode m_MovingNode = null;
	protected CPlayerWayListener m_WayListener = null;

	public WayDrawer(CSceneManager sceneMgr, SoundsManager soundMgr,
			CPlayerNode player, ActionMenu actionMenu) {
		this.sceneMgr = sceneMgr;
		this.player = player;
		this.soundMgr = soundMgr;
		this.actionMenu = actionMenu;

		collidedBeforeStart.clear();
		lastCollided.clear();
		m_Vibrator = (Vibrator) sceneMgr.getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// With vibration off in settings, any running vibration is cancelled and the length is
		// zeroed, so this instance never calls the vibrator again.
		if (!SettingsActivity.getSettings().isVibration()) {
			m_Vibrator.cancel();
			m_iVibrationValue = 0;
		}
	}

	protected void vibrate() {
		if (m_iVibrationValue > 0) {
			m_Vibrator.vibrate(m_iVibrationValue);
		}
		soundMgr.play(Sound.TOUCH.id());
	}

	public void hideRoute() {
		for (CLineNode node : m_LinesList) {
			node.setVisible(false);
		}
		m_DrawingNode.setVisible(false);
	}

	/**
	 * Attaches the move animator and clears the touch lines of the last listed way node before the
	 * player travels. If reading that entry throws ArrayIndexOutOfBoundsException, the move is
	 * cancelled through stopMoving and the event is reported to the analytics tracker.
	 */
	public void startMoving() {
		player.addAnimator(player.m_MoveAnimator);
		m_iLineNodesDrawed = 0;
		movingNow = true;
		try {
			m_LinesList.get(m_LinesList.size() - 1).removeAllTouchLines();
		} catch (ArrayIndexOutOfBoundsException e) {
			stopMoving();
			EasyTracker.getTracker().sendEvent("CatchedException", "ArrayOutOfBounds", "WayDrawer#startMoving", null);
		}
		lastCollidingList.clear();
	}

	public void setEquidistantList(List<CircleNode> equidistantList) {
		this.equidistantList = equidistantList;
	}

	/**
	 * Starts a route only on ACTION_DOWN while the action menu is hidden and the player is not
	 * moving. It resets the travelled distance and animator points and removes earlier way nodes.
	 * It then seeds the animator with the start point and opens a zero-length way node that later
	 * move events stretch.
	 */
	public void processPlayerTouch(MotionEvent event, ActionMenu menu) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !menu.isVisible()
				&& !this.movingNow) {
			m_bDown = true;
			m_MovePt = player.getPosition();
			m_StartPosition = player.getPosition();
			player.m_lWentDistance = 0;
			if (player.m_MoveAnimator != null) {
				player.m_MoveAnimator.removeAllPoints();
			}
			removeAllLinesNodes();

			// A new CPoint is built here because m_MovePt itself is changed in place by later move
			// events.
			player.m_MoveAnimator.addPoint(new CPoint(m_MovePt));

			vibrate();
			addNewWay();
			m_MovingNode = m_DrawingNode;
			
			
		}
	}

	public void setWayDrawListener(CPlayerWayListener listener) {
		m_WayListener = listener;
	}

	/**
	 * Replaces the last listed way node's touch lines with new lines built from the player's touch
	 * body. It then repositions them with CTranslateMath using that node's line end and the
	 * player's position.
	 */
	private void setBodyFromPlayerToDrawNode() {
		CPlayerWayDraw lastDrawingNode = m_LinesList.get(m_LinesList.size() - 1);
		lastDrawingNode.removeAllTouchLines();
		for (CLine line : player.getTouchBody()) {
			lastDrawingNode.addTouchLine(new CLine(line));
		}
		CLine line = lastDrawingNode.getLine();
		CTranslateMath.translatePointsToPosition(
				lastDrawingNode.getTouchBody(), line.pEnd,
				player.getPosition());
	}

	/**
	 * Ends the current stroke: the live drawing node is removed from collision checks and from the
	 * scene before deciding whether the route is kept.
	 */
	protected void makeActionUp() {
		m_bDown = false;
		m_DrawingNode.removeAllLines();
		sceneMgr.removeCollisionObject(m_DrawingNode);
		sceneMgr.removeNode(m_DrawingNode);
		// a way of fewer than two drawn nodes is discarded
		if (m_iLineNodesDrawed > 1) {
			actionMenu.show();
			setBodyFromPlayerToDrawNode();
		} else {
			clearWay();
		}
	}

	public void processGlobalTouch(MotionEvent event, ActionMenu actionMenu) {
		if (m_bDown && m_DrawingNode != null) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:

				// The line is updated and processed with m_MovePt before m_MovePt takes the new
				// coordinates, so each event works with the previous touch. For example, moves to
				// (10,10) then (20,20) process the start point first and (10,10) on the second
				// event.
				m_DrawingNode.setLine(null, m_MovePt);
				m_DrawingNode.removeAllLines();
				m_DrawingNode.addLine(m_DrawingNode.getLine());
				m_DrawingNode.processMoving(equidistantList, m_MovePt.fX, m_MovePt.fY);
				m_MovePt.fX = x;
				m_MovePt.fY = y;
				
				if(m_WayListener != null) {
					m_WayListener.onDrawWay(m_MovePt);				
				};

				break;
			case MotionEvent.ACTION_UP:
				makeActionUp();
				break;
			}
		}
	}

	/**
	 * Resets all drawing state and removes the way nodes from the scene, leaving the drawer ready
	 * for a new ACTION_DOWN.
	 */
	public void stopMoving() {
		player.removeAnimator(player.m_MoveAnimator);
		lastCollidingList.clear();
		sceneMgr.removeNodeAll(m_DrawingNode);
		m_DrawingNode = null;

		sceneMgr.removeNodeAll(m_DrawingNode);
		sceneMgr.removeNodeAll(m_MovingNode);
		m_MovingNode = null;
		m_StartPosition = null;
		m_bDown = false;
		m_iLineNodesDrawed = 0;
		movingNow = false;

		// Runs before m_LinesList is cleared because it walks that list to remove each node from
		// the scene.
		removeAllLinesNodes();
		m_LinesList.clear();
		player.m_MoveAnimator.removeAllPoints();
	}

	/**
	 * Builds a way node on touch layer 100 with this drawer as listener and the configured width,
	 * adds it to the scene and makes it the current drawing node. If a CCameraException is thrown,
	 * m_DrawingNode keeps its previous value.
	 */
	private void addNewWay(CPoint from, CPoint to) {
		try {
			CPlayerWayDraw lineNode = new CPlayerWayDraw(sceneMgr, this);
			lineNode.setTouchLayer(100);
			lineNode.setPlayerWayDrawListener(this);
			lineNode.setThickness(wayWidth);
			sceneMgr.addNode(lineNode);
			lineNode.setLine(from, to);
			lineNode.addLine(lineNode.getLine());
			m_DrawingNode = lineNode;
		} catch (CCameraException e) { // the way node is not added
		}
	}

	protected void addNewWay() {
		addNewWay(m_MovePt, m_MovePt);
	}

	protected void removeAllLinesNodes() {
		for (CLineNode node : m_LinesList) {
			sceneMgr.removeNodeAll(node);
		}
		sceneMgr.removeNodeAll(m_DrawingNode);
	}

	public void unload() {
		m_LinesList.clear();
		lastCollidingList.clear();
		collidedBeforeStart.clear();
		lastCollided.clear();
	}

	/**
	 * Discards the whole route. If the player has draws counted in the scores, collision state
	 * goes back to the snapshot in collidedBeforeStart; otherwise both are reset. Then drawing
	 * state is reset, the more-lines animator is attached and the menu hidden.
	 */
	private void clearWay() {
		if(CPlayerNode.m_PlayerScores.getDrawTimes() > 0) {
			lastCollided.setFrom(collidedBeforeStart);
		} else {
			lastCollided.clear();
			collidedBeforeStart.clear();
		}
		stopMoving();
		player.addAnimator(player.m_AnimatorMoreLines);
		m_iLineNodesDrawed = 0;
		actionMenu.hide();
	}
	
	@Override
	public void onDeletePoint(CPlayerWayDraw wayPoint) {
		// Trims one segment only while more than two collision entries exist. With three entries,
		// the newest is dropped and lastCollided takes the second; the last animator point and the
		// node go, and the touch body moves to the new last node. With two or fewer entries, the
		// whole route is cleared instead.
		if (lastCollidingList.size() > 2) {
			lastCollidingList
					.remove(lastCollidingList.size() - 1);
			LastCollided collidedInfo = lastCollidingList
					.get(lastCollidingList.size() - 1);
			lastCollided.setFrom(collidedInfo);

			wayPoint.removeAllTouchLines();
			player.m_MoveAnimator.removePoint(player.m_MoveAnimator.getPointCount() - 1);

			sceneMgr.removeNodeAll(wayPoint);
			m_LinesList.remove(wayPoint);
			setBodyFromPlayerToDrawNode();

			m_iLineNodesDrawed--;
		} else {// delete all
			clearWay();
		}
	}
	

	@Override
	public void onContinueDraw(CPlayerWayDraw wayPoint) {
		// Resumes drawing from the touched way node's line end, only while the player is not
		// moving and fewer than m_iLineNodesBeforeMove segments are counted. The new node starts
		// and ends at that point, and m_bDown lets the following move events stretch it.
		if (!movingNow && m_iLineNodesDrawed < m_iLineNodesBeforeMove) {
			CPlayerWayDraw lastDrawingNode = m_LinesList
					.get(m_LinesList.size() - 1);
			lastDrawingNode.removeAllTouchLines();
			m_MovePt = wayPoint.getLine().pEnd;
			vibrate();
			addNewWay(m_MovePt, m_MovePt);
			m_MovingNode = m_DrawingNode;
			
			m_bDown = true;
		}
	}
	
	protected static class CircleCollided {
		public CircleNode circle;
		public CPoint point;
		public CLine tangent;
	}

	/**
	 * Holds the last hit: whatIsCollided is 0 for none, 1 for a wall, 2 for a circle, with the
	 * wall line or circle node, contact point and tangent. setFrom copies the references into this
	 * instance's own CircleCollided holder, so two LastCollided never share that holder.
	 */
	protected static class LastCollided {
		public static final int CURRENTLY_CIRCLE_COLLIDED = 2;
		public static final int CURRENTLY_WALL_COLLIDED = 1;
		public CLine wall;
		public int whatIsCollided;
		public CircleCollided circle = new CircleCollided();

		public LastCollided() {

		}

		public LastCollided(LastCollided src) {
			setFrom(src);
		}

		public void setFrom(LastCollided src) {
			this.wall = src.wall;
			this.whatIsCollided = src.whatIsCollided;
			this.circle.circle = src.circle.circle;
			this.circle.point = src.circle.point;
			this.circle.tangent = src.circle.tangent;
		}

		public void setCollided(CircleNode node, CPoint point, CLine tangent) {
			this.whatIsCollided = CURRENTLY_CIRCLE_COLLIDED;
			this.circle.circle = node;
			this.circle.point = point;
			this.circle.tangent = tangent;

			this.wall = null;
		}

		public void setCollided(CLine wall) {
			this.whatIsCollided = CURRENTLY_WALL_COLLIDED;
			this.wall = wall;

			this.circle.circle = null;
			this.circle.point = null;
		}

		public void clear() {
			this.whatIsCollided = 0;
			this.wall = null;

			this.circle.circle = null;
			this.circle.point = null;
			this.circle.tangent = null;
		}
	}
}
