/*
 * Pairs an outcome kind with a message for GameClientListener.onConnect. On CONNECTED the message
 * is the server's name; otherwise it is error text or the server's refusal message.
 */
package lennon.fingermaze.engine.multiplayer;

public class GameClientStatus
{
	private EStatus status;
	private String message;

	public GameClientStatus(EStatus status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public EStatus getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public enum EStatus
	{
		CONNECTION_ERROR, WELCOME_ERROR, NOT_ALLOWED, NETWORK_ERROR, CONNECTED
	}
}
