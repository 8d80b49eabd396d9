/*
 * Achievement met when every achievement the manager tracks is marked achieved, leaving out this
 * one and the HACKER entry. It ignores the session and reads the manager's achieved map, so mgr
 * must be set.
 */
package lennon.fingermaze.engine.achievments;

import java.util.Map;

import lennon.fingermaze.save.SessionData;
import lennon.utils.Achievments;

public class PaladinAchievment extends Achievment {
  
  public PaladinAchievment(String id, String name, String description, AchievmentManager mgr) {
    super(id, name, description, mgr);
  }

  @Override
  public boolean checkAchievment(SessionData session) {
    int counter = 0;
    int aCount = 0;
    for (Map.Entry<String, Boolean> e : mgr.getAchievementsData().entrySet()) {
      if ((!e.getKey().equals(Achievments.Achievment.PALADIN_OF_80_LVL.getId())) && (!e.getKey().equals(Achievments.Achievment.HACKER.getId()))) {
        if (e.getValue()) {
          counter++;
        }
        aCount++;
      }
    }
    // With no other entries both counts are zero, so the check returns true.
    return (counter == aCount);
  }
}
