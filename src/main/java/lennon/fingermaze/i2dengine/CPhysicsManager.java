/*
 * Declares an empty class with no fields or methods.
 */
package lennon.fingermaze.i2dengine;

public class CPhysicsManager {

}
