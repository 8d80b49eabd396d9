/*
 * Grants the achievement once enough non-hell saved levels have a positive total score. The total
 * needed is the size of ScoresPerLevel.listedLevels.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;

public class SargeAchievment extends Achievment
{

	public SargeAchievment(String id, String name, String description)
	{
		super(id, name, description);
	}

	@Override
	public boolean checkAchievment(SessionData data)
	{
		int completedLevels = 0;
		for (LevelScores level : data.levelScores)
		{
			// A level counts as hell when its level-number string contains "Hell". Each matching
			// entry is skipped, whatever its score.
			if (LevelScores.getLevelNumber(level.getLevel()).indexOf("Hell") != -1)
			{
				continue;
			}

			if (level.getTotalScores() > 0)
			{
				completedLevels++;
			}
		}

		// Every entry with a positive score adds one, so the total is compared against the listed
		// count, not against distinct levels.
		if (completedLevels >= ScoresPerLevel.listedLevels.size())
		{
			return true;
		}

		return false;
	}

}
