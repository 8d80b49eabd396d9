/*
 * Runs the waiting room of a Bluetooth multiplayer game for one level. readParams takes the level,
 * fetches the shared game client from BluetoothContext, makes this activity its only listener and
 * asks for the connected players. Client callbacks never touch views; they post messages to a
 * Handler created with the activity, and that handler rebuilds or edits the player list, shows an
 * error when the server drops, and on game start launches BluetoothDrawActivity with the level and
 * player names. onPause closes the client unless a game start has just cleared disconnectOnPause.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.multiplayer.BluetoothContext;
import lennon.fingermaze.engine.multiplayer.BluetoothGameListener;
import lennon.fingermaze.engine.multiplayer.GameClient;
import lennon.fingermaze.engine.multiplayer.GameClientListener;
import lennon.fingermaze.engine.multiplayer.GameClientStatus;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class LobbyActivity extends Activity implements BluetoothGameListener,
		GameClientListener {

	/**
	 * Message codes that pass client events to the handler; each one selects a branch in
	 * handleMessage.
	 */
	private static final int PLAYERS_LIST = 1;
	private static final int PLAYER_CONNECTED = 2;
	private static final int DISCONNECTED = 3;
	private static final int PLAYER_DISCONNECTED = 4;
	private static final int START_GAME = 5;

	private IViewHolder lobbyItemHolder = new IViewHolder() {

		public void hold(View v, Object data, int position) {
			LobbyPlayer pdata = (LobbyPlayer) data;
			TextView name = (TextView) v.findViewById(R.id.textView2);
			name.setText(pdata.name);
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYERS_LIST:
				// The whole list is rebuilt from the server's answer, skipping the client's own
				// name so that only the other players are shown.
				List<String> list = (List<String>) msg.obj;
				adapter.clear();
				for (String name : list) {
					if (name.equals(client.getName()))
						continue;
					adapter.addItem(lobbyItemHolder, R.layout.lobby_player_item,
							new LobbyPlayer(name));
				}
				FontAssigner.applyTree(listView, "fonts/evochronfontRU.ttf");
				break;
			case PLAYER_CONNECTED:
				String name = (String) msg.obj;
				adapter.addItem(lobbyItemHolder, R.layout.lobby_player_item,
						new LobbyPlayer(name));
				FontAssigner.applyTree(listView, "fonts/evochronfontRU.ttf");
				break;
			case DISCONNECTED: {
				// A lost server connection ends the lobby: the dialog's button closes this
				// activity.
				ExceptionReport win = new ExceptionReport(LobbyActivity.this);
				win.showWindow("Error", "Server disconnected",
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
				break;
			case PLAYER_DISCONNECTED:
				String pname = (String) msg.obj;
				// Only the first row whose name matches is removed; the loop stops right after
				// removeItem so later indices are not read.
				for (int i = 0; i < adapter.getCount(); i++) {
					LobbyPlayer player = (LobbyPlayer) adapter.getItem(i);
					if (player.name.equals(pname)) {
						adapter.removeItem(i);
						break;
					}
				}
				break;
			case START_GAME:
				CPlayerNode.clearScores();
				// Parameter layout for BluetoothDrawActivity: [0] Boolean false, [1] level name,
				// [2] onward the other players in list order. Example: two players listed gives an
				// array of four.
				Object[] playerList = new Object[adapter.getCount() + 2];
				playerList[0] = Boolean.valueOf(false);
				playerList[1] = level;
				for (int i = 2; i < adapter.getCount() + 2; i++) {
					LobbyPlayer player = (LobbyPlayer) adapter.getItem(i - 2);
					playerList[i] = player.name;
				}
				// Cleared before launching so the onPause that follows does not close the client
				// the game still needs.
				disconnectOnPause = false;
				launcher.launchActivity(BluetoothDrawActivity.class,
						"readParams", playerList);
				finish();
				break;
			}
			return false;
		}
	});

	private ActivityLauncher launcher = new ActivityLauncher(this);
	private GameClient client = null;
	private ListView listView = null;
	private OptionAdapter adapter = null;
	private TextView levelView = null;
	private String level = null;
	/**
	 * True for the lobby's life; only the START_GAME branch sets it to false.
	 */
	private boolean disconnectOnPause = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lobby);

		findViewById(R.id.backgroundLayout).setBackgroundDrawable(
				FingerMazeActivity.backGround);
		levelView = (TextView) findViewById(R.id.textView2);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new OptionAdapter(this);
		listView.setAdapter(adapter);

		try {
			launcher.readActivityParams(this);
		} catch (Exception e) {
			Log.e("error", "", e);
		}
		FontAssigner.applyTree(getWindow().getDecorView(),
				"fonts/evochronfontRU.ttf");
	}

	public void onPause() {
		if (client != null && disconnectOnPause)
			BluetoothContext.closeClient();
		super.onPause();
	}

	/**
	 * Only args[1], the level name, is used. removeAllListeners comes first so earlier screens
	 * stop receiving events from the shared client. If asking for players throws IOException it is
	 * only logged and the list stays empty.
	 */
	public void readParams(Object[] args) {
		level = (String) args[1];
		levelView.setText(String.format("%s", args[1]));

		client = BluetoothContext.getGameClient();
		client.removeAllListeners();
		client.addGameListener(this);
		client.addGameClientListener(this);
		try {
			client.askConnectedPlayers();
		} catch (IOException e) {
			Log.e("error", "", e);
		}
	}

	/**
	 * Gameplay callbacks required by the listener interfaces; the lobby ignores them.
	 */
	public void onPlayerAction(String name, List<CPoint> points) {
	}

	public void onPlayerWin(String name) {
	}

	public void onPlayerDead(String name, CPoint returnToPoint) {
	}

	public void onPlayerList(List<String> list) {
		Message msg = new Message();
		msg.what = PLAYERS_LIST;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	public void onStartGame() {
		handler.sendEmptyMessage(START_GAME);
	}

	public void onPlayerConnected(String name) {
		Message msg = new Message();
		msg.what = PLAYER_CONNECTED;
		msg.obj = name;
		handler.sendMessage(msg);
	}

	/**
	 * Only NETWORK_ERROR is acted on; every other status is ignored here.
	 */
	public void onConnect(GameClientStatus status) {
		switch (status.getStatus()) {
		case NETWORK_ERROR:
			handler.sendEmptyMessage(DISCONNECTED);
			break;
		}
	}

	public void onPlayerDisonnected(String name) {
		Message msg = new Message();
		msg.what = PLAYER_DISCONNECTED;
		msg.obj = name;
		handler.sendMessage(msg);
	}

	public void onReadyToPlay() {
	}

	public void onSyncronizeObjects(Map<String, CPoint> positionList) {
	}

	/**
	 * Row data for the lobby list, holding just the player's name.
	 */
	private static class LobbyPlayer {
		public String name;

		public LobbyPlayer(String name) {
			this.name = name;
		}
	}
}
