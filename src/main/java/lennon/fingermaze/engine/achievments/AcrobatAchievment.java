/*
 * Achievement met when the session holds a result for the level numbered "Level3" with a draw
 * count of exactly one.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class AcrobatAchievment extends Achievment {
  
  public AcrobatAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    boolean bRet = false;
    // The loop stops at the first match; results for other levels are ignored.
    for (LevelScores scores : session.levelScores) {
      if (LevelScores.getLevelNumber(scores.getLevel()).equals("Level3") &&
          scores.getScores().getDrawTimes() == 1) {
        bRet = true;
        break;
      }
    }
    return bRet;
  }}
