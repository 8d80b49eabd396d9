/*
 * Loads enemy nodes from a map stream. createNode makes a new enemy and remembers it, and loadItem
 * then reads that item's record and marks the node for processing.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CEnemyTouchLoader extends CNodeInstrumentLoader
{
  private CNode currentNode = null;
  public CEnemyTouchLoader(CSceneManager mgr)
  {
    super(mgr);
    
  }

  @Override
  public void loadItem(DataInputStream dis) throws Exception
  {
    super.loadItem(dis);
    
    CFileUtils.readVersion(dis);
    
    // createNode must have run for this item before its data is read, since currentNode starts as
    // null.
    currentNode.setShouldProcess(true);
  }
  
  @Override
  public void load(DataInputStream dis) throws Exception
  {
    super.load(dis);
  }
  
  @Override
  public CNode createNode()
  {
    currentNode = new CEnemyTouchNode(m_SceneManager);
    return currentNode;
  }
}
