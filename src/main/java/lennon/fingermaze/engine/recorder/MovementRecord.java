/*
 * Holds the ordered points of one recorded movement, starting empty.
 */
package lennon.fingermaze.engine.recorder;

import java.util.ArrayList;
import java.util.List;

import lennon.fingermaze.i2dengine.CPoint;

public class MovementRecord {
	public List<CPoint> points = new ArrayList<CPoint>();
}
