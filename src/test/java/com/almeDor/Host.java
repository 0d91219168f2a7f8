package com.almeDor;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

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
        if (view.getParent() == null)
            root.addView(view);
        ViewUtil.setFrame(0, 0, w, h, view);
        idle();
        return view;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down and up at (x, y) of v, then the posted click runs. */
    public static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps the middle of a child, in the coordinates of the control that holds it. */
    public static void tapChild(View control, View child) {
        int[] c = new int[2], p = new int[2];
        child.getLocationInWindow(c);
        control.getLocationInWindow(p);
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
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            idle();
        }
        return done.call();
    }
}
