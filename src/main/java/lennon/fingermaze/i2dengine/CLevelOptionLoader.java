/*
 * Reads the level option section: after the version header, a short length and that many chars
 * give a background path, which is passed to the scene manager.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;
import java.io.IOException;

public class CLevelOptionLoader extends CSectionLoader 
{
	public CLevelOptionLoader(CSceneManager mgr)
	{
		super(mgr);
	}
	
	@Override
	public void loadItem(DataInputStream dis) throws IOException
	{
				
	}
	
	@Override
	public void load(DataInputStream dis) throws Exception
	{
		// The background is cleared first, so a zero length leaves it empty.
		m_SceneManager.setBackGround("");
		CFileUtils.readVersion(dis);

		int len = dis.readShort();		
		if (len > 0)
		{
			FileSystem fileSystem = m_SceneManager.getFileSystem();
			
			String szBackground;
			
			// Asset and zip file systems get the path with only its slashes changed; any other
			// file system gets a full path from CurrentDir.
			if (fileSystem instanceof FileSystemAssets || fileSystem instanceof FileSystemZip)
			{				
				szBackground = CurrentDir.changeSlash(CFileUtils.readString(dis, len));
			} else
				szBackground = CurrentDir.getFullFilePath(CFileUtils.readString(dis, len));
			
			m_SceneManager.setBackGround(szBackground); 
		}
			
	}
}
