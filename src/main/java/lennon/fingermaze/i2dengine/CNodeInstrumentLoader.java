/*
 * Reads a section of node records from a binary stream, builds a scene node for each and registers
 * it with the scene manager. load reads the section version and a record count, then calls
 * loadItem once per record. For version 1.1, loadItem also gathers child names under their
 * parent's name in a shared map. load links parents to children only after every record is read,
 * so a child may come later in the stream than its parent.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CNodeInstrumentLoader extends CSectionLoader {

	/**
	 * Child names keyed by parent name; loadItem fills it and load consumes it, and a repeated
	 * parent name appends to the same list.
	 */
	private Map<String, List<String>> childNamesByParent = new HashMap<String, List<String>>();
	private double version = 1.0;

	public CNodeInstrumentLoader(CSceneManager mgr) {
		super(mgr);
	}

	@Override
	public void load(DataInputStream dis) throws Exception {
		// Cleared first so names gathered by an earlier load are not linked again.
		childNamesByParent.clear();

		// Kept in a field because loadItem checks it to decide whether each record carries a child
		// list.
		version = CFileUtils.readVersion(dis);

		int iCount = dis.readShort();
		for (int i = 0; i < iCount; i++) {
			loadItem(dis);
		}

		if(version == 1.1){
			for(String szName : childNamesByParent.keySet()){
				CNode pNode = m_SceneManager.getNodeByName(szName);
				List<String> vList = childNamesByParent.get(szName);
				
				for(String szChild : vList){
					CNode pChild = m_SceneManager.getNodeByName(szChild);
					// A record that made no node, or a child name no node has, links nothing.
					if (pNode != null && pChild != null)
						pNode.addChild(pChild);
				}
			}
		}
	}

	@Override
	public void loadItem(DataInputStream dis) throws Exception {
		// Every field is read in fixed order whether or not a node is created, so the stream stays
		// aligned for the next record.
		int iLen = dis.readShort();
		String szName = CFileUtils.readString(dis, iLen);

		float fRot = dis.readFloat();
		CPoint pRotCenter = CFileUtils.readCPoint(dis);
		CPoint pPos = CFileUtils.readCPoint(dis);
		CPoint pScale = CFileUtils.readCPoint(dis);
		CPoint pScaleBody = CFileUtils.readCPoint(dis);

		List<CLine> vLines = CFileUtils.readCLineList(dis);
		List<CLine> vTouchLines = CFileUtils.readCLineList(dis);

		int iImg = dis.readShort();
		String szImage;

		// With a zip or assets file system only the slashes of the stored path are changed;
		// otherwise the path is resolved to a full file path.
		FileSystem fs = m_SceneManager.getFileSystem();
		if ((fs instanceof FileSystemZip) || (fs instanceof FileSystemAssets)) {
			szImage = CurrentDir.changeSlash(CFileUtils.readString(dis, iImg));
		} else {
			szImage = CurrentDir.getFullFilePath(CFileUtils.readString(dis, iImg));
		}

		// Order matters: the process flag follows the draw flag, and object collision comes before
		// wall collision.
		boolean bDraw = dis.readBoolean();
		boolean bProcess = dis.readBoolean();
		boolean bObjCollide = dis.readBoolean();
		boolean bWallCollide = dis.readBoolean();

		if (version == 1.1) {
			int childNodesCount = dis.readInt();

			for (int j = 0; j < childNodesCount; j++) {
				String szChildNode = CFileUtils.readString(dis);

				List<String> mChildNodes = childNamesByParent.get(szName);
				if (mChildNodes == null) {
					mChildNodes = new ArrayList<String>();
					childNamesByParent.put(szName, mChildNodes);
				}

				mChildNodes.add(szChildNode);
			}
		}

		CNode node = createNode();

		if (node != null) {
			node.setName(szName);
			node.setRotation(fRot);
			node.setPosition(pPos);
			node.setCenter(pRotCenter);
			node.setScaleImage(pScale.fX, pScale.fY);
			node.setScaleBody(pScaleBody.fX, pScaleBody.fY);
			node.setShouldProcess(bProcess);
			node.setDrawBitmap(bDraw);
			node.setImage(fs.decodeBitmap(szImage), false);

			Iterator<CLine> iLine = vLines.iterator();
			while (iLine.hasNext()) {
				CLine pLine = iLine.next();
				node.addLine(pLine);
			}

			iLine = vTouchLines.iterator();
			while (iLine.hasNext()) {
				CLine pLine = iLine.next();
				node.addTouchLine(pLine);
			}

			// Wall collision registers the node as a collision object and object collision as a
			// collision node; if one of these calls throws CCameraException, the calls after it in
			// the block are skipped.
			try {
				if (bWallCollide) {
					m_SceneManager.addCollisionObject(node);
				}
				if (bObjCollide) {
					m_SceneManager.addCollisionNode(node);
				}
				m_SceneManager.addNode(node);
			} catch (CCameraException e) {
				e.printStackTrace();
			}
		}

	}

}
