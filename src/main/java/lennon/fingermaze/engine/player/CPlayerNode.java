/*
 * The ball that the user steers through the maze. It owns the animators for movement, blinking,
 * speed mutation, the hit and more-lines textures and rotation, together with the ActionMenu and
 * WayDrawer that turn touches into a route, and a Timer that runs LevelTimer once a second.
 * Collisions go to handlers chosen by the exact class of the other node. Scores and the last
 * checkpoint are static, so they outlive any one node and are shared by all instances. Route
 * confirmation arrives through onResult, which hands off to WayDrawer.startMoving, and a cancel
 * restores the collisions saved when the last move started.
 */
package lennon.fingermaze.engine.player;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import lennon.fingermaze.engine.CCheckPointNode;
import lennon.fingermaze.engine.CEnemyTouchNode;
import lennon.fingermaze.engine.CFinishNode;
import lennon.fingermaze.engine.CGameContext;
import lennon.fingermaze.engine.CKeyNode;
import lennon.fingermaze.engine.CSpeedItemNode;
import lennon.fingermaze.engine.CircleNode;
import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeRotateAnimator;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.FileSystem;
import lennon.fingermaze.i2dengine.SoundsManager;

public class CPlayerNode extends CNode implements ActionMenu.IActionResultListener
{
	/**
	 * The speed the move animator starts with, and returns to when a speed timer expires or the
	 * player goes back to a checkpoint.
	 */
	public static final float INITIAL_SPEED = 0.2f;
	protected static CCheckPointNode lastCheckPoint = null;
	/**
	 * Static and shared by every node; clearScores replaces it with a fresh object.
	 */
	protected static CPlayerScores m_PlayerScores = new CPlayerScores();
	protected Bitmap playerImage = null;
	protected CPlayerMoveAnimator m_MoveAnimator = null;
	protected CPlayerSpeedMutationAnimator mutation = null;
	protected CPlayerBlinkAnimator blinkAnimator = null;
	protected CPlayerWayListener m_WayListener = null;
	protected SoundsManager soundMgr = null;
	protected CUIManager uiMgr = null;
	protected float m_lWentDistance = 0;
	protected ActionMenu actionMenu = null;
	protected long longestLine = 0;
	protected WayDrawer wayDrawer = null;

	private CPlayerTextureAnimator m_AnimatorHit =
		new CPlayerTextureAnimator(this);

	protected CPlayerTextureAnimator m_AnimatorMoreLines =
		new CPlayerTextureAnimator(this);

	private CNodeRotateAnimator m_Rotation = new CNodeRotateAnimator(this);
	protected int gatheredKeys = 0;
	protected CPlayerListener m_PlayerListener = null;
	protected CGameContext m_GameContext = null;
	private Timer m_Timer = null;
	private boolean stepMovement = true;
	protected CSceneManager m_Manager = null;
	/**
	 * Looked up with getClass(), so only exact registered classes match; subclasses of a
	 * registered type have no handler.
	 */
	private Map<Class<?>, ICollideNodeHandler> collideHandlers =
		new HashMap<Class<?>, ICollideNodeHandler>();

	public CPlayerNode(SoundsManager soundMgr, CGameContext game,
		CSceneManager mgr, CUIManager uiMgr) throws Exception
	{
		super(mgr);
		// Each new node points the shared replay data at itself.
		m_PlayerScores.replayData.setPlayer(this);
		m_Manager = mgr;
		this.soundMgr = soundMgr;
		this.uiMgr = uiMgr;
		m_GameContext = game;
		actionMenu = new ActionMenu(uiMgr);
		actionMenu.setActionResultListener(this);
		mutation = new CPlayerSpeedMutationAnimator(game, this);
		blinkAnimator = new CPlayerBlinkAnimator(this);
		// The ball is standing when it is created, so the blink cycle starts at once.
		blinkAnimator.setStanding();
		FileSystem fileSystem = m_Manager.getFileSystem();
		m_AnimatorHit.addTexture(fileSystem
			.decodeBitmap("Data/Textures/Player/Player_hit.png"));
		playerImage =
			fileSystem.decodeBitmap("Data/Textures/Player/Player_normal.png");
		m_AnimatorMoreLines.setSpeed(0.1f);
		m_AnimatorHit.setSpeed(0f);
		m_AnimatorHit.setCurrentTexture(0);
		m_Rotation.setSpeed(3);
		m_Rotation.setDirection(1);
		m_Timer = new Timer();
		// LevelTimer runs after 1000 ms and then every 1000 ms; it receives the scores object that
		// is current at construction.
		m_Timer.schedule(new LevelTimer(m_PlayerScores), 1000, 1000);
		m_MoveAnimator = new CPlayerMoveAnimator(this);

		registerCollideHandler(CEnemyTouchNode.class, new EnemyTouchHandler());
		registerCollideHandler(CFinishNode.class, new FinishHandler());
		registerCollideHandler(CKeyNode.class, new KeyHandler(m_GameContext));
		registerCollideHandler(CSpeedItemNode.class, new SpeedItemHandler());
		registerCollideHandler(CCheckPointNode.class,
			new CheckPointHandler());

		// Created last, after the action menu and animators it works with exist.
		wayDrawer = new WayDrawer(sceneMgr, soundMgr, this, actionMenu);
	}

	public static void clearScores()
	{
		m_PlayerScores = new CPlayerScores();
	}

	public static void setLastCheckPoint(CCheckPointNode node)
	{
		lastCheckPoint = node;
	}

	public static CCheckPointNode getLastCheckPoint()
	{
		return lastCheckPoint;
	}

	public static CPlayerScores getPlayerScores()
	{
		return m_PlayerScores;
	}

	protected void registerCollideHandler(Class<?> cl, ICollideNodeHandler handler)
	{
		collideHandlers.put(cl, handler);
	}

	public static long countTotalScores(long lMapScores)
	{
		double dRet = lMapScores;
		if (m_PlayerScores.getDeathes() > 0)
		{
			dRet -= (m_PlayerScores.getDeathes() * 2);
		}
		if (m_PlayerScores.getWallTouches() > 0)
		{
			dRet -= (m_PlayerScores.getWallTouches());
		}
		if (m_PlayerScores.getLongestLine() > 0)
		{
			dRet += (m_PlayerScores.getLongestLine() / 30);
		}
		if (m_PlayerScores.getLevelTimeSeconds() > 0)
		{
			dRet -= (m_PlayerScores.getLevelTimeSeconds());
		}
		return Math.round(dRet - m_PlayerScores.getDrawTimes());
	}

	public void cancelTimer()
	{
		// Stops the once-a-second LevelTimer task.
		m_Timer.cancel();
	}

	@Override
	public void unload()
	{
		// Cancels the timer so that LevelTimer stops updating scores, and clears the static
		// checkpoint so that the next level does not restart from it.
		collideHandlers.clear();
		m_Timer.cancel();
		lastCheckPoint = null;
		playerImage = null;
		wayDrawer.unload();
		super.unload();
	}

	public void setPlayerListener(CPlayerListener listener)
	{
		m_PlayerListener = listener;
	}

	@Override
	protected boolean onCollide(CNode collidedNode, CLine wall)
	{
		// Wall hits arrive with a null node and are ignored, as are classes with no handler; the
		// method returns true in every case.
		if (collidedNode != null)
		{
			ICollideNodeHandler handler = collideHandlers.get(collidedNode.getClass());
			if (handler != null)
			{
				handler.onCollide(collidedNode, this);
			}
		}

		return true;
	}

	/**
	 * Does nothing without a checkpoint. The checkpoint node is removed from the scene, but
	 * lastCheckPoint stays set. The ball moves at INITIAL_SPEED again.
	 */
	public void setAtCheckPointPosition()
	{
		if (lastCheckPoint != null)
		{
			// Both collision sets are cleared so that the restart begins with no remembered
			// collisions.
			WayDrawer.lastCollided.clear();
			WayDrawer.collidedBeforeStart.clear();
			// A new CPoint is built from the checkpoint's position rather than storing the
			// checkpoint's own point.
			setPosition(new CPoint(lastCheckPoint.getPosition()));
			sceneMgr.removeNode(lastCheckPoint);
			m_MoveAnimator.setSpeed(INITIAL_SPEED);
		}
	}

	public void setWayDrawListener(CPlayerWayListener listener)
	{
		m_WayListener = listener;
		wayDrawer.setWayDrawListener(listener);
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event)
	{
		// WayDrawer uses the action menu while it handles the touch.
		wayDrawer.processPlayerTouch(event, actionMenu);

		return super.onTouchEvent(event);
	}

	@Override
	protected boolean onGlobalTouchEvent(MotionEvent event)
	{
		wayDrawer.processGlobalTouch(event, actionMenu);

		return super.onTouchEvent(event);
	}

	public boolean isStepMovement()
	{
		return stepMovement;
	}

	public void setStepMovement(boolean stepMovement)
	{
		this.stepMovement = stepMovement;
	}

	@Override
	public void onResult(int result)
	{
		switch (result)
		{
			case ActionMenu.RESULT_DO:
				{
					// start movement animation
					m_PlayerScores.replayData.getCurrentlyRecording()
						.recordPoint(m_MoveAnimator.getPoints());
					wayDrawer.m_iLineNodesDrawed = 0;
					wayDrawer.startMoving();
					m_PlayerScores.setDrawTimes(m_PlayerScores.getDrawTimes() + 1);
					actionMenu.hide();
					wayDrawer.hideRoute();
					// Saves the collisions as they were before this move; a later cancel restores
					// lastCollided from this snapshot.
					WayDrawer.collidedBeforeStart.setFrom(WayDrawer.lastCollided);
					break;
				}
			case ActionMenu.RESULT_CANCEL:
				{
					wayDrawer.m_iLineNodesDrawed = 0;
					// hide buttons
					actionMenu.hide();
					// Restores the collisions to the state saved at the last move start before the
					// drawn way is stopped.
					WayDrawer.lastCollided.setFrom(WayDrawer.collidedBeforeStart);
					wayDrawer.stopMoving();
					break;
				}
			default:
				;
		}
	}

	/**
	 * Stops and clears the drawn way through WayDrawer.stopMoving.
	 */
	public void clearWay()
	{
		wayDrawer.stopMoving();
	}

	public Bitmap getPlayerImage()
	{
		return playerImage;
	}

	public void setEquidistantList(List<CircleNode> equidistantList)
	{
		wayDrawer.setEquidistantList(equidistantList);
	}
}
