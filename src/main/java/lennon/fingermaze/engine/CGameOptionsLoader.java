/*
 * Reads the game-options section of a map. After the version comes an int, which becomes the
 * context's map scores.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CSectionLoader;

public class CGameOptionsLoader extends CSectionLoader
{
  private CGameContext context = null;

  public CGameOptionsLoader(CGameContext context, CSceneManager mgr)
  {
    super(mgr);
    this.context = context;
  }

  /**
   * Item records are not read for this section.
   */
  @Override
  public void loadItem(DataInputStream dis) throws Exception
  {
  }

  @Override
  public void load(DataInputStream dis) throws Exception
  {
    CFileUtils.readVersion(dis);
    // The int widens to the long field. A context passed as null would fail here, which is why the
    // variant loader overrides load.
    context.m_lCurrentMapScores = dis.readInt();
  }
}
