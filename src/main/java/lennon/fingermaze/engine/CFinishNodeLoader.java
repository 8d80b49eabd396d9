/*
 * Loads the finish node. createNode makes the node and keeps it, then loadItem reads its base
 * data, a version, and two path strings into it before marking it for processing.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;
import lennon.fingermaze.i2dengine.CurrentDir;

public class CFinishNodeLoader extends CNodeInstrumentLoader
{
	/**
	 * Holds the node from the latest createNode call. If a map has several finish items,
	 * getFinishNode returns only the last one.
	 */
	private CFinishNode m_FinishNode = null;
	
	public CFinishNodeLoader(CSceneManager mgr)
	{
		super(mgr);
	}
	
	public CFinishNode getFinishNode() 
	{
	  return m_FinishNode;
	}
	
	@Override
	public void loadItem(DataInputStream dis) throws Exception
	{
		super.loadItem(dis);
		
		CFileUtils.readVersion(dis);
		// Both paths go through changeSlash before they are stored. They are read as next level
		// first and opened image second, so the file must use that order.
		m_FinishNode.setNextLevel(CurrentDir.changeSlash(CFileUtils.readString(dis)));
		m_FinishNode.setOpenedImage(CurrentDir.changeSlash(CFileUtils.readString(dis)));
		
		m_FinishNode.setShouldProcess(true);
	}
	
	@Override
	public void load(DataInputStream dis) throws Exception
	{
		super.load(dis);
	}

  @Override
  public CNode createNode()
  {
    m_FinishNode = new CFinishNode(m_SceneManager);
    return m_FinishNode;
  }
}
