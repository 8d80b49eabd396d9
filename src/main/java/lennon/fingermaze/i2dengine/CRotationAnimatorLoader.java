/*
 * Reads a section of rotation animators from a binary stream and attaches each one to a scene node
 * found by name. load reads a version value and a short item count, then calls loadItem once for
 * each item.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;

public class CRotationAnimatorLoader extends CSectionLoader
{
	public CRotationAnimatorLoader(CSceneManager mgr) 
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
		
		CNodeRotateAnimator anim = new CNodeRotateAnimator(node);
		// The field order is fixed: a short direction, then the repeat flag, then a float speed.
		// Reading them in any other order misaligns every later item.
		anim.setDirection(st.readShort());
		anim.setRepeat(st.readBoolean());
		anim.setSpeed(st.readFloat());
		
		node.addAnimator(anim);
	}
}
