/*
 * Replays one recorded path as a chain of routes, each preceded by a wait. startMovement places
 * the node at the first point and starts the wait timer. When the wait ends, the node moves along
 * the current route. When a route ends, the node either re-arms the timer for the next route or,
 * after the last one, notifies the finish listener and removes itself. A winning node also makes
 * the game camera follow it on every frame.
 */
package lennon.fingermaze.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUpdateTimer;

/**
 * Helper node to replay the route of user
 * @see CAutoPlayerNode
 */
public class CReplayPlayerNode extends CAutoPlayerNode{

	private boolean winner = false;
	
	private int currentRoute = 0;
	
	private List<List<CPoint>> routesList = new ArrayList<List<CPoint>>();
	
	/**
	 * Maps a route index to the wait before that route. For example, records WAIT 100, MOVE A,
	 * WAIT 50, MOVE B give {0: 100, 1: 50} with routes [A, B].
	 */
	private Map<Integer, Long> routeWaitTime = new LinkedHashMap<Integer, Long>();
	
	private IReplayNodeFinish listener = null;
	
	/**
	 * A value of -1 marks a timer that startMovement has not yet set.
	 */
	private CUpdateTimer timerToWait = new CUpdateTimer(-1L);
	
	public CReplayPlayerNode(CSceneManager sceneMgr, String name,
			CPoint point, float speed) throws Exception {
		super(sceneMgr, name, point, speed);
		this.setDrawCaption(false);
		timerToWait.setAnimationListener(timerListener);
	}
	
	public void setFinishListener(IReplayNodeFinish listener)
	{
		this.listener = listener;
	}
	
	public void setWinner(boolean winner)
	{
		this.winner = winner;
	}
	
	public void addWaitTime(long ms)
	{
		this.routeWaitTime.put(this.routesList.size(), ms);
	}
	
	public void addRoute(List<CPoint> point)
	{
		this.routesList.add(point);
	}
	
	public void startMovement()
	{
		// Arms the timer with route 0's wait only when it is still unset, and requires at least
		// one route with at least one point.
		if(timerToWait.getTimer() == -1)
			timerToWait.setTimer(routeWaitTime.get(currentRoute));
		setPosition(routesList.get(0).get(0));
		addAnimator(timerToWait);
		// Route completion arrives through the inherited animator, so the route chain advances
		// here.
		animator.setAnimationListener(moveListener);
	}
	
	private CAnimationListener timerListener = new CAnimationListener()
	{

		@Override
		public void onAnimation(String szClass, CNode node) {
			// unused
			
		}

		@Override
		public void onAnimationEnd(String szClass, CNode node) {
			setMovement(routesList.get(currentRoute));
			removeAnimator(timerToWait);
		}

		@Override
		public void onReachedPoint(String szClass, CNode node) {
			// unused
			
		}
		
	};
	
	private CAnimationListener moveListener = new CAnimationListener()
	{

		@Override
		public void onReachedPoint(String szClass, CNode node) {
			// unused
			
		}

		@Override
		public void onAnimation(String szClass, CNode node) {
			// unused
			
		}

		// Moves to the next route index: for example, with 2 routes, index 1 re-arms the wait, and
		// index 2 ends the replay.
		@Override
		public void onAnimationEnd(String szClass, CNode node) {
			++currentRoute;
			if(currentRoute < routesList.size())
			{
				addAnimator(timerToWait);
				timerToWait.setTimer(routeWaitTime.get(currentRoute));
			}
			else
			{
				if(listener != null)
					listener.onFinished(CReplayPlayerNode.this);
				// The node removes and unloads itself after notifying the listener, so the
				// listener still sees a live node.
				sceneMgr.removeNodeAll(CReplayPlayerNode.this);
				unload();
			}
		}
	
	};
	
	@Override
	public void onPreDraw()
	{
		// The camera is cast to CGameCamera and re-centred on this node before each frame draws.
		if(winner)
		{
			CGameCamera camera = (CGameCamera)sceneMgr.getCamera();
			camera.setPlayerNode(this);
			camera.moveToPlayer();
		}
		
		super.onPreDraw();
	}
	
}
