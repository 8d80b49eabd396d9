/*
 * A checkpoint loader whose node factory returns null instead of a checkpoint node; everything
 * else is inherited.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CCheckPointNodeBluetoothLoader  extends CCheckPointNodeLoader
{
  public CCheckPointNodeBluetoothLoader(CSceneManager mgr)
  {
    super(mgr);
  }

  @Override
  public CNode createNode()
  {
    return null;
  }

}
