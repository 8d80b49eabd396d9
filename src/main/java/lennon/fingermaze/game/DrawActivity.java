/*
 * Game screen that hosts the engine. Launch arguments arrive through readParams: a user name and a
 * level load that level, and a third value plays a replay instead. The results of the game-over
 * and level-complete screens either reload the level in place, relaunch this screen with new
 * arguments, or finish it. Pause and resume stop and restart the surface's render thread, and
 * after Back the map is unloaded once that thread stops.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

import lennon.fingermaze.engine.CGameContext;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.i2dengine.FileSystemAssets;
import lennon.fingermaze.i2dengine.I2DEngine;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.SessionData;
import lennon.utils.AnalitycsExceptionParser;

public class DrawActivity extends Activity implements CSurfaceThread.ThreadListener
{
	private I2DEngine engine = null;
	private CGameContext gameContext = null;
	private boolean unloadOnPause = false;
	private SessionManager sessionMgr = new SessionManager(this);
	private SessionData saveData = new SessionData();
	private DataDeliverer loader = new DataDeliverer(sessionMgr, saveData);

	private String userName;
	
	private ActivityLauncher launcher = new ActivityLauncher(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		try
		{
			// Calls readParams with the launch arguments; failure aborts the activity.
			launcher.readActivityParams(this);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		super.onActivityResult(requestCode, resultCode, data);	
		switch (requestCode)
		{
			case GameOverActivity.GAME_OVER_ACTIVTIY:
			{
				if (resultCode == RESULT_OK && data != null)
				{
					Bundle b = data.getExtras();
					int result = b.getInt(""+0);
					// 1 restarts the level, anything else leaves the game
					if (result == GameOverActivity.TRY_AGAIN)
					{
						try 
						{
							// With no checkpoint, a new DrawActivity replaces this one with the
							// same user and current level; with a checkpoint, the level reloads in
							// place.
							if (CPlayerNode.getLastCheckPoint() == null)
							{
								launcher.launchActivity(DrawActivity.class, "readParams", 
										new Object[]{userName,gameContext.getCurrentLevel()});
								finish();
							}
							else
							{
								gameContext.reloadLevel();	
							}
							
						} 
						catch (IOException e) 
						{
							throw new RuntimeException(e);
						}
					}
					else
					{
						finish();
					}
				}
				else
				{
					// A cancelled or empty result leaves the game.
					finish();
				}
				break;
			}
			case LevelCompleteActivity.LEVEL_COMPLETE_ACTIVITY:
			{
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					Bundle b = data.getExtras();
					// Non-empty extras become the next DrawActivity's readParams arguments; in
					// every case this screen finishes.
					Object[] args = ActivityLauncher.readExtras(b);
					if (args.length > 0)
					{
						launcher.launchActivity(DrawActivity.class, "readParams", 
								args);
					}
				}
				finish();
				break;
			}
		}
	}
	
	@Override
	public void  onStart()
	{
		super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().setExceptionParser(FingerMazeApplication.exceptionParser);
	    AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onResume()
	{
		// The game context exists only after readParams succeeded, hence the null checks here and
		// in onPause.
		if (gameContext != null)
		{
			CSurfaceGame surface = gameContext.getMySurfaceView();
			if (surface != null)
			{
				surface.reInitThread();
			}
		}
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		if (gameContext != null)
		{
			CSurfaceGame surface = gameContext.getMySurfaceView();
			if (surface != null)
			{
				surface.setPause(true);
			}
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed()
	{
        super.onBackPressed();
        // Makes onStopRunning unload the map once the render thread stops after pausing.
        unloadOnPause = true;
	}
	
	public void readParams(Object[] args)
	{
		// The loader is activated before the user's session is loaded.
		loader.activate();
		userName    = (String)args[0];
		sessionMgr.loadUser(userName);
		String levelName = (String)args[1]; 
		try 
		{
			// Maps are scaled to fit the screen keeping their proportions, from a 320 by 480 base.
			engine = new I2DEngine(this, new I2DEngine.EngineParameters(I2DEngine.MapScale.FIT_TO_SCREEN_WITH_PROPORTION,320, 480, true, new FileSystemAssets(this)));
			gameContext = new CGameContext(engine, this, this.saveData, userName, this.sessionMgr);
			// This activity hears when each render thread of the surface stops.
			gameContext.getMySurfaceView().setThreadListener(this);
			// Two arguments load a level, and three play the replay in the third; any other count
			// loads nothing. Replay failures are only reported to analytics.
			if (args.length == 2)
			{
				gameContext.loadLevel(levelName);
			}
			else if (args.length == 3)
			{
				try
				{
					gameContext.playReplay((String)args[2]);
				}
				catch (Exception ex)
				{
					EasyTracker.getTracker().sendException("replay", ex, false);
				}
			}
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e);
		} 
	}

	@Override
	public void onStopRunning() 
	{
		// Runs on the render thread after its loop ends; the map is unloaded only when leaving by
		// Back.
		if (unloadOnPause)
		{
			gameContext.getSceneManager().unloadMap();
		}
	}
}
