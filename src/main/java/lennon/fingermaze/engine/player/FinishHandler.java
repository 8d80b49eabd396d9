package lennon.fingermaze.engine.player;

import lennon.fingermaze.engine.CFinishNode;
import lennon.fingermaze.engine.CKeyNodeLoader;
import lennon.fingermaze.i2dengine.CNode;

public class FinishHandler implements ICollideNodeHandler
{
	@Override
	public void onCollide(CNode node, CPlayerNode player) 
	{
		CFinishNode finish = (CFinishNode)node;
		// With fewer keys than the level holds, touching the finish does nothing at all.
		if(player.gatheredKeys >= CKeyNodeLoader.getKeysCount()) // Jesli zebrane so wszystkie klucze (limit) to mozna przejsc do kolejnego levela
		{
			// Zatrzymuje record o ile aktualnie trwa!
			if(CPlayerNode.m_PlayerScores.replayData.isRecording())
			{
				// Same recording steps as EnemyTouchHandler with true, but endRecording is not
				// called here.
				CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording().recordSpeedEnd();
				CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording().recordEndPoint(
					player.getPosition(), player.m_MoveAnimator.getCurrentPoint(), true);
				
			}
				
	    	if(player.m_PlayerListener != null)
				player.m_PlayerListener.onFinish(finish.getNextLevel());
		}
	}
}
