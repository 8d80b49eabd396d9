/*
 * Decides whether to prompt the user to rate the app and keeps the answer per user through
 * SessionManager. The answer lives in savedStatus: the anonymous loader sets it from the stored
 * record and the saver turns it back into an integer, so both must agree on the 1/2/3 codes. The
 * constructor first moves flags kept in default SharedPreferences into the session record, then
 * loads the user's record. doRate prompts only when no final answer is stored and the strategy
 * agrees; setRating records the answer, opens the store page for RATE, and saves it.
 */
package lennon.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import lennon.fingermaze.engine.session.ISessionLoader;
import lennon.fingermaze.engine.session.ISessionSaver;
import lennon.fingermaze.engine.session.RecordNotRegisteredEception;
import lennon.fingermaze.engine.session.RecordType;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.save.RegisteredRecord;

public class RateAppManager {
	private static final String KEY_ALREADY_RATED = "alreadyRated";
	private static final String KEY_NEVER_SHOW = "neverShow";

	private Activity context = null;
	private SessionManager sessionMgr = null;
	private IRateStrategy strategy = null;
	private RateStatus savedStatus = RateStatus.REMIND_LATER;
	private SharedPreferences prefs = null;
	private String userName = "";

	public enum RateStatus {RATE, REMIND_LATER, NEVER_SHOW};
	

	public RateAppManager(Activity context, IRateStrategy strategy, String userName) {
		this.context = context;
		this.strategy = strategy;
		this.userName = userName;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sessionMgr = new SessionManager(context);
		// loader and saver are field initializers, so they already exist here; they are registered
		// before the callSaver and loadUser calls below use them.
		sessionMgr.registerRecord(RegisteredRecord.APP_RATED.getRegisteredRecord(), loader, saver);
		
		// neverShow wins: when it is set, alreadyRated is not read and stays in the preferences.
		boolean neverShow = prefs.getBoolean(KEY_NEVER_SHOW, false);
		if (neverShow) {
			savedStatus = RateStatus.NEVER_SHOW;
			try {
				sessionMgr.callSaver(RegisteredRecord.APP_RATED.getRegisteredRecord(), userName);
			} catch (RecordNotRegisteredEception e) {
				Log.e("error", "", e);
			}
			SharedPreferences.Editor edit = prefs.edit();
			edit.remove(KEY_NEVER_SHOW);
			// Removing the flag keeps this step from running again on the next construction.
			edit.commit();
		} else {
			boolean alreadyRated = prefs.getBoolean(KEY_ALREADY_RATED, false);
			if (alreadyRated) {
				savedStatus = RateStatus.RATE;
				
				try {
					sessionMgr.callSaver(RegisteredRecord.APP_RATED.getRegisteredRecord(), userName);
				} catch (RecordNotRegisteredEception e) {
					Log.e("error", "", e);
				}
				SharedPreferences.Editor edit = prefs.edit();
				edit.remove(KEY_ALREADY_RATED);
				edit.commit();
			}
		}
		
		// If the loader is invoked, its value replaces savedStatus; otherwise the value set above,
		// or the REMIND_LATER default, stands.
		sessionMgr.loadUser(userName);
	}
	
	public interface IRateStrategy {
		boolean checkRate();
	}
	
	public boolean doRate() {
		// RATE and NEVER_SHOW are final; only REMIND_LATER reaches the strategy, which the &&
		// skips otherwise.
		boolean bRated = savedStatus == RateStatus.NEVER_SHOW || savedStatus == RateStatus.RATE;
		
		return !bRated && strategy.checkRate();
	}
	
	public void setRating(RateStatus status) {
		switch (status) {
		case NEVER_SHOW: 
			savedStatus = status;
			break;
		case REMIND_LATER: 
			savedStatus = status;
			break;
		case RATE:
			savedStatus = status;
			// The status is set before the store is opened, so RATE is kept even when no market
			// app exists and only a toast appears.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=lennon.fingermaze_game"));
			try {
				context.startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
			}
			break;
		default: break; 
		}
		
		// Every status, including REMIND_LATER, is saved for this user after the switch.
		try {
			sessionMgr.callSaver(RegisteredRecord.APP_RATED.getRegisteredRecord(), userName);
		} catch (RecordNotRegisteredEception e) {
			Log.e("error", "", e);
		}
	}
	
	// Stored values: 1 = rate, 2 = remind later, 3 = never show.
	private ISessionLoader loader = new ISessionLoader() {
		@Override
		public void load(Object value, RecordType type) {
			// The value is unboxed as Integer, so a null or non-integer record throws; codes other
			// than 1 to 3 leave savedStatus unchanged.
			int val = (Integer)value;
			switch (val) {
			case 3:
				savedStatus = RateStatus.NEVER_SHOW;
				break;
			case 1:
				savedStatus = RateStatus.RATE;
				break;
			case 2:
				savedStatus = RateStatus.REMIND_LATER;
				break;
			}
		}
	};
	
	private ISessionSaver saver = new ISessionSaver() {
		
		@Override
		public Value save() {
			// Codes mirror the loader: RATE 1, REMIND_LATER 2, NEVER_SHOW 3.
			Value ret = null; 
			switch (savedStatus) {
			case NEVER_SHOW:
				ret = new Value(3, RecordType.INTEGER);
				break;
			case RATE:
				ret = new Value(1, RecordType.INTEGER);
				break;
			case REMIND_LATER:
				ret = new Value(2, RecordType.INTEGER);
				break;
			default: break;
			}
			return ret;
		}
	};
}
