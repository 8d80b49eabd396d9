/*
 * Shared string constants used as category, action and label names for analytics events, so every
 * caller reports an event under the same name. The string values, not the identifiers, are what
 * gets reported, so changing a value changes the reported name even though every caller still
 * compiles unchanged.
 */
package lennon.utils;

public class AnalyticsConstants {
	public static final String CATEGORY_RATE_APP = "RateApp";
	public static final String CATEGORY_BLUETOOH = "BluetoothCategory";
	public static final String CATEGORY_LEVEL_END = "LevelEnd";
	public static final String CATEGORY_LEVEL_START = "LevelStart";
	public static final String CATEGORY_FB_SHARING = "FBSharing";
	public static final String CATEGORY_VK_SHARING = "VKSharing";
	/**
	 * Same value as LABEL_ACHIEVEMENTS; only the role it is passed in tells the two apart.
	 */
	public static final String CATEGOTY_ACHIEVEMENTS = "Achievements";
	public static final String CATEGORY_MARKET_LAUNCH = "MarketLaunches";
	public static final String CATEGORY_CATCHED_EXCEPTION = "CatchedException";
	public static final String CATEGORY_CONSTANT_CLIENTS = "ConstantClients";

	public static final String ACTION_AUTORIZED = "Autorized";
	public static final String ACTION_NOT_AUTORIZED = "NotAutorized";
	public static final String ACTION_SELECT_LEVEL = "SelectLevel";
	public static final String ACTION_DATA_POSTED = "DataPosted";
	public static final String ACTION_DEAD = "PlayerDead";
	public static final String ACTION_BLUETOOTH_GAME_START = "BluetoothGameStart";
	public static final String ACTION_NULL_POINTER = "NullPointer";
	public static final String ACTION_ARRAY_OUT_OF_BOUNDS = "ArrayOutOfBounds";

	public static final String LABEL_SCORES = "Scores";
	public static final String LABEL_ACHIEVEMENTS = "Achievements";
	public static final String LABEL_FACEBOOK = "Facebook";
	/**
	 * From here ACTION_ and LABEL_ constants are mixed, so the prefix, not the position, tells
	 * which role a constant fills.
	 */
	public static final String ACTION_GAME_LAUNCH = "gameLaunch";
	public static final String ACTION_STARTUP = "Startup";
	public static final String LABEL_MAIN_MENU = "MainMenu";
	public static final String ACTION_DEAD_MENU = "PlayerDeadMenu";
	public static final String ACTION_DEAD_REPLAY = "PlayerDeadReplay";
}
