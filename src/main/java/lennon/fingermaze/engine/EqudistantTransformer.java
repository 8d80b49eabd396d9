/*
 * Builds a copy of every wall, shifted sideways by half the player's scaled image width, and adds
 * these copies to the scene manager. It then places a CircleNode marker at an endpoint of a
 * shifted wall's source wall when that wall crosses exactly one other wall or none. wallHash links
 * each shifted wall to the wall it was built from, so the second pass can read the source wall's
 * endpoints. The copies must be added before the walls are read again, so that the crossing tests
 * include them. The markers created are added to the scene and also returned.
 */
package lennon.fingermaze.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CCameraException;
import lennon.fingermaze.i2dengine.CCollideMath;
import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;

public class EqudistantTransformer {
  
  private CSceneManager sceneMgr;
  private CPlayerNode playerNode;
  
  public EqudistantTransformer(CSceneManager sceneMgr, CPlayerNode playerNode) {
    this.sceneMgr = sceneMgr;
    this.playerNode = playerNode;
  }
  
  public List<CircleNode> trasform() {
    Map<CLine, CLine> wallHash = new HashMap<CLine, CLine>();
    List<CircleNode> result = new ArrayList<CircleNode>();
    // Radius is half the player's width after scaling; for example, a 64-pixel image at scale 0.5
    // gives 16.
    float radius = playerNode.getImageWidth() * playerNode.getScale().fX / 2;
    List<CLine> wallList = sceneMgr.getWalls();
    List<CLine> equidistandList = new ArrayList<CLine>();
    int i = 0;
    // shift every wall by the player's radius along its normal
    while (wallList.size() > 0) {
      // i returns to 0 at the end of every pass, so index 0 is always taken and the loop drains
      // the list returned by getWalls.
      CLine wall = wallList.remove(i);
      CPoint vector = wall.getVector();
      // The offset is the wall's direction after rotate(90), reduced to unit length and scaled to
      // the radius. Subtracting it from both ends keeps the copy parallel to the source and radius
      // units away from it.
      CPoint equidistentVector = vector.rotate(90).normalize().multiply(radius);
      CPoint equidistantStart = wall.pStart.Minus(equidistentVector);
      CPoint equidistantEnd = wall.pEnd.Minus(equidistentVector);
      CLine equidistantWall = new CLine(equidistantStart, equidistantEnd);
      equidistandList.add(equidistantWall);
      // The shifted wall is the key, so the intersection pass can look up its source wall's
      // endpoints.
      wallHash.put(equidistantWall, wall);
      i--;
      i++;
    }
    
    // add walls to scene manager
    for(CLine line : equidistandList) {
      sceneMgr.addWall(line);
    }
    
    // lets find intersections with walls
    wallList = sceneMgr.getWalls();
    for (CLine wallSrc : wallList) {
      Map<CLine, CPoint> collidedWalls = new HashMap<CLine, CPoint>();
      for(CLine wallDst : wallList) {
        // Reference comparison only skips the wall itself; an equal but separate line is still
        // tested.
        if (wallSrc != wallDst) {
          CPoint point = new CPoint();
          if (CCollideMath.isLinesIntersect(wallSrc, wallDst, point)) {
            collidedWalls.put(wallDst, point);
          }
        }
      }
      
      // now find the node's position
      if (collidedWalls.size() == 1) {
        CPoint point = collidedWalls.get(collidedWalls.keySet().iterator().next());
        float d1 = wallSrc.pEnd.getDistanceFrom(point);
        float d2 = wallSrc.pStart.getDistanceFrom(point);
        CPoint nodePosition = null;
        if (d1 < d2) {
          CLine l = wallHash.get(wallSrc);
          nodePosition = l.pStart;
        } else if (d2 < d1) {
          CLine l = wallHash.get(wallSrc);
          nodePosition = l.pEnd;
        }
        // A point that already holds a CircleNode is skipped, so walls sharing an endpoint yield a
        // single node.
        if (findCircleNodeWithPosition(nodePosition) == null) {
          CircleNode node = new CircleNode(sceneMgr, radius);
          node.setPosition(nodePosition);
          // If addNode throws CCameraException, the node is dropped and left out of the result.
          try {
            sceneMgr.addNode(node);
            result.add(node);
          } catch (CCameraException e) {}
        }
      } else if (collidedWalls.isEmpty()) {
        CPoint nodePosition = wallHash.get(wallSrc).pStart;
        if (findCircleNodeWithPosition(nodePosition) == null) {
          CircleNode node = new CircleNode(sceneMgr, radius);
          node.setPosition(nodePosition);
          try {
            sceneMgr.addNode(node);
            result.add(node);
          } catch (CCameraException e) {}
        }
      }
    }
    
    
    return result;
  }
  
  /**
   * Scans the scene's nodes in order and returns the first CircleNode whose position equals the
   * given point, or null.
   */
  private CircleNode findCircleNodeWithPosition(CPoint position) {
    CircleNode result = null;
    for(CNode node : sceneMgr.getNodes()) {
      if ((node instanceof CircleNode) && node.getPosition().equals(position)) {
        result = (CircleNode)node;
        break;
      }
    }
    return result;
  }
}
