package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CAnimationListener;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CUpdateTimer;

/**
 * Mouse clicker class
 */
public class MouseClicker extends CUpdateTimer implements CAnimationListener {
  
  /**
   * Is a timer is triggered
   */
  private boolean triggered = false;
  
  /**
   * Is a pointer down
   */
  private boolean down = false;
  
  /**
   * Parent scene manager
   */
  private CSceneManager sceneMgr;
  
  /**
   * Listener
   */
  private IMouseClickerListener listener;
  
  /**
   * Constructor
   * @param delay is a timeout in milseconds
   * @param listener is a listener
   * @param sceneMgr is a scene manager
   */
  public MouseClicker(long delay, IMouseClickerListener listener, CSceneManager sceneMgr) {
    super(delay, false);
    this.sceneMgr = sceneMgr;
    this.listener = listener;
    setAnimationListener(this);
  }
  
  /**
   * Handles on pointer down
   */
  public void down() {
    // Removing before adding leaves one registration when down repeats and clears any earlier
    // expiry.
    sceneMgr.removeAnimator(this);
    triggered = false;
    down = true;
    sceneMgr.addAnimator(this);
  }
  
  /**
   * Handlers on pointer up
   */
  public void up() {
    // A release is a click only if the pointer was down and the timer had not expired; after
    // expiry onTimeExpired has already been sent.
    if (!triggered && down) {
      sceneMgr.removeAnimator(this);
      if (listener != null) {
        listener.onClick();
      }
    }
    down = false;
  }
  
  @Override
  public void onAnimationEnd(String szClass, CNode node) {
    // Set before notifying so the next up() does not also report a click.
    triggered = true;
    sceneMgr.removeAnimator(this);
    if (listener != null) {
      listener.onTimeExpired();
    }
  }
  
  @Override
  public void onAnimation(String szClass, CNode node) {}

  @Override
  public void onReachedPoint(String szClass, CNode node) {}

  public boolean isDown() {
    return down;
  }
}
