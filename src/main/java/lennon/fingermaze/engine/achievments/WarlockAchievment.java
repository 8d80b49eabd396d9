/*
 * Grants the achievement when at least four saved levels have a scores record whose getDrawTimes()
 * equals exactly 1.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class WarlockAchievment extends Achievment {
	public WarlockAchievment(String id, String name, String description) {
		super(id, name, description);
	}

	@Override
	public boolean checkAchievment(SessionData data) {
		boolean isCompleted = true;
		int completed = 0;
		for (LevelScores level : data.levelScores) {
			if (level.getScores().getDrawTimes() == 1) {
				completed++;
			}
		}
		
		// Three matching levels or fewer fail. Entries with a draw count of zero or more than one
		// are not counted.
		if (completed < 4) {
			isCompleted = false;
		}
		
		return isCompleted;
	}

}
