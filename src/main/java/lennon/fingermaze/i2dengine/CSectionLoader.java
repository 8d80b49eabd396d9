/*
 * Base for loaders that each read one section of a scene stream. Subclasses share the scene
 * manager passed in, and createNode builds nodes bound to it.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;

public abstract class CSectionLoader 
{
	protected CSceneManager m_SceneManager = null;
	public CSectionLoader( CSceneManager mgr )
	{
		m_SceneManager = mgr;
	};
	public CNode createNode()
	{
		return new CNode(m_SceneManager);
	};
	public abstract void load(DataInputStream st) throws Exception;
	public abstract void loadItem(DataInputStream st) throws Exception;
}
