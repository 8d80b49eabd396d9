package lennon.fingermaze.engine.achievments;

import lennon.fingermaze.save.SessionData;

/**
 * Basic achievment class
 * Provides an interface for all achievments
 */
public abstract class Achievment {
  
  private String id;
  private String name;
  private String description;
  /**
   * Null when built with the three-argument constructor; subclasses that read it must use the
   * four-argument one.
   */
  protected AchievmentManager mgr;
  
  /**
   * Constructor
   * @param id is an identifier
   * @param name is a name of achievment
   * @param description is a description of achievment
   */
  public Achievment(String id, String name, String description) {
    // No manager is passed, so mgr stays null.
    this(id, name, description, null);
  }
  
  /**
   * Constructor
   * @param id is an identifier
   * @param name is a name of achievment
   * @param description is a description of achievment
   * @param mgr is an achievment manager
   */
  public Achievment(String id, String name, String description, AchievmentManager mgr) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.mgr = mgr;
  }
  
  /**
   * Getter for ID
   * @return id
   */
  public String getId() { return id; }
  
  /**
   * Getter for name of achievment
   * @return name of achievment
   */
  public String getName() { return name; }
  
  /**
   * Getter for description
   * @return description
   */
  public String getDescription() { return description; } 
  
  
  /**
   * Checks the achievment
   * @param session is a save data
   * @return true if achievment is achieved, false otherwise
   */
  public abstract boolean checkAchievment(SessionData session);
}
