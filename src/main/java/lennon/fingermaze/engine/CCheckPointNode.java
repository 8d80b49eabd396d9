/*
 * A checkpoint node whose equality and hash come from a number given to each instance by a static
 * counter. Two checkpoints are equal only when they carry the same number.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CCheckPointNode extends CNode
{
  /**
   * This is the next number to hand out. The first checkpoint gets 0, the second gets 1, and so
   * on.
   */
  private static long nextIdentifier = 0;
  private long ident = 0;

  public CCheckPointNode(CSceneManager sceneMgr)
  {
    super(sceneMgr);
    ident = nextIdentifier++;
  }

  public long getIdentifier()
  {
    return ident;
  }

  @Override
  public int hashCode()
  {
    return Long.valueOf(ident).hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    boolean bRet = false;
    if (o instanceof CCheckPointNode)
    {
      CCheckPointNode node = (CCheckPointNode) o;
      bRet = ident == node.getIdentifier();
    }
    else
      bRet = super.equals(o);
    return bRet;
  }
}
