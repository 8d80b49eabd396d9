/*
 * Achievement met when the number of Hell-level results earning at least two stars equals
 * ScoresPerLevel's count of Hell levels. Stars come from getStarsForLevel applied to the level's
 * total score.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;

public class GamerAchievment extends Achievment {
  
  public GamerAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    int fitStarsCount = 0;
    for (LevelScores scores : session.levelScores) {
      // Hell levels are recognised by "Hell" appearing in the level number; other levels are
      // ignored.
      if (scores.getLevelNumber().indexOf("Hell") != -1) {
        if (ScoresPerLevel.getStarsForLevel(
            scores.getTotalScores(), scores.getLevelNumber()) >= 2) {
          fitStarsCount++;
        }
      }
    }
    // The test is equality, so a count above or below the Hell level total fails.
    return (ScoresPerLevel.getHellLevelsCount() == fitStarsCount);
  }
}
