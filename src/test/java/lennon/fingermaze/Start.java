package lennon.fingermaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.ScoreServerStandIn;

/**
 * The game's start under Robolectric: launches the main menu from its launcher intent, lets it
 * settle and draws it into target/start/main_menu.png, with the score server's stand-in started on
 * 127.0.0.1 for the online screens. README's start command runs it with -Dtest=Start; tests start
 * the game through launch().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The id a device gives; Robolectric's host has none. */
    public static final String ANDROID_ID = "5f3c0a9e21d4b7c8";

    public static ActivityController<FingerMazeActivity> launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("lennon.fingermaze_game", FingerMazeActivity.class.getName());
        ActivityController<FingerMazeActivity> controller = Robolectric.buildActivity(FingerMazeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Draws the activity's window into a PNG under target/start and gives its file. */
    public static File draw(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        ScoreServerStandIn scores = ScoreServerStandIn.start();
        AngryFaceScores.HOST = scores.host;
        System.out.println("Score server stand-in at " + scores.host);
        ActivityController<FingerMazeActivity> controller = launch();
        File picture = draw(controller.get(), "main_menu");
        System.out.println("Main menu drawn to " + picture.getAbsolutePath());
        controller.pause().stop().destroy();
        scores.stop();
    }
}
