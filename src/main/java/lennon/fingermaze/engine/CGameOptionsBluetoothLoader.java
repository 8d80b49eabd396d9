/*
 * Reads the game-options section without a game context. It consumes the version and one integer
 * and discards the integer, so no map scores are set.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CGameOptionsBluetoothLoader extends CGameOptionsLoader
{

  public CGameOptionsBluetoothLoader(CSceneManager mgr)
  {
    super(null, mgr);
  }
  
  @Override
  public void load(DataInputStream dis) throws Exception
  {
    CFileUtils.readVersion(dis);
    dis.readInt();
  }

}
