/*
 * Abstract camera node that tracks a visible area of a given width and height in scene
 * coordinates. The camera offset is kept negated in m_Position, and getCameraRectangle combines it
 * with the node's own position to get a rectangle centered on the result. isNodeVisible tests a
 * node's body lines against that rectangle with CCollideMath, and onDrawDebug outlines it in
 * green. Subclasses supply reInit.
 */
package lennon.fingermaze.i2dengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

public abstract class CCameraNode extends CNode
{
    protected float m_fHeightVisibility;
    protected float m_fWidthVisibility;
    /**
     * Defaults to 1; here it is only stored and returned.
     */
    protected float m_fAltitude = 1f;
    /**
     * Holds the camera offset negated, as written by moveX and moveY.
     */
    protected CPoint m_Position = new CPoint();
    
    public abstract void reInit();

    public CCameraNode(CSceneManager sceneMgr)
    {
        super(sceneMgr);
    }
    public CCameraNode(CSceneManager sceneMgr, CPoint pPosition, CPoint pBodyPosition, float fWidthVisibility, float fHeightVisibility)
    {
        super(sceneMgr, pBodyPosition);
        
        // Goes through moveX and moveY so the given position is stored negated, like every later
        // move.
        moveX(pPosition.fX);
        moveY(pPosition.fY);
        m_fHeightVisibility = fHeightVisibility;
        m_fWidthVisibility = fWidthVisibility;
    }

    @Override
    public void onDraw(Canvas canvas, long ms)
    {
        super.onDraw(canvas, ms);
    }

    @Override
    public void onDrawDebug(Canvas canvas)
    {
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        
        RectF rect = getCameraRectangle();

        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, p);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, p);
        canvas.drawLine(rect.right, rect.bottom, rect.left, rect.bottom, p);
        canvas.drawLine(rect.left, rect.bottom, rect.left, rect.top, p);
    }
    /**
     * you must use this method for obtaining camera
     * rectangle after scene move occure
     * @return camera rectangle in scene coordinates
     */
    public RectF getCameraRectangle()
    {
         // Example: node at (0,0), moveX(100) and a width of 200 give m_Position.fX = -100, so
         // left = 0 - 100 + 100 = 0 and right = 0 + 100 + 100 = 200.
         CPoint pos = getPosition(); 
         return new RectF( pos.fX - m_fWidthVisibility/2 - m_Position.fX,
                                pos.fY - m_fHeightVisibility/2 - m_Position.fY,
                                pos.fX + m_fWidthVisibility/2 - m_Position.fX,
                                pos.fY + m_fHeightVisibility/2 - m_Position.fY);
    }
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
    public void setAltitude(float value)
    {
        m_fAltitude = value;
    }
    public void setHeightVisibility(float fHeight){ m_fHeightVisibility = fHeight; }
    public void setWidthVisibility(float fWidth){ m_fWidthVisibility = fWidth; }
    public float getHeightVisibility(){ return m_fHeightVisibility; }
    public float getWidthVisibility(){ return m_fWidthVisibility; }
    public float getAltitude() { return m_fAltitude; }
    /**
     * Returns the stored negated value, so after moveX(100) it returns -100.
     */
    public float getX() { return m_Position.fX; }
    public float getY() { return m_Position.fY; }
    public void moveX(float value) { m_Position.fX = -value; }
    public void moveY(float value) { m_Position.fY = -value; }
    /**
     * check for node to be inside camera visibility
     * @param node - to be checked
     * @return true if a line of the node's body is inside or across rectangle
     */
    public boolean isNodeVisible(CNode node)
    {
        boolean bRet = false;
        RectF rect = getCameraRectangle();
        List<CLine> bodyList = node.getBody();
        // a line with both ends outside the rectangle crosses it only where it crosses a diagonal
        CLine diagonal1 = new CLine(new CPoint(rect.left, rect.top), new CPoint(rect.right, rect.bottom));
        CLine diagonal2 = new CLine(new CPoint(rect.right, rect.top), new CPoint(rect.left, rect.bottom));
        
        for(int i = 0; i < bodyList.size(); ++i)
        {
            CLine line = bodyList.get(i);
            // An end point inside the rectangle is enough, so the crossing tests only matter when
            // both ends are outside.
            if(CCollideMath.isPointInRectangle(line.pStart, rect))
            {
                bRet = true;
                break;
            }
            // isLinesIntersect needs strict sign changes, so a line that only touches a diagonal
            // at an end point is not counted here; the point tests above cover that case.
            if(CCollideMath.isPointInRectangle(line.pEnd, rect) || CCollideMath.isLinesIntersect(line, diagonal1, null)
                    || CCollideMath.isLinesIntersect(line, diagonal2, null))
            {
                bRet = true;
                break;
            }
        }
        //simple point is always inside rectangle
        if(bodyList.size() <= 0)
            bRet = true;
        
        return bRet;
    }
}
