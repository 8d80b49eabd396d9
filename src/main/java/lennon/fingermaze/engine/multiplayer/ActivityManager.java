/*
 * A base class that keeps the Android Context given at construction, protected so subclasses can
 * use it.
 */
package lennon.fingermaze.engine.multiplayer;

import android.content.Context;

public class ActivityManager
{
	protected Context context;

	public ActivityManager(Context context)
	{
		this.context = context;
	}

}
