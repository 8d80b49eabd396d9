/*
 * Decides on start whether to show the rate-the-app prompt and, when it is shown, records the
 * user's choice. onCreate reads the launch parameters so that readParams sets userName, then gives
 * RateAppManager that name and rateStrategy. The strategy's checkRate loads that user's saved
 * session and reports whether five or more levels have scores. If doRate is false the activity
 * finishes at once. Otherwise each button sends an analytics event with the device id, stores the
 * chosen status and closes.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;
import lennon.utils.AnalitycsExceptionParser;
import lennon.utils.FontAssigner;
import lennon.utils.RateAppManager;

public class RateAppActivity extends Activity
{	
	private RateAppManager.IRateStrategy rateStrategy = new RateAppManager.IRateStrategy()
	{		
		private SessionManager sessionMgr = new SessionManager(RateAppActivity.this);
		private SessionData saveData = new SessionData();
		private DataDeliverer loader = new DataDeliverer(sessionMgr, saveData);
		
		@Override
		public boolean checkRate()
		{
			// Activates the deliverer built over sessionMgr and saveData, then loads the user and
			// reads the answer from saveData: 4 stored level scores give false, 5 give true.
			loader.activate();
			sessionMgr.loadUser(userName);
			return saveData.levelScores.size() >= 5;
		}
	};

	private String userName = null;	
	private RateAppManager rateMgr = null;
	private ActivityLauncher launcher = new ActivityLauncher(this);	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			launcher.readActivityParams(this);
		}
		catch(Exception ex)
		{
			Log.e("error", "", ex);
		}
		
		// userName is still null here if the parameters could not be read, because that exception
		// is only logged.
		rateMgr = new RateAppManager(this, rateStrategy, userName);		
		if(rateMgr.doRate())
		{
			// Window setup runs only when the prompt is shown, and requestWindowFeature comes
			// before setContentView, as Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        setContentView(R.layout.rate_an_app);
	        findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
	        FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");			
		}
		else
		{
			finish();
		}
	}
	
	@Override
    public void onStart()
    {
    	super.onStart();
    	
    	EasyTracker.getInstance().activityStart(this);
    	AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	
    	EasyTracker.getInstance().activityStop(this);
    }
	
	public void readParams(Object[] args)
	{
		userName = (String)args[0];
	}
	
	private String getId()
	{
		// A missing device id is sent as the literal text "null", so the event label is never
		// null.
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId == null)
			androidId = "null";
		return androidId;
	}
	
	public void onNeverAsk(View v)
	{
		EasyTracker.getTracker().sendEvent("RateApp", "neverAsk", getId(), null);		
		rateMgr.setRating(RateAppManager.RateStatus.NEVER_SHOW);
		finish();
	}
	
	public void onRemind(View v)
	{
		EasyTracker.getTracker().sendEvent("RateApp", "remindLater", getId(), null);		
		rateMgr.setRating(RateAppManager.RateStatus.REMIND_LATER);
		finish();
	}
	
	public void onRate(View v)
	{
		EasyTracker.getTracker().sendEvent("RateApp", "rate", getId(), null);
		rateMgr.setRating(RateAppManager.RateStatus.RATE);
		finish();
	}
}
