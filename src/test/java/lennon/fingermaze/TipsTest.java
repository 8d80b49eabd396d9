/*
 * Checks the tips screen on two paths: opened by itself on the first game, and opened from the
 * Options popup. The tips-shown setting is cleared before the menu launches, so the first game
 * takes the first-time path. The test then asserts the setting is set once the tips appear. The
 * second half pages through both tips with next and previous, checks which button is disabled at
 * each end, and closes the screen.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze.game.TipActivity;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipsTest {
	/** The first game shows the tips once; Options -> Tips shows them with next, previous and close. */
	@Test
	public void tipsOnTheFirstGameAndFromOptions() throws Exception {
		TestLevel.room().player(60, 160).finish(385, 85).install(TestLevel.LEVEL1);
		// This must happen before the game starts, because the first-game check reads it.
		SettingsActivity.getSettings().setTipsShown(false);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = PlayLevelTest.startLevel(menu, 0);
		// Play.until returns the intent the game started, here the tips screen.
		Intent first = Play.until("the tips on the first game", () -> Play.started(game.get()));
		assertEquals(TipActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(SettingsActivity.getSettings().isTipsShown());
		game.pause().stop().destroy();

		// Item 2 of the button13 popup is the one that starts TipActivity.
		Play.popupItem(menu.get(), R.id.button13, 2).performClick();
		ActivityController<TipActivity> tips = Play.open(TipActivity.class, Play.started(menu.get()));
		TextView count = tips.get().findViewById(R.id.textView2);
		// The counter is read only after the window gains focus.
		tips.windowFocusChanged(true);
		assertEquals("Tips 1/2", count.getText().toString());
		// On the first tip, previous (button2) is disabled; on the last tip, next (button1) is
		// disabled.
		assertFalse(tips.get().findViewById(R.id.button2).isEnabled());
		tips.get().findViewById(R.id.button1).performClick();
		assertEquals("Tips 2/2", count.getText().toString());
		assertFalse(tips.get().findViewById(R.id.button1).isEnabled());
		tips.get().findViewById(R.id.button2).performClick();
		assertEquals("Tips 1/2", count.getText().toString());
		// Losing and regaining focus keeps the current page instead of resetting it.
		tips.windowFocusChanged(false);
		tips.windowFocusChanged(true);
		assertEquals("Tips 1/2", count.getText().toString());
		Start.draw(tips.get(), "tips");
		// button3 closes the screen.
		tips.get().findViewById(R.id.button3).performClick();
		assertTrue(tips.get().isFinishing());
		tips.pause().stop().destroy();
		menu.pause().stop().destroy();
	}
}
