/*
 * Abstract callback given a node and the body line it touched.
 */
package lennon.fingermaze.i2dengine;

public abstract class CCollisionNodeListener
{
    public abstract boolean onCollision(CNode first, CLine touchedLine);
}
