/*
 * Player node for Bluetooth play. Confirming a drawn route sends its points to the other device
 * through GameCommands instead of recording them for replay. stopMotion lets a caller abort a move
 * that is in progress. In every other respect it behaves like CPlayerNode.
 */
package lennon.fingermaze.engine.player;

import android.util.Log;

import lennon.fingermaze.engine.multiplayer.GameCommands;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUIManager;
import lennon.fingermaze.i2dengine.SoundsManager;

public class CPlayerBluetoothNode extends CPlayerNode
{
	private GameCommands commands;

	public CPlayerBluetoothNode(GameCommands commands, SoundsManager soundMgr,
			CSceneManager mgr, CUIManager uiMgr) throws Exception
	{
		super(soundMgr, null, mgr, uiMgr);
		this.commands = commands;
	}
	
	/**
	 * Removes the move animator and clears the drawn lines, both static collision sets, the route
	 * points and the last checkpoint, so the next route starts from a clean state.
	 */
	public void stopMotion()
	{
		removeAnimator(m_MoveAnimator);
		wayDrawer.m_LinesList.clear();
		WayDrawer.lastCollided.clear();
		WayDrawer.collidedBeforeStart.clear();
		m_MoveAnimator.removeAllPoints();
		lastCheckPoint = null;
		wayDrawer.m_iLineNodesDrawed = 0;
		wayDrawer.movingNow = false;
	}
	
	@Override
	public void onResult(int result)
	{
		switch (result)
		{
			case ActionMenu.RESULT_DO:
				{
					wayDrawer.m_iLineNodesDrawed = 0;
					// start movement animation
					try
					{
						// If sending fails, the error is logged and the local move still starts.
						commands.sendPlayerAction(m_MoveAnimator.getPoints());
					} catch (Exception e)
					{
						Log.e("error", "", e);
					}
					wayDrawer.startMoving();
					m_PlayerScores.setDrawTimes(m_PlayerScores.getDrawTimes() + 1);
					actionMenu.hide();
					wayDrawer.hideRoute();
					// Saves the current collisions as the state before this move; a later cancel
					// restores lastCollided from this snapshot.
					WayDrawer.collidedBeforeStart.setFrom(WayDrawer.lastCollided);
					break;
				}
			case ActionMenu.RESULT_CANCEL:
				{
					wayDrawer.m_iLineNodesDrawed = 0;
					// hide buttons
					actionMenu.hide();
					WayDrawer.lastCollided.setFrom(WayDrawer.collidedBeforeStart);
					wayDrawer.stopMoving();
					break;
				}
			default:
				;
		}
	}
}
