/*
 * Reaction to the player touching a node, implemented by the checkpoint, enemy, finish, key and
 * speed-item handlers.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.i2dengine.CNode;

public interface ICollideNodeHandler
{
	public void onCollide(CNode collidedNode, CPlayerNode player);
}
