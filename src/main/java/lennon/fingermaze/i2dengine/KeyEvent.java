/*
 * Declares an empty public class with no fields or methods.
 */
package lennon.fingermaze.i2dengine;

public class KeyEvent {
}
