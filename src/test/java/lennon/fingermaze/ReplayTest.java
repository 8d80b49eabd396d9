/*
 * Checks that a saved replay is listed and played to its end, and that a speed recorded in a
 * replay lasts only for its own span. Both tests install a plain test level under LEVEL1 and write
 * a replay file byte by byte with replay(), then drive the game's activities under Robolectric.
 * replay() writes the header and the first two entries and returns the stream still open. The
 * caller then appends any further entries and closes it, so the entry count given up front must
 * match what the file finally holds. Activity controllers are torn down innermost first.
 */
package lennon.fingermaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.CSurfaceGame;
import lennon.fingermaze.game.DrawActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.ReplayActivity;
import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayTest {
	/** Options -> Replays lists a saved replay with file, date and size; choosing it plays it to its end. */
	@Test
	public void listsAndPlaysASavedReplay() throws Exception {
		// The ball starts at (60,160), the first point of the recorded route, so the replayed
		// movement begins where the ball stands.
		TestLevel.room().player(60, 160).finish(385, 85).install(TestLevel.LEVEL1);
		// The file name is what the list shows in its file column, checked below.
		File file = new File(Environment.getExternalStorageDirectory(), "fingermaze/Replays/Level1_1000.arpl");
		// Two entries (WAIT_TIME and MOVEMENT) and nothing appended, so the stream is closed at
		// once.
		replay(file, 2, new CPoint(60, 160), new CPoint(200, 160)).close();
		ActivityController<FingerMazeActivity> menu = Start.launch();
		// Item 3 of the button13 popup is the one that starts ReplayActivity, as MainMenuTest's
		// item order shows.
		Play.popupItem(menu.get(), R.id.button13, 3).performClick();
		ActivityController<ReplayActivity> replays = Play.open(ReplayActivity.class, Play.started(menu.get()));
		ListView list = replays.get().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View item = list.getAdapter().getView(0, null, list);
		assertEquals("Level1_1000.arpl", ((TextView) item.findViewById(R.id.textView2)).getText().toString());
		// The size column holds the file's byte length as a plain decimal string.
		assertEquals(String.valueOf(file.length()), ((TextView) item.findViewById(R.id.textView6)).getText().toString());

		// Choosing row 0 makes the list start DrawActivity with the replay's absolute path under
		// the extra "2".
		list.performItemClick(item, 0, 0);
		Intent play = Play.started(replays.get());
		assertEquals(file.getAbsolutePath(), play.getStringExtra("2"));
		ActivityController<DrawActivity> game = Play.open(DrawActivity.class, play);
		// The game view shows before the replay runs; the replay's end then finishes the activity.
		Play.until("the replay shown", () -> Play.content(game.get()) instanceof CSurfaceGame);
		Play.until("the replay played to its end", () -> game.get().isFinishing());
		Play.settle();
		game.pause().stop().destroy();
		replays.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/** A recorded speed holds in the replay from its begin to its end only, then the normal speed returns. */
	@Test
	public void aReplayedSpeedEndsAtItsEnd() throws Exception {
		TestLevel.room().player(60, 160).finish(385, 85).install(TestLevel.LEVEL1);
		File file = new File(Environment.getExternalStorageDirectory(), "fingermaze/Replays/Level1_2000.arpl");
		// Three entries: WAIT_TIME and MOVEMENT from replay(), plus the SPEED entry written inside
		// this block. The try-with-resources closes the file before the game reads it.
		try (DataOutputStream out = replay(file, 3, new CPoint(60, 160), new CPoint(460, 160), new CPoint(460, 300), new CPoint(60, 300))) {
			CFileUtils.writeString(out, "SPEED");
			out.writeFloat(1f);
			out.writeLong(0);
			out.writeLong(100);
		}
		ActivityController<FingerMazeActivity> menu = Start.launch();
		// Starts the replay directly through ActivityLauncher with the file's path, without going
		// through the replay list.
		new ActivityLauncher(menu.get()).launchActivity(DrawActivity.class, "readParams", Play.user(), "", file.getAbsolutePath());
		ActivityController<DrawActivity> game = Play.open(DrawActivity.class, Play.started(menu.get()));
		// The route is 400 + 140 + 400 = 940 px, and only its first 100 px run at the recorded
		// speed.
		long shown = System.currentTimeMillis();
		// 100 px at 1 px/ms, then 840 px at 0.2 px/ms: more than 4 s (under 1 s if the speed stayed).
		Play.until("the replay played to its end", () -> game.get().isFinishing());
		long took = System.currentTimeMillis() - shown;
		// 3000 ms sits well below the expected 100 + 840 / 0.2 = 4300 ms and far above the
		// under-1-s run that would follow if the speed stayed.
		assertTrue("took " + took + " ms", took > 3000);
		Play.settle();
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
	}

	/**
	 * A replay file of one winning run on LEVEL1 as CPlayerReplayRecorder saves it, of the given
	 * number of entries: no wait, the route, then the caller writes the rest.
	 */
	private static DataOutputStream replay(File file, int entries, CPoint... route) throws IOException {
		// Creates fingermaze/Replays when it is missing; otherwise the FileOutputStream cannot be
		// opened.
		file.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		CFileUtils.writeString(out, "AngryFaceReplay");
		CFileUtils.writeString(out, TestLevel.LEVEL1);
		out.writeInt(1);
		out.writeBoolean(true);
		// The count covers every entry in the file, including those the caller appends after this
		// method returns.
		out.writeInt(entries);
		CFileUtils.writeString(out, "WAIT_TIME");
		out.writeLong(0);
		CFileUtils.writeString(out, "MOVEMENT");
		// The route's points are written in order as one list, which is the path the ball follows
		// in the replay.
		CFileUtils.writeCPointList(out, Arrays.asList(route));
		// The stream is returned open; the caller owns it and must close it.
		return out;
	}
}
