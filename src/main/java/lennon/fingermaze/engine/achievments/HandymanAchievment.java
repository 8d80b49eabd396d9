/*
 * Achievement met when the number of non-Hell level results earning at least two stars equals
 * ScoresPerLevel's count of standard levels.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;

public class HandymanAchievment extends Achievment {
  
  public HandymanAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    int fitStars = 0;
    for (LevelScores scores : session.levelScores) {
      String level = scores.getLevelNumber();
      // A level counts as standard when "Hell" is absent from its level number.
      if (level.indexOf("Hell") == -1) {
        int stars = ScoresPerLevel.getStarsForLevel(scores.getTotalScores(), level);
        if (stars >= 2) {
          fitStars++;
        }
      } 
    }
    // The test is equality, so every standard level must reach two stars for the count to match.
    return (ScoresPerLevel.getStandardLevelsCount() == fitStars); 
  }
}
