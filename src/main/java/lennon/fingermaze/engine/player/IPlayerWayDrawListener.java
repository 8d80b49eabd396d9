/*
 * Receives CPlayerWayDraw's clicker events: a click becomes onDeletePoint and a clicker timeout
 * becomes onContinueDraw.
 */
package lennon.fingermaze.engine.player;

public interface IPlayerWayDrawListener
{
	abstract public void onDeletePoint(CPlayerWayDraw pwd);
	abstract public void onContinueDraw(CPlayerWayDraw pwd);
}
