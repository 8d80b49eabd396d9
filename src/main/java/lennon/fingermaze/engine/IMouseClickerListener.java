package lennon.fingermaze.engine;

/**
 * Interface for mouse clicker
 */
public interface IMouseClickerListener {
  
  /**
   * Handles on click event
   */
  public void onClick();
  
  /**
   * Handles on time of timer is expired
   */
  public void onTimeExpired();
}
