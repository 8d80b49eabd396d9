/*
 * Texture animator for the player node that is its own listener: when its frame sequence ends, it
 * detaches itself and puts the node back on playerImage.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeTextureAnimator;

public class CPlayerTextureAnimator extends CNodeTextureAnimator implements CAnimationListener
{
	private CPlayerNode node = null;
	public CPlayerTextureAnimator(CPlayerNode node)
	{
		super(node);
		super.setAnimationListener(this);
		this.node = node;
	}
	
	
	/**
	 * The CNode argument is ignored; the stored CPlayerNode is used instead.
	 */
	public void onAnimationEnd(String szClass, CNode n)
	{
		node.removeAnimator(this);
		node.setImage(node.playerImage, false);
	}
	
	public void onReachedPoint(String szClass, CNode node) {}

	@Override
	public void onAnimation(String szClass, CNode node) {}
}
