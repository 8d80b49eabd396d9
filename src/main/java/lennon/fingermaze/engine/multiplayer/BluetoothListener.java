/*
 * Callbacks for Bluetooth status changes, each discovered device, and the end of discovery.
 */
package lennon.fingermaze.engine.multiplayer;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener
{
	void onBluetoothStatusChanged(int status);
	void onDeviceFound(BluetoothDevice device);
	void onDiscoveryFinished();
}
