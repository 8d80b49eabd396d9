package lennon.fingermaze.engine.achievments;

/**
 * Listener for achievment check results
 */
public interface IAchievmentListener {
  
  /**
   * ACHIEVED comes from loaded data, ACHIEVED_NOW from a check that first finds success.
   */
  public enum CheckResult {
    ACHIEVED,
    ACHIEVED_NOW,
    NOT_ACHIEVED
  }
  
  /**
   * Fires when achievment has been checked
   * @param achievment is an achievment which is checked
   * @param result is a check result
   */
  public void onCheckResult(Achievment achievment, CheckResult result);
}
