/*
 * Death screen. It shows the shared try-again background, reports the death to analytics and lets
 * the player retry or leave. Each choice sets RESULT_OK with TRY_AGAIN or GO_MENU through
 * ActivityLauncher and then finishes, so the screen that started it decides what happens next.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze_game.R;
import lennon.utils.AnalitycsExceptionParser;
import lennon.utils.FontAssigner;

public class GameOverActivity extends Activity {
	public static final int TRY_AGAIN = 1;
	public static final int GO_MENU = 2;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	public static final int GAME_OVER_ACTIVTIY = 2001;
	
	/**
	 * Falls back to the string "null" when the platform gives no ID, so analytics labels are never
	 * null.
	 */
	private String getId() {
		String id = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);
		if (id == null) {
			id = "null";
		}
		return id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.deadview);

		// Relies on FingerMazeActivity having decoded this static drawable; if it is still null,
		// the layout is left without a background.
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGroundLevelComplete);
		
		// game over sending
		EasyTracker.getTracker().sendEvent("ConstantClients", "PlayerDead",
				getId(), null);
		FontAssigner.applyTree(getWindow().getDecorView(), FingerMazeApplication.FONT);

	}
	
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
		AnalitycsExceptionParser.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	public void onTryAgain(View v){
		// Clears scores through clearExceptDeath, unlike the clearScores call the main menu makes
		// before a new level.
		CPlayerNode.getPlayerScores().clearExceptDeath();
		EasyTracker.getTracker().sendEvent("ConstantClients",
				"PlayerDeadReplay", getId(), null);
	
		launcher.setActivityResult(Activity.RESULT_OK, 
				GameOverActivity.TRY_AGAIN);
		finish();
	}
	
	public void onGoToMenu(View v){
		EasyTracker.getTracker().sendEvent("ConstantClients",
				"PlayerDeadMenu", getId(), null);
		launcher.setActivityResult(Activity.RESULT_OK, 
				GameOverActivity.GO_MENU);
		finish();
	}
}
