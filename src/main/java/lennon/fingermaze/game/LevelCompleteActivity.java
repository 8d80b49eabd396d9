/*
 * Shows the end-of-level score screen and routes the player onward. readParams receives the map's
 * score, user name, current level and next level, then fills the breakdown from the player scores
 * held by CPlayerNode, computes a star rating and sends a "LevelEnd" analytics event. Replay and
 * next-level buttons hand the chosen level back to the caller as RESULT_OK with the user name;
 * when no next level exists, GameEndActivity is opened instead. The two share buttons build the
 * same localized summary and pass it to the VK or FB sharing activity. onStart and onStop bracket
 * analytics tracking for this screen.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.sharing.FBSharingActivity;
import lennon.fingermaze.sharing.VKSharingActivity;
import lennon.fingermaze_game.R;
import lennon.utils.AnalitycsExceptionParser;
import lennon.utils.FontAssigner;

public class LevelCompleteActivity extends Activity {

	private ActivityLauncher launcher = new ActivityLauncher(this);

	public static final int LEVEL_COMPLETE_ACTIVITY = 1294;

	private long currentMapScores;
	private String userName;
	private String level;
	private String nextLevel;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.levelscore);

		findViewById(R.id.backgroundLayout).setBackgroundDrawable(
				FingerMazeActivity.backGroundLevelComplete);

		// The screen cannot be filled without its parameters, so a failure to read them is
		// rethrown and stops creation.
		try {
			launcher.readActivityParams(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		FontAssigner.applyTree(getWindow().getDecorView(),
				"fonts/evochronfontRU.ttf");
	}

	/**
	 * Clearing the last checkpoint as well as the scores makes the caller restart this level from
	 * its beginning; the result carries the same level name.
	 */
	public void onReplayThisLevel(View v) throws IOException {
		// this level
		CPlayerNode.setLastCheckPoint(null);
		CPlayerNode.clearScores();
		launcher.setActivityResult(Activity.RESULT_OK, userName, level);
		finish();
	}

	/**
	 * A null or empty nextLevel marks the last level: GameEndActivity is launched and this screen
	 * closes without setting a result.
	 */
	public void onNextLevel(View v) throws Exception {
		if (nextLevel != null && nextLevel.length() > 0) {
			CPlayerNode.clearScores();
			launcher.setActivityResult(Activity.RESULT_OK, userName, nextLevel);
			finish();
		} else {
			launchEndActivity();
			finish();
		}
	}

	/**
	 * Returns the device's ANDROID_ID, or the literal text "null" when none is available, so the
	 * analytics label is never a null reference.
	 */
	private String getId() {
		String deviceId = Secure.getString(this.getContentResolver(),
				Secure.ANDROID_ID);
		if (deviceId == null)
			deviceId = "null";

		return deviceId;
	}

	/**
	 * Expected order: args[0] a Long map score, args[1] user name, args[2] current level, args[3]
	 * next level, which may be null or empty. The view filling below runs here because the values
	 * arrive only through this call.
	 */
	public void readParams(Object[] args) {
		currentMapScores = (Long) args[0];
		userName = (String) args[1];
		level = (String) args[2];
		nextLevel = (String) args[3];
		Resources m_Res = getResources();
		CPlayerScores score = CPlayerNode.getPlayerScores();

		TextView deathesView = (TextView) findViewById(R.id.deathID);
		deathesView.setText(String.format("%s: %d", m_Res
				.getText(R.string.deathes), score.getDeathes()));
		TextView deathPenaltyView = (TextView) findViewById(R.id.textView3);
		// The death penalty shown is twice the death count, e.g. 3 deaths displays "-6". These
		// penalty and bonus lines are only displayed; the total comes from countTotalScores.
		deathPenaltyView.setText(String.format("-%d", score.getDeathes() * 2));

		TextView longestLineView = (TextView) findViewById(R.id.longestlineID);
		longestLineView
				.setText(String.format("%s: %1.2f", m_Res
						.getText(R.string.longest_line), score.getLongestLine()));
		TextView longestLineBonusView = (TextView) findViewById(R.id.textView4);
		// Bonus shown is the longest line divided by 30, e.g. 45.0 displays "+1.50".
		longestLineBonusView.setText(String.format("+%1.2f", score
				.getLongestLine() / 30.0f));

		TextView wallTouchesView = (TextView) findViewById(R.id.touchedwallID);
		wallTouchesView.setText(String.format("%s: %d", m_Res
				.getText(R.string.wall_touches), score.getWallTouches()));
		TextView wallTouchesPenaltyView = (TextView) findViewById(R.id.textView6);
		wallTouchesPenaltyView.setText(String.format("-%d", score
				.getWallTouches()));

		TextView levelTimeView = (TextView) findViewById(R.id.leveltimeID);
		levelTimeView.setText(String.format("%s: %d", m_Res
				.getText(R.string.level_time), score.getLevelTimeSeconds(),
				score.getLevelTimeSeconds()));
		TextView levelTimePenaltyView = (TextView) findViewById(R.id.textView5);
		levelTimePenaltyView.setText(String.format("-%d", score
				.getLevelTimeSeconds()));

		TextView drawTimesView = (TextView) findViewById(R.id.draw_times);
		drawTimesView.setText(String.format("%s: %d", m_Res
				.getText(R.string.draw_times), score.getDrawTimes(), score
				.getDrawTimes()));
		TextView drawTimesPenaltyView = (TextView) findViewById(R.id.textView7);
		drawTimesPenaltyView.setText(String.format("-%d", score
				.getDrawTimes()));

		// The total combines the map's score with the player's recorded statistics inside
		// CPlayerNode.
		long totalScores = CPlayerNode.countTotalScores(currentMapScores);

		TextView totalScoresView = (TextView) findViewById(R.id.totalscoresID);
		totalScoresView
				.setText(String.format("%s: %d  ", m_Res
						.getText(R.string.total_scores), totalScores));
		TextView scoresPerMapView = (TextView) findViewById(R.id.textView8);
		scoresPerMapView.setText(String.format("%s %d  ", m_Res
				.getText(R.string.scores_per_map_dotted), currentMapScores));

		RatingBar rating = (RatingBar) findViewById(R.id.ratingBar1);
		// Stars are the total's share of the map score scaled to the bar's star count and rounded;
		// the double cast avoids integer division. Example: total 700, map 1000, 5 stars gives
		// 3.5, rounded to 4.
		int startsNum = (int) Math.round((double) totalScores * rating.getNumStars()
				/ currentMapScores);
		rating.setRating(startsNum);

		// Category "LevelEnd", action is the level name, label is the device id from getId.
		EasyTracker.getTracker().sendEvent("LevelEnd", level, getId(), null);
	}

	/**
	 * Fills the localized share template with the level number and the score statistics; the
	 * attachment is the level's photo entry from mapPhoto followed by the store link, separated by
	 * a comma.
	 */
	public void onPostVK(View v) {
		CPlayerScores score = CPlayerNode.getPlayerScores();
		String levelNumber = LevelScores.getLevelNumber(level);
		String text = String.format(getResources().getString(
				R.string.level_results_share), levelNumber, score.getDeathes(),
				score.getLongestLine(), score.getWallTouches(), score
						.getLevelTimeSeconds(), score.getDrawTimes(),
				CPlayerNode.countTotalScores(currentMapScores));
		String attach = VKSharingActivity.mapPhoto.get(levelNumber)
				+ ",https://play.google.com/store/apps/details?id=lennon.fingermaze_game";
		launcher.launchActivity(VKSharingActivity.class, "readParams", text,
				"Scores", attach);
	}

	/**
	 * Same share text as the VK path; FBSharingActivity.makeParams packs the title, text and the
	 * level's photo entry.
	 */
	public void onPostFB(View v) {
		CPlayerScores score = CPlayerNode.getPlayerScores();
		String levelNumber = LevelScores.getLevelNumber(level);
		String text = String.format(getResources().getString(
				R.string.level_results_share), levelNumber, score.getDeathes(),
				score.getLongestLine(), score.getWallTouches(), score
						.getLevelTimeSeconds(), score.getDrawTimes(),
				CPlayerNode.countTotalScores(currentMapScores));

		Object[] params = FBSharingActivity.makeParams("Scores", text,
				FBSharingActivity.mapPhoto.get(levelNumber));
		launcher.launchActivity(FBSharingActivity.class, "readParams", params);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The uncaught exception parser is installed again on every start, so it is in place
		// whenever this screen is visible.
		EasyTracker.getInstance().activityStart(this);
		AnalitycsExceptionParser
				.setUncaughExceptionParser(FingerMazeApplication.exceptionParser);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void launchEndActivity() throws Exception {
		launcher.launchActivity(GameEndActivity.class, null);
	}
}
