/*
 * Hosts a Bluetooth game lobby. The player first picks a name of 3 to 9 characters, which is saved
 * in settings. Choosing a level then starts the shared game server, and each connecting client is
 * listed by name. Start game asks the server to begin, and the start callback opens
 * BluetoothDrawActivity with the lobby's names. Server callbacks are relayed as Messages to the
 * handler, which updates the list and buttons. onCreate clears earlier listeners from the shared
 * server and connection manager before registering this screen, and onDestroy unregisters it.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.multiplayer.BluetoothContext;
import lennon.fingermaze.engine.multiplayer.BluetoothGameListener;
import lennon.fingermaze.engine.multiplayer.BluetoothListener;
import lennon.fingermaze.engine.multiplayer.ConnectionManager;
import lennon.fingermaze.engine.multiplayer.GameServer;
import lennon.fingermaze.engine.multiplayer.GameServerListener;
import lennon.fingermaze.engine.multiplayer.GameServerStatus;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class BluetoothServerActivity extends Activity implements BluetoothListener, GameServerListener,
		BluetoothGameListener{
	/**
	 * Message codes for the handler; onServerStatus also compares the server's status codes with
	 * STARTED and STARTING_ERROR.
	 */
	private final static int STARTED = 1;
	private final static int CLIENT_CONNECTED = 2;
	private final static int CLIENT_DISCONNECTED = 3;
	private final static int START_GAME = 4;
	private final static int STARTING_ERROR = 5;
	private OptionAdapter adapter;
	/**
	 * Fills one lobby row: the item is always a LobbyPlayer, and only its name is shown.
	 */
	private IViewHolder	  lobbyItemHolder = new IViewHolder() 
	{
		@Override
		public void hold(View v, Object data, int position) 
		{
			LobbyPlayer pdata = (LobbyPlayer)data;
			TextView name = (TextView)v.findViewById(R.id.textView2);
			name.setText(pdata.name);
		}
	};
	
	/**
	 * Server callbacks arrive here as Messages, handled on the thread that built the activity, so
	 * the lobby list, buttons and dialogs change on the main thread. Returning false lets
	 * Handler's own handleMessage run afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case STARTED : stopProgress();break;
			case CLIENT_CONNECTED : 
			{
				String name = (String)msg.obj;
				// Rows added after onCreate miss its font pass, so the font is applied to the list
				// again; one connected client is enough to enable starting.
				adapter.addItem(lobbyItemHolder, R.layout.lobby_player_item, new LobbyPlayer(name));
				FontAssigner.applyTree(listView, "fonts/evochronfontRU.ttf");
				startGame.setEnabled(true);
				break;
			}
			case CLIENT_DISCONNECTED : 
			{
				String name = (String)msg.obj;
				LobbyPlayer player = null;
				// Only the first row with a matching name is removed; an unknown name leaves the
				// list unchanged.
				for (int i=0; i<adapter.getCount(); i++)
				{
					player = (LobbyPlayer)adapter.getItem(i);
					if (player.name.equals(name))
					{

						adapter.removeItem(i);
						break;
					}
				}
				// With no clients left the game cannot be started.
				if (adapter.getCount() == 0)
				{
					startGame.setEnabled(false);
				}
				break;
			}
			case START_GAME : 
			{
				// Scores are reset before a new match begins.
				CPlayerNode.clearScores();
				// Parameters for the draw screen: a multiplayer flag, the level, then every lobby
				// name in list order; with clients p1 and p2 this is {true, level, "p1", "p2"},
				// four entries.
				Object[] playerList = new Object[adapter.getCount()+2];
				playerList[0] = true; //multiplayer
				playerList[1] = server.getLevel();
				for (int i=2; i < adapter.getCount()+2; i++)
				{
					LobbyPlayer player = (LobbyPlayer)adapter.getItem(i-2);
					playerList[i] = player.name;
				}
				
				launcher.launchActivity(BluetoothDrawActivity.class, "readParams", playerList);
				// The lobby closes here; onDestroy then unregisters it from the server.
				finish();
				break;
			}
			case STARTING_ERROR: 
			{
				stopProgress();
				ExceptionReport dlg = new ExceptionReport(BluetoothServerActivity.this);
				dlg.showWindow("Error", (String)msg.obj);
				break;
			}
			}
			return false;
		}
	});
	private Button startServer;
	private Button startGame;
	private ListView listView;
	private ProgressBar progress;
	private ConnectionManager manager;
	private GameServer server;
	private String bluetoothName;
	private String userName;
	private TextView nameView = null;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth_server);
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
		startGame = (Button)findViewById(R.id.button2);
		startServer = (Button)findViewById(R.id.button1);
		listView = (ListView)findViewById(R.id.listView1);
		progress = (ProgressBar)findViewById(R.id.progressBar2);
		nameView = (TextView)findViewById(R.id.textView3);
		
		adapter = new OptionAdapter(this);
		listView.setAdapter(adapter);
		startGame.setEnabled(false);
		
		manager = BluetoothContext.createConnectionManager();
		// Listeners left by earlier screens are dropped so Bluetooth status changes reach this
		// screen.
		manager.removeAllListeners();
		manager.addBluetoothListener(this);
		
		// The same for the one shared server: earlier server screens no longer hear it.
		server = BluetoothContext.getGameServer();
		server.removeAllListeners();
		server.addGameListener(this);
		server.addGameServerListener(this);
		
		try {
			// Calls readParams with the launch arguments; on failure userName stays null and is
			// still passed on to level selection.
			launcher.readActivityParams(this);
		} catch (Exception e) {
			Log.e("error", "", e);
		}
		
		
		//underline the name
		nameView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		// Applies the font to every view already in the window; rows added later get it in the
		// handler.
		FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
	}

	@Override
	public void onDestroy()
	{
		// The shared server and this screen's manager stop calling this finished screen.
		server.removeGameListener(this);
		server.removeGameServerListener(this);
		manager.removeAllListeners();
		super.onDestroy();
	}

	public void onChangeName(View v)
	{
		enterName();
	}
	
	private void setName(String name)
	{
		nameView.setText(String.format(getResources().getString(R.string.your_name), name));
	}
	
	private void enterName()
	{
		// Asks for a name; Cancel keeps the current one and the current button state.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		builder.setTitle(R.string.enter_user_name);
		builder.setView(input);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Starting is blocked until an accepted name re-enables it, so a rejected name
				// leaves the button disabled.
				startServer.setEnabled(false);
				String name = input.getText().toString().trim();
				// After trimming, 3 to 9 characters are accepted: "ab" is too short, and a
				// 10-character name is too long.
				if (name.length() < 3)
				{
					ExceptionReport.showMessage(BluetoothServerActivity.this, getResources().getString(R.string.information), 
							getResources().getString(R.string.name_too_short));
				}
				else if (name.length() >= 10)
				{
					ExceptionReport.showMessage(BluetoothServerActivity.this, getResources().getString(R.string.information), 
							getResources().getString(R.string.name_too_long));
				}
				else
				{
					bluetoothName = name;
					startServer.setEnabled(true);
					setName(bluetoothName);
					// Saved in settings so onResume reads it back on later visits.
					SettingsActivity.getSettings().setBluetoothName(bluetoothName);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		bluetoothName = SettingsActivity.getSettings().getBluetoothName();
		// With no saved name, starting is disabled and the name prompt opens at once.
		if (bluetoothName.length() == 0)
		{
			startServer.setEnabled(false);
			nameView.setText(R.string.click_to_change_name);
			enterName();
		}
		else
		{
			startServer.setEnabled(true);
			setName(bluetoothName);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case SelectLevelActivity.SELECT_LEVEL_ACTIVITY:
		{
			// The chosen level arrives under key "0". Cancelling or an empty level starts nothing,
			// and exceptions such as missing extras are only logged.
			if (resultCode != RESULT_CANCELED)
			{
				try
				{
					String level = data.getExtras().getString(""+0); 
					if (level.length() > 0)
					{
						if (bluetoothName != null)
						{
							startProgress();
							// The button now shows the stop label, which onStartServer uses to
							// take the stop branch on the next click.
							startServer.setText(getResources().getString(R.string.stop_server));
							server.setLevel(level);
							server.startServer(bluetoothName);
						}
						else
						{
							// Without a name the server is not started; the level must be chosen
							// again after naming.
							enterName();
						}
					}
				}
				catch (Exception ex)
				{
					Log.e("error", "Error while selecting level", ex);
				}
			}
			break;
		}
		}
	}
	
	private void startProgress()
	{
		progress.setVisibility(ProgressBar.VISIBLE);
	}
	
	private void stopProgress()
	{
		progress.setVisibility(ProgressBar.INVISIBLE);
	}
	
	public void onStartServer(View v) throws IOException
	{
		// The button label holds the state: the start label means no server is running, so a click
		// opens level selection with userName, and onActivityResult then starts the server.
		if (startServer.getText().equals(getResources().getString(R.string.start_server)))
		{
			launcher.launchActivityForResult(SelectLevelActivity.class, SelectLevelActivity.SELECT_LEVEL_ACTIVITY, 
					"readParams", userName );
		}
		else
		{
			// Stop branch: closes the server, empties the lobby and restores the start label and
			// the disabled start button.
			stopProgress();
			try {
				server.close();
			} catch (IOException e) {
				Log.e("error", "", e);
			}
			adapter.clear();
			startServer.setText(getResources().getString(R.string.start_server));
			startGame.setEnabled(false);
		}
	}
	
	public void onStartGame(View v) throws IOException
	{
		try {
			// Only asks the server to start; the lobby moves on when the onStartGame callback
			// posts START_GAME.
			server.sendStart();
		} catch (IOException e) {
			Log.e("error", "", e);
		}
	}
	
	@Override
	public void onBluetoothStatusChanged(int status) 
	{
		// Turning the adapter off closes the server and resets both buttons; this runs on the
		// thread that delivers the status, not through the handler.
		if (status == BluetoothAdapter.STATE_OFF)
		{
			stopProgress();
			try {
				server.close();
			} catch (IOException e) {
				Log.e("error", "", e);
			}
			startServer.setText(getResources().getString(R.string.start_server));
			startGame.setEnabled(false);
		}
	}
	
	/**
	 * Discovery and in-game events are not used by the lobby, so these callbacks are empty.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device)
	{
		
	}

	@Override
	public void onDiscoveryFinished()
	{
		
	}

	

	@Override
	public void onServerStatus(GameServerStatus status) 
	{
		// Only the two known codes are relayed to the handler; other statuses are ignored.
		switch (status.getStatus())
		{
		case STARTED : handler.sendEmptyMessage(STARTED); break;
		case STARTING_ERROR: 
		{
			Message msg = new Message();
			msg.what = STARTING_ERROR;
			// The error text joins the server's message with a hint to restart Bluetooth.
			msg.obj = status.getMessage() + "\n" + getResources().getString(R.string.try_restart_bluetooth);
			handler.sendMessage(msg);
		}
		}
	}

	@Override
	public void onClientConnected(BluetoothDevice device, String name)
	{
		// A new client is posted by name; the handler adds its lobby row.
		Message msg = new Message();
		msg.what = CLIENT_CONNECTED;
		msg.obj = name;
		handler.sendMessage(msg);
	}

	@Override
	public void onPlayerConnected(String name) 
	{
		
	}

	public void readParams(Object[] args)
	{
		// Only the first argument, the user name, is read.
		userName = (String)args[0];
	}
	
	@Override
	public void onClientError(BluetoothDevice device, String name) 
	{
		// A client error counts as a disconnect, so its row is removed by name.
		Message msg = new Message();
		msg.what = CLIENT_DISCONNECTED;
		msg.obj = name;
		handler.sendMessage(msg);
	}

	

	@Override
	public void onPlayerDisonnected(String name) 
	{
		
	}

	@Override
	public void onStartGame() 
	{
		// Posted so the handler builds the player list and opens the draw screen.
		handler.sendEmptyMessage(START_GAME);
	}
	
	/**
	 * Lobby list item; rows are matched by name on disconnect, and the names feed the START_GAME
	 * parameter list.
	 */
	private static class LobbyPlayer
	{
		public String name;
		public LobbyPlayer(String name)
		{
			this.name = name;
		}
	}
	
	@Override
	public void onPlayerAction(String name, List<CPoint> points) 
	{
		
	}

	@Override
	public void onPlayerWin(String name) 
	{
		
	}

	@Override
	public void onPlayerDead(String name, CPoint returnToPoint) 
	{
		
	}

	@Override
	public void onPlayerList(List<String> list) 
	{
		
	}

	@Override
	public void onReadyToPlay()
	{
		
	}

	@Override
	public void onSyncronizeObjects(Map<String, CPoint> curObjs) 
	{
		
	}
}
