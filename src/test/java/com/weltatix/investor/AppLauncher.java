package com.weltatix.investor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatix.investor.objects.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches SplashActivity the way the device does, with the stand-in
 * web service running, follows the launch to the screen it reaches, prints that screen's texts and
 * writes it to target/screen.png. Not one of the tests: run alone, in its own JVM (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        // setup() takes the splash through create, start and resume, the point where it starts the
        // next screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent names the screen the launch leads to, and it carries the extras that screen
        // is built with.
        Intent next = TestSupport.waitForStartedActivity(splash);
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The splash's intent is passed on so the screen gets the same extras as on a device.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Gives asynchronous loading time to finish before the screen is read and drawn.
        TestSupport.settle(3000);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen reached: " + screenClass.getSimpleName());
        printTexts(root);
        // createBitmap throws if the root has not been laid out and its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; target/ must already exist or opening the stream
        // fails.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so its children are not printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
