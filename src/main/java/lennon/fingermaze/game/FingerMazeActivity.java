/*
 * Main menu screen. On creation it sets fixed display settings and registers a session record for
 * whether the player has shared to a social network. It decodes the shared background drawables
 * once per process, then picks or creates the active user profile and loads its session. Menu
 * buttons launch level selection, sharing screens and store pages through ActivityLauncher,
 * passing the user name on to each target's readParams method. The chosen level comes back through
 * onActivityResult, which clears player scores and starts DrawActivity with that level.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.session.ISessionLoader;
import lennon.fingermaze.engine.session.ISessionSaver;
import lennon.fingermaze.engine.session.RecordNotRegisteredEception;
import lennon.fingermaze.engine.session.RecordType;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.save.RegisteredRecord;
import lennon.fingermaze.sharing.FBSharingActivity;
import lennon.fingermaze.sharing.VKSharingActivity;
import lennon.fingermaze_game.R;
import lennon.utils.Achievments;
import lennon.utils.AnalitycsExceptionParser;
import lennon.utils.FontAssigner;

public class FingerMazeActivity extends Activity {

	/**
	 * Static so other screens, such as the game over and internet score screens, can reuse these
	 * drawables; the null checks in onCreate decode them only on the first creation in a process.
	 */
	public static Bitmap backGroundImage = null;
	public static Drawable backGround = null;
	public static Drawable backGroundLevelComplete = null;
	private String userName = null;
	private Button startButton = null;
	private Button playButton = null;
	private SharedPreferences prefs = null;
	/**
	 * Mirrors the SHARED_SOCIAL session record: the loader registered in onCreate sets it, and the
	 * registered saver writes it back as 1 or 0.
	 */
	private boolean sharedSocial = false;

	private SessionManager sessionMgr = new SessionManager(this);

	private ActivityLauncher launcher = new ActivityLauncher(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// set no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		
		SettingsActivity.Settings settings = SettingsActivity.getSettings();
		settings.setScaleIndex(2);
		settings.setDebugInfo(false);
		settings.setShowFps(false);
		settings.setTouchDebug(false);
		
		// The loader turns a stored 1 into true and any other integer into false, and the saver
		// writes the reverse, so the flag round-trips through the session as 0 or 1; a stored
		// value that is not an Integer throws ClassCastException in the cast.
		sessionMgr.registerRecord(RegisteredRecord.SHARED_SOCIAL.getRegisteredRecord(), 
				new ISessionLoader(){
					@Override
					public void load(Object value, RecordType type) {
						int val = (Integer)value;
						sharedSocial = val == 1;
					}
		}, new ISessionSaver()
		{

			@Override
			public Value save() {
				return new Value(
						sharedSocial ? 1 : 0, 
						RecordType.INTEGER);
			}
		});

		if (backGroundImage == null) {
			backGroundImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.background);
			backGround = new BitmapDrawable(getResources(), backGroundImage);
		}
		if (backGroundLevelComplete == null) {
			backGroundLevelComplete = new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.tryagain));
		}

		// Any exception from init or from menu creation is only logged, and the activity stays on
		// screen with whatever state was set before the failure.
		try {
			init();
			// Both menus are built after init so they receive the user name that init settled on.
			new OptionsMenu(FingerMazeActivity.this, userName)
					.createMenu(findViewById(R.id.button13));
			new PlayMenu(FingerMazeActivity.this, userName)
					.createMenu(findViewById(R.id.button4));

		} catch (Exception ex) {
			Log.e("error", "", ex);
		}

	}

	/**
	 * Opens another game's store listing with a VIEW intent. The analytics event is sent only if
	 * startActivity does not throw, and a missing store app shows a toast instead.
	 */
	public void onShaker(View v) {
		Uri uri = Uri
				.parse("market://details?id=lennon.terebonka");
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

		try {
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myAppLinkToMarket);
			EasyTracker.getTracker().sendEvent("MarketLaunches",
					"gameLaunch", "Shaker", null);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false when more than one stored profile exists, leaving userName as it was read from
	 * preferences. With exactly one profile, that profile's name becomes the current user. With
	 * none, the device ID is saved as a new user. In both single-profile cases the name is written
	 * under "username" in preferences and the method returns true. RateAppActivity is launched in
	 * every case with the current userName.
	 */
	private boolean checkForHidingLocalProfile() {
		boolean bRet = true;
		ProfileLoader loader = new ProfileLoader(this);
		List<ProfileLoader.UserData> users = loader.loadUsers();
		// local profile is kept only when more than one profile exists
		loader.close();
		if (users.size() > 1) {
			bRet = false;
		} else {
			String constantProfile = null;
			if (!users.isEmpty()) {
				constantProfile = users.get(0).getUserName();
			} else {
				// generating profile from android id, so that each time the
				// application will be started the same username will be
				// restored.
				constantProfile = getId();
				sessionMgr.saveUser(constantProfile);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("username", constantProfile);
			editor.commit();
			userName = constantProfile;
		}

		launcher
				.launchActivity(RateAppActivity.class, "readParams", userName);

		return bRet;
	}

	/**
	 * Must run after setContentView because it looks up buttons, and it must assign prefs before
	 * checkForHidingLocalProfile uses it. When several profiles exist, the stored name is loaded
	 * only if it names an existing user; otherwise Start and Play are disabled and no user is
	 * loaded. For example, two profiles with no stored name leave both buttons disabled.
	 */
	private void init() throws Exception {
		// loading previously selected username
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		startButton = (Button) findViewById(R.id.button3);

		FontAssigner.applyTree(getWindow().getDecorView(),
				FingerMazeApplication.FONT);

		playButton = (Button) findViewById(R.id.button4);
		userName = prefs.getString("username", null);

		if (!checkForHidingLocalProfile()) {
			if (userName == null
					|| (userName != null && !sessionMgr.isUserExist(userName))) {
				// no local profile created.
				// disabling game playing features.
				startButton.setEnabled(false);
				playButton.setEnabled(false);
			} else {
				sessionMgr.loadUser(userName);
			}
		} else {
			sessionMgr.loadUser(userName);
		}

		AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);

		Achievments.checkAchievments(FingerMazeActivity.this, userName);

	}

	/**
	 * Falls back to the literal string "null" when the platform returns no ID, so callers never
	 * receive a null user name or analytics label.
	 */
	private String getId() {
		String id = Secure.getString(FingerMazeActivity.this
				.getContentResolver(), Secure.ANDROID_ID);
		if (id == null) {
			id = "null";
		}
		return id;
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
		AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
		EasyTracker.getTracker().sendEvent("ConstantClients", "Startup",
				getId(), null);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only level selection results are handled, and the level name arrives in the extra keyed
		// "0". An empty name is still sent to analytics but starts nothing, and null data or
		// extras throw inside the try and are only logged.
		switch (requestCode) {
		case SelectLevelActivity.SELECT_LEVEL_ACTIVITY: {
			if (resultCode != RESULT_CANCELED) {
				try {
					String level = data.getExtras().getString("0");
					EasyTracker.getTracker().sendEvent("LevelStart", level,
							getId(), null);
					if (level.length() > 0) {
						startGameSelect(level);
					}
				} catch (Exception e) {
					Log.e("error", "Error while starting level", e);
				}
			}
		}
			break;
		default:
		}

	}

	public void onRainbowBubbles(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=lennon.bubblerainbow_game"));
		try {
			startActivity(intent);
			EasyTracker.getTracker().sendEvent("MarketLaunches", "gameLaunch",
					"RainbowBubbles", null);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens level selection for a result with the current user; the answer returns to
	 * onActivityResult under SELECT_LEVEL_ACTIVITY.
	 */
	public void onStartGame(View v) throws Exception {
		EasyTracker.getTracker().sendEvent("ConstantClients", "SelectLevel",
				getId(), null);
		launcher.launchActivityForResult(SelectLevelActivity.class,
				SelectLevelActivity.SELECT_LEVEL_ACTIVITY, "readParams", userName);
	}

	/**
	 * Clears the online credentials held in FingerMazeApplication statics, which the internet
	 * score screens pass to login.
	 */
	public void onLogout(View v) {
		FingerMazeApplication.login = "";
		FingerMazeApplication.logined = false;
		FingerMazeApplication.password = "";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only the first share sets sharedSocial and writes it through the registered saver for the
	 * current user; later shares skip the save. The sharing screen opens whether or not the save
	 * succeeded.
	 */
	public void onVKShare(View v) {
		if (!sharedSocial) {
			try {
				sharedSocial = true;
				sessionMgr.callSaver(RegisteredRecord.SHARED_SOCIAL.getRegisteredRecord(), userName);
			} catch (RecordNotRegisteredEception e) {
				Log.e("error", "", e);
			}
		}
		
		// VKSharingActivity.readParams receives these in order: the sharing text, the "MainMenu"
		// label, then attachment identifiers, the first of which is paired with the store web
		// address.
		launcher.launchActivity(VKSharingActivity.class, "readParams",
				getResources().getString(R.string.sharing_text), 
				"MainMenu",
				"photo8225836_302713303," + FingerMazeApplication.ANGRYFACE_URL_HTTP,
				"photo8225836_302713291",
				"photo8225836_302713293",
				"photo8225836_302713295");
	}

	public void onFBShare(View v) {
		if (!sharedSocial) {
			try {
				sharedSocial = true;
				sessionMgr.callSaver(RegisteredRecord.SHARED_SOCIAL.getRegisteredRecord(), userName);
			} catch (RecordNotRegisteredEception e) {
				Log.e("error", "", e);
			}
		}
		// makeParams builds the argument array, and the cast below passes its elements as the
		// individual launch parameters.
		String params[] = FBSharingActivity.makeParams("MainMenu", 
				getResources().getString(R.string.sharing_text), 
				"http://cs310120.vk.me/v310120836/64c/Jlr74foVEkU.jpg");

		launcher.launchActivity(FBSharingActivity.class, "readParams",
				(Object[]) params);
	}

	

	/**
	 * Stored player scores are cleared before DrawActivity starts, so the new level does not carry
	 * over earlier results.
	 */
	private void startGameSelect(String level) throws Exception {
		if (level != null && level.length() > 0) {
			CPlayerNode.clearScores();
			launcher.launchActivity(DrawActivity.class, "readParams", userName,
					level);
		}
	}

}
