/*
 * Speed-item loader that keeps the inherited stream reading but whose createNode returns null, so
 * no CSpeedItemNode is built.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * @see CSpeedItemNode
 */
public class CSpeedItemNodeBluetoothLoader extends CSpeedItemNodeLoader{

	public CSpeedItemNodeBluetoothLoader(CSceneManager mgr) {
		super(mgr);
	}
	
	@Override
	public CNode createNode()
	{
		return null;
	}
}
