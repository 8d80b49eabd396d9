/*
 * Achievement met when any level's total score reaches or exceeds the score
 * ScoresPerLevel.getScores gives for that level number.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;

public class HackerAchievment extends Achievment {
  
  
  public HackerAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    for (LevelScores scores : session.levelScores) {
      String level = scores.getLevelNumber();
      // A total equal to the listed score also qualifies, and the first such level ends the loop.
      if (scores.getTotalScores() >= ScoresPerLevel.getScores(level)) {
        bRet = true;
        break;
      }
    } 
    return bRet;
  }
}
