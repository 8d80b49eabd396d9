package lennon.fingermaze.i2dengine;

import android.graphics.RectF;

import java.util.List;

public class CCollideMath
{
    public static class CircleIntersectData
    {
        public boolean inside = false;
        public boolean tangent = false;
        public boolean intersects = false;
        public CPoint enter = null;
        public CPoint exit = null;
    }

    private static final int[][] q_patt = new int[2][2];
    private static CPoint dir1 = new CPoint();
    private static CPoint dir2 = new CPoint();
    
    static
    {
        q_patt[0][0] = 0;
        q_patt[0][1] = 1;
        q_patt[1][0] = 3;
        q_patt[1][1] = 2;
    }
    
    public static boolean isPointInRectangle(final CPoint a, RectF rect)
    {
        return isPointInRectangle(a.fX, a.fY, rect);
    }
    public static boolean isPointInRectangle(float fX, float fY, RectF rect)
    {
        boolean bRet = false;
        if( (fX >= rect.left && fX <= rect.right) || (fX <= rect.left && fX >= rect.right) )
        {
            if( (fY >= rect.top && fY <= rect.bottom) || (fY <= rect.top && fY >= rect.bottom) )
                bRet = true;
        }
        return bRet;
    }
    /**
     *                                          
     *           C o-----o D                    
     *                                          
     *                                          
     *         o                 o P            
     *         A                  B             
     *                                          
     *                                          
     *                                          
     *         PQ <=> AB                        
     *         CD <=> QP                        
     *    ABP = dir1;                           
     *    CDQ = dir2;                           
     *                                          
     *    A = -dir1.Y;                          
     *    B = dir1.X;                           
     *    C = -(A*p1.X+B*p1.Y);                 
     *                                          
     *    A = -dir2.Y                           
     *    B = dir2.X                            
     *    C = -(A*p1.X+B*p1.Y);                 
     * 
     *      line P(p1,p2), line CD(p3,p4)       
     *      f(x,y) = A*x + B*y + C = 0          
     *                                          
     *    Let's say, that:                      
     *      f(p1) = s1                          
     *      f(p2) = s2                          
     *      f(p3) = s3                          
     *      f(p4) = s4                          
     *                                          
     *    then: if ((s1*s2)<0 and (s3*s4)&lt;0) =&gt; 
     *                                          
     *    --- INTERSECTION ---                   
     *                                          
     *          
     * @param src - first segment
     * @param dst - second segment
     * @param intersection - receives the intersection point, may be null
     * @return true if the segments intersect
     */
    public static boolean isLinesIntersect(final CLine src, final CLine dst, 
                                            CPoint intersection)
    {
        boolean bRet = false;
        
        dir1.fX = src.pEnd.fX - src.pStart.fX;
        dir1.fY = src.pEnd.fY - src.pStart.fY;
        dir2.fX = dst.pEnd.fX - dst.pStart.fX;
        dir2.fY = dst.pEnd.fY - dst.pStart.fY;
        
        float a1 = -dir1.fY;
        float b1 = dir1.fX;
        float d1 = -(a1*src.pStart.fX + b1*src.pStart.fY);
        float a2 = -dir2.fY;
        float b2 = dir2.fX;
        float d2 = -(a2*dst.pStart.fX + b2*dst.pStart.fY);
        
        float seg1_line2_start = a2*src.pStart.fX + b2*src.pStart.fY + d2;
        float seg1_line2_end = a2*src.pEnd.fX + b2*src.pEnd.fY + d2;
        
        float seg2_line1_start = a1*dst.pStart.fX + b1*dst.pStart.fY + d1;
        float seg2_line1_end = a1*dst.pEnd.fX + b1*dst.pEnd.fY + d1;
        
        if (seg1_line2_start * seg1_line2_end >= 0 || seg2_line1_start * seg2_line1_end >= 0)        
            return bRet;
        
        bRet = true;
        
        float u = seg1_line2_start / (seg1_line2_start - seg1_line2_end);
        if(intersection != null)
        {
            CPoint p = src.pStart.Plus(dir1.Multiply(u));
            intersection.fX = p.fX;
            intersection.fY = p.fY;
        }
        
        return true;
    }
    
    /**
     *      Line which goes through points 
     *              A(p1), B(p2)
     *      and the circle with Radius 'r', and Center'(xs, ys)'
     *      The equasion:
     *              [ax^2 + bx + c = 0]
     *      Lets say some vars:
     *              v1 = x2 - x1
     *              v2 = y2 - y1
     *              v3 = x1 - xs
     *              v4 = y1 - ys
     *      
     *      so, a = v1^2 + v2^2
     *          b = 2*(v1*v3 + v2*v4)
     *          c = xs^2 + ys^2 + x1^2 + y1^2 - 2*(xs*x1 + ys*y1) - r^2
     *          
     *          D = b^2 - 4ac   [discriminant]
     *          if(D <= 0) there is no solutions
     *          where is be 2 solutions:
     *              x1 = (-b + sqr(D))/(2*a)
     *              x2 = (-b - sqr(D))/(2*a)
     *          Than, check for (0 &lt;= x1 &lt;= 1) and (0 &lt;= x2 &lt;= 1) - in this case, line segment
     *          intersect circle.
     *  @param r - circle radius
     *  @param center - circle center
     *  @param line - line to check intersection 
     *  @param data - not used
     *  @return - new intersection data of the line and the circle
     */
    public static CircleIntersectData isLineIntersectsCircle(float r, CPoint center, 
                                          CLine line, CircleIntersectData data)
    {
        CircleIntersectData result = new CircleIntersectData();
        result.inside = false;
        result.tangent = false;
        result.intersects = false;

        CPoint A = line.pStart;
        CPoint B = line.pEnd;
        CPoint C = center;
        double a = (B.fX - A.fX) * (B.fX - A.fX)
                 + (B.fY - A.fY) * (B.fY - A.fY);
        double b = 2 * ( (B.fX - A.fX) * (A.fX - C.fX)
                + (B.fY - A.fY) * (A.fY - C.fY) );
        double cc = C.fX * C.fX + C.fY * C.fY
                  + A.fX * A.fX + A.fY * A.fY
                  - 2 * (C.fX * A.fX + C.fY * A.fY)
                  - r * r;
        double deter = b * b - 4 * a * cc;
 
        if (deter <= 0)
        {
            //          outside and no intersection possible
            result.inside = false;
        }
        else
        {// deter > 0
 
            double e = Math.sqrt(deter);
            double u1 = ( - b + e ) / (2 * a );
            double u2 = ( - b - e ) / (2 * a );
 
            if ((u1 < 0 || u1 > 1) && (u2 < 0 || u2 > 1))
            {
                if ((u1 < 0 && u2 < 0) || (u1 > 1 && u2 > 1))
                    result.inside = false;
                else
                    result.inside = true;
            }
            else
            {
                if (0 <= u2 && u2 <= 1)
                {
                    CPoint ab = new CPoint(A);
                    result.enter = ab.getInterpolated(B, 1 - u2);
                }
                if (0 <= u1 && u1 <= 1)
                {
                    CPoint ab = new CPoint(A);
                    result.exit = ab.getInterpolated(B, 1 - u1);
                }
                result.intersects = true;
                if (result.exit != null && result.enter != null && result.exit.equals(result.enter))
                    result.tangent = true;
            }
        }
        return result;
    }//end isLineIntersectCircle

    /**
     * Find intersection with all polygon lines
     * @param polygon - sequently listed polygon lines
     * @param dst - line to be intersected
     * @return true if intersects at least with one polygon line
     */
    public static boolean isPolygonIntersect(final List<CLine> polygon, CLine dst)
    {
        boolean bRet = false;
        
        for(int i = 0; i < polygon.size(); i++)
        {
            final CLine srcLine = polygon.get(i);
            if(CCollideMath.isLinesIntersect(srcLine, dst, null))
            {
                bRet = true;
                break;
            }
        }
        return bRet;
    }
    /**
     * Try to intersect with all rays from polygon
     * @param srcPolygon - original polygon
     * @param dstPolygon - outside polygon
     * @return - true if according to algorithm polygon intersects
     *           false if not, and polygon is considered to be outisde
     */
    public static boolean isPolygonsIntersect(final List<CLine> srcPolygon, final List<CLine> dstPolygon)
    {
        boolean bRet = false;

        for(int i = 0; i < srcPolygon.size(); i++)
        {
            final CLine srcLine = srcPolygon.get(i);
            if(CCollideMath.isPolygonIntersect(dstPolygon, srcLine))
            {
                bRet = true;
                break;
            }
        }
        return bRet;
    }
    
    /**
     * THIS FUNCTION CHECKS IF POINT pt LIES INSIDE OR OUTSIDE POLYGON defined by polygon
    *
    * @param point - point to be checked
    * @param polygon - polygon itself
    * @return -   true - if inside
     */
    public static boolean isPointInPolygon(CPoint point, final List<CLine> polygon)
    {
        boolean bRet = false;
        if( polygon.size() < 2 )
            return bRet;
        
        boolean bFirstProcessed = false;
        
        CPoint pred_pt = new CPoint(polygon.get(polygon.size()-1).pEnd);
        pred_pt.fX -= point.fX;
        pred_pt.fY -= point.fY;

        CPoint cur_pt = new CPoint();
        CPoint pPoint = new CPoint();

        int cur_q = 0;
        int pred_q = q_patt[(pred_pt.fY < 0) ? 1 : 0][(pred_pt.fX < 0) ? 1 : 0];
        int w = 0;
        for(int i = 0; i < polygon.size(); i++)
        {
            if(i < 1)
            {
                if(!bFirstProcessed)
                {
                    pPoint.fX = polygon.get(i).pStart.fX;
                    pPoint.fY = polygon.get(i).pStart.fY;

                    i--; // process index 0 again for its end point
                }
                else
                {
                    //second time looping for beginning of our polygon
                    pPoint.fX = polygon.get(i).pEnd.fX;
                    pPoint.fY = polygon.get(i).pEnd.fY;
                }
                
                bFirstProcessed = true;
            }
            else if (i > 0)//normal processing
            {
                pPoint.fX = polygon.get(i).pEnd.fX;
                pPoint.fY = polygon.get(i).pEnd.fY;                
            }

            cur_pt.fX = pPoint.fX;
            cur_pt.fY = pPoint.fY;

            cur_pt.fX -= point.fX;
            cur_pt.fY -= point.fY;

            cur_q = q_patt[( cur_pt.fY < 0 ) ? 1 : 0][( cur_pt.fX < 0 ) ? 1 : 0];

           switch( cur_q - pred_q )
           {
               case -3: {
                   ++w;
               } break;
               case 3: {
                   --w;
               } break;
               case -2: {
                   if( pred_pt.fX * cur_pt.fY >= pred_pt.fY * cur_pt.fX )
                       ++w;
               } break;
               case 2:{
                   if( !(pred_pt.fX * cur_pt.fY >= pred_pt.fY * cur_pt.fX))
                       --w;
               }break;
           }
           pred_pt.fX = cur_pt.fX;
           pred_pt.fY = cur_pt.fY;
           pred_q = cur_q;
        }
        if(w != 0)
            bRet = true;
        return bRet;
    }
}
