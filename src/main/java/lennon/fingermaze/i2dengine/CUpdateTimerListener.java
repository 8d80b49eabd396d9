/*
 * Callback base with a single onTimer hook for subclasses to implement.
 */
package lennon.fingermaze.i2dengine;

public abstract class CUpdateTimerListener
{
	public CUpdateTimerListener()
	{
		
	};
	public abstract void onTimer();
}
