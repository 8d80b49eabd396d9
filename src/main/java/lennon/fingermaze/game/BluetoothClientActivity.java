/*
 * Client screen for joining a multiplayer game over Bluetooth: the player sets a name, scans for
 * nearby devices and taps one to connect. onResume loads the saved name and opens a name prompt if
 * it is empty, keeping scanning disabled until a valid name exists. Starting a scan calls turnOn
 * on the ConnectionManager, whose callbacks start discovery once Bluetooth reports it is on, add
 * each found device as a list row and reset the scan button when discovery ends. Tapping a row
 * hands over to ConnectLobby, which connects a GameClient and relays its status to the UI thread
 * through a Handler, opening LobbyActivity on success.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

import lennon.fingermaze.engine.multiplayer.BluetoothContext;
import lennon.fingermaze.engine.multiplayer.BluetoothListener;
import lennon.fingermaze.engine.multiplayer.ConnectionManager;
import lennon.fingermaze.engine.multiplayer.GameClient;
import lennon.fingermaze.engine.multiplayer.GameClientListener;
import lennon.fingermaze.engine.multiplayer.GameClientStatus;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.AnalitycsExceptionParser;
import lennon.utils.FontAssigner;
import lennon.utils.WaitDialog;

public class BluetoothClientActivity extends Activity implements BluetoothListener{
	
	/**
	 * Appended after the status message when the connection ends with a network error.
	 */
	private static final String DISCONNECTED_MESSAGE = "Please check does your bluetooth name is equal to server's name.\nIf it does please rename your bluetooth device and remove from paired devices\non both sides - server's side and client's site, otherwise game will not start.";
	
	/**
	 * Name and hardware address of one found device; the address is what connect receives.
	 */
	private static class DeviceData{
		public String name;
		public String adress;
		
		public DeviceData(String name, String adress){
			this.name = name;
			this.adress = adress;
		}
		
		@Override
		public String toString() {
			return String.format("[name: %s, address: %s]", name, adress);
		}
		
	}
	private IViewHolder deviceItemHolder = new IViewHolder() {

		@Override
		public void hold(View v, Object data, int position) {
			DeviceData pdata = (DeviceData) data;
			
			TextView  name = (TextView)v.findViewById(R.id.textView2);
			TextView  adress = (TextView)v.findViewById(R.id.textView4);
			name.setText(pdata.name);
			adress.setText(pdata.adress);
		}
		
	};
	
	private ConnectionManager manager = null;
	private ListView listView = null;
	private OptionAdapter adapter = null;	
	/**
	 * discovery and scanButton are both bound to R.id.button1, so they refer to the same button.
	 */
	private Button discovery = null;
	private ProgressBar progress = null;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	
	/**
	 * An empty name means none has been chosen yet; onResume disables scanning in that case.
	 */
	private String bluetoothName = "";
	private TextView nameView = null;
	
	private Button scanButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bluetooth_client);
		 discovery = (Button)findViewById(R.id.button1);
		 progress = (ProgressBar)findViewById(R.id.progressBar2);
		 this.findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
		
		 manager = BluetoothContext.createConnectionManager();
		 // Clearing first leaves this activity as the manager's only listener, so callbacks
		 // registered by another screen stop arriving.
		 manager.removeAllListeners();
		 manager.addBluetoothListener(this);
		 
		 listView = (ListView) findViewById(R.id.listView1);
		 nameView = (TextView)findViewById(R.id.textView2);
		 scanButton = (Button)findViewById(R.id.button1);
		 
		 adapter = new OptionAdapter(this);
		 
		 listView.setAdapter(adapter);
		 // One ConnectLobby instance is created here on the UI thread, so its Handler is bound to
		 // that thread's looper.
		 listView.setOnItemClickListener(new ConnectLobby());
		 
		 nameView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		 
		 FontAssigner.applyTree(this.getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
	}
	
	private void setName(String name) {
		nameView.setText(String.format(getResources().getString(R.string.your_name), name));
	}
	
	private void enterName() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final EditText input = new EditText(this);
		builder.setTitle(R.string.enter_user_name);
		builder.setView(input);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
		     public void onClick(DialogInterface dialog, int whichButton) { 
		       
		    	 String name = input.getText().toString();	
		    	 // Accepts 3 to 9 characters: "ab" is too short, and ten characters is already too
		    	 // long. Only an accepted name enables scanning and is saved to the settings.
		    	 if(name.length() < 3) {
		    		 ExceptionReport.showMessage(BluetoothClientActivity.this, 
				    	getResources().getString(R.string.information),
				    	getResources().getString(R.string.name_too_short));
		    	 }  else if(name.length() >= 10) {
		    		 ExceptionReport.showMessage(BluetoothClientActivity.this, 
					    	getResources().getString(R.string.information),
					    	getResources().getString(R.string.name_too_long));	 
		    	 } else {
		    		 bluetoothName = input.getText().toString();
		    		 scanButton.setEnabled(true);
		    		 setName(bluetoothName);
		    		 SettingsActivity.getSettings().setBluetoothName(bluetoothName);
		    	 }
		     }
		}); 

		builder.setNegativeButton(R.string.cancel, null); 
		builder.show();
	}
	
	public void onChangeName(View v) {
		enterName();
	}
	
	/**
	 * Toggles by comparing the button text with the start label. On start it clears old rows and
	 * turns Bluetooth on, and discovery itself begins in onBluetoothStatusChanged; otherwise it
	 * stops discovery.
	 */
	public void onStartScan(View v){
		Button b = (Button)v;
		
		if(b.getText().equals(getResources().getString(R.string.start_scaning))) {
	    	startProgress();
	    	b.setText(R.string.stop_scaning);
	    	adapter.clear();
	    	manager.turnOn();
		
	    } else {
	    	stopProgress();
	    	b.setText(R.string.start_scaning);
	    	manager.stopDiscovery();
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bluetoothName = SettingsActivity.getSettings().getBluetoothName();
		// Runs on every resume, so an empty saved name reopens the name prompt each time the
		// screen returns.
		if(bluetoothName.length() == 0){
			scanButton.setEnabled(false);
			nameView.setText(R.string.click_to_change_name);
			enterName();
		} else {
			scanButton.setEnabled(true);
			setName(bluetoothName);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
		AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
	}
	
	@Override 
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Connects to the tapped device and turns GameClient status reports into UI actions; its
	 * fields keep the wait dialog and the client so the handler can close them.
	 */
	private class ConnectLobby implements AdapterView.OnItemClickListener, GameClientListener {
		private ProgressDialog pd = null;
		private GameClient client;
		
		protected static final int CONNECTED = 1;
		protected static final int SOME_ERROR = 2;
		protected static final int DISCONNECTED = 3;
		
		/**
		 * Messages are handled on the UI thread whatever thread calls onConnect, so these cases
		 * can show dialogs and launch activities.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case CONNECTED:
					if(pd != null){
						pd.cancel();
					}
					// Passes true and the status message to LobbyActivity's readParams, then
					// finishes so Back does not return to this scanning screen.
					launcher.launchActivity(LobbyActivity.class, "readParams", true, (String)msg.obj);	
					finish();
					break;
				case SOME_ERROR:
					ExceptionReport report = new ExceptionReport(BluetoothClientActivity.this);
					report.showWindow("Error", (String)msg.obj);
					if(pd != null){
						pd.cancel();
					}
					// On a general error the client is closed and any close failure is ignored;
					// the network-error case below does not call close.
					try{
						client.close();
					}catch(IOException e){
						
					}
					break;
				case DISCONNECTED:
					ExceptionReport info = new ExceptionReport(BluetoothClientActivity.this);
					info.showWindow("Error", (String)msg.obj + DISCONNECTED_MESSAGE);
					if(pd != null){
						pd.cancel();
					}
					break;
				}
				return false;
			}
		});
		
		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id) {
			// The adapter holds only device rows here, so the position maps directly to a
			// DeviceData.
			OptionAdapter adapter = (OptionAdapter)listView.getAdapter();
			DeviceData data = (DeviceData)adapter.getItem(position);
			manager.stopDiscovery();
			client = BluetoothContext.getGameClient();
			// Listeners are cleared so that only this ConnectLobby receives the status for this
			// attempt.
			client.removeAllListeners();
			client.addGameClientListener(this);
			
			try{			
				manager.stopDiscovery();
				// On IOException the failure is shown and no wait dialog appears.
				client.connect(data.adress, bluetoothName);
				pd = WaitDialog.createWaitDialog(BluetoothClientActivity.this, "Wait", "Connecting... Please wait");
				pd.show();
			} catch (IOException e) {
				Log.e("error", "", e);
				ExceptionReport.showMessage(BluetoothClientActivity.this, "Error", e.getMessage());
			}
			
		}

		@Override
		public void onConnect(GameClientStatus status) {
			// Each status becomes a Message whose what is one of the three codes and whose obj is
			// the status text; NETWORK_ERROR maps to DISCONNECTED, and every other status except
			// CONNECTED maps to SOME_ERROR.
			switch(status.getStatus()){
			case CONNECTED:
				Message msg = new Message();
				msg.what = CONNECTED;
				msg.obj = status.getMessage();
				handler.sendMessage(msg);
				break;
			case NETWORK_ERROR:
				msg = new Message();
				msg.obj = status.getMessage();
				msg.what = DISCONNECTED;
				handler.sendMessage(msg);
				break;
			default:
				msg = new Message();
				msg.obj = status.getMessage();
				msg.what = SOME_ERROR;
				handler.sendMessage(msg);
				break;
			}
		}
	}
	
	private void startProgress(){
		progress.setVisibility(View.VISIBLE);
	}
	
	private void stopProgress(){
		progress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBluetoothStatusChanged(int status) {
		// Discovery waits for the STATE_ON report because onStartScan only asks for Bluetooth to
		// be turned on; other states are ignored.
		if(status == BluetoothAdapter.STATE_ON){
			manager.startDiscovery();
		}
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {
		DeviceData data = new DeviceData(device.getName(), device.getAddress());
		adapter.addItem(deviceItemHolder, R.layout.bluetooth_device_item, data);
		// The font is applied again so the newly added row gets it too.
		FontAssigner.applyTree(listView, "fonts/evochronfontRU.ttf");
	}

	@Override
	public void onDiscoveryFinished() {
		// Returns the shared scan button to its start label, which the next onStartScan compares
		// against.
		stopProgress();
		discovery.setText(R.string.start_scaning);
	}
}
