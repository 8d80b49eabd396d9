/*
 * A finish node that holds two plain strings set by its loader: the path of the level to load next
 * and the path of the image for its opened state.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CFinishNode extends CNode
{
	private String m_szNextLevel;
	private String openedImage;
	
	public CFinishNode(CSceneManager sceneMgr)
	{
		super(sceneMgr);
	}
	
	public void setNextLevel(String szLevel)
	{
		m_szNextLevel = szLevel;
	}
	
	public String getNextLevel()
	{
		return m_szNextLevel;
	}

  public String getOpenedImage()
  {
    return openedImage;
  }

  public void setOpenedImage(String openedImage)
  {
    this.openedImage = openedImage;
  }
}
