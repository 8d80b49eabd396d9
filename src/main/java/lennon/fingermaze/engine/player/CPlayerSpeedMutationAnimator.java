/*
 * Plays the player's mutation frames from animationList, forward to turn angry or in reverse to
 * turn back to normal. Each animate call first clears the frames it holds, refills them in the
 * chosen order and attaches itself to the node. When the sequence ends, the listener detaches it
 * and clears its frames again. updateAnimator only advances frames once an animate call has set
 * the animation flag.
 */
package lennon.fingermaze.engine.player;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

import lennon.fingermaze.engine.CGameContext;
import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeTextureAnimator;

public class CPlayerSpeedMutationAnimator extends CNodeTextureAnimator
{
	private static final float ANIMATION_SPEED = 0.08f;
	private boolean animation = false;
	private List<Bitmap> animationList = new LinkedList<Bitmap>();
	/**
	 * On end, this detaches the animator and drops its frames, so the next animate call starts
	 * from an empty frame list.
	 */
	private CAnimationListener listener = new CAnimationListener()
	{
		public void onReachedPoint(String szClass, CNode node) { }
		public void onAnimationEnd(String szClass, CNode node)
		{
			node.removeAnimator(CPlayerSpeedMutationAnimator.this);
			CPlayerSpeedMutationAnimator.this.removeAll();
		}
		public void onAnimation(String szClass, CNode node) { }
	};
	
	public CPlayerSpeedMutationAnimator(CGameContext game, CPlayerNode node) throws Exception
	{
		super(node);
		super.setAnimationListener(listener);
		super.setSpeed(ANIMATION_SPEED);
	}
	
	private void resetAnimation()
	{
		super.removeAll();
	}
	
	public void animateMutationToAngry()
	{
		resetAnimation(); 
		
		for(Bitmap bitmap : animationList)
			super.addTexture(bitmap);
		
		m_Node.addAnimator(this);
		animation = true;
	}
	
	public void animateMutationToNormal()
	{
		resetAnimation(); 
		
		// Walks the list from last to first, so the frames play in the reverse order of
		// animateMutationToAngry.
		for(int i = animationList.size() - 1; i >= 0; i--)
			super.addTexture(animationList.get(i));
		
		animation = true;
		m_Node.addAnimator(this);
	}
	
	/**
	 * Before the first animate call the flag is false and updates do nothing.
	 */
	@Override
	public void updateAnimator(long ms) 
	{
		if(animation)
			super.updateAnimator(ms);
	}

}
