/*
 * Planar geometry helpers over points and line lists. They scale points, or a whole body about its
 * centre, tell which side of a line a point lies on, average vertices and find the nearest
 * endpoint.
 */
package lennon.fingermaze.i2dengine;

import java.util.List;

public class CUtilMath 
{
	/**
	 * Scales the point's coordinates in place about the centre. For example, (3,4) with x=2 and
	 * y=0.5 about (0,0) gives (6,2).
	 */
	public static void scale(CPoint point, float x, float y, float xCenter, float yCenter)
	{
		point.fX = xCenter + (point.fX - xCenter) * x;
		point.fY = yCenter + (point.fY - yCenter) * y;
	}	
	
	public static void scaleLine( CLine line, float x, float y )
	{
	
	}	
	
	public static void scaleBody( List <CLine> body, float x, float y )
	{
		// The centre is computed once, before any point moves, so every endpoint is scaled about
		// the same centre.
		CPoint center = findCenter(body);
		for( int i = 0; i < body.size(); i++ )
		{
			CLine line = body.get(i);
			scale(line.pStart,x,y,center.fX,center.fY);
			scale(line.pEnd,x,y,center.fX,center.fY);
		};
	}	
	public static enum PointSide
	{
		LEFT, RIGHT, EQUAL;
	}
	
	public static PointSide getPointSide( CLine line, CPoint point )
	{
		// d is the cross product of the line direction and the vector to the point. For example,
		// line (0,0)-(1,0) and point (0,1) give d = 1, which is classified RIGHT.
		float d = (line.pEnd.fX - line.pStart.fX) * (point.fY - line.pStart.fY) -
				  (line.pEnd.fY - line.pStart.fY) * (point.fX - line.pStart.fX);
		
	    PointSide result = PointSide.LEFT;
		if( d == 0 )
		{
			result = PointSide.EQUAL;
		}else if( d < 0 )
		{
		    result = PointSide.LEFT;
		}else if( d > 0 )
		{
		    result = PointSide.RIGHT;
		};
		return result;
	}
	
	/**
	 * Treats the list as a chain: the first line adds both endpoints and each later line adds only
	 * its end. For example, lines (0,0)-(2,0) and (2,0)-(2,2) average three points to (4/3,2/3).
	 * An empty list divides zero by zero and gives NaN coordinates.
	 */
	public static CPoint findCenter( List <CLine> body )
	{
		double x = 0;
		double y = 0;
		
	    int verticlesCount = 0;
		for( int i = 0; i < body.size(); i++ )
		{
			CLine line = body.get(i);
			if( i == 0 )
			{
				x += line.pStart.fX;
				y += line.pStart.fY;
				
				x += line.pEnd.fX;
				y += line.pEnd.fY;
				verticlesCount += 2;
			}else
			{
				x += line.pEnd.fX;
				y += line.pEnd.fY;
				verticlesCount++;
			}
		}
		
		x = x/verticlesCount;
		y = y/verticlesCount;
		
		return new CPoint((float)x,(float)y);
	}
	
	/**
	 * Returns the endpoint closest to point, or null for an empty list. On ties it keeps the first
	 * one found, and within a line the start wins. The returned point is the list's own object.
	 */
	public static CPoint findNearest( CPoint point, List <CLine> list )
	{
		CPoint pRet = null;
		float fDistance = 0.0f;
		
		for( int i = 0; i < list.size(); i++ )
		{
			float dist1 = list.get(i).pStart.getDistanceFrom(point);
			float dist2 = list.get(i).pEnd.getDistanceFrom(point);
			
			float shortDistance;
			CPoint nearestPoint;
			
			if( dist1 > dist2 )
			{
				shortDistance = dist2;
				nearestPoint = list.get(i).pEnd;
			}else 
			{
				shortDistance = dist1;
				nearestPoint = list.get(i).pStart;
			};
			
			if( i == 0 )
			{
				fDistance = shortDistance;
				pRet = nearestPoint;	
			}else if( shortDistance < fDistance)
			{
				fDistance = shortDistance;
				pRet = nearestPoint;	
			}
		}
		return pRet;
	}
}
