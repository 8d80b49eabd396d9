package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CNode;

/**
 * @see CLineNode
 */
public interface CLineNodeListener {

	/**
	 * Invoked when node collided with the walls
	 * @param node is our wall
	 * @param collidedNode is node which collided to walls
	 * @param wall is line collided to node
	 */
	public boolean onCollide(CLineNode node, CNode collidedNode, CLine wall);
}
