/*
 * Robolectric tests that build the gauge, wave, progress, menu and tip views inside the activity
 * and root that Host provides. Each test sizes its view with ViewUtil.setFrame, then reads child
 * views through Host.find or sends taps through Host.tap and Host.tapChild. Listener callbacks
 * append to the shared log list, so a single assertEquals checks both which events fired and in
 * what order. Timed behaviour is driven with Host.idle and idleFor, while the wave tests sleep in
 * real time and compare what successive draws produce.
 */
package com.velneRia;

import static com.almeDor.Host.find;
import static com.almeDor.Host.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.almeDor.Host;
import com.mjx.becozy.R;
import com.velbeRel.lxBecozyPro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class ControlViewsTest
{
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh Host, activity,
     * root and empty log.
     */
    private final Host host = new Host();
    private final Activity activity = host.activity;
    private final FrameLayout root = host.root;
    private final List<String> log = new ArrayList<>();

    /**
     * Builds a device whose state comes only from a five-byte frame passed to mDevInFo.onCmdPress.
     * The caller's temp, hum and offHours fill fixed slots in that frame and are narrowed to byte,
     * so -5 goes in as its two's-complement byte and values above 127 wrap.
     */
    private static lxBecozyPro device(int temp, int hum, int offHours) {
        lxBecozyPro dev = new lxBecozyPro();
        dev.mDevInFo.onCmdPress(new byte[] {0x10, (byte) offHours, 5, (byte) temp, (byte) hum});
        return dev;
    }

    @Test
    public void gaugeShowsTheStateWhenDisconnectedAndAnIconBelowZero() {
        lxThDiyView gauge = lxThDiyView.create(activity, root);
        ViewUtil.setFrame(0, 0, 400, 400, gauge);
        // With the connection flag false, the reading is replaced by "--℃", the second TextView is
        // GONE and the third is VISIBLE, whatever the device holds.
        gauge.update(device(25, 45, 3), false);
        assertEquals("--℃", find(gauge, TextView.class, 0).getText().toString());
        assertEquals(View.GONE, find(gauge, TextView.class, 1).getVisibility());
        assertEquals(View.VISIBLE, find(gauge, TextView.class, 2).getVisibility());
        // Once connected, a temperature below zero gets a leading placeholder that carries exactly
        // one ImageSpan, so the text reads "*1 -5℃".
        gauge.update(device(-5, 45, 0), true);
        CharSequence t = find(gauge, TextView.class, 0).getText();
        assertEquals("*1 -5℃", t.toString());
        assertEquals(1, ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length);
        // Stops the gauge's animation so it does not keep running after the test ends.
        gauge.stopAnim();
    }

    /** The top of the front wave as the gauge's wave disc draws it. */
    private static float waveTop(View waves) {
        // Each drawPath call overwrites this rect, so only the last path drawn counts; if nothing
        // is drawn, top stays at RectF's default of 0.
        final RectF top = new RectF();
        // The 380 x 380 bitmap is fixed and does not depend on the view's frame; only the recorded
        // path bounds matter, not the pixels.
        waves.draw(new Canvas(Bitmap.createBitmap(380, 380, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                path.computeBounds(top, true);
            }
        });
        return top.top;
    }

    /**
     * Polls every 10 ms for up to 100 tries, about one second, and returns true at the first draw
     * whose wave top differs from the first one.
     */
    private static boolean moves(View waves) throws InterruptedException {
        float first = waveTop(waves);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            if (waveTop(waves) != first)
                return true;
        }
        return false;
    }

    /**
     * The first 60 ms lets any frame already in flight finish, then the top must stay the same
     * across a further 120 ms.
     */
    private static boolean rests(View waves) throws InterruptedException {
        Thread.sleep(60);
        float stopped = waveTop(waves);
        Thread.sleep(120);
        return stopped == waveTop(waves);
    }

    @Test
    public void gaugeWavesMoveUntilTheAnimationStopsOrTheGaugeIsDetached() throws InterruptedException {
        lxThDiyView gauge = lxThDiyView.create(activity, root);
        ViewUtil.setFrame(0, 0, 427, 427, gauge);
        // The waves are the first lxSinSlider inside the gauge, so the gauge must be laid out
        // (setFrame above) before they can draw.
        lxSinSlider waves = find(gauge, lxSinSlider.class, 0);
        assertTrue(moves(waves));
        // Detaching the gauge from the window must stop the waves, and adding it back must start
        // them again without a new call.
        root.removeView(gauge);
        assertTrue(rests(waves));
        root.addView(gauge);
        assertTrue(moves(waves));
        // stopAnim stops the waves even while the gauge is still attached.
        gauge.stopAnim();
        assertTrue(rests(waves));
    }

    @Test
    public void wavesWithoutAWidthDrawNothing() throws InterruptedException {
        lxSinSlider waves = new lxSinSlider(activity);
        root.addView(waves);
        ViewUtil.setFrame(0, 0, 0, 100, waves);
        // Drawing runs on its own thread so that a draw that never returns fails the assertion
        // after the 2 s join instead of hanging the run; as a daemon, a stuck thread does not keep
        // the JVM alive.
        Thread draw = new Thread(() -> waveTop(waves));
        draw.setDaemon(true);
        draw.start();
        draw.join(2000);
        assertFalse(draw.isAlive());
    }

    @Test
    public void progressShowsThePercentAndReportsClose() {
        lxProgressView progress = new lxProgressView(activity);
        root.addView(progress);
        // 1080 wide: a 700 x 350 box, the bar 560 px wide.
        ViewUtil.setFrame(0, 0, 1080, 1920, progress);
        // The 0 given to show is the type the close listener later reports.
        progress.show("Syncing", 0, new lxProgressView.OnCloseListener() {
            public void onClose(lxProgressView v, int type) { log.add("close " + type); }
        });
        assertTrue(progress.isShowing());
        progress.setPercent(0.5f);
        // Idling lets the layout for the new percent run before any widths are read.
        Host.idle();
        TextView message = find(progress, TextView.class, 0);
        assertEquals("Syncing", message.getText().toString());
        // The fill is the sibling that follows the message in the same parent.
        View fill = ((android.view.ViewGroup) message.getParent()).getChildAt(1);
        // Half of the 560 px bar: 0.5 × 560 = 280.
        assertEquals(280, fill.getWidth());
        // Tapping the first lxImg, the close image, reports once with type 0 and does not hide the
        // view; hide below does that.
        Host.tapChild(root, find(progress, lxImg.class, 0));
        assertEquals(Arrays.asList("close 0"), log);
        progress.hide();
        assertFalse(progress.isShowing());
    }

    @Test
    public void oldProgressShowsTextAndPercent() {
        lxProgressViewOld progress = new lxProgressViewOld(activity);
        root.addView(progress);
        ViewUtil.setFrame(0, 0, 1080, 1920, progress);
        // The bar works on a 0 to 100 scale: show takes 30 directly, and setPercent(0.5f) becomes
        // 50.
        progress.show("Upgrading", 30);
        ProgressBar bar = progress.findViewById(R.id.lxUpgradeProBar);
        assertTrue(progress.isShowing());
        assertEquals(30, bar.getProgress());
        progress.setPercent(0.5f);
        assertEquals(50, bar.getProgress());
        assertEquals("Upgrading", ((TextView) progress.findViewById(R.id.lxUpgradeText)).getText().toString());
        progress.hide();
        assertFalse(progress.isShowing());
    }

    @Test
    public void menuReportsTheTappedItemAndATapOutside() {
        lxPtMenuView.PtMenuItem data = new lxPtMenuView.PtMenuItem(0, R.mipmap.menu_recdata_ic, "Records");
        lxPtMenuView.PtMenuItem help = new lxPtMenuView.PtMenuItem(1, R.mipmap.menu_help_ic, "Help");
        // The menu is built from the items in the order given, so Records is row 0 and Help is row
        // 1.
        lxPtMenuView menu = lxPtMenuView.create(activity, root, data, help);
        ViewUtil.setFrame(0, 0, 1080, 1920, menu);
        menu.setAnchor(800, 100);
        menu.showMenu(new lxPtMenuView.OnMenuItemClickListener() {
            public void onItemSelected(lxPtMenuView v, lxPtMenuView.PtMenuItem item, int type) {
                // A tap that selects no item delivers a null item, logged as "none".
                log.add((item == null ? "none" : item.getText(activity)) + " " + type);
            }
        });
        Host.idle();
        ListView list = find(menu, ListView.class, 0);
        assertEquals(2, list.getChildCount());
        // Tapping the second row reports Help with type 1; the 200 ms idle lets the menu's
        // response to that tap finish before the next one.
        Host.tapChild(root, list.getChildAt(1));
        idleFor(200);
        // A tap at (100, 1000), far from the anchor at (800, 100), reports no item with type 0 and
        // leaves the menu GONE.
        Host.tap(root, 100, 1000);
        assertEquals(Arrays.asList("Help 1", "none 0"), log);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void tipShowsAndHidesAfterItsDelay() {
        lxPtTipView tip = lxPtTipView.createSimple(activity, root, "Hi");
        ViewUtil.setFrame(0, 0, 200, 40, tip);
        assertEquals(View.GONE, tip.getVisibility());
        // The 500 ms delay is checked on both sides: still VISIBLE after 400 ms, GONE after 600 ms
        // in total.
        tip.show("Saved", 500);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Saved", tip.getTextView().getText().toString());
        idleFor(400);
        assertEquals(View.VISIBLE, tip.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, tip.getVisibility());
        // A delay of 0 keeps it up.
        tip.show("Stay", 0);
        idleFor(5000);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }
}
