/*
 * Test node that draws a red circle of the given radius at its position, and only in the debug
 * drawing pass.
 */
package lennon.fingermaze.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * Draw circle on screen for test purpose.
 */
public class CircleNode extends CNode{

	private Paint paint = new Paint();
	private float radius = 0;
	
	public CircleNode(CSceneManager sceneMgr, float radius) {
		super(sceneMgr);
		
		this.radius = radius;
		paint.setColor(Color.RED);
	}
	
	@Override
	public void onDrawDebug(Canvas canvas)
	{
		super.onDrawDebug(canvas);	
		// The circle is drawn after the base debug output, so it appears on top of it.
		canvas.drawCircle(m_pPosition.fX, m_pPosition.fY, radius, paint);
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

}
