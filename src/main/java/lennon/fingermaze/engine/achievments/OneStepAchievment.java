/*
 * Achievement met when any level result has a draw count of exactly one. Unlike the Level3 and
 * Level6 checks, the level does not matter here.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class OneStepAchievment extends Achievment {
  
  public OneStepAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    for (LevelScores scores : session.levelScores) {
      if (scores.getScores().getDrawTimes() == 1) {
        bRet = true;
        break;
      }
    }
    return bRet;
  }
}
