/*
 * Gives each session record kind the fixed string name under which DataDeliverer registers it with
 * the session manager.
 */
package lennon.fingermaze.save;

/**
 * Stores registered record names.
 */
public enum RegisteredRecord {

	LEVEL_MAP("levelMap"),
	LEVELS_SCORES("levelsScores"),
	SHARED_SOCIAL("socialShared"),
	APP_RATED("appRated");
	
	private String registeredRecord;
	
	private RegisteredRecord(String registeredRecord) {
		this.registeredRecord = registeredRecord;
	}
	
	public String getRegisteredRecord() {
		return this.registeredRecord;
	}
}
