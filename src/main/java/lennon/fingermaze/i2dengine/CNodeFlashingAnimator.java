/*
 * Animator that blinks its node by switching the node's draw-bitmap flag: in the FADE_IN state it
 * waits appearTime, then hides the bitmap and enters APPEAR, where it waits fadeInTime, then shows
 * the bitmap again.
 */
package lennon.fingermaze.i2dengine;

public class CNodeFlashingAnimator extends CNodeAnimator
{
	public enum FlashState
	{
		FADE_IN,
		APPEAR
	}
	private FlashState flashState;
	private long fadeInTime;
	private long appearTime;
	private long passedTime = 0;
	
	public CNodeFlashingAnimator(CNode node, long appearTime, long fadeInTime)
	{
		super(node);
		this.fadeInTime = fadeInTime;
		this.appearTime = appearTime;
		flashState = FlashState.FADE_IN;
	}
	
	@Override
	public void updateAnimator(long ms)
	{
		passedTime += ms;
		long checkTime = 0;
		switch (flashState)
		{
		case FADE_IN:
			checkTime = appearTime;
			break;
		case APPEAR:
			checkTime = fadeInTime;
			break;
		default:
			break;
		}
		if (passedTime >= checkTime)
		{
			// Time beyond the threshold is dropped, so one large ms step switches state only once.
			// Example: appearTime 500, fadeInTime 200 and steps of 300 hide the bitmap at 600 ms
			// and show it at 900 ms.
			passedTime = 0;
			switch (flashState)
			{
			case FADE_IN:
				flashState = FlashState.APPEAR;
				m_Node.setDrawBitmap(false);
				break;
			case APPEAR:
				flashState = FlashState.FADE_IN;
				m_Node.setDrawBitmap(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void unload()
	{
		
	}
	
	public void setAppearTime(long appearTime)
	{
		this.appearTime = appearTime;
	}
	
	public void setFadeInTime(long fadeInTime)
	{
		this.fadeInTime = fadeInTime;
	}
	
	public void setFlashState(FlashState state, boolean reset)
	{
		// Only the state changes; the node's draw flag stays as it is until the next switch.
		flashState = state;
		if (reset)
		{
			passedTime = 0;
		}
	}
}
