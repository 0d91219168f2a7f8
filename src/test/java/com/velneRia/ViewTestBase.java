package com.velneRia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** An attached FrameLayout root, laid out by hand, and touches dispatched into it. */
abstract class ViewTestBase
{
    Activity activity;
    FrameLayout root;

    @Before
    public void setUpRoot() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work up to ms ahead, e.g. a ListView's delayed item click. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Dispatches one event at root coordinates (x, y). */
    void touch(int action, float x, float y, long downTime, long eventTime) {
        MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A short press and release at root coordinates, then the posted clicks run. */
    void tap(float x, float y) {
        layout();
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(MotionEvent.ACTION_UP, x, y, t, t + 10);
        idleFor(200);
    }

    /** The centre of v in root coordinates. */
    float[] centre(View v) {
        layout();
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        root.offsetDescendantRectToMyCoords(v, r);
        return new float[] {r.exactCenterX(), r.exactCenterY()};
    }

    void tap(View v) {
        float[] c = centre(v);
        tap(c[0], c[1]);
    }

    /** The n-th view of class c under v, depth first. */
    static <T extends View> T find(View v, Class<T> c, int n) {
        List<T> found = new ArrayList<>();
        collect(v, c, found);
        return found.get(n);
    }

    private static <T extends View> void collect(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v))
            out.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), c, out);
    }

    /** The first TextView under v showing text. */
    static TextView text(View v, String text) {
        List<TextView> found = new ArrayList<>();
        collect(v, TextView.class, found);
        for (TextView t : found)
            if (text.equals(t.getText().toString()))
                return t;
        throw new AssertionError("no text " + text);
    }
}
