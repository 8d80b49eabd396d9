/*
 * Loads speed items from a binary stream. After the base fields and a version field, each item
 * carries a float speed and an int seconds value, which are applied to the node from the latest
 * createNode call.
 */
package lennon.fingermaze.engine;

import java.io.DataInputStream;

import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * @see CSpeedItemNode
 */
public class CSpeedItemNodeLoader extends CNodeInstrumentLoader{

	/**
	 * Holds the node built by the latest createNode call, and remains null when a subclass's
	 * createNode returns null.
	 */
	private CSpeedItemNode node = null;
	
	public CSpeedItemNodeLoader(CSceneManager mgr) {
		super(mgr);
	}
	
	@Override
	public void loadItem(DataInputStream dis) throws Exception
	{
		super.loadItem(dis);
		CFileUtils.readVersion(dis);
		if(node != null)
		{
			node.setSpeed(dis.readFloat());
			node.setSeconds(dis.readInt());
		}
		else
		{
			// With no node to fill, the values are still read so that the stream stays aligned for
			// the next item.
			dis.readFloat();
			dis.readInt();
		}
	}
	
	@Override
	public void load(DataInputStream dis) throws Exception
	{
		super.load(dis);
	}
	
	@Override
	public CNode createNode()
	{
		node = new CSpeedItemNode(m_SceneManager);
		return node;
	}

}
