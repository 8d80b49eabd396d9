/*
 * Robolectric test of dying in a single-player level. It installs a room where the drawn route
 * meets an enemy and starts the level from the main menu. It then checks that the game over screen
 * follows and that its first button makes the game finish and start the same level again. It also
 * checks that the death count survives the restart.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.GameOverActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameOverTest {
	/** The route runs into an enemy: the game over screen comes, try again loads the level anew. */
	@Test
	public void anEnemyKillsAndTryAgainReloads() throws Exception {
		TestLevel.room().player(60, 160).enemy(270, 170).finish(385, 85).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = PlayLevelTest.startLevel(menu, 0);
		View surface = Play.content(game.get());
		// The route starts on the ball at (60,160) and runs right along y=160, past the enemy at
		// (270,170).
		Play.confirmRoute(surface, 60, 160, 476, 160, 300, 4);

		Intent dead = Play.until("the game over screen", () -> Play.started(game.get()));
		assertEquals(GameOverActivity.class.getName(), dead.getComponent().getClassName());
		// The scores come from a static accessor, so they are shared by every game activity in the
		// process.
		assertEquals(1, CPlayerNode.getPlayerScores().getDeathes());
		ActivityController<GameOverActivity> over = Play.open(GameOverActivity.class, dead);
		Start.draw(over.get(), "game_over");
		over.get().findViewById(R.id.button1).performClick();
		// The game over screen's result is handed back to the game, which finishes and starts a
		// new game intent.
		Play.giveResult(over.get(), game.get(), dead);
		assertTrue(game.get().isFinishing());
		Intent again = Play.started(game.get());
		// Extra "1" carries the level path, so the new game loads the same level.
		assertEquals(TestLevel.LEVEL1, again.getStringExtra("1"));
		over.pause().stop().destroy();
		game.pause().stop().destroy();

		ActivityController<DrawActivity> reloaded = Play.open(DrawActivity.class, again);
		Play.until("the level loaded again", () -> Play.content(reloaded.get()) instanceof lennon.fingermaze.game.CSurfaceGame);
		// A count of 1 means the restart neither reset the static scores nor counted the death
		// again.
		assertEquals("deaths are kept over try again", 1, CPlayerNode.getPlayerScores().getDeathes());
		reloaded.pause().stop().destroy();
		menu.pause().stop().destroy();
	}
}
