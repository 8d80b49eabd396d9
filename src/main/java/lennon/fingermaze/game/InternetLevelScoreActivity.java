/*
 * Shows one user's online statistics for one level. onCreate builds the view and hands this
 * activity to ActivityLauncher for its launch parameters, which arrive in readParams as user,
 * level and total score. readParams then logs in with the stored credentials, fetches the level's
 * statistics and fills the text views. Failures go to InternetExceptionHandler, and the layout's
 * unrelated controls are hidden in either case.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.UserLevelScores;
import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;

public class InternetLevelScoreActivity extends Activity {
	private Resources m_Res;
	private AngryFaceScores scores = new AngryFaceScores(AngryFaceScores.HOST);
	private String selectedUser;
	private String selectedLevel;
	/**
	 * Supplied by the caller rather than fetched here; the user level list passes the total it
	 * already has for the row.
	 */
	private long totalScores;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(R.layout.levelscore);

		findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);

		m_Res = getResources();
		
		
		// Failures while reading launch parameters are only logged, so the screen still gets its
		// fonts.
		try {
			launcher.readActivityParams(this);
		} catch (Exception e) {
			Log.e("error", e.toString());
		} 
		
		FontAssigner.applyTree(getWindow().getDecorView(), FingerMazeApplication.FONT);
	}

	/**
	 * Each value is written with String.format; longestLine uses %1.2f, so 3.14159 shows as 3.14,
	 * and the integer fields use %d.
	 */
	private void loadScores() {
		try {
			scores.login(FingerMazeApplication.login, FingerMazeApplication.password);
			UserLevelScores score = scores.getUserLevelScores(selectedUser, selectedLevel);
			TextView textDeath = (TextView) findViewById(R.id.deathID);
			textDeath.setText(String.format("%s: %d", m_Res
					.getText(R.string.deathes), score.death));

			TextView textLongestLine = (TextView) findViewById(R.id.longestlineID);
			textLongestLine.setText(String.format("%s: %1.2f", m_Res
					.getText(R.string.longest_line), score.longestLine));

			TextView textWallTouch = (TextView) findViewById(R.id.touchedwallID);
			textWallTouch.setText(String.format("%s: %d", m_Res
					.getText(R.string.wall_touches), score.wallTouches));

			TextView levelTime = (TextView) findViewById(R.id.leveltimeID);
			levelTime.setText(String.format("%s: %d", m_Res
					.getText(R.string.level_time), score.levelTime));

			TextView draw_times = (TextView) findViewById(R.id.draw_times);
			draw_times.setText(String.format("%s: %d", m_Res
					.getText(R.string.draw_times), score.drawTimes));

			// This local TextView shadows the field, so this.totalScores is needed to select the
			// passed-in total.
			TextView totalScores = (TextView) findViewById(R.id.totalscoresID);
			totalScores.setText(String.format("%s: %d", m_Res
					.getText(R.string.total_scores), this.totalScores));
		} catch (Exception ex) {
			InternetExceptionHandler.handleException(this, ex);
		}
		// These controls belong to the shared levelscore layout and are hidden whether or not
		// loading succeeded.
		Button b = (Button) findViewById(R.id.button1);
		b.setVisibility(View.INVISIBLE);
		findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView3).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView4).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView5).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView6).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView7).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView8).setVisibility(View.INVISIBLE);
		findViewById(R.id.button2).setVisibility(View.INVISIBLE);
		findViewById(R.id.ratingBar1).setVisibility(View.INVISIBLE);
		findViewById(R.id.textView9).setVisibility(View.INVISIBLE);
		findViewById(R.id.button3).setVisibility(View.INVISIBLE);
		findViewById(R.id.button4).setVisibility(View.INVISIBLE);
	}

	/**
	 * Expects a String user, a String level and a Long total, in that order. A different type
	 * throws ClassCastException, and a null total throws NullPointerException on unboxing.
	 */
	public void readParams(Object[] params){
		selectedUser = (String) params[0];
		selectedLevel = (String) params[1];
		totalScores = (Long) params[2];
		
		loadScores();
	}
}
