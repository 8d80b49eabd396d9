/*
 * Collision handler for speed items: plays the take sound, sets the player's move speed to the
 * item's value with a return to normal after the item's seconds, and records the new speed in the
 * current replay.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.engine.CSpeedItemNode;
import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.i2dengine.CNode;

public class SpeedItemHandler implements ICollideNodeHandler
{
	@Override
	public void onCollide(CNode collidedNode, CPlayerNode player) 
	{
		player.soundMgr.play(Sound.TAKE.id());
					
		CSpeedItemNode node = (CSpeedItemNode)collidedNode;

		float newSpeed = node.getSpeed();
		player.m_MoveAnimator.setToNormalSpeedAfter(node.getSeconds());

		player.m_MoveAnimator.setSpeed(newSpeed);
		CPlayerNode.m_PlayerScores.replayData.getCurrentlyRecording().recordSpeedStart(newSpeed);
						
		// Only a speed-up plays the angry animation and consumes the item; an item at or below
		// INITIAL_SPEED stays in the scene.
		if(newSpeed > CPlayerNode.INITIAL_SPEED) // faster than normal speed
		{
			player.mutation.animateMutationToAngry();
			node.unload();
			player.m_Manager.removeNodeAll(node);
		}
	}
}
