/*
 * Draws a wall segment as a dashed line and reports collisions with it. The paint is set up once
 * in the constructor, and the setters update both the field and the paint so drawing picks up
 * changes immediately. On a collision, the node notifies its optional listener before deferring to
 * the base handling.
 */
package lennon.fingermaze.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import lennon.fingermaze.i2dengine.CLine;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze.i2dengine.CSceneManager;

/**
 * Node which represent the line(wall) for scene nodes(enemy etc..)
 * @see CNode
 */
public class CLineNode extends CNode{
	
	private int m_iColor = Color.BLACK;
	private float m_fThickness = 3.0f;
	protected CLine m_Line = null;
	
	private CLineNodeListener m_Listener = null;
	
	private Paint paint;
	protected boolean visible = true;
	/**
	 * One dash pattern (20 px drawn, 10 px gap) is shared by every line node through this static
	 * effect.
	 */
	private final static DashPathEffect dashEffect = new DashPathEffect(
			new float[]{20, 10}, 0);
	
	public CLineNode(CSceneManager sceneMgr) {
		super(sceneMgr);
		paint = new Paint();
		paint.setColor(m_iColor);
		paint.setStrokeWidth(m_fThickness);
		paint.setStyle(Style.STROKE);
		paint.setPathEffect(dashEffect);
	}

	
	@Override
	public void onDraw(Canvas canvas, long ms)
	{
		// Nothing is drawn until a line has been set, or while the node is hidden.
		if(m_Line != null && this.visible)
			canvas.drawLine(m_Line.pStart.fX, m_Line.pStart.fY, m_Line.pEnd.fX, m_Line.pEnd.fY, paint);
	}
	
	public void setThickness(float val)
	{
		m_fThickness = val;
		paint.setStrokeWidth(m_fThickness);
	}
	
	public void setColor(int color)
	{
		m_iColor = color;
		paint.setColor(m_iColor);
	}
	
	public void setLine(CLine line)
	{
		m_Line = new CLine(line);
	}
	
	/**
	 * With both points given, the whole line is replaced; with only one, just that endpoint of the
	 * stored line is replaced and the other is kept.
	 */
	public void setLine(CPoint start, CPoint end)
	{
		if(start == null || end == null)
		{
			if(start != null)
				m_Line.pStart = new CPoint(start);
			if(end != null)
				m_Line.pEnd = new CPoint(end);
		}
		else
			m_Line = new CLine(start, end);
	}
	
	public void setLineListener(CLineNodeListener listener)
	{
		m_Listener = listener;
	}
	
	public CLine getLine()
	{
		return new CLine(m_Line);
	}
	
	/**
	 * The listener's boolean result is ignored; the return value always comes from the base class.
	 */
	@Override
	protected boolean onCollide(CNode node, CLine wall)
	{
		if(null != m_Listener)
			m_Listener.onCollide(this, node, wall);
		
		return super.onCollide(node, wall);
	}
	
    public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
