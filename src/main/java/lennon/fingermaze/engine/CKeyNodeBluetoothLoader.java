/*
 * Key loader that keeps the inherited stream reading but whose createNode returns null, so it
 * builds no CKeyNode and never increments the shared key count.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * @see CKeyNode
 */
public class CKeyNodeBluetoothLoader extends CKeyNodeLoader{

	public CKeyNodeBluetoothLoader(CSceneManager mgr) {
		super(mgr);
	}
	
	@Override
	public CNode createNode()
	{
		return null;
	}
}
