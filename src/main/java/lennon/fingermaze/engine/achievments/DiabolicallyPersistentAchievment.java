/*
 * Achievement met when any single level result records ten or more deaths.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class DiabolicallyPersistentAchievment extends Achievment {
  
  public DiabolicallyPersistentAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    for (LevelScores scores : session.levelScores) {
      // Deaths are not summed across levels, so two levels with five deaths each fail.
      if (scores.getScores().getDeathes() >= 10) {
        bRet = true;
        break;
      }
    }
    return bRet;
  }
}
