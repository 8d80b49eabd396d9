/*
 * Drives the level selection screen, opened from the main menu's button3, under Robolectric. Level
 * progress is saved first with Play.saveLevel where a test needs it. Each test opens
 * SelectLevelActivity from the intent the menu started and acts on it. It then hands the result
 * back to the menu with Play.giveResult and checks which game, if any, the menu starts. The
 * selection screen only reports a level path; the menu decides from it whether to start
 * DrawActivity.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.SelectLevelActivity;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectLevelTest {
	/** Level 1 saved with 70 of 100 points (two stars): level 2 opens, the rest stay locked, hell 1 opens. */
	@Test
	public void selectsTheHellLevelOpenedByTwoStars() throws Exception {
		ActivityController<FingerMazeActivity> menu = Start.launch();
		// 70 of 100 points on LEVEL1, with LEVEL2 saved as the level its finish leads to. The
		// grid's first item then shows a rating of 2 and the text "70".
		Play.saveLevel(Play.user(), new LevelScores(TestLevel.LEVEL1, 70, new CPlayerScores()), TestLevel.LEVEL2);

		menu.get().findViewById(R.id.button3).performClick();
		Intent request = Play.started(menu.get());
		assertEquals(SelectLevelActivity.class.getName(), request.getComponent().getClassName());
		ActivityController<SelectLevelActivity> select = Play.open(SelectLevelActivity.class, request);
		GridView grid = select.get().findViewById(R.id.gridView1);
		// The normal page lists 10 levels; the hell page reached through button1 lists 5.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(2, (int) ((RatingBar) item(grid, 0).findViewById(R.id.ratingBar1)).getRating());
		assertEquals("70", ((TextView) item(grid, 0).findViewById(R.id.scores)).getText().toString());

		// Writes the page's window to target/start/select_level.png.
		Start.draw(select.get(), "select_level");
		select.get().findViewById(R.id.button1).performClick();
		// The page switch is awaited rather than asserted straight after the click.
		Play.until("hell page", () -> grid.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, select.get().findViewById(R.id.button2).getVisibility());
		// Item 1 of the hell page is still locked, while item 0 (hell 1) is the one two stars on
		// level 1 open.
		grid.performItemClick(item(grid, 1), 1, 1);
		assertTrue("a locked level is not chosen", !select.get().isFinishing());
		grid.performItemClick(item(grid, 0), 0, 0);
		assertTrue(select.get().isFinishing());

		// The menu acts only once it receives the finished screen's result for the request it
		// made.
		Play.giveResult(select.get(), menu.get(), request);
		Intent game = Play.started(menu.get());
		assertEquals(DrawActivity.class.getName(), game.getComponent().getClassName());
		// The picked hell level reaches the game as its path under the extra "1".
		assertEquals("Data/Levels/Level1Hell/level.i2dmp", game.getStringExtra("1"));
		select.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/** Continue closes the page with an empty level: the menu starts no game. */
	@Test
	public void continueStartsNothing() throws Exception {
		ActivityController<FingerMazeActivity> menu = Start.launch();
		menu.get().findViewById(R.id.button3).performClick();
		Intent request = Play.started(menu.get());
		ActivityController<SelectLevelActivity> select = Play.open(SelectLevelActivity.class, request);
		// button3 is Continue; with nothing saved, the result's extra "0" is the empty string.
		select.get().findViewById(R.id.button3).performClick();
		assertTrue(select.get().isFinishing());
		assertEquals("", shadowOf(select.get()).getResultIntent().getStringExtra("0"));
		Play.giveResult(select.get(), menu.get(), request);
		// A null here means the menu started no activity after receiving the empty level.
		assertNull(Play.started(menu.get()));
		select.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/** Continue after level 1 was finished starts the level its finish leads to, as if it had been picked. */
	@Test
	public void continueStartsTheSavedNextLevel() throws Exception {
		ActivityController<FingerMazeActivity> menu = Start.launch();
		Play.saveLevel(Play.user(), new LevelScores(TestLevel.LEVEL1, 70, new CPlayerScores()), TestLevel.LEVEL2);
		menu.get().findViewById(R.id.button3).performClick();
		Intent request = Play.started(menu.get());
		ActivityController<SelectLevelActivity> select = Play.open(SelectLevelActivity.class, request);
		// With LEVEL2 saved as the level after level 1, Continue returns LEVEL2 and the menu
		// starts it as if it had been picked.
		select.get().findViewById(R.id.button3).performClick();
		assertTrue(select.get().isFinishing());
		Play.giveResult(select.get(), menu.get(), request);
		Intent game = Play.started(menu.get());
		assertEquals(DrawActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(TestLevel.LEVEL2, game.getStringExtra("1"));
		select.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/**
	 * Builds a fresh, unrecycled view for the position from the adapter; it is not one of the
	 * grid's own children.
	 */
	private static View item(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}
}
