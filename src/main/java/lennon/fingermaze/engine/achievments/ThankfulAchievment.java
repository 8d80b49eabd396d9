/*
 * An achievement decided only by the session's appRated flag; saved level scores are ignored.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.SessionData;

public class ThankfulAchievment extends Achievment
{
	public ThankfulAchievment(String id, String name, String description)
	{
		super(id, name, description);
	}

	@Override
	public boolean checkAchievment(SessionData data)
	{
		return data.appRated;
	}

}
