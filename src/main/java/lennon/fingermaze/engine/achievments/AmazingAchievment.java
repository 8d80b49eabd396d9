/*
 * Achievement met when the first "Level10" result in the session records zero deaths.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class AmazingAchievment extends Achievment {
  
  public AmazingAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    for (LevelScores score : session.levelScores) {
      if (LevelScores.getLevelNumber(score.getLevel()).equals("Level10")) {
        if (score.getScores().getDeathes() == 0) {
          bRet = true;
        }
        // The loop ends at the first Level10 entry whether or not it passed, so later entries for
        // that level are never checked.
        break;
      }
    }
    return bRet;
  }

}
