/*
 * Collision handler for checkpoints: plays the take sound, keeps the node in the static
 * CPlayerNode.lastCheckPoint, then unloads it and removes it from the scene manager.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.engine.CCheckPointNode;
import lennon.fingermaze.engine.Sound;
import lennon.fingermaze.i2dengine.CNode;

public class CheckPointHandler implements ICollideNodeHandler
{
	@Override
	public void onCollide(CNode collidedNode, CPlayerNode player) 
	{
		player.soundMgr.play(Sound.TAKE.id());
		
		CPlayerNode.lastCheckPoint = (CCheckPointNode) collidedNode; // zapamietanie checkPointu
		CPlayerNode.lastCheckPoint.unload();
		player.m_Manager.removeNodeAll(CPlayerNode.lastCheckPoint);
	}
}
