/*
 * Receives each connection outcome, and a later network failure, from GameClient's reader thread.
 */
package lennon.fingermaze.engine.multiplayer;

public interface GameClientListener
{
	public void onConnect(GameClientStatus status);
}
