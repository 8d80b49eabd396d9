/*
 * Immutable pair of a server state and a message for server listeners; GameServer passes an
 * exception message for errors and an empty one for STARTED.
 */
package lennon.fingermaze.engine.multiplayer;

public class GameServerStatus {
	public static enum EStatus {STARTING, STARTING_ERROR, STARTED, CLIEN_ACCEPT_ERROR};
	private EStatus status;
	private String message;

	public GameServerStatus(EStatus status, String message) {
		this.status = status;
		this.message = message;		
	}

	public EStatus getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
