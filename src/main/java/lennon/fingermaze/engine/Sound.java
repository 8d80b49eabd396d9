/*
 * Sound effects, each tied to a fixed integer id that id() returns.
 */
package lennon.fingermaze.engine;

public enum Sound {
  TOUCH(1),
  BLOOP(2),
  DEATH(3),
  TAKE(4),
  KEY(5);
  
  private int id;
  
  Sound(int id) {
    this.id = id;
  }
  
  public int id() { return id; }
}
