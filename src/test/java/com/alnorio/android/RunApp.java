/*
 * Boots the app the way a launcher does: it asks the package manager for the launch intent and
 * builds that activity. It then advances the main looper's simulated clock by four seconds so the
 * splash's delayed work fires, and builds whichever activity the splash started. The test fails if
 * the splash started nothing in that time. After pending work settles, it prints the decor view's
 * visible texts and renders that view into a PNG.
 */
package com.alnorio.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host (README "Run"): ParseApplication and the manifest's launcher activity,
 * past the splash; prints the screen that opened and its texts, and saves its screenshot.
 * Not part of `mvn test` (the name matches no test pattern); run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // A hundred rounds of idling with 20 ms real sleeps, about two seconds, give background
        // threads such as network or image loads time to post results to the main looper before
        // the screen is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen: " + screen.getClass().getName() + "\nTexts:\n"
                + StubBackend.texts(screen.getWindow().getDecorView()));
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; createBitmap throws if the decor
        // view has not been laid out and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the test runs in.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
