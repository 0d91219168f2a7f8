/*
 * Renders the launcher screen in Robolectric's native graphics mode, so Canvas calls produce real
 * pixels for the saved PNG. Both start() here and the splash test in ActStartTest pair each looper
 * advance with a call to draw(). draw() sets the frame time by hand before drawing.
 */
package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import standin.HumidifierStandIn;
import java.io.FileOutputStream;

/**
 * Starts the app as a person would: the launcher ActStart under Robolectric, with the stand-in
 * device advertising, lets the splash animation play to its end and writes a picture of the
 * screen to target/screenshots/start.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartApp
{
    @Test
    public void start() throws Exception {
        // The device is installed before the activity is built, so the screen finds it at startup.
        HumidifierStandIn.install(RuntimeEnvironment.getApplication());
        ActStart act = Robolectric.buildActivity(ActStart.class).setup().get();
        View root = act.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup: 360 × 740 dp at xxhdpi (3×) is 1080
        // × 2220 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The frames come from the animation's own thread. A view animation moves on as it is
        // drawn, at the frame time a real screen would give the draw.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(root, bitmap);
            Thread.sleep(20);
        }
        // One last draw after the loop, so the saved bitmap shows the state after the final looper
        // advance.
        draw(root, bitmap);
        File out = new File("target/screenshots/start.png");
        // mkdirs creates target/screenshots when it is missing; its result is ignored.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The PNG format is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * View.draw reads the frame time from the attach info's mDrawingTime. Setting it to
     * SystemClock.uptimeMillis, which Robolectric's looper clock advances in idleFor, lets view
     * animations step forward on every draw. Without it they would be drawn at an old time and
     * would not move.
     */
    static void draw(View root, Bitmap bitmap) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(bitmap));
    }
}
