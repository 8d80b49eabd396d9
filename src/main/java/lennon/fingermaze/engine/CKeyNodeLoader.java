/*
 * Loads key nodes from a binary stream. The base instrument loader reads each item, and then this
 * class consumes a trailing version field. createNode builds a CKeyNode and bumps a static
 * counter. That counter is shared by all instances and is reset whenever a loader is constructed,
 * so getKeysCount reports the keys created since the latest loader was made.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * @see CKeyNode
 */
public class CKeyNodeLoader extends CNodeInstrumentLoader{

	private static int keysCount = 0;
	
	public CKeyNodeLoader(CSceneManager mgr) {
		super(mgr);
		keysCount = 0;
	}
	
	@Override
	public void loadItem(DataInputStream dis) throws Exception
	{
		super.loadItem(dis);
		
		// The version is read after the base fields; dropping this read would shift every later
		// read from the stream.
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
		CNode node = new CKeyNode(m_SceneManager);
		++keysCount;
		return node;
	}
	
	public static int getKeysCount()
	{
		return keysCount;
	}

}
