/*
 * Collision handler for enemies. It closes any replay recording in progress, plays the death
 * sound, stops the way drawer's movement, adds one to the static death count and notifies the
 * player listener.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.i2dengine.CNode;

public class EnemyTouchHandler implements ICollideNodeHandler
{
	@Override
	public void onCollide(CNode node, CPlayerNode player) 
	{
		// Zatrzymuje record o ile aktualnie trwa!
		if(CPlayerNode.m_PlayerScores.replayData.isRecording())
		{
			CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording().recordSpeedEnd();		
			// On enemy contact the end point is recorded with false, whereas FinishHandler passes
			// true at the finish.
			CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording().recordEndPoint(
					player.getPosition(), player.m_MoveAnimator.getCurrentPoint(), false);
			CPlayerNode.m_PlayerScores.replayData.endRecording();
		}
		
		player.soundMgr.play(Sound.DEATH.id());

		// KONIEC RUCHU ORAZ RYSOWANIA
    	player.wayDrawer.movingNow = false;
    	
    	CPlayerNode.m_PlayerScores.setDeathes(CPlayerNode.m_PlayerScores.getDeathes() + 1);
    	player.m_PlayerListener.onTouchEnemy();
	}
}
