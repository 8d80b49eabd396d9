/*
 * Abstract callback given a named animation, its animated node and the other node hit.
 */
package lennon.fingermaze.i2dengine;

public abstract class CCollisionListener
{
    public abstract boolean onCollision(String animName, CNode animatedNode, CNode node);
}
