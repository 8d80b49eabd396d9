package lennon.fingermaze.engine.achievments;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lennon.fingermaze.engine.session.ISessionLoader;
import lennon.fingermaze.engine.session.ISessionSaver;
import lennon.fingermaze.engine.session.RecordNotRegisteredEception;
import lennon.fingermaze.engine.session.RecordType;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.save.SessionData;

/**
 * Achievment manager
 */
public final class AchievmentManager {
  
  /**
   * Map of registered achievments
   */
  private Map<Achievment, IAchievmentListener> achievmentList = new HashMap<Achievment, IAchievmentListener>();
  
  /**
   * Map of achieved achievments : key = achievment's identifier, value = if achieved or not
   */
  private Map<String, Boolean> achievedList = new HashMap<String, Boolean>( );
  
  /**
   * Checks is achievment with the same id is already exists
   * @param achievment is an achievment to be checked
   * @return true if exists, false otherwise
   */
  private boolean isAchievmentExist(Achievment achievment) {
    boolean bRet = false;
    @SuppressWarnings("rawtypes")
    Iterator iter = achievmentList.entrySet().iterator();
    while (iter.hasNext()) {
      @SuppressWarnings("unchecked")
      Map.Entry<Achievment, IAchievmentListener> e = (Map.Entry<Achievment, IAchievmentListener>) iter.next();
      // Duplicates are found by id, so two different objects with the same id cannot both be
      // registered.
      if (e.getKey().getId().equals(achievment.getId())) {
        bRet = true;
        break;
      }
    }
    return bRet;
  }
  
  /**
   * Getter for achievments data
   * @return map of achievments: key = achievment's identifier, value = is achieved or not (value is boolean)
   */
  public Map<String, Boolean> getAchievementsData() {
    // Returns the live map, so changes made by callers change the manager's state.
    return achievedList;
  }
  
 /**
 * To get all achievments
 * @return set of all achievments
 */
public Set<Achievment> getAchievements() {
	 // A view of the registered achievements backed by the map.
	 return achievmentList.keySet();
 }
 
 /**
  * Sets achievment as achieved or not
  * @param id is an identifier
  * @param val is a boolean value for achievment
  */
 public void setAchieved(String id, boolean val) {
	 // Ids that were never registered are ignored.
	 if (achievedList.get(id) != null) {
		 achievedList.put(id, val);
	 }
 }
  
  /**
   * Registers achievment
   * @param achievment is an achievment to be registered
   * @param listener is a listener
   * @return true if an achievment with the same id already exists, false if it has been registered
   */
  public boolean registerAchievment(Achievment achievment, IAchievmentListener listener) {
    boolean bRet = isAchievmentExist(achievment);
    if (!bRet) {
      achievmentList.put(achievment,  listener);
      // Every registered id starts as false, so unboxing its value later never meets null.
      achievedList.put(achievment.getId(), false);
    }
    return bRet;
  }
  
  /**
   * Transfers registered achievments to listeners
   * @param userName is a user name to load achievments data
   * @param context is a parent context
   */
  public void loadAchievments(String userName, Context context) {
    // Records are registered under the achievement id before loadUser so each Loader can receive
    // its stored value.
    SessionManager sessionMgr = new SessionManager(context);
    @SuppressWarnings("rawtypes")
    Iterator iter = achievmentList.entrySet().iterator();
    while (iter.hasNext()) {
      @SuppressWarnings("unchecked")
      Map.Entry<Achievment, IAchievmentListener> e = (Map.Entry<Achievment, IAchievmentListener>) iter.next();
      Achievment achievment = e.getKey();
      sessionMgr.registerRecord(achievment.getId(), 
          new Loader(achievment.getId()), 
          new Saver(achievment.getId()));
    }
    sessionMgr.loadUser(userName);
    
    iter = achievmentList.entrySet().iterator();
    while (iter.hasNext()) {
      @SuppressWarnings("unchecked")
      Map.Entry<Achievment, IAchievmentListener> e = (Map.Entry<Achievment, IAchievmentListener>)iter.next();
      IAchievmentListener listener = e.getValue();
      if (listener != null) {
        boolean achieved = achievedList.get(e.getKey().getId());
        if (achieved) {
          listener.onCheckResult(e.getKey(), IAchievmentListener.CheckResult.ACHIEVED);
          // Skips the not achieved report so each listener gets exactly one result.
          continue;
        } 
        listener.onCheckResult(e.getKey(), IAchievmentListener.CheckResult.NOT_ACHIEVED);
      }
    }
  }
  
  /**
   * Checks achievments 
   * @param saveData is a save data
   * @param userName is a user name
   * @param context is a parent context
   */
  public void checkAchievments(SessionData saveData, String userName, Context context) {
    // Without a context no records are registered and nothing is saved, but checks and listeners
    // still run.
    SessionManager sessionMgr = null;
    if (context != null) {
      sessionMgr = new SessionManager(context);
    }
    @SuppressWarnings("rawtypes")
    Iterator iter = achievmentList.entrySet().iterator();
    while (iter.hasNext()) {
      @SuppressWarnings("unchecked")
      Map.Entry<Achievment, IAchievmentListener> e = (Map.Entry<Achievment, IAchievmentListener>) iter.next();
      Achievment achievment = e.getKey();
      IAchievmentListener listener = e.getValue();
      if (context != null) {
        sessionMgr.registerRecord(achievment.getId(), 
            new Loader(achievment.getId()), 
            new Saver(achievment.getId()));
      }
      
      // check if achieved
      if (achievment.checkAchievment(saveData)) {
        // The event, ACHIEVED_NOW and the save happen only on the change from false to true; an
        // already achieved entry gets no callback.
        if (!achievedList.get(achievment.getId())) {
          achievedList.put(achievment.getId(), true);
          // The label is the device id, or the text null when there is no context.
          EasyTracker.getTracker().sendEvent("Achievements", achievment.getId(), getId(context), null);
          if (listener != null) {
            listener.onCheckResult(achievment, IAchievmentListener.CheckResult.ACHIEVED_NOW);
          }
          // Saving needs both a context and a user name; otherwise the change stays in memory
          // only.
          if ((context != null) && (userName != null)) {
            try {
              sessionMgr.callSaver(achievment.getId(), userName);
            } catch (RecordNotRegisteredEception e1) {
              Log.e("error", "", e1);
            }
          }
        }
      } else {
        // A failed check clears the flag, so an achievement can turn back to false; this change is
        // not saved here.
        achievedList.put(achievment.getId(), false);
        if (listener != null) {
          listener.onCheckResult(achievment, IAchievmentListener.CheckResult.NOT_ACHIEVED);
        }
      }
    }
  }
  
  /**
   * Gets unique user's id
   * @param context is a context
   * @return unique id
   */
  private String getId(Context context)  {
    String androidId = (context != null)
        ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        : null;
    if (androidId == null) {
      // Keeps the tracker label non-null.
      androidId = "null";
    }
    return androidId;
  }
  
  /**
   * Loader class
   */
  private class Loader implements ISessionLoader {
    
    /**  
     * id of achievment
     */
    private String id;
    
    /**
     * Constructor
     * @param id is an id of achievment
     */
    public Loader(String id) {
      this.id = id;
    }
    
    @Override
    public void load(Object value, RecordType type) {
      // The stored value must be an Integer; 1 means achieved and any other number means not.
      int val = ((Integer)value).intValue();
      achievedList.put(this.id, (val == 1) ? true : false);
    }
    
  }
  
  /**
   * Saver class
   */
  private class Saver implements ISessionSaver {
    
    /**
     * id of achievment
     */
    private String id;
    
    /**
     * Constructor
     * @param id is an id of achievment
     */
    public Saver(String id) {
      this.id = id;
    }
    
    @Override
    public ISessionSaver.Value save() {
      // Writes 1 or 0 as an INTEGER record, the form Loader reads back.
      int i = (achievedList.get(this.id)) ? 1 : 0;
      return new ISessionSaver.Value(i, RecordType.INTEGER);
    }
  }
}
