/*
 * Drives the completion screen of the last level through its three buttons, starting each screen
 * from the intent its parent recorded. The scores are set on CPlayerNode's shared player scores
 * before the screen opens, so the total label and the share text read them. The screen is opened
 * twice because the path to the game end tears down the first one.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.GameEndActivity;
import lennon.fingermaze.game.LevelCompleteActivity;
import lennon.fingermaze.sharing.VKSharingActivity;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
public class LevelCompleteTest {
	/** The last level (no next level): sharing formats the results, next leads to the game end, replay gives the level back. */
	@Test
	public void lastLevelSharesEndsTheGameAndReplays() throws Exception {
		// The main menu is the parent activity that launches the completion screen for a result.
		ActivityController<FingerMazeActivity> menu = Start.launch();
		// Clearing first keeps values from earlier tests out of the static player scores that the
		// screen reads.
		CPlayerNode.clearScores();
		CPlayerNode.getPlayerScores().setLongestLine(300.5f);
		CPlayerNode.getPlayerScores().setDrawTimes(2);
		String last = "Data/Levels/Level10/level.i2dmp";
		ActivityController<LevelCompleteActivity> complete = completed(menu, last);
		// The label ends in two spaces, so the comparison must match them exactly.
		assertEquals("Total: 808  ", ((android.widget.TextView) complete.get().findViewById(R.id.totalscoresID)).getText().toString());

		complete.get().findViewById(R.id.button3).performClick();
		// Play.started drains every recorded intent and keeps the newest, so only the share
		// screen's intent is seen here.
		Intent vk = Play.started(complete.get());
		assertEquals(VKSharingActivity.class.getName(), vk.getComponent().getClassName());
		// Extra "0" carries the share message, with the longest line given to two decimals: 300.5
		// becomes 300.50.
		assertTrue(vk.getStringExtra("0"), vk.getStringExtra("0").contains("level Level10 ") && vk.getStringExtra("0").contains("longest line: 300.50"));

		complete.get().findViewById(R.id.button2).performClick();
		ActivityController<GameEndActivity> end = Play.open(GameEndActivity.class, Play.started(complete.get()));
		WebView page = end.get().findViewById(R.id.webView1);
		assertEquals(end.get().getString(R.string.game_end_html), shadowOf(page).getLastLoadDataWithBaseURL().data);
		end.pause().stop().destroy();
		complete.pause().stop().destroy();

		// A fresh screen is needed because the first was destroyed after it led to the game end.
		ActivityController<LevelCompleteActivity> again = completed(menu, last);
		again.get().findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again.get()).getResultCode());
		// Replay gives RESULT_OK with the same level path in extra "1", so the caller can start
		// that level again.
		assertEquals(last, shadowOf(again.get()).getResultIntent().getStringExtra("1"));
		// Replay also resets the draw count, which was set to 2 above.
		assertEquals(0, CPlayerNode.getPlayerScores().getDrawTimes());
		again.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/** The level complete screen as the game starts it after a finish (map scores 800, no next level). */
	private static ActivityController<LevelCompleteActivity> completed(ActivityController<FingerMazeActivity> menu, String level) {
		// Following the javadoc, the arguments are map scores 800, the player, the level path and
		// an empty next level, which marks the level as the last one.
		new ActivityLauncher(menu.get()).launchActivityForResult(LevelCompleteActivity.class, 1294, "readParams", 800L, "player", level, "");
		return Play.open(LevelCompleteActivity.class, Play.started(menu.get()));
	}
}
