/*
 * Callbacks a GameServer makes about client joins, client failures and server status changes.
 */
package lennon.fingermaze.engine.multiplayer;

import android.bluetooth.BluetoothDevice;

public interface GameServerListener {
	void onClientConnected(BluetoothDevice device, String name);
	void onClientError(BluetoothDevice device, String name);
	void onServerStatus(GameServerStatus status);
}
