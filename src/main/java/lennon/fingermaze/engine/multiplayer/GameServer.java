/*
 * Runs the host side of a Bluetooth multiplayer game. Once the adapter reports it is on, an RFCOMM
 * server socket opens and a ConnectionListener thread accepts clients, each served by its own
 * ClientListener thread. That thread answers the handshake, registers the client in clientList,
 * and relays the client's actions, wins, deaths and readiness to the other clients and to local
 * BluetoothGameListener objects, tagged with the registered name. The host's own events go out
 * through the GameCommands methods. When every player is ready, a timer starts broadcasting enemy
 * node positions from the scene manager.
 */
package lennon.fingermaze.engine.multiplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import lennon.fingermaze.engine.CEnemyTouchNode;
import lennon.fingermaze.engine.multiplayer.GameProtocol.Connection;
import lennon.fingermaze.engine.multiplayer.GameProtocol.Packet;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerAction;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerDead;
import lennon.fingermaze.engine.multiplayer.GameProtocol.PlayerWin;
import lennon.fingermaze.engine.multiplayer.GameProtocol.ReadyToPlay;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;

public class GameServer implements GameCommands {
	public static final int PROTOCOL_VERSION = 1;
	/**
	 * Service record id registered with the server socket; a client must connect using the same
	 * id.
	 */
	private static final UUID id = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothServerSocket socket;
	/**
	 * startServer only asks the adapter to turn on, and the server socket opens here when STATE_ON
	 * arrives; other statuses are ignored.
	 */
	private BluetoothListener listener = new BluetoothListener() {
		public void onDeviceFound(BluetoothDevice device) {				
		}
		
		public void onBluetoothStatusChanged(int status) {
			switch(status) {
			case BluetoothAdapter.STATE_ON:
				try {
					createConnectionListener();
					manager.setDiscoverable(3000);
				} catch(IOException e) {					
					// A failure to listen reaches callers only through onServerStatus with
					// STARTING_ERROR, never as a thrown exception.
					GameServerStatus serverStatus = new GameServerStatus(GameServerStatus.EStatus.STARTING_ERROR, e.getMessage());
					for(GameServerListener l : gameServerListeners) {
						l.onServerStatus(serverStatus);
					}
				}
				break;			
			}			
		}

		@Override
		public void onDiscoveryFinished() {			
		}
	};
	private ConnectionListener connectionListener = null;
	/**
	 * Holds only clients that finished a successful CONNECT, and its size sets how many ready
	 * calls a round needs.
	 */
	private List<ClientBluetoothSocket> clientList = Collections.synchronizedList(new LinkedList<ClientBluetoothSocket>());
	private List<GameServerListener> gameServerListeners = Collections.synchronizedList(new ArrayList<GameServerListener>());
	private List<BluetoothGameListener> gameListeners = Collections.synchronizedList(new ArrayList<BluetoothGameListener>());

	private String name, level; 
	private int readyCount = 0;
	/**
	 * Read by the accept thread, so it is only touched through the synchronized isGameStarted and
	 * setGameStarted.
	 */
	private boolean gameStarted = false;
	private BluetoothManager manager;
	private CSceneManager sceneMgr = null;
	/**
	 * Replaced each round, and the old timer is cancelled first so only one SynchronizeTask keeps
	 * running.
	 */
	private Timer synzronizeTimer = null;

	private void initSynchronization() {
		if(synzronizeTimer != null) synzronizeTimer.cancel();
		synzronizeTimer = new Timer();		
		// The first broadcast comes after 5000 ms, then one every 5000 ms, on the timer's own
		// thread.
		synzronizeTimer.schedule(new SynchronizeTask(), 5000, 5000);
	}
		
	/**
	 * Matches by reference, not equals, and returns null for a socket that has not completed
	 * CONNECT or was removed after an error.
	 */
	private ClientBluetoothSocket getClientSocket(BluetoothSocket socket) {
		ClientBluetoothSocket result = null;
		for(ClientBluetoothSocket s : clientList) {
			if(s.socket == socket) {
				result = s;
				break;
			}			
		}
		return result;
	}
	private void createConnectionListener() throws IOException {
		// Registers a service record under the adapter's name and throws IOException if the
		// adapter cannot listen.
		socket = manager.adapter.listenUsingRfcommWithServiceRecord(manager.adapter.getName(), id);
		connectionListener = new ConnectionListener();
		connectionListener.start();		
	}
	protected GameServer(BluetoothManager manager) {
		this.manager = manager;
		manager.addBluetoothListener(listener);
	}
	
	public void addGameServerListener(GameServerListener listener) {
		gameServerListeners.add(listener);
	}

	public void removeGameServerListener(GameServerListener listener) {
		gameServerListeners.remove(listener);
	}	
	
	public void addGameListener(BluetoothGameListener listener) {
		gameListeners.add(listener);
	}

	public void removeGameListener(BluetoothGameListener listener) {
		gameListeners.remove(listener);
	}
	
	/**
	 * Writes to every registered client except sentSocket, so a relayed packet does not echo back
	 * to its sender; passing null sends to all. Holding the list's lock keeps clients from being
	 * added or removed mid-loop. Any exception is logged and not passed on to the caller.
	 */
	public void sendPacket(Packet packet, BluetoothSocket sentSocket) {
		try {
			synchronized(clientList) {
				for(ClientBluetoothSocket socket : clientList) {
					if(sentSocket != socket.socket) {
						GameProtocol.writePacket(socket.socket, packet);					
					}
				}
			}
		} catch(Exception e) {
			Log.e("erro", "", e);			
		}
	}
	
	/**
	 * Counts this device plus every client. With one client, playersCount is 2, so the second
	 * ready call releases the game, and the count starts again for the next round. Synchronized
	 * because client threads and the local player both call it.
	 */
	private synchronized void addReadyToPlay(ReadyToPlay ready) {
		readyCount++;
		int playersCount = clientList.size() + 1; 
		if(readyCount >= playersCount) {
			readyCount = 0;
			Packet packet = GameProtocol.createReadyToPlay("");
			sendPacket(packet, null);
			for(BluetoothGameListener listener : gameListeners) {
				listener.onReadyToPlay();
			}
			// Each completed round restarts the position broadcast.
			initSynchronization();
		}
	}
	
	public void sendStart() throws IOException {
		// Set before any write, so from here on the accept thread turns away new connections; a
		// failed write throws before local listeners hear onStartGame.
		setGameStarted(true);
		for(ClientBluetoothSocket socket : clientList) {
			GameProtocol.writePacket(socket.socket, GameProtocol.createGameStart());
		}
		for(BluetoothGameListener listener : gameListeners) {
			listener.onStartGame();
		}
	}

	/**
	 * Must be set before a round completes, because SynchronizeTask reads the nodes from it.
	 */
	public void setSceneManager(CSceneManager sceneMgr) {
		this.sceneMgr = sceneMgr;
	}
	
	public void startServer(String name) {
		// Host name put in outgoing packets and checked against the names of joining clients.
		this.name = new String(name);
		setGameStarted(false);		
		manager.turnOn();
	}
	
	public void removeAllListeners() {
		gameServerListeners.clear();
		gameListeners.clear();
	}
	
	/**
	 * Closing a client socket makes its reader's blocking read fail, which ends that thread;
	 * closing the server socket makes accept throw, so ConnectionListener reports
	 * CLIEN_ACCEPT_ERROR and stops.
	 */
	public void close() throws IOException {
		for(ClientBluetoothSocket socket : clientList) {
			socket.socket.close();
		}
		if(socket != null) {
			socket.close();
		}
		if(synzronizeTimer != null) synzronizeTimer.cancel();
		setGameStarted(false);
	}

	public synchronized String getLevel() {
		return level;
	}

	public synchronized void setLevel(String level) {
		this.level = level;
	}

	private class ClientListener extends Thread {
		private BluetoothSocket clientSocket;
		/**
		 * Rejects a name already held by a registered client or by the host; the comparison is
		 * case-sensitive.
		 */
		private boolean isNameValid(String name) {
			boolean bRet = true;
			for(ClientBluetoothSocket client : clientList) {
				if(name.equals(client.name)) {
					bRet = false;
					break;
				}
			}			
			if(GameServer.this.name.equals(name)) {
				bRet = false;
			}
			return bRet;
		}
		public ClientListener(BluetoothSocket clientSocket) {
			this.clientSocket = clientSocket;
		}
		
		@Override
		public void run() {
			boolean read = true;
			while(read) {
				try {
					// A null head leaves the switch untouched and the loop simply reads again.
					GameProtocol.Head head = GameProtocol.readHead(clientSocket);
					if(head != null) {
						if(head.ident != GameProtocol.HEAD_IDENT) {
							clientSocket.close();
						}
						
						// Looked up before the switch, so it is null during CONNECT; every other
						// action needs an earlier successful CONNECT.
						ClientBluetoothSocket sender = getClientSocket(clientSocket);
						switch(head.getAction()) {
						case CONNECT:
							Connection con = GameProtocol.readConnection(clientSocket, head.bodyLength);
							if(con == null) {
								// A body that cannot be parsed is refused, and the reader loop
								// ends.
								GameProtocol.writePacket(clientSocket, GameProtocol.createConnectionPacket(false, (short) PROTOCOL_VERSION, "Wrong connection packet. Check version of client."));
								read = false;								
							} else if(con.protocolVersion != PROTOCOL_VERSION) {
								String message = String.format("Wrong version of client. Server's protocol version %d", PROTOCOL_VERSION);
								GameProtocol.writePacket(clientSocket, GameProtocol.createConnectionPacket(false, (short) PROTOCOL_VERSION, message));
							} else if(!isNameValid(con.name)) {
								GameProtocol.writePacket(clientSocket, GameProtocol.createConnectionPacket(false, (short) PROTOCOL_VERSION, "This name is already exist"));
								read = false;
							} else {
								// The acceptance reply carries the current level; the client is
								// added only after that write succeeds, and then the other clients
								// are told of the newcomer.
								GameProtocol.writePacket(clientSocket, GameProtocol.createConnectionPacket(true, (short) PROTOCOL_VERSION, getLevel()));								
								clientList.add(new ClientBluetoothSocket(con.name, clientSocket));
								sendPacket(GameProtocol.createPlayerConnected(con.name), clientSocket);
								for(GameServerListener listener : gameServerListeners) {
									listener.onClientConnected(clientSocket.getRemoteDevice(), con.name);
								}
							}
							break;
						case PLAYER_ACTION:
							PlayerAction action = GameProtocol.readPlayerAction(clientSocket, head.bodyLength);
							if(sender == null) {
								clientSocket.close();
								break;
							}
							// The relayed packet is tagged with the name registered at CONNECT.
							Packet packet = GameProtocol.createPlayerActionPacket(sender.name, action.points);
							sendPacket(packet, clientSocket);
							for(BluetoothGameListener listener : gameListeners) {
								listener.onPlayerAction(sender.name, action.points);
							}						
							break;
						case PLAYER_WIN:
							PlayerWin win = GameProtocol.readPlayerWin(clientSocket, head.bodyLength);
							if(sender == null) {
								clientSocket.close();
								break;
							}
							packet = GameProtocol.createPlayerWinPacket(sender.name);
							sendPacket(packet, clientSocket);
							for(BluetoothGameListener listener : gameListeners) {
								listener.onPlayerWin(sender.name);
							}						
							break;
						case PLAYER_DEAD:
							PlayerDead dead = GameProtocol.readPlayerDead(clientSocket, head.bodyLength);
							if(sender == null) {
								clientSocket.close();
								break;
							}
							packet = GameProtocol.createPlayerDeadPacket(sender.name, dead.returnToPoint);
							sendPacket(packet, clientSocket);
							for(BluetoothGameListener listener : gameListeners) {
								listener.onPlayerDead(sender.name, dead.returnToPoint);
							}						
							break;
						case CONNECTED_PLAYERS:
							// The request body is read and dropped; the reply lists the clients
							// and then the host, and it goes only to the requester.
							GameProtocol.readPlayerList(clientSocket, head.bodyLength);
							List<String> playerNames = new ArrayList<String>();
							for(ClientBluetoothSocket socket : clientList) {
								playerNames.add(socket.name);
							}
							playerNames.add(GameServer.this.name);
							packet = GameProtocol.createPlayerListPacket(playerNames);
							GameProtocol.writePacket(clientSocket, packet);
							break;
						case READY_TO_PLAY:
							ReadyToPlay ready = GameProtocol.readReadyToPlay(clientSocket, head.bodyLength);
							if(sender == null) {
								clientSocket.close();
								break;
							}
							// Counts toward the shared readiness total, while the host's own call
							// comes through sendReadyToPlay.
							addReadyToPlay(ready);
							break;
						default: clientSocket.close(); 
						}						
					}
				} catch(IOException e) {
					// Any read or write failure ends this client: it is removed, the others are
					// told it left, and server listeners get onClientError.
					ClientBluetoothSocket s = getClientSocket(clientSocket);
					// the socket is only registered after a successful CONNECT
					if(s != null) {
						clientList.remove(s);
						sendPacket(GameProtocol.createPlayerDisconnected(s.name), clientSocket);
						for(GameServerListener listener : gameServerListeners) {
							listener.onClientError(clientSocket.getRemoteDevice(), s.name);
						}
					}
					break;
				}
			}
			// The reader is done with this socket, after a refused CONNECT as after a failed read.
			try {
				clientSocket.close();
			} catch(IOException e) {
				Log.e("error", "", e);
			}
		}		
	}
	
	private class ConnectionListener extends Thread {
		@Override
		public void run() {
			boolean accept = true;
			// STARTED is reported once, from this thread, before the first accept.
			for(GameServerListener listener : gameServerListeners) {
				listener.onServerStatus(new GameServerStatus(GameServerStatus.EStatus.STARTED, ""));
			}			
			while(accept) {
				try {
					BluetoothSocket clientSocket = socket.accept();
					
					// Admits a connection only while no client is registered and no game has
					// started; any other socket is closed at once.
					if(clientList.size() < 1 && !isGameStarted()) {
						ClientListener client = new ClientListener(clientSocket);
						client.start();
					} else {
						clientSocket.close();
					}
				} catch(IOException e) {
					// An accept failure, including one caused by closing the server socket, stops
					// this loop for good.
					GameServerStatus serverStatus = new GameServerStatus(GameServerStatus.EStatus.CLIEN_ACCEPT_ERROR, e.getMessage());
					for(GameServerListener listener : gameServerListeners) {
						listener.onServerStatus(serverStatus);
					}
					accept = false;
				}
			}
		}		
	}
	/**
	 * Pairs a client's socket with the name it registered.
	 */
	private static class ClientBluetoothSocket {
		public String name;
		public BluetoothSocket socket;

		public ClientBluetoothSocket(String name, BluetoothSocket socket) {
			this.name = name;
			this.socket = socket;
		}
	}
	public synchronized boolean isGameStarted() {
		return gameStarted;
	}
	public synchronized void setGameStarted(boolean gameStarted) {
		this.gameStarted = gameStarted;
	}

	/**
	 * The host's own events go to every client under the host name, and local game listeners are
	 * not called from these methods.
	 */
	@Override
	public void sendPlayerDead(CPoint point) throws Exception {
		Packet packet = GameProtocol.createPlayerDeadPacket(name, point);
		sendPacket(packet, null);
	}

	@Override
	public void sendPlayerWin() throws Exception {
		Packet packet = GameProtocol.createPlayerWinPacket(name);
		sendPacket(packet, null);		
	}

	@Override
	public void sendPlayerAction(List<CPoint> points) throws Exception {
		Packet packet = GameProtocol.createPlayerActionPacket(name, points);
		sendPacket(packet, null);				
	}
	@Override
	public void sendReadyToPlay() throws Exception {
		// Not sent directly: the host's readiness is counted like a client's, and the shared ready
		// packet goes out only when everyone is ready.
		Packet packet = GameProtocol.createReadyToPlay(name);
		addReadyToPlay((ReadyToPlay)packet.body);
	}
	private class SynchronizeTask extends TimerTask {
		@Override
		public void run() {			
			// Enemy nodes are keyed by name, so when nodes share a name only the last position
			// read is kept.
			Map<String, CPoint> objects = new HashMap<String, CPoint>();
			for(CNode node : sceneMgr.getNodes()) {
				if(node instanceof CEnemyTouchNode) {
					objects.put(node.getName(), node.getPosition());
				}
			}
			Packet packet = GameProtocol.createSyncronizeObjects(objects);
			sendPacket(packet, null);
		}
	}	
}
