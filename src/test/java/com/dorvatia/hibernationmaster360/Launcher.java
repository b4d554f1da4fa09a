/*
 * Runs the app's launcher activity inside Robolectric from a plain main method, so the main screen
 * can be seen without a phone. main runs the single test below through JUnitCore. launch finds the
 * activity named by the package's launch intent, takes it to the resumed state, runs due
 * main-looper work, then prints the visible text and writes a PNG of the window. print walks the
 * view tree depth first, parents before children.
 */
package com.dorvatia.hibernationmaster360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app in Robolectric, its host here, as the phone's launcher would, prints
 * what the main screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launcher {

    public static void main(String[] args) {
        // Set before runClasses, so the property is in place when Robolectric sets up its Android
        // environment.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Exit code 0 only when the test passed, so a calling script can tell success from
        // failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launcher entry and is not fixed here; a
        // package without one gives a null intent and a NullPointerException on the next line.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Advances the main looper by one second and runs the tasks that fall due, so delayed UI
        // updates show in the output.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on PNG, which is lossless; the target directory must
            // already exist or FileOutputStream throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so text inside a hidden parent is not printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
