/*
 * Node type that adds no behaviour of its own to CNode; CKeyNodeLoader creates and counts it.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * @see CNode
 */
public class CKeyNode extends CNode{

	public CKeyNode(CSceneManager sceneMgr)
	{
		super(sceneMgr);
	}
	
	
}
