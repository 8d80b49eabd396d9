/*
 * Callbacks given an animation's name and node at reached points, during animation and at its end.
 */
package lennon.fingermaze.i2dengine;

public interface CAnimationListener
{
    void onReachedPoint(String animName, CNode node);
    void onAnimation(String animName, CNode node);
    void onAnimationEnd(String animName, CNode node);
}
