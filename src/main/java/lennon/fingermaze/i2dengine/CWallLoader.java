/*
 * Reads the wall section. After the version value it removes every existing wall, then reads a
 * short count and adds that many lines as walls.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;

public class CWallLoader extends CSectionLoader 
{
	public CWallLoader(CSceneManager mgr) 
	{
		super(mgr);
	};

	@Override
	public void load(DataInputStream st) throws Exception 
	{
		@SuppressWarnings("unused")
		double dVersion = CFileUtils.readVersion(st);
		// Clearing first means a load replaces the walls rather than adding to them.
		m_SceneManager.removeAllWalls();
		int iCount = st.readShort();
		for( int i = 0; i < iCount; i++ )
			loadItem(st);
	}

	@Override
	public void loadItem(DataInputStream st) throws Exception 
	{
		CLine line = CFileUtils.readCLine(st);
		m_SceneManager.addWall(line);
	}
}
