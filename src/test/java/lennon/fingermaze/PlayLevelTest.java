/*
 * Plays levels end to end with native graphics: levels are installed through TestLevel, the menu
 * is opened with Start.launch, and each screen is built from the intent its predecessor recorded.
 * Saving the replay, saving the scores, checking achievements and failing to load all complete
 * later, so the tests poll with Play.until and tap the surface while they wait. Each game test
 * ends with Play.settle before tearing down. startLevel is the shared route from the menu to a
 * loaded game screen.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import lennon.display.ShadowDisplaySurface;
import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.CScreenLoader;
import lennon.fingermaze.game.CSurfaceGame;
import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.LevelCompleteActivity;
import lennon.fingermaze.game.SelectLevelActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayLevelTest {
	/**
	 * Level 1 chosen from the menu, a route drawn from the ball off the right wall and up through
	 * the finish, confirmed with OK; the replay of the run is saved, the scores are saved and shown,
	 * and next level starts level 2.
	 */
	@Test
	public void playsALevelToTheFinish() throws Exception {
		// The ball starts at (60,160) and the finish is at (385,85); the route drawn below is
		// built around those positions.
		TestLevel.room().player(60, 160).finish(385, 85).next(TestLevel.LEVEL2).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = startLevel(menu, 0);
		View surface = Play.content(game.get());
		ShadowDisplaySurface display = Shadow.extract(surface);

		// The corners run from the ball right to x 476, past the wall, then to (300,4), so the run
		// bounces once before it reaches the finish. The wall-touch assertion relies on that
		// bounce.
		Play.confirmRoute(surface, 60, 160, 476, 160, 300, 4);
		File replays = new File(Environment.getExternalStorageDirectory(), "fingermaze/Replays");
		// The surface is tapped on every poll, which lets the replay skip ahead, as the second
		// test also does. The poll ends once the Replays folder holds a file.
		Play.until("the replay saved", () -> {
			Play.drag(surface, 390, 280, 390, 280);
			return replays.list() != null && replays.list().length > 0;
		});
		// The replay file is named after the level, then an underscore and digits, with the .arpl
		// extension.
		assertTrue(replays.list()[0], replays.list()[0].matches("Level1_\\d+\\.arpl"));
		display.savePng(new File("target/start/replay_of_the_run.png"));
		Intent complete = Play.until("the level complete screen", () -> Play.started(game.get()));
		assertEquals(LevelCompleteActivity.class.getName(), complete.getComponent().getClassName());

		String user = Play.user();
		SessionData saved = new SessionData();
		SessionManager sessions = new SessionManager(menu.get());
		// A separate SessionData, bound to its own SessionManager, reads the profile back from
		// storage rather than from the game's copy.
		new DataDeliverer(sessions, saved).activate();
		// The user is reloaded on each poll because the scores are written on a worker thread.
		Play.until("the scores saved", () -> {
			sessions.loadUser(user);
			return saved.levelScores.size() == 1;
		});
		assertEquals(TestLevel.LEVEL1, saved.levelScores.get(0).getLevel());
		assertEquals(TestLevel.LEVEL2, saved.nextLevel);
		// One confirmed route counts as one draw.
		assertEquals(1, saved.levelScores.get(0).getScores().getDrawTimes());
		assertTrue("the bounce off the right wall counts", saved.levelScores.get(0).getScores().getWallTouches() >= 1);
		long total = saved.levelScores.get(0).getTotalScores();
		ActivityController<LevelCompleteActivity> scores = Play.open(LevelCompleteActivity.class, complete);
		assertEquals("Total: " + total + "  ", ((TextView) scores.get().findViewById(R.id.totalscoresID)).getText().toString());
		// The rating is the total scaled to three stars per 100 points, and both sides are
		// rounded. For example, a total of 50 gives 1.5, which rounds to 2.
		assertEquals(Math.round(total * 3 / 100.0), Math.round(((RatingBar) scores.get().findViewById(R.id.ratingBar1)).getRating()));
		Start.draw(scores.get(), "level_complete");

		scores.get().findViewById(R.id.button2).performClick();
		// The next button only sets the screen's result. giveResult delivers it to the game under
		// the original request, and the game then starts level 2 and finishes.
		Play.giveResult(scores.get(), game.get(), complete);
		Intent next = Play.started(game.get());
		assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(TestLevel.LEVEL2, next.getStringExtra("1"));
		assertTrue(game.get().isFinishing());
		scores.pause().stop().destroy();
		// Waits for the save and achievement workers before the game activity is destroyed.
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/**
	 * Level 1 finished below the best total saved for it keeps that best in the profile: the
	 * achievements checked after the finish count it (Hacker, a level's full score, which this run
	 * of a map worth 50 does not reach).
	 */
	@Test
	public void aLowerTotalKeepsTheBestScore() throws Exception {
		// The map is worth only 50, far below the best of 5000 saved next.
		TestLevel.room().player(60, 160).finish(385, 85).scores(50).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		// The best is saved through the game's own path, with no next level, before the level
		// starts, so the finish is compared against it.
		Play.saveLevel(Play.user(), new LevelScores(TestLevel.LEVEL1, 5000, new CPlayerScores()), null);
		ActivityController<DrawActivity> game = startLevel(menu, 0);
		View surface = Play.content(game.get());
		Play.confirmRoute(surface, 60, 160, 476, 160, 300, 4);
		// A tap skips the replay. The poll ends when the game starts the complete screen.
		Play.until("the replay skipped to the level complete screen", () -> {
			Play.drag(surface, 100, 100, 100, 100);
			return Play.started(game.get());
		});
		// The achievement toast appears only after the worker's check, so it is polled. Hacker can
		// only come from the kept best.
		String toast = Play.until("the achievements checked", () -> ShadowToast.getTextOfLatestToast());
		assertTrue(toast, toast.contains(game.get().getString(R.string.hacker_caption)));
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/** A level whose map is not there closes its loading screen and says why. */
	@Test
	public void aMissingMapClosesTheLoadingScreen() throws Exception {
		ActivityController<FingerMazeActivity> menu = Start.launch();
		// The path names a level folder that the test data does not contain, and the level is
		// started without asking for a result.
		new ActivityLauncher(menu.get()).launchActivity(DrawActivity.class, "readParams", Play.user(), "Data/Levels/NoSuchLevel/level.i2dmp");
		ActivityController<DrawActivity> game = Play.open(DrawActivity.class, Play.started(menu.get()));
		// The loading screen finishes itself only after the failed load, so its finishing is
		// polled.
		Play.until("the loading screen closed", () -> game.get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("NoSuchLevel"));
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/** The loading screen draws again when its surface is made again (the app left and came back while loading). */
	@Test
	public void loadingScreenDrawsOnEachNewSurface() throws Exception {
		// A bare Activity hosts the loader, so only the surface's own create and destroy cycle is
		// tested.
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		CScreenLoader loader = new CScreenLoader(host.get());
		ShadowDisplaySurface display = Shadow.extract(loader);
		// Attaching the loader creates its surface, and swapping in a plain View removes it. The
		// second pass therefore checks that drawing starts again on a new surface.
		for (int i = 0; i < 2; i++) {
			host.get().setContentView(loader);
			// The count is taken fresh on each pass, so only frames from the new surface satisfy
			// the poll.
			int frames = display.getPostedFrames();
			Play.until("a frame of the loading screen", () -> display.getPostedFrames() > frames);
			host.get().setContentView(new View(host.get()));
		}
		host.pause().stop().destroy();
	}

	/** Play -> select the level at the position -> the game screen of the chosen level, loaded. */
	static ActivityController<DrawActivity> startLevel(ActivityController<FingerMazeActivity> menu, int position) throws Exception {
		menu.get().findViewById(R.id.button3).performClick();
		Intent request = Play.started(menu.get());
		ActivityController<SelectLevelActivity> select = Play.open(SelectLevelActivity.class, request);
		GridView grid = select.get().findViewById(R.id.gridView1);
		// performItemClick needs the row view, so the adapter builds one for the position, and the
		// position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// The select screen's result goes to the menu, which then starts the game screen for the
		// chosen level.
		Play.giveResult(select.get(), menu.get(), request);
		select.pause().stop().destroy();
		ActivityController<DrawActivity> game = Play.open(DrawActivity.class, Play.started(menu.get()));
		// The game counts as loaded only when its content is the game surface and it has posted
		// more than two frames, so frames from the loading screen do not count.
		Play.until("the game screen", () -> Play.content(game.get()) instanceof CSurfaceGame
				&& ((ShadowDisplaySurface) Shadow.extract(Play.content(game.get()))).getPostedFrames() > 2);
		return game;
	}
}
