/*
 * Callback for path points: CPlayerWayDraw sends onDrawWay the current move point during drags.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.i2dengine.CPoint;

public interface CPlayerWayListener
{
	public void onDrawWay(CPoint point);
	public void onMove(CPoint point);
}
