/*
 * Grants the achievement from star ratings on hell levels. Only levels rated exactly 2 or at least
 * 3 stars are counted; ratings of 0 or 1 count toward neither total.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;

public class ProGamerAchievment extends Achievment
{
	public ProGamerAchievment(String id, String name, String description)
	{
		super(id, name, description);
	}

	@Override
	public boolean checkAchievment(SessionData data)
	{
		boolean isHellLevelsCompleted = true;
		int three = 0;
		int two = 0;
		
		int hellLevelCount = ScoresPerLevel.getHellLevelsCount();
		for (LevelScores level : data.levelScores)
		{
			if (level.isHellLevel())
			{
				int stars = ScoresPerLevel.getStarsForLevel(level.getTotalScores(), level.getLevelNumber());
				if (stars == 2)
				{
					two++;
				}
				else if (stars >= 3)
				{
					three++;
				}
			}
		}
		
		// The condition passes when every hell level has 3 stars, or when at least two have 3
		// stars and 2- plus 3-star levels together reach the hell count. Example with 5 hell
		// levels: three=2 and two=3 passes (5 >= 5), but three=1 and two=4 fails.
		if (three == hellLevelCount || (three > 2 && three + two >= hellLevelCount) || (three == 2 && three + two >= hellLevelCount))
		{
		}
		else
		{
			isHellLevelsCompleted = false;
		}
		
		return isHellLevelsCompleted;
	}

}
