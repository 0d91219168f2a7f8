/*
 * Builds a Robolectric activity whose content is a FrameLayout and gives tests ways to place, size
 * and touch views on it, with the main looper run by hand. Each gesture dispatches MotionEvents
 * straight to the view and then idles the looper, so layout passes and posted clicks run before
 * the test asserts. The tree searches walk depth first, starting with the view itself.
 */
package com.almeDor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.ViewUtil;

import static org.robolectric.Shadows.shadowOf;

/** A screen to put controls on, sized as callers size them, and touches for them. */
public class Host
{
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout root = new FrameLayout(activity);

    public Host() {
        activity.setContentView(root);
        idle();
    }

    /** Adds the view (unless it has a parent already), sizes it through ViewUtil.setFrame and lays it out. */
    public <T extends View> T put(T view, float w, float h) {
        // Views created with host.root as parent are already attached, and adding a view that has
        // a parent throws IllegalStateException.
        if (view.getParent() == null)
            root.addView(view);
        ViewUtil.setFrame(0, 0, w, h, view);
        idle();
        return view;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work up to ms ahead, e.g. a ListView's delayed item click. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and no meta keys are set; the event is
        // recycled once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lays out what changed, then down and up at (x, y) of v, then the posted click runs. */
    public static void tap(View v, float x, float y) {
        // The first idle finishes any pending layout so the touch hits current bounds; the last
        // runs the click the view posts on up.
        idle();
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps the middle of a child, in the coordinates of the control that holds it. */
    public static void tapChild(View control, View child) {
        idle();
        int[] c = new int[2], p = new int[2];
        child.getLocationInWindow(c);
        control.getLocationInWindow(p);
        // A child at window x 144 in a control at window x 100, 40 wide, is tapped at 144 - 100 +
        // 20 = 64.
        tap(control, c[0] - p[0] + child.getWidth() / 2f, c[1] - p[1] + child.getHeight() / 2f);
    }

    /** Down at x0, n moves to x1, up at x1. */
    public static void drag(View v, float x0, float x1, float y, int n) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= n; i++)
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y);
        touch(v, MotionEvent.ACTION_UP, x1, y);
        idle();
    }

    /** Runs the main looper until done is true, for at most ms of real time (work posted by threads). */
    public static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Polls every 5 ms of wall time and idles between checks; a false result means the time
        // ran out.
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            idle();
        }
        return done.call();
    }

    /** The n-th view of class c under v, depth first. */
    /** The resource a drawable, or its current state's drawable, was made from. */
    public static int res(Drawable d) {
        return shadowOf(d.getCurrent()).getCreatedFromResId();
    }

    public static <T extends View> T find(View v, Class<T> c, int n) {
        List<T> found = new ArrayList<>();
        collect(v, c, found);
        // n counts from 0, and get throws IndexOutOfBoundsException when fewer than n + 1 views
        // match.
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
    public static TextView text(View v, String text) {
        List<TextView> found = new ArrayList<>();
        collect(v, TextView.class, found);
        for (TextView t : found)
            if (text.equals(t.getText().toString()))
                return t;
        throw new AssertionError("no text " + text);
    }
}
