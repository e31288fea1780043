package com.obsaza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obsaza.activity.LauncherActivity;
import com.obsaza.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: `mvn test -Dtest=StartApp` (README). Starts the backend
 * replacement, launches LauncherActivity as the launcher icon does, follows the screens it opens,
 * then prints the screen reached with its visible texts and saves a picture of it in target/.
 * With -Dlaunches=2 the user takes the tour on the first launch and the app is launched again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws IOException {
        int launches = Integer.parseInt(System.getProperty("launches", "1"));
        for (int launch = 1; launch <= launches; launch++) {
            Activity screen = follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            show(screen, launch);
            if (screen instanceof WelcomeActivity && launch < launches) {
                // The new user skips to the end of the tour and starts.
                screen.findViewById(R.id.btn_skip).performClick();
                screen.findViewById(R.id.btn_next).performClick();
            }
        }
    }

    /** Follows each screen that opens the next one, until one stays. */
    private static Activity follow(Activity screen) {
        while (true) {
            Intent next = null;
            long end = System.currentTimeMillis() + 4000;
            while (next == null && System.currentTimeMillis() < end) {
                settleBriefly();
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                return screen;
            }
            screen = launch(next);
        }
    }

    private static void settleBriefly() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void show(Activity screen, int launch) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("Launch " + launch + ": " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + launch + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getAbsolutePath());
    }
}
