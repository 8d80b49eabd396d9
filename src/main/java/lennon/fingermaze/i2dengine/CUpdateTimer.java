/*
 * Animator with no node that fires its listener's onAnimationEnd each time the accumulated
 * milliseconds, or frame count, reach the set period. It then starts counting again from zero.
 */
package lennon.fingermaze.i2dengine;

public class CUpdateTimer extends CNodeAnimator
{
	private long m_lElasped = 0;
	private long m_lTime = 0;
	private boolean countFrameTime = true;
	
	public CUpdateTimer(long lTime)
	{
		super(null);
		m_lTime = lTime;
	};
	
	public CUpdateTimer(long lTime, boolean countFrameTime)
	{
		super(null);
		m_lTime = lTime;
		this.countFrameTime = countFrameTime;
	};
	
	public long getTimer()
	{
		return m_lTime;
	};
	
	public void setTimer(long lTime)
	{
		m_lTime = lTime;
		m_lElasped = 0;
	};
	public void Reset()
	{
		m_lElasped = 0;
	};
	@Override
	public void unload()
	{
	};
	@Override
	public void updateAnimator(final long lTimeMs)
	{
		if(countFrameTime) 
		{
			m_lElasped += lTimeMs;		
		} else 
		{
			// count frames instead of milliseconds
			m_lElasped += 1;
		}
		
		// The counter resets to zero rather than subtracting the period, so any overshoot is
		// dropped. For example, a 100 ms timer with 60 ms frames fires at 120 ms and next at 240
		// ms. A period of zero fires on every update.
		if( m_lElasped >= m_lTime )
		{
			if( m_AnimationListener != null )
			{
				m_AnimationListener.onAnimationEnd(getClass().getName(),null);
			};
			m_lElasped = 0;
		};
	}
};
