/*
 * Holds a mutable 2D point or vector with float coordinates. The lower-case operations change this
 * point and return it for chaining. Multiply, Minus and Plus work on a copy and leave this point
 * unchanged.
 */
package lennon.fingermaze.i2dengine;

public class CPoint {

	public float fX;
	public float fY;
	
	public CPoint() {
		fX = 0;
		fY = 0;
	}

	// user-specified coordinates
	public CPoint(float x, float y) {
		fX = x;
		fY = y;
	}

	// copy constructor
	public CPoint(CPoint p) {
		fX = p.fX;
		fY = p.fY;
	}

	public CPoint abs() {
		fX = Math.abs(fX);
		fY = Math.abs(fY);
		return this;
	}
	
	//Get distance from input point
    public float getDistanceFrom(CPoint Point) 
    {
        return (float) Math.sqrt(Math.pow((Point.fX - this.fX),2) + Math.pow((Point.fY - this.fY),2));
    }	
	
    // Rotate a point for a certain degree
    public CPoint rotate(float angle) {
    	// Degrees are converted to radians and the point is turned counterclockwise about the
    	// origin in a y-up frame, so (1, 0) turned by 90 becomes about (0, 1).
    	float alpha = (float) (angle * 0.017453292519943295);
    	float x = (float) (fX * Math.cos(alpha) - fY * Math.sin(alpha));
    	float y = (float) (fX * Math.sin(alpha) + fY * Math.cos(alpha));
    	fX = x;
    	fY = y;
    	return this;
    }
    
    public CPoint getInterpolated(CPoint other, double f) {

    	// f weights this point and 1 - f weights the other: with f 0.25, this (0, 0) and other (4,
    	// 8), the result is (3, 6).
    	double d = 1.0 - f;

        return new CPoint((float)(other.fX * d + fX * f), (float)(other.fY * d + fY * f));
    }
    
    /** Scales this point, interpreted as a vector, to unit length. */
    public CPoint normalize() {
       float mag2 = fX * fX + fY*fY;
       // A zero vector has no direction, so it is returned unchanged.
       if (mag2 == 0) {
          return this;
       }
       
       // (3, 4) has magnitude 5 and becomes (0.6, 0.8).
       float mag = (float) (1.0f / Math.sqrt(mag2));
       fX *= mag;
       fY *= mag;
       return this;
    }
    
	public CPoint Multiply(float value) {
		CPoint ret = new CPoint(this);
		return ret.multiply(value);
	}
    
	public CPoint multiply(float value) {
		fX *= value;
		fY *= value;
		return this;
	}
    
	public CPoint Minus(CPoint p){
		CPoint ret = new CPoint(this);
		ret.minus(p);
		return ret;
	}
	
	public CPoint Plus(CPoint p){
		CPoint ret = new CPoint(this);
		ret.plus(p);
		return ret;
	}
	
	public CPoint minus(CPoint p){
		fX = fX - p.fX;
		fY = fY - p.fY;
		return this;
	}
	
	public CPoint plus(CPoint p){
		fX = fX + p.fX;
		fY = fY + p.fY;
		return this;
	}
		
	@Override
	public boolean equals(Object o) {
		if (o instanceof CPoint) {
			CPoint that = (CPoint) o;
			// Coordinates are compared exactly, with no tolerance.
			return this.fX == that.fX && this.fY == that.fY;
		}
		return false;
	}

	@Override
	public String toString() {
		return String.format("fX: %1.3f, fY: %1.3f", fX, fY);
	}	
}
