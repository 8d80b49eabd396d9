/*
 * Geometry helpers for line lists and points. translatePointsToPosition shifts every line by the
 * offset between two positions, and RotatePoint rotates one point about a centre.
 */
package lennon.fingermaze.i2dengine;

import java.util.List;

public class CTranslateMath 
{
	public static void scalePolygon( float fX, float fY, List <CLine> polygon, CPoint center, boolean bMultiply )
	{
	}
	
	/**
	 * Changes the line endpoints in place: each coordinate moves by newPosition minus oldPosition.
	 * For example, moving from old (10,5) to new (4,8) shifts x by -6 and y by +3. The set call
	 * stores the same object back.
	 */
	public static void translatePointsToPosition( List <CLine> src, CPoint newPosition, CPoint oldPosition )
	{
		for( int i = 0; i < src.size(); i++ )
		{
			CLine line = src.get(i);
			
			if( newPosition.fX < oldPosition.fX )
			{
				line.pStart.fX -= oldPosition.fX - newPosition.fX;
				line.pEnd.fX -= oldPosition.fX - newPosition.fX;
			}else if( newPosition.fX > oldPosition.fX )
			{
				line.pStart.fX += newPosition.fX - oldPosition.fX;
				line.pEnd.fX += newPosition.fX - oldPosition.fX;
			}
			if( newPosition.fY < oldPosition.fY )
			{
				line.pStart.fY -= oldPosition.fY - newPosition.fY;
				line.pEnd.fY -= oldPosition.fY - newPosition.fY;
			}else if( newPosition.fY > oldPosition.fY )
			{
				line.pStart.fY += newPosition.fY - oldPosition.fY;
				line.pEnd.fY += newPosition.fY - oldPosition.fY;
			}
			src.set(i,line);
		}
	}
	
	/**
	 * Returns a new point. The angle is in degrees and turns counter-clockwise in a y-up frame.
	 * For example, (1,0) about (0,0) by 90 gives about (0,1).
	 */
	public static CPoint RotatePoint(CPoint point,CPoint center,float angle)
	{
		double alpha = angle*0.017453292519943295; // в радианах
		double x1 = center.fX + (point.fX - center.fX)*Math.cos(alpha)-(point.fY-center.fY)*Math.sin(alpha);
		double y1 = center.fY + (point.fX - center.fX)*Math.sin(alpha)+(point.fY-center.fY)*Math.cos(alpha);
		CPoint p = new CPoint();
		p.fX = (float)x1;
		p.fY = (float)y1;
		return p;
	}; 
}
