/*
 * Achievement met when the number of Hell-level results earning at least three stars equals
 * ScoresPerLevel's count of Hell levels.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;

public class GodAchievment extends Achievment {
  
  public GodAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    int fitStars = 0;
    for (LevelScores scores : session.levelScores) {
      String level = scores.getLevelNumber();
      if (level.indexOf("Hell") != -1) {
        // Stars come from getStarsForLevel on the total score; a two-star Hell result does not
        // count here.
        if (ScoresPerLevel.getStarsForLevel(scores.getTotalScores(), level) >= 3) {
          fitStars++;
        }
      }
    }
    // The test is equality, so one Hell level short of three stars fails the whole check.
    return (ScoresPerLevel.getHellLevelsCount() == fitStars);
  }
}
