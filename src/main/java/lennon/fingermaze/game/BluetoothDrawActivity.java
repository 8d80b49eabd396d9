/*
 * Runs one Bluetooth multiplayer maze round, as host or as joining device depending on the first
 * launch argument. readParams builds the engine and its scene, UI and sound managers, and
 * registers this activity with the shared server or client. It then calls loadLevel, which parses
 * the map on a worker thread, gives every named peer a ball copied from the local one, and reports
 * readiness. Network callbacks arrive off the UI thread. Scene changes are queued to the surface
 * view to run before its next draw, while dialogs, toasts and the switch to the game view go
 * through the handler, keyed by the five message codes.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.CAutoPlayerNode;
import lennon.fingermaze.engine.CCheckPointNodeBluetoothLoader;
import lennon.fingermaze.engine.CEnemyTouchLoader;
import lennon.fingermaze.engine.CFinishNode;
import lennon.fingermaze.engine.CFinishNodeLoader;
import lennon.fingermaze.engine.CGameCamera;
import lennon.fingermaze.engine.CGameOptionsBluetoothLoader;
import lennon.fingermaze.engine.CKeyNodeBluetoothLoader;
import lennon.fingermaze.engine.CMovingNodeLoader;
import lennon.fingermaze.engine.CSpeedItemNodeBluetoothLoader;
import lennon.fingermaze.engine.EqudistantTransformer;
import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.engine.multiplayer.BluetoothContext;
import lennon.fingermaze.engine.multiplayer.BluetoothGameListener;
import lennon.fingermaze.engine.multiplayer.GameClient;
import lennon.fingermaze.engine.multiplayer.GameClientListener;
import lennon.fingermaze.engine.multiplayer.GameClientStatus;
import lennon.fingermaze.engine.multiplayer.GameCommands;
import lennon.fingermaze.engine.multiplayer.GameServer;
import lennon.fingermaze.engine.multiplayer.GameServerListener;
import lennon.fingermaze.engine.multiplayer.GameServerStatus;
import lennon.fingermaze.engine.player.CPlayerBluetoothLoader;
import lennon.fingermaze.engine.player.CPlayerBluetoothNode;
import lennon.fingermaze.engine.player.CPlayerListener;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.CurrentDir;
import lennon.fingermaze.i2dengine.FileSystemAssets;
import lennon.fingermaze.i2dengine.I2DEngine;
import lennon.fingermaze.i2dengine.SoundsManager;
import lennon.fingermaze_game.R;
import lennon.utils.AnalitycsExceptionParser;
import lennon.utils.FontAssigner;

/**
 * Receives local ball events (onFinish, onTouchEnemy) and network events from both the server and
 * the client interfaces, so one class serves either role.
 */
public class BluetoothDrawActivity extends Activity implements CPlayerListener, BluetoothGameListener, GameClientListener,
		GameServerListener {

	/**
	 * Handler message codes. PLAYER_DEAD and PLAYER_WIN carry a player name in obj, NETWORK_ERROR
	 * carries the error text, and PLAYER_ONE means the local player won.
	 */
	private static final int SET_GAME_SCREEN = 1;
	private static final int PLAYER_DEAD = 2;
	private static final int NETWORK_ERROR = 3;
	private static final int PLAYER_WIN = 4;
	private static final int PLAYER_ONE = 5;

	private boolean isServer = false;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	private I2DEngine engine = null;
	private CScreenLoader loader = null;
	private CSceneManager sceneMgr = null;
	private CUIManager uiMgr = null;
	private SoundsManager soundsMgr = null;
	private CPlayerBluetoothNode m_Player = null;
	private CSurfaceGame mySurfaceView = null;
	private GameClient client = null;
	private GameServer server = null;
	/**
	 * Points at whichever of server or client is active, so outgoing messages are sent the same
	 * way in both roles.
	 */
	private GameCommands commands;
	/**
	 * Spawn position read from the local ball after the map loads; peers start here and the local
	 * ball returns here on enemy contact.
	 */
	private CPoint beginPoint = null;
	/**
	 * Peer balls by player name, synchronized because the loader thread fills it while queued draw
	 * jobs read and remove entries.
	 */
	private Map<String, CAutoPlayerNode> playersMap = Collections
			.synchronizedMap(new HashMap<String, CAutoPlayerNode>());
	/**
	 * Built while the activity is constructed on the main thread, so these cases run there and may
	 * touch views; worker and network threads post here instead.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SET_GAME_SCREEN:
				// Switches from the loading view to the game surface once the round is ready.
				loader.finallize();
				setContentView(mySurfaceView);
				break;

			case PLAYER_DEAD: {
				Toast.makeText(BluetoothDrawActivity.this, String.format("%s is dead :)", msg.obj), Toast.LENGTH_SHORT)
						.show();
			}
				break;

			case NETWORK_ERROR: {
				// Drawing is paused before the dialog, and its OK button closes the screen.
				mySurfaceView.setPause(true);
				ExceptionReport report = new ExceptionReport(BluetoothDrawActivity.this);
				report.showWindow("Error", (String) msg.obj, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
				break;
			case PLAYER_WIN: {
				showWin(false, (String) msg.obj);
			}
				break;
			case PLAYER_ONE:
				showWin(true, "");
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// by default.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title removal must be requested before any content view is set; the first one is set
		// later in loadLevel.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Any exception from reading the launch parameters is only logged.
		try {
			launcher.readActivityParams(this);
		} catch (Exception e) {
			Log.e("error", "", e);
		}
	}

	/**
	 * Falls back to the text "null" so the analytics label is never a null reference.
	 */
	private String getId() {
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId != null ? androidId : "null";
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		EasyTracker.getTracker().sendEvent("BluetoothCategory", "BluetoothGameStart", getId(), null);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		// The surface view exists only after readParams, so a resume before that skips the thread
		// restart.
		if (mySurfaceView != null) {
			mySurfaceView.reInitThread();
		}

		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		BluetoothContext.closeServer();
		BluetoothContext.closeClient();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Once the game view exists, pausing ends the match: the map is unloaded, both connections
		// close and the activity finishes, so there is no resume into a running round.
		if (mySurfaceView != null) {
			mySurfaceView.setPause(true);
			sceneMgr.unloadMap();
			BluetoothContext.closeServer();
			BluetoothContext.closeClient();
			finish();
		}

		super.onPause();
	}

	/**
	 * Skips sounds already loaded, so calling applySettings again does not reload them.
	 */
	private void loadSound(String file, int id) throws IOException {
		if (!soundsMgr.isLoaded(id)) {
			soundsMgr.loadFromAssets(file, id);
		}
	}

	/**
	 * With all sound off every sound is dropped. Otherwise each of the three optional sounds
	 * follows its own toggle, and the take and key sounds are always loaded.
	 */
	private void applySettings() throws IOException {
		SettingsActivity.Settings settings = SettingsActivity.getSettings();
		if (!settings.isAllSound()) {
			soundsMgr.unload();
		} else {
			if (settings.isClickSound()) {
				loadSound("Sounds/touch.wav", Sound.TOUCH.id());
			} else {
				soundsMgr.unloadSound(Sound.TOUCH.id());
			}
			if (settings.isWallTouchSound()) {
				loadSound("Sounds/bloop.wav", Sound.BLOOP.id());
			} else {
				soundsMgr.unloadSound(Sound.BLOOP.id());
			}
			if (settings.isDeathSound()) {
				loadSound("Sounds/death.wav", Sound.DEATH.id());
			} else {
				soundsMgr.unloadSound(Sound.DEATH.id());
			}
			loadSound("Sounds/take.wav", Sound.TAKE.id());
			loadSound("Sounds/key.wav", Sound.KEY.id());
		}
	}

	/**
	 * Shows the loading view and registers the node loaders before loadMap, so map entries of
	 * those types go to them. The map then loads on a background thread, and errors there are
	 * shown in the error dialog, whose OK closes the screen.
	 */
	public void loadLevel(String szDataFile, List<String> players) throws IOException {

		// Clears the static checkpoint so one from an earlier round is not used in this one.
		CPlayerNode.setLastCheckPoint(null);
		loader = new CScreenLoader(this);
		setContentView(loader);

		// Sounds are set before the player loader is built, since it receives soundsMgr.
		applySettings();

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		CPlayerBluetoothLoader playerLoader = new CPlayerBluetoothLoader(commands, soundsMgr, sceneMgr, uiMgr, display);
		CFinishNodeLoader finishLoader = new CFinishNodeLoader(sceneMgr);
		sceneMgr.registerLoader("PlayerInstrument", playerLoader);
		sceneMgr.registerLoader("EnemyTouchInstrument", new CEnemyTouchLoader(sceneMgr));
		sceneMgr.registerLoader("FinishInstrument", finishLoader);
		sceneMgr.registerLoader("KeyInstrument", new CKeyNodeBluetoothLoader(sceneMgr));
		sceneMgr.registerLoader("SpeedItemInstrument", new CSpeedItemNodeBluetoothLoader(sceneMgr));
		sceneMgr.registerLoader("CheckPointInstrument", new CCheckPointNodeBluetoothLoader(sceneMgr));
		sceneMgr.registerLoader("MovingNodeInstrument", new CMovingNodeLoader(sceneMgr));
		sceneMgr.registerLoader("GameLevelOptions", new CGameOptionsBluetoothLoader(sceneMgr));

		final String szFile = szDataFile;
		Thread t = new Thread() {
			public void run() {
				try {
					sceneMgr.loadMap(CurrentDir.changeSlash(szFile));
					// The player node exists only after loadMap has handed the PlayerInstrument
					// entry to playerLoader.
					m_Player = (CPlayerBluetoothNode) playerLoader.getPlayerNode();
					beginPoint = m_Player.getPosition();

					// Each peer gets a ball at beginPoint with the local scale and a new CLine
					// built from each local body line. For names {"p1","p2"}, two nodes are added
					// to the scene and to playersMap.
					for (String name : players) {
						CAutoPlayerNode autoNode = new CAutoPlayerNode(sceneMgr, name, beginPoint, 0.2F);
						autoNode.setScale(m_Player.getScale());
						for (CLine line : m_Player.getBody()) {
							autoNode.addLine(new CLine(line));
						}
						playersMap.put(name, autoNode);
						sceneMgr.addNode(autoNode);
					}

					// The listener is attached only after the peers and the player exist, so
					// onFinish and onTouchEnemy never see a half-built scene.
					m_Player.setPlayerListener(BluetoothDrawActivity.this);
					CFinishNode finishNode = finishLoader.getFinishNode();
					// The finish is shown with its opened image from the start of the round.
					finishNode.setImage(finishNode.getOpenedImage());
					((CGameCamera) sceneMgr.getCamera()).setMapProperties(sceneMgr.getMapWidth(), sceneMgr.getMapHeight());
					EqudistantTransformer transformer = new EqudistantTransformer(sceneMgr, m_Player);

					m_Player.setEquidistantList(transformer.trasform());

					// Readiness is sent last, only once the whole scene is built.
					commands.sendReadyToPlay();

				} catch (Exception e) {
					Log.e("error", "", e);
					// Any load failure, including a missing player node, ends in the error dialog
					// that closes the screen.
					handler.obtainMessage(NETWORK_ERROR, e.toString()).sendToTarget();
				}
			}
		};

		t.start();
	}

	/**
	 * args holds a Boolean role flag at index 0, the map file at index 1 and peer names from index
	 * 2 on. For example, {true, "a.map", "p1"} makes this device the host with one peer.
	 */
	public void readParams(Object[] args) {
		engine = new I2DEngine(this, new I2DEngine.EngineParameters(I2DEngine.MapScale.FIT_TO_SCREEN_WITH_PROPORTION,
				320, 480, true, new FileSystemAssets(this)));

		File ext = Environment.getExternalStorageDirectory();
		// Map paths given later are resolved under the fingermaze folder on external storage.
		CurrentDir.setDataDirectory(ext.getAbsolutePath() + "/fingermaze/");

		sceneMgr = engine.createSceneManager();
		uiMgr = engine.createUIManager();
		soundsMgr = engine.createSoundManager(10);
		mySurfaceView = new CSurfaceGame(this, sceneMgr, uiMgr);

		isServer = (Boolean) args[0];
		if (isServer) {
			server = BluetoothContext.getGameServer();
			// Listeners from earlier screens are dropped first so they no longer get this round's
			// events.
			server.removeAllListeners();
			server.addGameListener(this);
			server.addGameServerListener(this);
			// Only the server is handed the scene manager; the client branch gets none.
			server.setSceneManager(sceneMgr);
			commands = server;
		} else {
			client = BluetoothContext.getGameClient();
			client.removeAllListeners();
			client.addGameListener(this);
			client.addGameClientListener(this);
			commands = client;
		}

		try {
			List<String> list = new ArrayList<String>();
			for (int i = 2; i < args.length; ++i) {
				list.add((String) args[i]);
			}

			loadLevel((String) args[1], list);
		} catch (IOException e) {
			Log.e("error", "", e);
			handler.obtainMessage(NETWORK_ERROR, e.toString()).sendToTarget();
		}
	}

	/**
	 * Must run inside a queued draw job so the node is not removed mid-draw. When the last peer
	 * leaves, the local player is declared the winner.
	 */
	private void removePlayer(String name) {
		CAutoPlayerNode node = playersMap.get(name);
		node.unload();
		sceneMgr.removeNodeAll(node);
		playersMap.remove(name);

		if (playersMap.isEmpty()) {
			handler.sendEmptyMessage(PLAYER_ONE);
		}
	}

	/**
	 * Pauses drawing and closes both connections before the dialog. youWin selects the local-win
	 * layout; otherwise the given name is shown as the winner. OK closes the screen.
	 */
	private void showWin(boolean youWin, String name) {
		mySurfaceView.setPause(true);
		BluetoothContext.closeServer();
		BluetoothContext.closeClient();
		View v;
		if (youWin) {
			v = LayoutInflater.from(BluetoothDrawActivity.this).inflate(R.layout.youwin, null);
		} else {
			v = LayoutInflater.from(BluetoothDrawActivity.this).inflate(R.layout.playerwin, null);
			final TextView text = (TextView) v.findViewById(R.id.textView1);
			text.setText(String.format("%s is a winner!", name));
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(BluetoothDrawActivity.this);
		dlg.setView(v);
		FontAssigner.applyTree(v, "fonts/evochronfontRU.ttf");
		dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dlg.create().show();
	}

	/**
	 * Takes the ball off the scene (so the finish is met once, as in single play), tells peers,
	 * then shows the local win on the handler's thread. szNextLevel is ignored.
	 */
	@Override
	public void onFinish(String szNextLevel) {
		sceneMgr.removeNodeAll(m_Player);
		try {
			commands.sendPlayerWin();
			handler.sendEmptyMessage(PLAYER_ONE);

		} catch (Exception e) {
			Log.e("error", "", e);
		}
	}

	/**
	 * Stops the ball and tells peers the respawn point before moving it there and recentering the
	 * camera.
	 */
	@Override
	public void onTouchEnemy() {
		try {
			m_Player.stopMotion();
			commands.sendPlayerDead(beginPoint);
			m_Player.setPosition(beginPoint);
			((CGameCamera) sceneMgr.getCamera()).moveToPlayer();
		} catch (Exception e) {
			Log.e("error", "", e);
		}
	}

	@Override
	public void onReadyToPlay() {
		handler.sendEmptyMessage(SET_GAME_SCREEN);
	}

	@Override
	public void onConnect(GameClientStatus status) {
		// Only error statuses are acted on; every other client status is ignored.
		switch (status.getStatus()) {
		case NETWORK_ERROR: {
			Message msg = new Message();
			msg.obj = status.getMessage();
			msg.what = NETWORK_ERROR;
			handler.sendMessage(msg);
		}
			break;
		}
	}

	@Override
	public void onPlayerAction(final String name, final List<CPoint> points) {
		mySurfaceView.sendJobQueue(new CSurfaceGame.BeforeDrawJob() {
			@Override
			public void doJob() {
				CAutoPlayerNode node = playersMap.get(name);
				if (node != null) {
					node.setMovement(points);
				}
			}
		});
	}

	@Override
	public void onPlayerWin(String name) {
		Message msg = new Message();
		msg.obj = name;
		msg.what = PLAYER_WIN;
		handler.sendMessage(msg);
	}

	@Override
	public void onServerStatus(GameServerStatus status) {

	}

	@Override
	public void onPlayerList(List<String> list) {

	}

	@Override
	public void onPlayerConnected(String name) {

	}

	@Override
	public void onPlayerDead(final String name, final CPoint returnToPoint) {
		mySurfaceView.sendJobQueue(new CSurfaceGame.BeforeDrawJob() {
			@Override
			public void doJob() {
				CAutoPlayerNode node = playersMap.get(name);
				if (node != null) {
					node.stopMotion();
					node.setPosition(returnToPoint);
				}
			}
		});

		Message msg = new Message();
		msg.what = PLAYER_DEAD;
		msg.obj = name;
		handler.sendMessage(msg);
	}

	@Override
	public void onStartGame() {

	}

	@Override
	public void onSyncronizeObjects(final Map<String, CPoint> map) {
		mySurfaceView.sendJobQueue(new CSurfaceGame.BeforeDrawJob() {
			@Override
			public void doJob() {
				for (String key : map.keySet()) {
					CNode node = sceneMgr.getNodeByName(key);
					node.setPosition(map.get(key));
				}
			}
		});
	}

	@Override
	public void onClientError(BluetoothDevice device, final String name) {
		mySurfaceView.sendJobQueue(new CSurfaceGame.BeforeDrawJob() {
			@Override
			public void doJob() {
				removePlayer(name);

			}
		});

	}

	@Override
	public void onPlayerDisonnected(final String name) {
		mySurfaceView.sendJobQueue(new CSurfaceGame.BeforeDrawJob() {
			@Override
			public void doJob() {
				removePlayer(name);
			}
		});

	}

	@Override
	public void onClientConnected(BluetoothDevice device, String name) {
		
	}

}
