/*
 * Update timer for the player node that is its own listener: when its run ends, it detaches itself
 * and puts the node back on playerImage, as CPlayerTextureAnimator does.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CUpdateTimer;

public class CPlayerTimer extends CUpdateTimer implements CAnimationListener
{
	private CPlayerNode node = null;
	public CPlayerTimer(long lTime, CPlayerNode node)
	{
		super(lTime);
		super.setAnimationListener(this);
		this.node = node;
	}
	
	public void onAnimationEnd(String szClass, CNode n)
	{
		node.removeAnimator(this);
		node.setImage(node.playerImage, false);
	}
	
	public void onReachedPoint(String szClass, CNode node) {}

	@Override
	public void onAnimation(String szClass, CNode node) {}
}
