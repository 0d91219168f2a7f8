/*
 * Plays the splash frame animation in real time and checks where it ends. play loads frames named
 * by a pattern over an index range, starts the animation and waits until the listener reports an
 * end. The test then checks the reported total and the resource of the drawable left on screen.
 */
package com.solroNia;

import android.app.Activity;

import com.almeDor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash animation: frames by name, played in order, the last one reported. */
@RunWith(RobolectricTestRunner.class)
public class lxImgAnimationTest
{
    private final Host host = new Host();
    private final Activity activity = host.activity;
    private final List<long[]> calls = new ArrayList<>();

    /**
     * Records every (dx, duration) pair the listener gets, then waits up to 5 s for more than 18
     * calls whose last has dx equal to duration, which is taken as the end.
     */
    private lxImgAnimation play(int begin, int end) throws Exception {
        lxImgAnimation a = host.put(new lxImgAnimation(activity), 100, 100);
        a.listener = (sender, running, dx, duration) -> calls.add(new long[] {dx, duration});
        a.loadFrameRange(activity, 5, "startimg%d", begin, end);
        a.startAnimation();
        assertTrue(Host.waitFor(() -> calls.size() > 18 && last()[0] == last()[1], 5000));
        return a;
    }

    private long[] last() {
        return calls.get(calls.size() - 1);
    }

    /**
     * The resource id that the displayed drawable was created from.
     */
    private int shown(lxImgAnimation a) {
        return shadowOf(a.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void descendingRangeSkipsMissingNames() throws Exception {
        // The range 19 down to 0 skips names that have no resource, ends on startimg0 and reports
        // a total of 18 * 5 = 90.
        lxImgAnimation a = play(19, 0);
        assertEquals(18 * 5, last()[1]);
        assertEquals(ViewUtil.getResId(activity, "startimg0"), shown(a));
    }
}
