/*
 * Process-wide holder for one GameServer and one GameClient. Each getter builds its instance on
 * first call through a new ConnectionManager on the application context. The close methods detach
 * listeners, close the instance and clear the slot, so the next getter builds a fresh one. Every
 * method is synchronized on the class, so creating and closing cannot interleave.
 */
package lennon.fingermaze.engine.multiplayer;

import android.util.Log;

import java.io.IOException;

import lennon.fingermaze.game.FingerMazeApplication;

public class BluetoothContext
{
	private static GameClient client;
	private static GameServer server;
	
	/**
	 * Never instantiated; only the static members are used.
	 */
	private BluetoothContext()
	{
	}

	public static synchronized void closeServer()
	{
		if (server != null)
		{
			try
			{
				server.removeAllListeners();
				server.close();
			}
			catch (IOException e)
			{
				Log.e("error", "", e);
			}
			
			// The slot is cleared even when close throws, so the next getGameServer call always
			// creates a new server.
			server = null;
		}
	}

	public static synchronized void closeClient()
	{
		if (client != null)
		{
			try
			{
				client.removeAllListeners();
				client.close();
			}
			catch (IOException e)
			{
				Log.e("error", "", e);
			}
			
			client = null;
		}
	}
	
	public static synchronized GameServer getGameServer()
	{
		if (server == null)
		{
			server = BluetoothContext.createConnectionManager().createServer();
		}
		
		return server;
	}

	public static synchronized GameClient getGameClient()
	{
		if (client == null)
		{
			client = BluetoothContext.createConnectionManager().createClient();
		}

		return client;
	}

	public static synchronized ConnectionManager createConnectionManager()
	{
		return new ConnectionManager(FingerMazeApplication.getContext());
	}
}
