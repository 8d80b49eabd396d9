/*
 * Achievement met when the session's Level6 result has a draw count of exactly one.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class DeamonAchievment extends Achievment {
  
  public DeamonAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    LevelScores scores = session.findByLevelNumber("Level6");
    // With no Level6 result in the session, the check returns false.
    if (scores != null) {
      if (scores.getScores().getDrawTimes() == 1) {
        bRet = true;
      }
    }
    return bRet;
  }
}
