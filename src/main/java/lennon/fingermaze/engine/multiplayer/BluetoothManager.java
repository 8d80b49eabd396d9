/*
 * Wraps the default Bluetooth adapter for the multiplayer screens. The constructor registers one
 * receiver for three adapter broadcasts, and each broadcast is passed to a snapshot of the
 * registered listeners. The control methods act on the adapter or ask the system, and their
 * outcome comes back later through those same listeners. The listener list is the only shared
 * state; adding, clearing and copying it are synchronized on the manager.
 */
package lennon.fingermaze.engine.multiplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Bluetooth adapter's broadcasts (state changed, device found, discovery finished)
 * into BluetoothListener calls on the main thread. Not android.bluetooth.BluetoothManager.
 */
public class BluetoothManager
{
	BluetoothAdapter adapter;
	private Context context;
	/**
	 * Status changes are posted through this main-looper handler rather than called from the
	 * caller's thread, so turnOn can be called from any thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BluetoothListener> listeners = new ArrayList<BluetoothListener>();
	
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
				notifyStatus(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
			else if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				for (BluetoothListener l : copyListeners())
					l.onDeviceFound(device);
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				for (BluetoothListener l : copyListeners())
					l.onDiscoveryFinished();
			}
		}
	};
	
	public BluetoothManager(Context context)
	{
		// The application context is kept so the registered receiver and the started activities do
		// not depend on one screen's lifetime.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.context.registerReceiver(receiver, filter);
	}
	
	public synchronized void addBluetoothListener(BluetoothListener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Removes this manager's listeners only.
	 */
	public synchronized void removeAllListeners()
	{
		listeners.clear();
	}
	
	/**
	 * Callbacks loop over a copy taken under the lock, so a listener may add or clear listeners
	 * while it is being called without breaking the loop, and the lock is not held during the
	 * call.
	 */
	private synchronized List<BluetoothListener> copyListeners()
	{
		return new ArrayList<BluetoothListener>(listeners);
	}
	
	private void notifyStatus(final int status)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				for (BluetoothListener l : copyListeners())
					l.onBluetoothStatusChanged(status);
			}
		});
	}
	
	/**
	 * Ends in onBluetoothStatusChanged(STATE_ON), also when Bluetooth is on already.
	 */
	public void turnOn()
	{
		if (adapter.isEnabled())
			notifyStatus(BluetoothAdapter.STATE_ON);
		else if (adapter.enable() && adapter.isEnabled())
			notifyStatus(BluetoothAdapter.STATE_ON);
	}
	
	public void startDiscovery()
	{
		// A scan that is already running is cancelled first, so each call starts a new scan.
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		adapter.startDiscovery();
	}
	
	public void stopDiscovery()
	{
		adapter.cancelDiscovery();
	}
	
	public void setDiscoverable(int seconds)
	{
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
		// The context may be the application context and not an activity, and starting an activity
		// from such a context needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
