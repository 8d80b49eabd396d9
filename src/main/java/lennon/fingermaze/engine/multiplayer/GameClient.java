/*
 * Client side of the Bluetooth multiplayer link. connect resolves the server device through the
 * manager's adapter, creates an RFCOMM socket and starts a ClientRead thread. That thread
 * connects, exchanges connection packets, and reports the result to the GameClientListeners. It
 * then loops, reading packets and dispatching each one to the BluetoothGameListeners. The send
 * methods write to the same socket from the caller's thread, so connect must run first.
 */
package lennon.fingermaze.engine.multiplayer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lennon.fingermaze.engine.multiplayer.GameProtocol.Connection;
import lennon.fingermaze.engine.multiplayer.GameProtocol.Head;
import lennon.fingermaze.engine.multiplayer.GameProtocol.Packet;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerAction;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerConnected;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerDead;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerDisconnected;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerList;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerWin;
import lennon.fingermaze.engine.multiplayer.GameProtocol.SyncronizeObjects;
import lennon.fingermaze.i2dengine.CPoint;

public class GameClient implements GameCommands
{
	private static final UUID id = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private String name;
	private String serverAdress;
	private BluetoothManager manager;
	private List<GameClientListener> gameClientListeners = Collections.synchronizedList(new ArrayList<GameClientListener>());
	/**
	 * Listeners may be added or removed from any thread while the reader thread iterates these
	 * lists to dispatch events.
	 */
	private List<BluetoothGameListener> gameListeners = Collections.synchronizedList(new ArrayList<BluetoothGameListener>());
	/**
	 * Null until connect; it holds the socket that sendPacket and close use.
	 */
	private ClientRead clientRead;

	protected GameClient(BluetoothManager manager)
	{
		this.manager = manager;
	}

	public void removeGameListener(BluetoothGameListener listener)
	{
		gameListeners.remove(listener);
	}

	public void removeGameClientListener(GameClientListener listener)
	{
		gameClientListeners.remove(listener);
	}

	public void addGameClientListener(GameClientListener listener)
	{
		gameClientListeners.add(listener);
	}
	
	public void addGameListener(BluetoothGameListener listener)
	{
		gameListeners.add(listener);
	}
	
	public void askConnectedPlayers() throws IOException
	{
		// A player-list packet with a null list serves as the request. A CONNECTED_PLAYERS reply
		// from the server reaches listeners through onPlayerList on the reader thread.
		Packet packet = GameProtocol.createPlayerListPacket(null);
		sendPacket(packet);
	}
	
	@Override
	public void sendPlayerDead(CPoint returnToPoint) throws IOException
	{
		Packet packet = GameProtocol.createPlayerDeadPacket(name, returnToPoint);
		sendPacket(packet);
	}

	@Override
	public void sendPlayerWin() throws IOException
	{
		Packet packet = GameProtocol.createPlayerWinPacket(name);
		sendPacket(packet);
	}
	
	@Override
	public void sendPlayerAction(List<CPoint> points) throws IOException
	{
		Packet packet = GameProtocol.createPlayerActionPacket(name, points);
		sendPacket(packet);
	}
	
	public void sendPacket(Packet packet) throws IOException
	{
		// Throws NullPointerException before connect, because clientRead is created only there.
		// The write happens on the caller's thread, apart from the reader thread.
		GameProtocol.writePacket(clientRead.serverSocket, packet);
	}

	public void removeAllListeners()
	{
		// Clearing before close means the reader thread's error path, triggered by the closed
		// socket, finds no listener to notify.
		gameClientListeners.clear();
		gameListeners.clear();
	}

	public void close() throws IOException
	{
		// Only the socket is closed. The reader thread's blocking read then fails with an
		// IOException, which ends its loop.
		if (clientRead != null)
		{
			if (clientRead.serverSocket != null)
			{
				clientRead.serverSocket.close();
			}
		}
	}

	public void connect(String adress, String name) throws IOException
	{
		// The name is stored before the thread starts so that the reader's connection packet and
		// every later send carry it.
		this.name = new String(name);
		// BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed
		// address.
		BluetoothDevice device = manager.adapter.getRemoteDevice(adress);
		BluetoothSocket serverSocket = device.createRfcommSocketToServiceRecord(id);
		clientRead = new ClientRead(serverSocket);
		// The blocking connect and all reads happen on ClientRead, so this returns at once.
		// Success or failure arrives later through onConnect.
		clientRead.start();
	}

	/**
	 * Owns the socket for the whole session: it connects, performs the handshake, then reads
	 * packets until an IOException ends the loop.
	 */
	private class ClientRead extends Thread
	{
		private BluetoothSocket serverSocket;

		public ClientRead(BluetoothSocket serverSocket)
		{
			this.serverSocket = serverSocket;
		}

		public void run()
		{
			try
			{
				// Blocks until the link is up or fails. serverAdress is set only on success.
				serverSocket.connect();
				serverAdress = serverSocket.getRemoteDevice().getAddress();
			}
			catch (IOException e)
			{
				try
				{
					serverSocket.close();
				}
				catch (IOException e1)
				{
					Log.e("error", "", e1);
				}
				// A failed socket connect is reported as CONNECTION_ERROR, and the thread ends
				// before any handshake.
				for (GameClientListener listener : gameClientListeners)
				{
					listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.CONNECTION_ERROR, "Could not connect to server"));
				}

				return;
			}

			String connectionName;
			try
			{
				// Handshake: send this client's protocol version and name, then expect a
				// Connection reply. A null reply, a refusal or a version mismatch each report
				// NOT_ALLOWED and close the socket.
				Packet packet = GameProtocol.createConnectionPacket(true, GameProtocol.PROTOCOL_VERSION, name);
				GameProtocol.writePacket(serverSocket, packet);
				
				Head head = GameProtocol.readHead(serverSocket);
				Connection connection = GameProtocol.readConnection(serverSocket, head.bodyLength);
				if (connection == null)
				{
					String errorMsg = "Wrong connection packet. Check version of server.";
					for (GameClientListener listener : gameClientListeners)
					{
						listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.NOT_ALLOWED, errorMsg));
					}
					
					close();
					return;
				}
				else if (!connection.accepted)
				{
					for (GameClientListener listener : gameClientListeners)
					{
						// For a refusal, the server's name field carries the message shown to
						// listeners.
						listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.NOT_ALLOWED, connection.name));
					}

					close();
					return;
				}

				if (connection.protocolVersion != GameProtocol.PROTOCOL_VERSION)
				{
					// The message names only the client's own version; the server's value is not
					// formatted into it.
					String errorMsg = String.format("Wrong version of server. Client's protocol version %d", GameProtocol.PROTOCOL_VERSION);
					for (GameClientListener listener : gameClientListeners)
					{
						listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.NOT_ALLOWED, errorMsg));
					}

					close();
					return;
				}

				// The server's name becomes the CONNECTED message below.
				connectionName = connection.name;
			}
			catch (IOException e)
			{
				for (GameClientListener listener : gameClientListeners)
				{
					listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.WELCOME_ERROR, "Could not send a welcome to server"));
				}
				
				try
				{
					close();
				}
				catch (IOException e1)
				{
					Log.e("error", "", e1);
				}
				
				return;
			}

			// CONNECTED is reported only after every check passes; from here on, events go to
			// gameListeners.
			for (GameClientListener listener : gameClientListeners)
			{
				listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.CONNECTED, connectionName));
			}
			
			try
			{
				while (true)
				{					
					// Each packet starts with a head whose bodyLength is passed to the matching
					// body reader.
					Head head = GameProtocol.readHead(serverSocket);
					switch (head.getAction())
					{
					// GAME_START is dispatched without reading any body.
					case GAME_START:
					{
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onStartGame();
						}
					}
					break;
					case PLAYER_ACTION:
					{
						PlayerAction playerAction = GameProtocol.readPlayerAction(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onPlayerAction(playerAction.name, playerAction.points);
						}
					}
					break;
					case PLAYER_CONNECTED:
					{
						PlayerConnected playerConnection = GameProtocol.readPlayerConnected(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onPlayerConnected(playerConnection.name);
						}
					}
					break;
					case PLAYER_DISCONNECTED:
					{
						PlayerDisconnected playerConnection = GameProtocol.readPlayerDisconnected(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onPlayerDisonnected(playerConnection.name);
						}
					}
					break;
					case PLAYER_DEAD:
					{
						PlayerDead playerDead = GameProtocol.readPlayerDead(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onPlayerDead(playerDead.name, playerDead.returnToPoint);
						}
					}
					break;
					case PLAYER_WIN:
					{
						PlayerWin playerWin = GameProtocol.readPlayerWin(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onPlayerWin(playerWin.name);
						}
					}
					break;
					case CONNECTED_PLAYERS:
					{
						PlayerList playerList = GameProtocol.readPlayerList(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onPlayerList(playerList.list);
						}
					}
					break;
					case READY_TO_PLAY:
					{
						// The body is read only to consume it; onReadyToPlay takes no arguments.
						GameProtocol.readReadyToPlay(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onReadyToPlay();
						}
					}
					break;
					case SYNCRONIZE_OBJECTS:
					{
						SyncronizeObjects syncronizeObjects = GameProtocol.readSyncronizeObjects(serverSocket, head.bodyLength);
						for (BluetoothGameListener listener : gameListeners)
						{
							listener.onSyncronizeObjects(syncronizeObjects.objects);
						}
					}
					break;
					}
				}
			}
			catch (IOException e)
			{
				// The loop ends only through an IOException, including the one a local close()
				// causes. It is reported as NETWORK_ERROR unless the listeners were cleared first.
				for (GameClientListener listener : gameClientListeners)
				{
					listener.onConnect(new GameClientStatus(GameClientStatus.EStatus.NETWORK_ERROR, "Server is disconnected"));
				}
				
				try
				{
					close();
				}
				catch (IOException e1)
				{
					Log.e("error", "", e1);
				}
			}
		}
	}

	public synchronized String getName()
	{
		return name;
	}

	public synchronized void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Null until the reader thread's socket connect succeeds.
	 */
	public synchronized String getServerAdress()
	{
		return serverAdress;
	}

	@Override
	public void sendReadyToPlay() throws Exception
	{
		// Like the other sends, this carries the name stored by connect or setName.
		Packet packet = GameProtocol.createReadyToPlay(name);
		sendPacket(packet);
	}
}
