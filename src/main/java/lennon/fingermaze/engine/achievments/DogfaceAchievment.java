/*
 * Achievement met as soon as the session holds at least one level result, whatever its scores.
 */
package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.SessionData;

public class DogfaceAchievment extends Achievment {
  
  public DogfaceAchievment(String id, String name, String description) {
    super(id, name, description);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    return !session.levelScores.isEmpty();
  }
}
