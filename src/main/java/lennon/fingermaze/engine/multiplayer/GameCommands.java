/*
 * Outgoing game events a player sends. GameClient sends each one as a single packet under its own
 * name, and failures surface as exceptions.
 */
package lennon.fingermaze.engine.multiplayer;

import java.util.List;

import lennon.fingermaze.i2dengine.CPoint;

public interface GameCommands
{
	public void sendPlayerDead(CPoint returnPoint) throws Exception;
	public void sendPlayerWin() throws Exception;
	public void sendPlayerAction(List<CPoint> points) throws Exception;
	public void sendReadyToPlay() throws Exception;
}
