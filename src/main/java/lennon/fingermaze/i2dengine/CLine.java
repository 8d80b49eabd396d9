/*
 * Line segment between two points it owns, with vector, length and unit vector helpers; the
 * copying constructors copy the given points, so later changes to the source do not alter this
 * line.
 */
package lennon.fingermaze.i2dengine;

public class CLine
{
	public CPoint pStart = new CPoint();
	public CPoint pEnd = new CPoint();
			
	public CLine()
	{
		
	}
	
	public CLine(CLine line)
	{
		this.pStart = new CPoint(line.pStart);
		this.pEnd = new CPoint(line.pEnd);
	}
	
	public CLine(CPoint start, CPoint end)
	{
		this.pStart = new CPoint(start);
		this.pEnd = new CPoint(end);
	}
	
	public CPoint getVector()
	{
		return new CPoint(pEnd.fX - pStart.fX, pEnd.fY - pStart.fY);
	}	
	
	public float getLength()
	{
		return pStart.getDistanceFrom(pEnd);		
	}
	
	public CPoint getUnitVector()
	{
		float len = (float) (1.0 / getLength());
		return new CPoint((pEnd.fX - pStart.fX) * len, (pEnd.fY - pStart.fY) * len);
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so List.contains and List.remove still
	 * compare lines by reference.
	 */
	boolean equals(CLine line)
	{
		return pStart.equals(line.pStart) && pEnd.equals(line.pEnd);
	}
	
	@Override
	public String toString()
	{
		return String.format("Start (%s), End (%s)", pStart.toString(), pEnd.toString());
	}			
}
