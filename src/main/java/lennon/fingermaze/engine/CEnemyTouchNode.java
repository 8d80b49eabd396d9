/*
 * An enemy node that can rewind its motion.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeAnimator;
import lennon.fingermaze.i2dengine.CNodePointAnimator;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CEnemyTouchNode extends CNode
{
  public CEnemyTouchNode(CSceneManager sceneMgr)
  {
    super(sceneMgr);

  }

  /**
   * Only point animators are affected: each one is reset and put back at point index 0. Other
   * animators are left as they are.
   */
  public void resetAll()
  {
    for (CNodeAnimator animator : m_lNodeAnimator)
      if (animator instanceof CNodePointAnimator)
      {
        ((CNodePointAnimator) animator).reset();
        ((CNodePointAnimator) animator).setPoint(0);
      }
  }
  
  
}
