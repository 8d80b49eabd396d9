/*
 * Loader for moving nodes that only passes the scene manager on; all reading and node creation
 * come from CNodeInstrumentLoader.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNodeInstrumentLoader;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * @see CMovingNode
 */
public class CMovingNodeLoader extends CNodeInstrumentLoader{

	public CMovingNodeLoader(CSceneManager mgr) {
		super(mgr);
	}
}
