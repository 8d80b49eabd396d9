/*
 * Drives replay playback and the recording overlay. showRecordFrame adds a red frame and,
 * optionally, a save button to the UI manager, and onClick turns taps on them into ReplayListener
 * calls. playReplay turns each recorded data set into a CReplayPlayerNode, feeding it wait times,
 * routes and speed-change timers in recorded order, and then adds it to the scene. Only a winning
 * replay node gets the finish callback, which is forwarded as onReplayFinish. setPlayerScale must
 * be called before playReplay, because the stored scale is applied to every node that playReplay
 * creates.
 */
package lennon.fingermaze.engine;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.recorder.CPlayerReplayDataRecorder;
import lennon.fingermaze.engine.recorder.CPlayerReplayRecorder;
import lennon.fingermaze.engine.recorder.MovementRecord;
import lennon.fingermaze.engine.recorder.RecordType;
import lennon.fingermaze.engine.recorder.SpeedRecord;
import lennon.fingermaze.engine.recorder.WaitRecord;
import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIElement;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.CUITextElement;
import lennon.fingermaze.i2dengine.CUpdateTimer;
import lennon.fingermaze.i2dengine.IUIClickListener;
import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;

/**
 * Class to manage replays process.<br>
 * You can load, display and save replays
 */
public final class CReplayManager implements IUIClickListener{
	
	private static final float SAVE_BUTTON_WIDTH = 135;
	private static final float SAVE_BUTTON_HEIGHT = 40;
	
	private static final float SAVE_BUTTON_WIDTH_INDENT = 10;
	private static final float SAVE_BUTTON_HEIGHT_INDENT = 10;
	
	public static final String REPLAY_DIR = "Replays";
	private CSceneManager sceneMgr = null;
	private CUIManager uiMgr = null;
	private ReplayListener listener = null;
	
	private float scaleX, scaleY;
	
	private CUIRecordFrame recordFrame = null;
	private CUITextElement saveButton = null;
	
	/**
	 * Forwards the finish of a winning replay node to the listener, if one is set.
	 */
	private IReplayNodeFinish finishListener = new IReplayNodeFinish()
	{

		@Override
		public void onFinished(CReplayPlayerNode node) {
			if(listener != null)
				listener.onReplayFinish();
		}
	};
	
	public CReplayManager(CSceneManager sceneMgr, CUIManager uiMgr)
	{
		this.sceneMgr = sceneMgr;
		this.uiMgr = uiMgr;
	}
	
	/**
	 * Returns the .arpl files in fingermaze/Replays under external storage, creating the directory
	 * first; the result is null if the directory cannot be listed.
	 */
	public File[] listReplays()
	{
		File extStore = Environment.getExternalStorageDirectory();
		File dir = new File(extStore.getAbsolutePath() + "/" + "fingermaze" + "/" + REPLAY_DIR);
		dir.mkdirs();
		
		return dir.listFiles(new FileFilter(){

			@Override
			public boolean accept(File pathname) {
				return pathname.isFile() && pathname.getName().endsWith(".arpl");
			}
		});
	}
	
	public void showRecordFrame(boolean bSave)
	{
		recordFrame = new CUIRecordFrame(uiMgr);
		recordFrame.setTapClickText(sceneMgr.getContext().getResources().getString(R.string.tap_to_continue));
		recordFrame.addOnClickListener(this);
		
		// The save button is placed in the bottom-right corner inside the frame; for an 800 px
		// wide screen, x = 800 - 10 - 135 - 10 = 645.
		if(bSave)
		{
			float x = uiMgr.getScreenWidth() - 
					SAVE_BUTTON_WIDTH_INDENT -
					SAVE_BUTTON_WIDTH -
					CUIRecordFrame.WIDTH_INDENT;
			
			// Likewise, for a 480 px high screen, y = 480 - 10 - 40 - 10 = 420.
			float y = uiMgr.getScreenHeight() - 
					SAVE_BUTTON_HEIGHT_INDENT - 
					SAVE_BUTTON_HEIGHT -
					CUIRecordFrame.HEIGHT_INDENT;
			
			saveButton = new CUITextElement(uiMgr, SAVE_BUTTON_WIDTH, SAVE_BUTTON_HEIGHT, new CPoint(x, y));
			saveButton.setBorderWidth(1.5f);
			saveButton.setBorderColor(Color.RED);
			saveButton.setTextColor(Color.RED);
			saveButton.setText(sceneMgr.getContext().getResources().getString(R.string.save_replay));
			saveButton.setTextSize(18);
			saveButton.setTypeface(FontAssigner.readFont(uiMgr.getContext().getAssets(), "fonts/evochronfontRU.ttf"));
			saveButton.addOnClickListener(this);
			
			uiMgr.addElement(saveButton);
		}
		
		uiMgr.addElement(recordFrame);
	}
	
	public void closeRecordFrame()
	{
		uiMgr.removeElement(recordFrame);
		uiMgr.removeElement(saveButton);
	}
	
	/**
	 * Stored here and applied to each replay node that playReplay creates.
	 */
	public void setPlayerScale(CPoint scale)
	{
		scaleX = scale.fX;
		scaleY = scale.fY;
	}
	
	private void createSpeedTimers(final SpeedRecord record, final CReplayPlayerNode replayNode)
	{
		// Both timers are attached to the replay node and fire once: the begin timer sets
		// record.speed, the end timer the normal speed.
		final CUpdateTimer beginTimer = new CUpdateTimer(record.timeToBegin);
		final CUpdateTimer endTimer = new CUpdateTimer(record.timeToEnd);
		beginTimer.setAnimationListener(new CAnimationListener() 
		{
			
			@Override
			public void onReachedPoint(String szClass, CNode node) {
				// nothing here
				
			}
			
			@Override
			public void onAnimation(String szClass, CNode node) {
				// nothing here
				
			}
			
			@Override
			public void onAnimationEnd(String szClass, CNode node) {
				// Each timer removes itself after firing, so it changes the speed only once.
				replayNode.setMovementSpeed(record.speed);
				replayNode.removeAnimator(beginTimer);
			}
		});
		
		
		endTimer.setAnimationListener(new CAnimationListener()
		{

			@Override
			public void onAnimation(String szClass, CNode node) {
				// nothing here
				
			}

			@Override
			public void onAnimationEnd(String szClass, CNode node) {
				replayNode.setMovementSpeed(CPlayerNode.INITIAL_SPEED);
				replayNode.removeAnimator(endTimer);
			}

			@Override
			public void onReachedPoint(String szClass, CNode node) {
				// nothing here
				
			}
			
		});
		
		replayNode.addAnimator(beginTimer);
		replayNode.addAnimator(endTimer);
	}
	
	/**
	 * Enemy touch nodes are reset first, so the replay starts against a fresh enemy state.
	 */
	public void playReplay(CPlayerReplayRecorder data)
	{
		for(CNode enemyTouch : sceneMgr.getNodesByClass(CEnemyTouchNode.class))
		{
			((CEnemyTouchNode)enemyTouch).resetAll();
		}
		CReplayPlayerNode replayNode = null;
		
		CPoint startPosition = new CPoint(0,0);
		
		for(CPlayerReplayDataRecorder replayItem : data.getRecordedData())
		{
			try
			{
				// The start position is only a placeholder; startMovement later moves the node to
				// the first point of its first route.
				replayNode = new CReplayPlayerNode(sceneMgr, "", startPosition, CPlayerNode.INITIAL_SPEED);
				replayNode.setScaleImage(scaleX, scaleY);
				replayNode.setWinner(replayItem.isWin());
				// Only a winner's finish is reported, so onReplayFinish fires once per winning
				// record rather than once per replayed node.
				if(replayItem.isWin())
					replayNode.setFinishListener(finishListener);
				// Order matters: a wait record is keyed by the number of routes added so far, so
				// it applies to the movement record that follows it.
				for(Map.Entry<RecordType, Object> entry : replayItem.getRecordedData())
				{
					switch(entry.getKey())
					{
					case WAIT_TIME:
					{
						WaitRecord record = (WaitRecord)entry.getValue();
						replayNode.addWaitTime(record.msToWait);
					}
					break;
					case MOVEMENT:
					{
						MovementRecord record = (MovementRecord)entry.getValue();
						replayNode.addRoute(record.points);
					}
					break;
					case SPEED:
					{
						createSpeedTimers((SpeedRecord)entry.getValue(), replayNode);
					}
					break;
					}
				}
				replayNode.startMovement();
				sceneMgr.addNode(replayNode);
			}
			catch(Exception e)
			{
				// A record that fails is logged and reported to analytics, then skipped; its node
				// is not added, and the remaining records still play.
				Log.e("error", "", e);
				EasyTracker.getTracker().sendException("replay", e, false);
			}
		}
	}
	
	public void stopReplay()
	{
		sceneMgr.removeNodesByClass(CReplayPlayerNode.class);
	}
	
	public void setListener(ReplayListener listener)
	{
		this.listener = listener;
	}


	/**
	 * Tapping the frame reports onReplayFinish and returns true, while the save button reports
	 * onSaveReplay and returns false. With no listener set, every click returns true.
	 */
	@Override
	public boolean onClick(CUIElement element) {
		// is it record frame?
		if(null != listener)
		{
			if(element == recordFrame)
			{
				listener.onReplayFinish();
			}
			else if(element == saveButton)
			{
				listener.onSaveReplay();
				return false;
			}
		}
		
		return true;
	}
	
	public interface ReplayListener {
		public void onReplayFinish();
		public void onSaveReplay();
	}
}
