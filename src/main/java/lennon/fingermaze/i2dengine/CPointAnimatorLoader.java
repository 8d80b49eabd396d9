/*
 * Reads a section of point animator records and attaches to each named node an animator with its
 * points, speed and repeat flag.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;

public class CPointAnimatorLoader extends CSectionLoader {

	public CPointAnimatorLoader(CSceneManager mgr){
		super(mgr);
	}

	@Override
	public void load(DataInputStream st) throws Exception{
		// The version is read only to move past it, since every record here has one layout.
		CFileUtils.readVersion(st);
	
		int iCount = st.readShort();
		for(int i=0;i<iCount;i++){
			loadItem(st);
		}
	}

	@Override
	public void loadItem(DataInputStream st) throws Exception{
		int iLen = st.readShort();
		// animator name, not used
		CFileUtils.readString(st, iLen);

		iLen = st.readShort();
		String szNodeName = CFileUtils.readString(st, iLen);

		// The node section must be loaded first, because the animator and its first addPoint act
		// on this node.
		CNode node = m_SceneManager.getNodeByName(szNodeName);

		CNodePointAnimator anim = new CNodePointAnimator(node);

		int iPoints = st.readShort();
		for(int j=0;j<iPoints;j++){
			CPoint point = CFileUtils.readCPoint(st);
			anim.addPoint(point);
		}

		anim.setSpeed(st.readFloat());

		anim.setRepeat(st.readBoolean());

		st.readFloat(); // skipped, not used

		// All fields, including the unused ones, have been read by now, so the next record starts
		// at the right place.
		node.addAnimator(anim);
	}

}
