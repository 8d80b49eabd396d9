/*
 * Achievement met when exactly five level results report isHellLevel(). Hell levels are detected
 * here by that method, not by searching the level-number text.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

public class HellConquerorAchievment extends Achievment {

  public HellConquerorAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    int counter = 0;
    for (LevelScores scores : session.levelScores) {
      if (scores.isHellLevel()) {
        counter++;
      }
    }
    return (counter == 5);
  }
}
