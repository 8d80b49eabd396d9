package lennon.fingermaze.i2dengine;

/**
 * Base class for per-node animations. CNode.onDraw calls updateAnimator with the elapsed ms while
 * processing is on, and CNode.unload calls unload.
 */
public abstract class CNodeAnimator
{
	protected CNode m_Node;
	protected boolean m_bRepeat = true;
	/**
	 * Zero until set; each subclass decides what the value means.
	 */
	protected float m_fSpeed = 0;
	protected CAnimationListener m_AnimationListener = null; 
	
	protected CNodeAnimator(CNode node)
	{
		m_Node = node;
	}
	/**
	 * Sets speed for animator. Its meaning differs for different animators.
	 * @param fSpeed New animation speed
	 */
	public void setSpeed(float fSpeed)
	{
		m_fSpeed = fSpeed;
	}	

	/**
	 * Sets if animator should be repeated several times or just once
	 * @param bValue New repeat mode if true
	 */
	public void setRepeat(boolean bValue)
	{
		m_bRepeat = bValue;
	}	

	public void setAnimationListener(CAnimationListener listener)
	{
		m_AnimationListener = listener;
	}	

	/**
	 * Gets repeat mode for animator
	 * @return boolean value - true if repeat 
	 */
	public boolean getRepeat()
	{
		return m_bRepeat;
	}	

	/**
	 * Updates animator params by milliseconds from last update call
	 * @param ms Milliseconds passed from the last update call
	 */
	public abstract void updateAnimator(long ms);	

	/**
	 * Gets speed for animator. Differs for different animators. See setSpeed comment.
	 * @return Animation speed
	 */
	public float getSpeed()
	{
		return m_fSpeed;
	}	

	/**
	 * Gets Node which uses the animator
	 * @return Node
	 */
	public CNode getNode()
	{
		return m_Node;
	}	
		
	public abstract void unload();
}
