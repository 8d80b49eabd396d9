/*
 * A scene node that shows the player image and can draw its name in red beside it. It walks once
 * along a list of points, driven by a point animator that does not repeat.
 */
package lennon.fingermaze.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodePointAnimator;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;

public class CAutoPlayerNode extends CNode
{
  private Paint paint = new Paint();
  /**
   * This animator belongs to the node and is attached again on each setMovement. stopMotion
   * empties its points and detaches it along with every other animator.
   */
  protected CNodePointAnimator  animator = new CNodePointAnimator(this);
  private String name = "";
  private float width = 0;
  private float height = 0;
  private boolean drawCaption = true;

  public CAutoPlayerNode(CSceneManager sceneMgr, String name, CPoint pPoint, float speed) throws Exception
  {
    super(sceneMgr, pPoint);

    this.name = name;

    animator.setSpeed(speed);
    animator.setRepeat(false);

    setImage("Data/Textures/Player/Player_normal.png");

    // The size is read from the image set just above, so setImage must come first. The size is
    // used only to place the caption.
    width = getImageWidth();
    height = getImageHeight();

    paint.setColor(Color.RED);
  }

  public void setMovementSpeed(float speed)
  {
    animator.setSpeed(speed);
  }

  public void setDrawCaption(boolean val)
  {
    this.drawCaption = val;
  }

  @Override
  public void onDraw(Canvas canvas, long lOffset)
  {
    super.onDraw(canvas, lOffset);

    // The caption starts half the image width to the left of the position and half the image
    // height above it.
    if (drawCaption)
      canvas.drawText(name, m_pPosition.fX - width / 2, m_pPosition.fY - height / 2, paint);
  }

  public void stopMotion()
  {
    animator.removeAllPoints();
    removeAllAnimators();
  }

  public void setMovement(List<CPoint> points)
  {
    // An empty list leaves the position and any running motion unchanged. Otherwise the node jumps
    // to the first point, and the animator is detached and refilled before it is attached again.
    if (points.size() > 0)
    {
      setPosition(points.get(0));

      animator.removeAllPoints();
      removeAnimator(animator);

      for (CPoint p1 : points)
        animator.addPoint(p1);

      addAnimator(animator);
    }

  }
}
