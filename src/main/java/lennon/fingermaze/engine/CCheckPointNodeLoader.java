/*
 * Builds checkpoint nodes during map loading. createNode makes each node, and every item record
 * reads the inherited node data followed by a version field.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CCheckPointNodeLoader extends CNodeInstrumentLoader
{
  public CCheckPointNodeLoader(CSceneManager mgr)
  {
    super(mgr);
  }

  @Override
  public void loadItem(DataInputStream dis) throws Exception
  {
    super.loadItem(dis);
    // The version is read after the base data, so the stream stays in step with the file layout
    // before the next item.
    CFileUtils.readVersion(dis);
  }

  @Override
  public void load(DataInputStream dis) throws Exception
  {
    super.load(dis);
  }

  @Override
  public CNode createNode()
  {
    return new CCheckPointNode(m_SceneManager);
  }
}
