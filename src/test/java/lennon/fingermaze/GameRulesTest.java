package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import lennon.display.ShadowDisplaySurface;
import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.LevelCompleteActivity;
import lennon.fingermaze.game.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
	/** The finish stays shut while a key is left; taking the key opens it and the next pass finishes. */
	@Test
	public void theKeyOpensTheFinish() throws Exception {
		TestLevel.room().player(60, 160).finish(385, 85).key(339, 48).install(TestLevel.LEVEL1);
		SettingsActivity.getSettings().setTipsShown(true);
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<DrawActivity> game = PlayLevelTest.startLevel(menu, 0);
		View surface = Play.content(game.get());
		ShadowDisplaySurface display = Shadow.extract(surface);
		Play.drag(surface, Play.route(60, 160, 476, 160, 300, 4));
		Play.drag(surface, 440, 285, 440, 285);
		Play.until("the finish opened", () -> display.getFrontBitmap().getPixel(385, 85) == 0xFF60FF60);
		assertNull("the shut finish was passed", Play.started(game.get()));
		Play.until("a route drawn from where the ball stopped", () -> {
			Play.drag(surface, Play.route(320, 22, 476, 173, 350, 316));
			return display.getFrontBitmap().getPixel(440, 285) == TestLevel.OK_BUTTON;
		});
		Play.drag(surface, 440, 285, 440, 285);
		Intent complete = Play.until("the level complete screen", () -> Play.started(game.get()));
		assertEquals(LevelCompleteActivity.class.getName(), complete.getComponent().getClassName());
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}
}
