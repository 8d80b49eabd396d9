/*
 * Grants the achievement as soon as any saved level, hell or not, has a positive total score.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class SquaddieAchievment extends Achievment
{
	public SquaddieAchievment(String id, String name, String description)
	{
		super(id, name, description);
	}

	@Override
	public boolean checkAchievment(SessionData data)
	{
		for (LevelScores score : data.levelScores)
		{
			if (score.getTotalScores() > 0)
			{
				return true;
			}
		}
		
		// This is reached only when no entry has a positive score, including when the list is
		// empty.
		return false;
	}

}
