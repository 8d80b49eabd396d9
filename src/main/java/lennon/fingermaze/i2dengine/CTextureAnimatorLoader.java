/*
 * Reads a section of texture animators and attaches each one to a scene node found by name. For
 * each item it reads the name, the node name and an int count of texture paths. It decodes each
 * path into a bitmap through the scene manager's file system, then reads a repeat flag and a
 * speed.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;

public class CTextureAnimatorLoader extends CSectionLoader
{
	public CTextureAnimatorLoader( CSceneManager mgr )
	{
		super(mgr);
	};
	@Override
	public void load(DataInputStream st) throws Exception
	{
		@SuppressWarnings("unused")
		double dVersion = CFileUtils.readVersion(st);
		int iCount = st.readShort();
		for( int i = 0; i < iCount; i++ )
			loadItem(st);
	}

	@Override
	public void loadItem(DataInputStream st) throws Exception 
	{
		int iLen = st.readShort();
		@SuppressWarnings("unused")String szName = CFileUtils.readString(st,iLen);
		
		iLen = st.readShort();
		String szNodeName = CFileUtils.readString(st,iLen);
		CNode node = m_SceneManager.getNodeByName(szNodeName);
		
		CNodeTextureAnimator anim = new CNodeTextureAnimator(node);
		
		int iTexCount = st.readInt();
		for( int j = 0; j < iTexCount; j++ )
		{
			iLen = st.readShort();
			FileSystem fileSystem = m_SceneManager.getFileSystem();
			String szFile;
			
			// Asset and zip file systems take paths relative to their root with forward slashes.
			// Any other file system gets the path prefixed with the data directory.
			if((fileSystem instanceof FileSystemAssets)||(fileSystem instanceof FileSystemZip))
			{
				szFile = CFileUtils.readString(st,iLen);
				szFile = CurrentDir.changeSlash(szFile);
			}else
			{
				szFile = CFileUtils.readString(st,iLen);
				szFile = CurrentDir.getFullFilePath(szFile);
			}
				
			anim.addTexture(fileSystem.decodeBitmap(szFile));
		};
		
		anim.setRepeat(st.readBoolean());
		anim.setSpeed(st.readFloat());
		// When no node has that name, the textures are still read, so the stream stays aligned for
		// the next item, but the animator is not attached.
		if( node != null )
			node.addAnimator(anim);
	}
}
