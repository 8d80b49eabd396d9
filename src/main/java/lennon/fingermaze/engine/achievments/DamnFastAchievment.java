/*
 * Achievement met when any level other than "Level1" has a recorded level time of 20 seconds or
 * less.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class DamnFastAchievment extends Achievment {
  
  public DamnFastAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    for (LevelScores scores : session.levelScores) {
      if (scores.getLevelNumber().equals("Level1")) {
        continue;
      }
      // A time of exactly 20 still counts because the test is <=. The first passing level ends the
      // loop.
      if (scores.getScores().getLevelTimeSeconds() <= 20) {
        bRet = true;
        break;
      }
    }
    return bRet;
  }

}
