/*
 * An achievement decided only by the session's sharedSocial flag; level scores play no part.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.SessionData;

public class StrokedDeveloperAchievment extends Achievment {
	public StrokedDeveloperAchievment(String id, String name, String description) {
		super(id, name, description);
	}

	@Override
	public boolean checkAchievment(SessionData data) {
		return data.sharedSocial;
	}

}
