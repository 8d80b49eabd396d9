/*
 * A BluetoothManager that also builds a GameServer or GameClient bound to itself; BluetoothContext
 * calls these factories.
 */
package lennon.fingermaze.engine.multiplayer;

import android.content.Context;

public class ConnectionManager extends BluetoothManager
{

	public ConnectionManager(Context context)
	{
		super(context);
	}

	protected GameServer createServer()
	{
		return new GameServer(this);
	}

	protected GameClient createClient()
	{
		return new GameClient(this);
	}
}
