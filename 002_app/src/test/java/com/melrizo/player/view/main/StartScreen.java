/*
 * Boots MainActivity under Robolectric with native graphics at a 640 by 360 dp landscape size,
 * lets it run on the wall clock while pumping the main looper, then prints the texts that are
 * shown and draws the window into a PNG. Unlike ScreenTest, it installs no Rx scheduler handlers
 * and sets no device ids, so timers run on the default schedulers.
 */
package com.melrizo.player.view.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README), not a test: runs the player against the backend stand-in for
 * -Dseconds=N (default 5), prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartScreen {
    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.startFor(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Long.getLong reads the system property named seconds, so -Dseconds=10 runs for ten
        // wall-clock seconds; a missing or unparsable value gives 5.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.getLong("seconds", 5));
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main-looper tasks due within the next 100 ms of Robolectric time
            // and then sleeps 100 ms of real time, so work on other threads, such as the backend's
            // HTTP server, gets real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("Texts on screen:");
        print(decor);
        // The decor has a size only because setup() laid it out at the configured qualifiers; a
        // width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        backend.stop();
    }

    /**
     * Walks depth first in child order and skips any view that is not shown, along with its whole
     * subtree; it prints only TextViews with text, including subclasses such as buttons and edit
     * fields.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
