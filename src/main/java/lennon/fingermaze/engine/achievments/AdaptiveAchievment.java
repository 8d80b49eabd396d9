/*
 * Achievement met when exactly ten level results have a level number without "Hell" in it. Nine
 * such results fail, and so do eleven.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class AdaptiveAchievment extends Achievment {
  
  public AdaptiveAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    int counter = 0;
    for (LevelScores scores : session.levelScores) {
      if (scores.getLevelNumber().indexOf("Hell") == -1) {
        counter++;
      }
    }
    return (counter == 10);
  }
}
