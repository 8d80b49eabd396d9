/*
 * A camera that follows the player and registers itself with the player as its way-draw listener.
 * Drawing a way clears the inherited down flag, while plain moves do nothing here.
 */
package lennon.fingermaze.engine;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.player.CPlayerWayListener;
import lennon.fingermaze.i2dengine.CPlayerCamera;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CGameCamera extends CPlayerCamera implements CPlayerWayListener
{

  public CGameCamera(CSceneManager sceneManager, CPlayerNode player,
      float fWidthDiv, float fHeightDiv)
  {
    super(sceneManager, player, fWidthDiv, fHeightDiv, true);
    
    player.setWayDrawListener(this);
  }

  @Override
  public void onMove(CPoint pCoords)
  {
  }

  @Override
  public void onDrawWay(CPoint pCoords)
  {
    m_bDown = false;
  }

}
