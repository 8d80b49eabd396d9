/*
 * Callbacks that GameClient's reader thread fires as packets arrive from the server, one method
 * per packet kind. They run on that background thread.
 */
package lennon.fingermaze.engine.multiplayer;

import java.util.List;
import java.util.Map;

import lennon.fingermaze.i2dengine.CPoint;

public interface BluetoothGameListener
{
	public void onPlayerDead(String name, CPoint returnToPoint);
	public void onPlayerAction(String name, List<CPoint> action);
	public void onPlayerWin(String name);
	public void onPlayerConnected(String name);
	public void onPlayerDisonnected(String name);
	public void onPlayerList(List<String> players);
	public void onStartGame();
	public void onReadyToPlay();
	/**
	 * Receives the decoded map of object names to positions from a SYNCRONIZE_OBJECTS packet.
	 */
	public void onSyncronizeObjects(Map<String, CPoint> objects);
}
