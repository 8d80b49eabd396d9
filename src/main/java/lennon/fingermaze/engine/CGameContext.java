/*
 * Runs one game session on an Activity. It builds the scene, UI and sound managers and the game
 * surface, loads levels on a worker thread, and swaps the loading screen for the game through a
 * Handler message. Player events drive the flow: touching an enemy leads to a game-over screen,
 * and reaching the finish replays the recorded run before the scores screen. Scores are saved on a
 * background thread, keeping the best total for each level. A replay file can be played instead of
 * live play; the activity then closes when playback ends.
 */
package lennon.fingermaze.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import lennon.fingermaze.engine.player.CPlayerListener;
import lennon.fingermaze.engine.player.CPlayerLoader;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.recorder.CPlayerReplayRecorder;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.CScreenLoader;
import lennon.fingermaze.game.CSurfaceGame;
import lennon.fingermaze.game.GameOverActivity;
import lennon.fingermaze.game.LevelCompleteActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze.game.TipActivity;
import lennon.fingermaze.i2dengine.CIncorrectFileHeader;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.CurrentDir;
import lennon.fingermaze.i2dengine.I2DEngine;
import lennon.fingermaze.i2dengine.SoundsManager;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;
import lennon.utils.Achievments;

public class CGameContext implements CPlayerListener, CReplayManager.ReplayListener
{
  /**
   * Message code sent to myhandler once a level has finished loading.
   */
  public final static int SET_GAME_SCREEN = 554312;
  private Activity m_Activity = null;
  private CSceneManager sceneMgr = null;
  private SoundsManager soundsMgr = null;
  private SessionManager sessionMgr = null;
  private CUIManager uiMgr = null;
  private CSurfaceGame mySurfaceView = null;
  private CPlayerNode m_Player = null;
  
  private String m_szNextLevel = null;
  private String m_szCurrLevel = null;
  private SessionData saveData = null;
  private CReplayManager replayMgr = null;
  private String userName = null;
  
  /**
   * Non-null after playReplay. myhandler and onReplayFinish then take the replay path instead of
   * live play.
   */
  private CPlayerReplayRecorder dataToReplay = null;
  
  /**
   * Written by CGameOptionsLoader while the map loads. It feeds the total-score calculation and is
   * passed to the scores screen.
   */
  protected long m_lCurrentMapScores = 0; 
  private CScreenLoader loader = null;
  private ActivityLauncher launcher = null;
  
  /**
   * Created only when tips have not yet been shown. TipsTask cancels it on its first run, so the
   * tip appears once, about one second after the game screen shows.
   */
  private Timer timer = null;

  public CGameContext(I2DEngine engine, Activity activity, SessionData saveData, String userName, SessionManager sessionMgr) throws IOException
  {
    this.saveData = saveData;
    this.userName = userName;
    this.sessionMgr = sessionMgr;
    
    m_Activity = activity;

    // Data files are looked up under a fingermaze folder on external storage.
    File extStore = Environment.getExternalStorageDirectory();
    CurrentDir.setDataDirectory(extStore.getAbsolutePath() + "/fingermaze/");

    sceneMgr = engine.createSceneManager();
    uiMgr = engine.createUIManager();
    
    soundsMgr = engine.createSoundManager(10);
    mySurfaceView = new CSurfaceGame(activity, sceneMgr, uiMgr);
    
    launcher = new ActivityLauncher(activity);
    
    // The replay manager reports the end of playback and save requests back to this object.
    replayMgr = new CReplayManager(sceneMgr, uiMgr);
    replayMgr.setListener(this);
  }
  
  public void startTip()
  {
    // TipsTask calls this method from a timer thread. For that reason the way is cleared by a job
    // queued to the surface to run before a draw, not directly.
    mySurfaceView.sendJobQueue(new CSurfaceGame.BeforeDrawJob()
    {
      
      @Override
      public void doJob()
      {
        if (m_Player != null)
          m_Player.clearWay();
      }
    });

    launcher.launchActivityForResult(TipActivity.class, TipActivity.TIP_ACTIVITY, "");
  }
  
  private void saveScores()
  {
    // Runs on its own thread so the list search and save do not block the caller. It reads
    // m_szCurrLevel, m_szNextLevel and the map scores when it runs.
    new Thread()
    {
      @Override
      public void run()
      {
        int id = -1;
        // The total is derived from the map's base scores through CPlayerNode.countTotalScores.
        long totalScores = CPlayerNode.countTotalScores(m_lCurrentMapScores);

        // The next level is written into the save data, but it reaches storage only when an entry
        // is added or replaced below.
        saveData.nextLevel = m_szNextLevel;

        // This is a linear search for an entry for the current level. id stays -1 when no entry
        // exists.
        for (int i = 0; i < saveData.levelScores.size(); i++)
        {
          LevelScores lscore = saveData.levelScores.get(i);
          if (lscore.getLevel().equals(m_szCurrLevel))
          {
            id = i;
            break;
          }
        }

        // The first completion of a level always adds an entry and saves the user.
        if (id == -1)
        {
          saveData.levelScores.add(new LevelScores(m_szCurrLevel, totalScores, CPlayerNode.getPlayerScores()));
          sessionMgr.saveUser(userName);
        }
        else
        {
          // Only a higher total replaces the old entry and saves the user. For example, stored 500
          // and new 400 keeps 500 in the list, and nothing is saved.
          LevelScores lsScores = saveData.levelScores.get(id);

          long scores = lsScores.getTotalScores();

          if (scores < totalScores)
          {
            saveData.levelScores.remove(id);
            saveData.levelScores.add(new LevelScores(m_szCurrLevel, totalScores, CPlayerNode.getPlayerScores()));
            sessionMgr.saveUser(userName);
          }
        }
        
        // Achievements are checked after every completion, whether or not anything was saved.
        Achievments.checkAchievments(m_Activity, userName, saveData);
      }
    }.start();
  }
  
  public void startScoresScreen()
  {
    // Recording is closed, the game paused and the map unloaded before the scores are saved. The
    // level-complete activity then receives the scores, the user, and the current and next level.
    replayMgr.closeRecordFrame();
    
    mySurfaceView.setPause(true);
    sceneMgr.unloadMap();
    
    saveScores();
    
    launcher.launchActivityForResult(LevelCompleteActivity.class, LevelCompleteActivity.LEVEL_COMPLETE_ACTIVITY, "readParams", m_lCurrentMapScores, userName, m_szCurrLevel, m_szNextLevel);
  }
  
  
  public void startReloadLevel()
  {
    mySurfaceView.setPause(true);
    
    // When a checkpoint has been reached, the map stays loaded so reloadLevel can put the player
    // back at it. Otherwise the map is unloaded and later reloaded from file.
    if (CPlayerNode.getLastCheckPoint() == null)
      sceneMgr.unloadMap();
    launcher.launchActivityForResult(GameOverActivity.class, GameOverActivity.GAME_OVER_ACTIVTIY, "");
  }
  
  public String getCurrentLevel()
  {
    return m_szCurrLevel;
  }
  
  public android.content.Context getContext()
  {
    return m_Activity;
  }

  public void loadNextLevel() throws IOException
  {
    // The player's scores from this level are cleared before the next level loads.
    CPlayerNode.clearScores();
    loadLevel(m_szNextLevel);
  }
  
  public void pause()
  {
    mySurfaceView.setPause(true);
  }
  
  public void resume()
  {
    mySurfaceView.setPause(false);
  }

  public void reloadLevel() throws IOException
  {
    // Checkpoint restart: the way and animators are cleared, the player moves to the checkpoint,
    // and a new replay record begins. The camera then recentres and play resumes on the game
    // surface without loading the map again.
    if (CPlayerNode.getLastCheckPoint() != null)
    {
      m_Player.clearWay();
      m_Player.removeAllAnimators();
      m_Player.setAtCheckPointPosition();
      CPlayerNode.getPlayerScores().replayData.beginNewRecord();
      ((CGameCamera)sceneMgr.getCamera()).moveToPlayer();
      mySurfaceView.setPause(false);
      m_Activity.setContentView(mySurfaceView);
    }
    else
      loadLevel(m_szCurrLevel);
  }
  
  private void loadSound(String file, int id) throws IOException
  {
    // A sound already loaded under this id is not loaded again.
    if (!soundsMgr.isLoaded(id))
      soundsMgr.loadFromAssets(file, id);
  }
  
  private void applySettings() throws IOException
  {
    SettingsActivity.Settings settings = SettingsActivity.getSettings();
    
    // With all sound off, every sound is unloaded. Otherwise each optional sound follows its own
    // switch, and the take and key sounds are loaded whenever sound is on.
    if (!settings.isAllSound())
      soundsMgr.unload();
    else
    {
      if (settings.isClickSound())
        loadSound("Sounds/touch.wav", Sound.TOUCH.id());
      else
        soundsMgr.unloadSound(Sound.TOUCH.id());
      
      if (settings.isWallTouchSound())
        loadSound("Sounds/bloop.wav", Sound.BLOOP.id());
      else
        soundsMgr.unloadSound(Sound.BLOOP.id());
      
      if (settings.isDeathSound())
        loadSound("Sounds/death.wav", Sound.DEATH.id());
      else
        soundsMgr.unloadSound(Sound.DEATH.id());
      
      loadSound("Sounds/take.wav", Sound.TAKE.id());
      loadSound("Sounds/key.wav", Sound.KEY.id());
    }
      
  }
  
  public void playReplay(String szReplayFile) throws IOException, CIncorrectFileHeader
  {
    dataToReplay = new CPlayerReplayRecorder();
    
    // The replay file names its level, which is then loaded. Once loading ends, myhandler sees
    // dataToReplay and plays the recording.
    String szLevel = dataToReplay.load(szReplayFile);
    
    loadLevel(szLevel);
  }
  
  public void loadLevel(final String szDataFile) throws IOException
  {
    // The checkpoint is cleared so that a fresh load does not resume from a checkpoint of an
    // earlier run.
    CPlayerNode.setLastCheckPoint(null);
    
    m_szCurrLevel = szDataFile;
    // A loading screen is shown while the map loads.
    loader = new CScreenLoader(m_Activity);
    m_Activity.setContentView(loader);
    
    applySettings();
    
    WindowManager mgr = (WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE);
    Display display = mgr.getDefaultDisplay();
    final CPlayerLoader playerLoader = new CPlayerLoader(soundsMgr, this, sceneMgr, uiMgr, display);

    // Each loader is registered under a section name before loadMap runs on the worker thread
    // below.
    sceneMgr.registerLoader("PlayerInstrument", playerLoader);
    sceneMgr.registerLoader("EnemyTouchInstrument", new CEnemyTouchLoader(sceneMgr));
    sceneMgr.registerLoader("FinishInstrument", new CFinishNodeLoader(sceneMgr));
    sceneMgr.registerLoader("KeyInstrument", new CKeyNodeLoader(sceneMgr));
    sceneMgr.registerLoader("SpeedItemInstrument", new CSpeedItemNodeLoader(sceneMgr));
    sceneMgr.registerLoader("CheckPointInstrument", new CCheckPointNodeLoader(sceneMgr));
    sceneMgr.registerLoader("MovingNodeInstrument", new CMovingNodeLoader(sceneMgr));
    sceneMgr.registerLoader("GameLevelOptions", new CGameOptionsLoader(this, sceneMgr));

    // The map loads off the calling thread. The switch to the game view is handed to myhandler as
    // a message.
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {

          sceneMgr.loadMap(CurrentDir.changeSlash(szDataFile));

          // The player node comes from the player loader, so it can be fetched only after loadMap.
          m_Player = playerLoader.getPlayerNode();
          m_Player.setAtCheckPointPosition();
          m_Player.setPlayerListener(CGameContext.this);
          
          ((CGameCamera) sceneMgr.getCamera()).setMapProperties(sceneMgr.getMapWidth(), sceneMgr.getMapHeight());

          EqudistantTransformer transformer = new EqudistantTransformer(sceneMgr, m_Player);
          m_Player.setEquidistantList(transformer.trasform());

          loader.finallize();
          myhandler.sendEmptyMessage(SET_GAME_SCREEN);
        }
        catch (final Exception e)
        {
          // A failure is logged and told in a toast, and the loading screen closes.
          Log.e("error", "", e);
          m_Activity.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              Toast.makeText(m_Activity, e.toString(), Toast.LENGTH_LONG).show();
              m_Activity.finish();
            }
          });
        }
      }
    }.start();
  }

  public CSceneManager getSceneManager()
  {
    return sceneMgr;
  }
  
  public CSurfaceGame getMySurfaceView()
  {
    return mySurfaceView;
  }

  public Handler myhandler = new Handler(new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg)
    {
      switch (msg.what)
      {
        // The game surface replaces the loading screen.
        case SET_GAME_SCREEN:
          m_Activity.setContentView(mySurfaceView);
          
          // Live play starts a new replay record. If tips have not been shown, the flag is set at
          // once and a timer is started, so the tip appears only on this first run.
          if (dataToReplay == null)
          {
            CPlayerNode.getPlayerScores().replayData.beginNewRecord();
            
            if (!SettingsActivity.getSettings().isTipsShown())
            {
              SettingsActivity.getSettings().setTipsShown(true);
              timer = new Timer();
              timer.schedule(new TipsTask(), 1000, 10000);
            }
          }
          else
          {
            // For a replay, the live player and key nodes are removed, and the recording plays at
            // the player's scale without the record frame.
            replayMgr.setPlayerScale(m_Player.getScale());
            sceneMgr.removeNodesByClass(CPlayerNode.class);
            sceneMgr.removeNodesByClass(CKeyNode.class);
            replayMgr.showRecordFrame(false);
            replayMgr.playReplay(dataToReplay);
          }
          
          break;
      }

      return false;
    }
  });

  @Override
  public void onFinish(String szNextLevel)
  {
    // At the finish, the player's timer stops, the next level is stored for saving, and recording
    // ends. The run just recorded then replays with the record frame shown, and onReplayFinish
    // opens the scores screen afterwards.
    m_Player.cancelTimer();
    m_szNextLevel = szNextLevel;
    
    CPlayerNode.getPlayerScores().replayData.endRecording();
    
    replayMgr.setPlayerScale(m_Player.getScale());
    sceneMgr.removeNodesByClass(CPlayerNode.class);
    replayMgr.showRecordFrame(true);
    replayMgr.playReplay(CPlayerNode.getPlayerScores().replayData);
  }  

  @Override
  public void onTouchEnemy()
  {
    startReloadLevel();
  }

  @Override
  public void onReplayFinish()
  {
    // After the replay of a live run the scores screen follows. After a replay loaded from file
    // the activity closes.
    if ( dataToReplay == null)
      startScoresScreen();
    else
      m_Activity.finish();
  }

  @Override
  public void onSaveReplay()
  {
    try
    {
      // The name joins the level number and the current time in milliseconds. For example, a level
      // number of 3 and a time of 1000 give 3_1000.arpl in the Replays folder.
      final String szFile = String.format("%s_%d", LevelScores.getLevelNumber(m_szCurrLevel), System.currentTimeMillis());
      
      File extStore = Environment.getExternalStorageDirectory();
      File dir = new File(extStore.getAbsolutePath() + "/fingermaze/Replays");
      dir.mkdirs();
      
      String szSaveFile = extStore.getAbsolutePath() + "/fingermaze/Replays/" + szFile + ".arpl";
      
      CPlayerNode.getPlayerScores().replayData.save(szSaveFile, m_szCurrLevel);
      // The confirmation toast is posted to the UI thread.
      m_Activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          String szText = String.format(m_Activity.getResources().getString(R.string.replay_saved), szFile);
          Toast.makeText(m_Activity, szText, Toast.LENGTH_LONG).show();
        }
      });
    }
    catch (IOException e)
    {
      // A failed write is only logged, and no toast is shown.
      Log.e("error", "", e);
    }
  }
  
  /**
   * Runs once: it cancels its own timer before showing the tip.
   */
  private class TipsTask extends TimerTask
  {
    @Override
    public void run()
    {
      timer.cancel();
      startTip();
    }
  }
}
