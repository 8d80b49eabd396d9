/*
 * Line node that also draws a faded copy of the player's image, centred on the line's end point
 * and sized by the player's scale.
 */
package lennon.fingermaze.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;

public class PhantomLineNode extends CLineNode {
  
  private Paint paint = new Paint();
  
  private CPoint imageScale = null;
  private Bitmap phatomImage;
  private int imgW = 0;
  private int imgH = 0;
  
  public PhantomLineNode(CSceneManager sceneMgr, CPlayerNode playerNode) {
    super(sceneMgr);
    phatomImage = playerNode.getPlayerImage();
    // Alpha 60 out of 255 leaves the copy mostly transparent.
    paint.setAlpha(60);
    imageScale = playerNode.getScale();
    imgH = phatomImage.getHeight();
    imgW = phatomImage.getWidth();
  }
  
  @Override
  public void onDraw(Canvas canvas, long ms) {
    // The line is drawn first, so the image sits on top of it.
    super.onDraw(canvas, ms);
    if ((m_Line != null) && visible) {
      int w = (int)(imgW * imageScale.fX);
      int h = (int)(imgH * imageScale.fY);
      Matrix matrix = new Matrix();
      // The image is centred by moving it to the end point minus half its scaled size; a 40x40
      // image at scale 0.5 gives w=h=20 and an offset of 10. The later preScale is applied to the
      // bitmap before this translation.
      matrix.preTranslate(m_Line.pEnd.fX - w / 2, 
          m_Line.pEnd.fY - h / 2);
      matrix.preScale(imageScale.fX, imageScale.fY);
      canvas.drawBitmap(phatomImage, matrix, paint);
    }
  }
}
