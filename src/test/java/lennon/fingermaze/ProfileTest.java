/*
 * Checks the profile screens reached from the main menu's popups: the scores, the achievements,
 * the settings with their help texts, and the rate prompt. Levels are recorded by finish, which
 * fills the static player scores, totals them with CPlayerNode.countTotalScores, saves them with
 * Play.saveLevel and then runs the achievement check. menu returns the intent that a popup item
 * started, and each test builds the screen from it. Login state in FingerMazeApplication and the
 * SettingsActivity settings are static, so the tests set them and read them directly.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static lennon.fingermaze.Play.idle;
import static lennon.fingermaze.Play.text;
import static lennon.fingermaze.Play.user;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.game.AchievmentsActivity;
import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.FingerMazeApplication;
import lennon.fingermaze.game.LoginActivity;
import lennon.fingermaze.game.RateAppActivity;
import lennon.fingermaze.game.ScoresActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze.game.SettingsHelpActivity;
import lennon.fingermaze.game.TipActivity;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;
import lennon.utils.Achievments;

/** The profile's screens opened from the main menu, over a profile whose levels were saved by the game's own code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * The screens show only the folder part of these paths, such as "Level1".
     */
    static final String LEVEL1 = "Data/Levels/Level1/level.i2dmp", LEVEL2 = "Data/Levels/Level2/level.i2dmp";

    /**
     * Finishes a level as CGameContext.saveScores does: the player's scores and their total by
     * CPlayerNode.countTotalScores saved to the profile, then the achievements check. Returns the total.
     */
    static long finish(Activity game, String user, String level, long mapScores, int deaths, long seconds, float line, long walls, int draws) {
        // The player scores are shared static state, so they are cleared before each finish to
        // keep earlier values out of this one.
        CPlayerNode.clearScores();
        CPlayerScores sc = CPlayerNode.getPlayerScores();
        sc.setDeathes(deaths);
        sc.setLevelTimeSeconds(seconds);
        sc.setLongestLine(line);
        sc.setWallTouches(walls);
        sc.setDrawTimes(draws);
        // The total is worked out from the values set above plus the map score. LevelScores stores
        // this total rather than working it out itself.
        long total = CPlayerNode.countTotalScores(mapScores);
        // Passes null because no next level is recorded.
        SessionData data = Play.saveLevel(user, new LevelScores(level, total, sc), null);
        // Here the check runs on the calling thread, so its toast is ready after one idle.
        Achievments.checkAchievments(game, user, data);
        return total;
    }

    /** Opens the popup menu of the main menu's button and clicks its item; gives the intent it started. */
    static Intent menu(Activity main, int button, int item) {
        // popupItem clicks the menu button and returns the item at the position; clicking that
        // item starts a screen.
        Play.popupItem(main, button, item).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scoresListTheFinishedLevelsAndLogoutAsksForLoginAgain() throws Exception {
        // A logged-in state is set directly, so the logout below has something to clear.
        FingerMazeApplication.login = "player";
        FingerMazeApplication.password = "secret";
        FingerMazeApplication.logined = true;
        ActivityController<FingerMazeActivity> main = Start.launch();
        String user = user();
        // Level2 is finished first, yet the list below shows Level1 in row 0.
        long total2 = finish(main.get(), user, LEVEL2, 200, 1, 30, 45f, 3, 2);
        long total1 = finish(main.get(), user, LEVEL1, 100, 0, 10, 30f, 0, 1);

        // Item 1 of this popup is the scores screen.
        Intent intent = menu(main.get(), R.id.button4, 1);
        ActivityController<ScoresActivity> scores = Robolectric.buildActivity(ScoresActivity.class, intent).setup();
        idle();
        Start.draw(scores.get(), "scores");
        ListView list = (ListView) scores.get().findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Level: Level1", text(row, R.id.level));
        assertEquals("Level time: 10", text(row, R.id.level_time));
        // The expected text is built with the same format, so the decimal separator follows the
        // same locale.
        assertEquals(String.format("Longest line: %1.2f", 30f), text(row, R.id.longest_line));
        assertEquals("Deaths: 0", text(row, R.id.Deathes));
        assertEquals("Wall touches: 0", text(row, R.id.wall_touches));
        assertEquals("Total: " + total1, text(row, R.id.total_score));
        assertEquals("Draw count: 1", text(row, R.id.draw_times));
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0f);
        View row2 = list.getAdapter().getView(1, null, list);
        assertEquals("Level: Level2", text(row2, R.id.level));
        assertEquals("Deaths: 1", text(row2, R.id.Deathes));
        // textView2 on the screen shows the sum of both totals.
        assertEquals(String.valueOf(total1 + total2), text(scores.get().getWindow().getDecorView(), R.id.textView2));

        View post = row2.findViewById(R.id.button1);
        // The post button's tag is the row's item, which ties a click to that level's scores.
        assertSame(list.getAdapter().getItem(1), post.getTag());
        ArrayList<View> logout = new ArrayList<View>();
        // The logout control in the main menu is found by its "Exit" content description.
        main.get().getWindow().getDecorView().findViewsWithText(logout, "Exit", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        logout.get(0).performClick();
        // Concatenating the two fields checks that both are empty in a single assertion.
        assertEquals("", FingerMazeApplication.login + FingerMazeApplication.password);
        assertFalse(FingerMazeApplication.logined);
        // After logout, posting scores sends the player to the login screen.
        post.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(scores.get()).getNextStartedActivity().getComponent().getClassName());

        scores.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void achievementEarnedByAFinishedLevelIsSavedAndListed() throws Exception {
        ActivityController<FingerMazeActivity> main = Start.launch();
        String user = user();
        finish(main.get(), user, LEVEL1, 100, 0, 10, 30f, 0, 1);
        idle();
        String toast = ShadowToast.getTextOfLatestToast();
        // Finishing once announces the new achievements after the fixed prefix.
        assertTrue(toast, toast.startsWith("New achievements: ") && toast.contains("One step"));
        main.pause().stop().destroy();
        // The toasts are reset and the menu relaunched; no toast then shows that achievements
        // already saved are not announced again.
        ShadowToast.reset();
        main = Start.launch();
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        ActivityController<AchievmentsActivity> screen = Robolectric.buildActivity(AchievmentsActivity.class, menu(main.get(), R.id.button4, 2)).setup();
        idle();
        Start.draw(screen.get(), "achievements");
        // The header counts three earned achievements out of 20, which matches the three icons
        // checked below.
        assertEquals("Achievements: 3 of 20", text(screen.get().getWindow().getDecorView(), R.id.textView1));
        ListView list = (ListView) screen.get().findViewById(R.id.listView1);
        // There are 21 rows: row 0 is a header that holds button2, and the 20 achievements follow
        // it.
        assertEquals(21, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.button2));
        Bitmap enabled = BitmapFactory.decodeResource(screen.get().getResources(), R.drawable.achievment_enabled);
        int earned = 0;
        for (int i = 1; i < 21; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // An achievement counts as earned when its icon matches the enabled drawable pixel for
            // pixel.
            boolean on = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap().sameAs(enabled);
            String caption = text(row, R.id.textView1);
            // The caption is the failure message, so a failure names the achievement.
            assertEquals(caption, caption.equals("One step") || caption.equals("Dogface") || caption.equals("Squaddie"), on);
            assertTrue(text(row, R.id.textView2).length() > 0);
            earned += on ? 1 : 0;
        }
        assertEquals(3, earned);

        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void settingsAreKeptAndReadByTheGameAndEachHelpOpensItsText() throws Exception {
        ActivityController<FingerMazeActivity> main = Start.launch();
        // Only the intent is checked for item 2; the tip screen is never built.
        assertEquals(TipActivity.class.getName(), menu(main.get(), R.id.button13, 2).getComponent().getClassName());
        Intent intent = menu(main.get(), R.id.button13, 0);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        Start.draw(screen.get(), "settings");
        ListView list = (ListView) screen.get().findViewById(R.id.listView1);
        View game = list.getAdapter().getView(0, null, list), sound = list.getAdapter().getView(1, null, list);
        game.findViewById(R.id.checkBox1).performClick();
        ((SeekBar) game.findViewById(R.id.seekBar1)).setProgress(30);
        for (int id : new int[] {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4})
            sound.findViewById(id).performClick();
        // With the sounds turned off, the first sound box is no longer enabled.
        assertFalse(sound.findViewById(R.id.checkBox1).isEnabled());
        SettingsActivity.Settings settings = SettingsActivity.getSettings();
        assertFalse(settings.isVibration() || settings.isAllSound() || settings.isClickSound() || settings.isWallTouchSound() || settings.isDeathSound());
        assertEquals(3.0f, settings.getLineWidth(), 0f);

        // Each entry gives the list row (0 for game, 1 for sound), the help button and the text it
        // must open.
        int[][] helps = {{0, R.id.button1, R.string.vibration_help}, {0, R.id.button2, R.string.way_line_width_help},
                {1, R.id.button4, R.string.all_sound_help}, {1, R.id.button1, R.string.click_sound_help},
                {1, R.id.button2, R.string.wall_sound_help}, {1, R.id.button3, R.string.death_sound_help}};
        for (int[] help : helps) {
            (help[0] == 0 ? game : sound).findViewById(help[1]).performClick();
            // Each help click starts a help screen, which is built from the recorded intent so
            // that its text can be read.
            ActivityController<SettingsHelpActivity> text = Robolectric.buildActivity(SettingsHelpActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
            assertEquals(screen.get().getString(help[2]), text(text.get().getWindow().getDecorView(), R.id.textView1));
            text.pause().stop().destroy();
        }
        screen.pause().stop().destroy();

        // The scale index is set directly, so the back result below has a known value.
        settings.setScaleIndex(1);
        // A new screen reads the stored settings, which shows that the changes above were kept.
        screen = Robolectric.buildActivity(SettingsActivity.class, menu(main.get(), R.id.button13, 0)).setup();
        list = (ListView) screen.get().findViewById(R.id.listView1);
        game = list.getAdapter().getView(0, null, list);
        assertFalse(((CheckBox) game.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(30, ((SeekBar) game.findViewById(R.id.seekBar1)).getProgress());
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox4)).isChecked());
        // Back gives the stored scale index.
        screen.get().onBackPressed();
        // readExtras unpacks the result extras into an array whose first element is the scale
        // index, here 1.
        assertEquals(1, ActivityLauncher.readExtras(shadowOf(screen.get()).getResultIntent().getExtras())[0]);
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * The rate screen counts as shown when it is still running after setup rather than already
     * finishing.
     */
    static boolean shows(Intent rate) {
        ActivityController<RateAppActivity> screen = Robolectric.buildActivity(RateAppActivity.class, rate).setup();
        boolean shows = !screen.get().isFinishing();
        screen.pause().stop().destroy();
        return shows;
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case, so several
     * views may match and the last one found is clicked.
     */
    static void answer(Intent rate, String button) {
        ActivityController<RateAppActivity> screen = Robolectric.buildActivity(RateAppActivity.class, rate).setup();
        ArrayList<View> found = new ArrayList<View>();
        screen.get().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void rateScreenShowsAfterFiveLevelsAndStoresEachAnswer() throws Exception {
        ActivityController<FingerMazeActivity> main = Start.launch();
        String user = user();
        // Launching the menu starts the rate screen, with the profile in extra "0".
        Intent rate = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RateAppActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(user, rate.getStringExtra("0"));
        // Before any levels are finished the prompt does not show.
        assertFalse(shows(rate));
        // The same intent is aimed at a second profile, so answers can be checked per profile.
        Intent other = new Intent(rate).putExtra("0", "other");
        // Five levels are finished for each of three profiles, each with a draw count of 2.
        for (int i = 1; i <= 5; i++) {
            finish(main.get(), user, "Data/Levels/Level" + i + "/level.i2dmp", 100, 0, 10, 30f, 0, 2);
            finish(main.get(), "other", "Data/Levels/Level" + i + "/level.i2dmp", 100, 0, 10, 30f, 0, 2);
            finish(main.get(), "third", "Data/Levels/Level" + i + "/level.i2dmp", 100, 0, 10, 30f, 0, 2);
        }
        main.pause().stop().destroy();
        ShadowToast.reset();

        // Remind me later keeps the prompt showing; Rate and Never ask me each stop it for that
        // profile.
        answer(rate, "Remind me later");
        assertTrue(shows(rate));
        answer(rate, "Rate");
        // The store page is started from the application context, so it is read from the
        // application's shadow.
        assertEquals("market://details?id=lennon.fingermaze_game", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(shows(rate));
        answer(other, "Never ask me");
        assertFalse(shows(other));

        // Only the rate answers can earn Thankful here, since the finishing toasts were reset
        // before it.
        main = Start.launch();
        assertEquals("New achievements: Thankful", ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();

        // Without an app store, Rate says so and keeps the answer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent third = new Intent(rate).putExtra("0", "third");
        answer(third, "Rate");
        // The expected toast text begins with a space.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // The answer is kept even though the store could not open.
        assertFalse(shows(third));
    }
}
