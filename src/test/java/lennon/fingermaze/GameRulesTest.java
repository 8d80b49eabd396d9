/*
 * Robolectric tests of single-player rules. Each builds a small room with TestLevel, starts the
 * first level from the main menu and draws routes on the display surface. The cases are: a key
 * must be taken before the finish ends the level; a death after a checkpoint restarts in the same
 * game at normal speed; a speed item disappears when taken and keeps its speed for its seconds.
 * Progress is read from pixels of the surface's front bitmap and from the next activity the game
 * starts, and each test pauses, stops and destroys its screens.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import lennon.display.ShadowDisplaySurface;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.recorder.CPlayerReplayDataRecorder;
import lennon.fingermaze.engine.recorder.SpeedRecord;
import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.GameOverActivity;
import lennon.fingermaze.game.LevelCompleteActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
	/** The finish stays shut while a key is left; taking the key opens it, the next pass finishes, a tap skips the replay. */
	@Test
	public void theKeyOpensTheFinish() throws Exception {
		TestLevel.room().player(60, 160).finish(385, 85).key(339, 48).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = PlayLevelTest.startLevel(menu, 0);
		View surface = Play.content(game.get());
		ShadowDisplaySurface display = Shadow.extract(surface);
		Play.confirmRoute(surface, 60, 160, 476, 160, 300, 4);
		// The finish counts as open when the pixel at its centre (385,85) turns 0xFF60FF60.
		Play.until("the finish opened", () -> display.getFrontBitmap().getPixel(385, 85) == 0xFF60FF60);
		// No activity has started, so the ball passed the shut finish without ending the level.
		assertNull("the shut finish was passed", Play.started(game.get()));
		// The drag is repeated on each poll until the confirm button's colour appears at
		// (440,285). The new route starts at (320,22), where the first run left the ball.
		Play.until("a route drawn from where the ball stopped", () -> {
			Play.drag(surface, Play.route(320, 22, 476, 173, 350, 316));
			return display.getFrontBitmap().getPixel(440, 285) == TestLevel.OK_BUTTON;
		});
		Play.drag(surface, 440, 285, 440, 285);
		// A tap at (100,100) is repeated until it skips the replay and the game starts the next
		// screen.
		Intent complete = Play.until("the replay skipped by a tap to the level complete screen", () -> {
			Play.drag(surface, 100, 100, 100, 100);
			return Play.started(game.get());
		});
		assertEquals(LevelCompleteActivity.class.getName(), complete.getComponent().getClassName());
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/**
	 * Past a checkpoint the ball takes a speed item of 0.5 for 5 s and dies: try again puts it back
	 * at the checkpoint in the same game, at the normal speed of 0.2 px/ms.
	 */
	@Test
	public void tryAgainRestartsAtTheCheckPointAtNormalSpeed() throws Exception {
		// The checkpoint, speed item and enemy sit at x=150, 200 and 300 on y=170, so a route
		// along y=160 passes them in that order and dies only after taking the item.
		TestLevel.room().player(60, 160).checkPoint(150, 170).speedItem(200, 170, 0.5f, 5).enemy(300, 170).finish(385, 85).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = PlayLevelTest.startLevel(menu, 0);
		View surface = Play.content(game.get());
		ShadowDisplaySurface display = Shadow.extract(surface);
		Play.confirmRoute(surface, 60, 160, 476, 160, 300, 4);
		Intent dead = Play.until("the game over screen", () -> Play.started(game.get()));
		// The game is paused while the game over screen is in front and resumed after it returns
		// its result, as in the real lifecycle.
		game.pause();
		ActivityController<GameOverActivity> over = Play.open(GameOverActivity.class, dead);
		over.get().findViewById(R.id.button1).performClick();
		Play.giveResult(over.get(), game.get(), dead);
		over.pause().stop().destroy();
		game.resume();

		// Unlike a death with no checkpoint, try again here keeps this same activity and starts
		// nothing new.
		assertFalse(game.get().isFinishing());
		assertNull(Play.started(game.get()));
		ShadowDisplaySurface again = Shadow.extract(Play.content(game.get()));
		// The ball counts as shown once a frame has been posted and the checkpoint pixel is no
		// longer background.
		Play.until("the ball at the checkpoint", () -> again.getPostedFrames() > 0 && again.getFrontBitmap().getPixel(150, 170) != TestLevel.BACKGROUND);
		Play.until("a route drawn from the checkpoint", () -> {
			Play.drag(Play.content(game.get()), Play.route(150, 170, 150, 316, 476, 160, 300, 4));
			return again.getFrontBitmap().getPixel(440, 285) == TestLevel.OK_BUTTON;
		});
		// The clock starts just before the confirming tap, so the measured time covers the run and
		// the replay skip.
		long start = System.currentTimeMillis();
		Play.drag(Play.content(game.get()), 440, 285, 440, 285);
		Play.until("the finish reached and its replay skipped", () -> {
			Play.drag(Play.content(game.get()), 100, 100, 100, 100);
			return Play.started(game.get());
		});
		long took = System.currentTimeMillis() - start;
		// At 0.2 px/ms the 590 px take about 2950 ms, and at 0.5 px/ms about 1180 ms. A time over
		// 2500 ms shows the item's speed was not carried over.
		assertTrue("590 px in " + took + " ms", took > 2500);
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/**
	 * A fast speed item on the route is taken (it leaves the screen), its speed holds for its
	 * seconds (the replay records when it ends) and the run still ends at the finish.
	 */
	@Test
	public void aSpeedItemIsTakenAndLastsItsSeconds() throws Exception {
		TestLevel.room().player(60, 160).speedItem(200, 170, 0.5f, 1).finish(385, 85).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = PlayLevelTest.startLevel(menu, 0);
		View surface = Play.content(game.get());
		ShadowDisplaySurface display = Shadow.extract(surface);
		// The first leg along y=160 passes the speed item at (200,170).
		Play.confirmRoute(surface, 60, 160, 476, 160, 4, 200, 476, 240, 346, 4);
		// The item counts as taken once the pixel below its centre shows background.
		Play.until("the speed item taken", () -> display.getFrontBitmap().getPixel(200, 180) == TestLevel.BACKGROUND);
		Intent complete = Play.until("the level complete screen", () -> Play.started(game.get()));
		assertEquals(LevelCompleteActivity.class.getName(), complete.getComponent().getClassName());
		// The last recorded run is this one, because the replay data sits in the same static
		// scores.
		List<CPlayerReplayDataRecorder> runs = CPlayerNode.getPlayerScores().replayData.getRecordedData();
		SpeedRecord speed = runs.get(runs.size() - 1).getSpeedRecords().get(0);
		assertEquals(0.5f, speed.speed, 0f);
		long held = speed.timeToEnd - speed.timeToBegin;
		// The item lasts 1 s, so 1000 ms is the minimum; the window allows up to 500 ms of frame
		// delay.
		assertTrue("held " + held + " ms", held >= 1000 && held < 1500);
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}
}
