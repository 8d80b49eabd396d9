/*
 * Holds process-wide state: the application context captured in onCreate, the font path, the
 * online login credentials shared by the menu and score screens, store addresses, and one
 * analytics exception parser that activities install in onStart.
 */
package lennon.fingermaze.game;

import android.app.Application;
import android.content.Context;

import lennon.utils.AnalitycsExceptionParser;

public class FingerMazeApplication extends Application {
	private static Context context;
	
	public static final String FONT = "fonts/evochronfontRU.ttf";
	public static String login;
	public static String password;
	public static boolean logined;
	public static final String ANGRYFACE_DIR = "/fingermaze/";
	public static final String ANGRYFACE_URL = "market://details?id=lennon.fingermaze_game";
	public static final String ANGRYFACE_URL_HTTP = "https://play.google.com/store/apps/details?id=lennon.fingermaze_game";
	

	public static AnalitycsExceptionParser exceptionParser = new AnalitycsExceptionParser();
	
	@Override
	public void onCreate(){
	    super.onCreate();
	    // getContext returns null until this line has run.
	    FingerMazeApplication.context = getApplicationContext();
	}

	public static Context getContext() {
	    return FingerMazeApplication.context;
	}
}
