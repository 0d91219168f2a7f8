/*
 * Drives the overlay views under Robolectric: the prompt, the loading view, the input window and
 * the countdown are each put into a Host, shown, then tapped or left for their timers to run.
 * Every listener call is appended to the shared got list in arrival order, so assertions read
 * entries by position and check its size to prove that a callback did not fire. Timeouts are
 * advanced with idleFor on the paused main looper. The countdown tests instead wait in real time
 * with Host.waitFor and Thread.sleep, then idle the looper.
 */
package com.almeDor;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The overlays: prompt, loading, input window and countdown. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest
{
    private final Host host = new Host();
    /**
     * Collects, in arrival order, the tip texts and results that the listeners report.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * Advances the paused main looper's clock by ms and runs every posted task that falls due, so
     * timeouts fire without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Appends the tip text on onTextReady and the PromptResult on onResult, so one show followed
     * by one answer adds two entries.
     */
    private lxPromitView.PromptListener promptListener() {
        return new lxPromitView.PromptListener() {
            @Override
            public void onTextReady(lxPromitView p, TextView textView) {
                got.add(textView.getText().toString());
            }

            @Override
            public void onResult(lxPromitView p, lxPromitView.PromptResult result) {
                got.add(result);
            }
        };
    }

    @Test
    public void promptShowsTitleAndTipAndReportsOkNoAndTimeout() {
        lxPromitView p = host.put(new lxPromitView(host.activity), 300, 400);
        // Child 0 of the prompt is its box; in the box, child 0 is the title and child 2 is the
        // bar whose children 0 and 1 are the No and Yes buttons.
        ViewGroup box = (ViewGroup) p.getChildAt(0), bar = (ViewGroup) box.getChildAt(2);
        p.showThemed("Notice", "Turn off?", "No", "Yes", -1L, promptListener());
        Host.idle();
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals("Notice", ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, p.getTipV().getVisibility());
        // Entry 0 is the onTextReady text, so the tip reaches the listener before any result.
        assertEquals("Turn off?", got.get(0));
        assertEquals("Yes", ((TextView) bar.getChildAt(1)).getText().toString());

        Host.tapChild(p, bar.getChildAt(1));
        assertEquals(lxPromitView.PromptResult.Ok, got.get(1));
        assertEquals(View.VISIBLE, p.getVisibility());   // Ok leaves hiding to the listener
        // Unlike Ok, a No tap both reports and hides the prompt.
        Host.tapChild(p, bar.getChildAt(0));
        assertEquals(lxPromitView.PromptResult.No, got.get(2));
        assertEquals(View.GONE, p.getVisibility());

        // Entries 0-2 come from the first show, and this show adds its tip as entry 3. After 250
        // of the 500 ms the size is still 4, and the timeout arrives as entry 4 once the full 500
        // ms have passed.
        p.showDefault("Notice", "Wait", "No", "Yes", 500, promptListener());
        idleFor(250);
        assertEquals(4, got.size());
        idleFor(250);
        assertEquals(lxPromitView.PromptResult.TimOut, got.get(4));
        assertEquals(View.GONE, p.getVisibility());
    }

    @Test
    public void promptWithoutListenerOnlyTimesOutAndANewShowCancelsTheOldTimer() {
        lxPromitView p = host.put(new lxPromitView(host.activity), 300, 400);
        ViewGroup bar = (ViewGroup) ((ViewGroup) p.getChildAt(0)).getChildAt(2);
        // With a null tip the tip view is gone; with a null listener a No tap leaves the prompt
        // visible, and only the 100 ms timeout hides it.
        p.showAlert("Notice", null, "No", "Yes", 100, null);
        Host.idle();
        assertEquals(View.GONE, p.getTipV().getVisibility());
        Host.tapChild(p, bar.getChildAt(0));
        assertEquals(View.VISIBLE, p.getVisibility());
        idleFor(100);
        assertEquals(View.GONE, p.getVisibility());

        // The second show comes before the first one's 100 ms pass. With duration 0, nothing times
        // out even after 1000 ms, so the first timer was cancelled.
        p.showThemed("Notice", "a", "No", "Yes", 100, promptListener());
        p.showThemed("Notice", "b", "No", "Yes", 0, promptListener());
        idleFor(1000);
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals(2, got.size());   // the two onTextReady calls, no result
    }

    @Test
    public void overlaysFillingTheirParentShowTheirContent() {
        lxLoadView v = new lxLoadView(host.activity);
        lxIptWindows w = new lxIptWindows(host.activity);
        // Added to the root without a given size, so the check is that the overlays lay out their
        // content while filling their parent.
        host.root.addView(v);
        host.root.addView(w);
        v.show("Loading", 0, null);
        w.show("Device name", lxInputView.InputType.TEXT, "Kitchen", "name", null);
        Host.idle();
        ViewGroup box = (ViewGroup) v.getChildAt(0), panel = (ViewGroup) w.getChildAt(0);
        // Children 0 and 1 of the loading box, and children 1 and 5 of the input panel, must have
        // a non-zero size after layout.
        assertTrue(box.getChildAt(0).getHeight() > 0 && box.getChildAt(1).getWidth() > 0);
        assertTrue(panel.getChildAt(1).getWidth() > 0 && panel.getChildAt(5).getHeight() > 0);
    }

    @Test
    public void loadViewShowsAndTimesOutOnce() {
        lxLoadView v = host.put(new lxLoadView(host.activity), 300, 400);
        // Starts true, so the later assertFalse proves that the callback ran and saw isLoading
        // already false.
        final boolean[] loadingSeen = {true};
        v.show("Loading", 1000, lv -> {
            got.add(lv);
            loadingSeen[0] = lv.isLoading();
        });
        assertTrue(v.isLoading());
        assertEquals(View.VISIBLE, v.getVisibility());
        TextView label = (TextView) ((ViewGroup) v.getChildAt(0)).getChildAt(1);
        assertEquals("Loading", label.getText().toString());
        // After 500 of the 1000 ms nothing has fired; the next 500 ms fire the timeout exactly
        // once.
        idleFor(500);
        assertTrue(got.isEmpty());
        idleFor(500);
        assertEquals(1, got.size());
        assertFalse(loadingSeen[0]);
        assertEquals(View.GONE, v.getVisibility());

        v.show("Again", 500, lv -> got.add(lv));
        v.hide();   // the pending timeout goes with it
        // Duration 0 never times out: after 2000 ms, got still holds only the first timeout and
        // the view is still loading.
        v.show("Forever", 0, lv -> got.add(lv));
        idleFor(2000);
        assertEquals(1, got.size());
        assertTrue(v.isLoading());
    }

    @Test
    public void inputWindowReportsTheTypedTextAndCancelHides() {
        lxIptWindows w = host.put(new lxIptWindows(host.activity), 300, 400);
        assertEquals(View.GONE, w.getVisibility());
        ViewGroup panel = (ViewGroup) w.getChildAt(0);
        lxInputView input = (lxInputView) panel.getChildAt(1);
        // Panel children used here: 0 title, 1 input, 4 cancel, 5 ok.
        View cancel = panel.getChildAt(4), ok = panel.getChildAt(5);

        w.show("Device name", lxInputView.InputType.TEXT, "Kitchen", "name", null);
        Host.idle();
        Host.tapChild(w, ok);   // no callback: nothing happens
        assertEquals(View.VISIBLE, w.getVisibility());

        w.show("Device name", lxInputView.InputType.TEXT, "Kitchen", "name", (win, text) -> got.add(text));
        Host.idle();
        assertEquals("Device name", ((TextView) panel.getChildAt(0)).getText().toString());
        assertEquals("Kitchen", input.getText());
        // Ok reports what was typed into the inner edit view, not the initial text passed to show.
        input.getEditView().setText("Bedroom");
        Host.tapChild(w, ok);
        assertEquals("Bedroom", got.get(0));
        // Ok reports but leaves the window shown; only cancel hides it, and it adds no entry.
        assertEquals(View.VISIBLE, w.getVisibility());
        Host.tapChild(w, cancel);
        assertEquals(View.GONE, w.getVisibility());
        assertEquals(1, got.size());
    }

    @Test
    public void countdownCountsDownAndCallsItsListenerOnce() throws Exception {
        lxStopTimsView v = host.put(new lxStopTimsView(host.activity), 300, 300);
        TextView text = (TextView) v.getChildAt(0);
        v.show(600, tv -> got.add(tv));
        assertTrue(v.isVisible());
        // The text is polled until a number in 1..600 appears, then until the listener fires. By
        // then the shown number has dropped and the view is hidden.
        assertTrue(Host.waitFor(() -> text.getText().length() > 0, 2000));
        int first = Integer.parseInt(text.getText().toString());
        assertTrue(first > 0 && first <= 600);
        assertTrue(Host.waitFor(() -> !got.isEmpty(), 3000));
        assertTrue(Integer.parseInt(text.getText().toString()) < first);
        assertFalse(v.isVisible());
        assertEquals(View.GONE, v.getVisibility());
        // Sleeping and idling once more would catch a late second call; got must still hold one
        // entry.
        Thread.sleep(50);
        Host.idle();
        assertEquals(1, got.size());
    }

    @Test
    public void countdownHiddenEarlyOrWithoutDurationNeverTimesOut() throws Exception {
        lxStopTimsView v = host.put(new lxStopTimsView(host.activity), 300, 300);
        // hide cancels the 100 ms timeout and show(0) sets none, so after 250 ms nothing has fired
        // and the view stays visible.
        v.show(100, tv -> got.add(tv));
        v.hide();
        v.show(0, tv -> got.add(tv));
        Thread.sleep(250);
        Host.idle();
        assertTrue(got.isEmpty());
        assertTrue(v.isVisible());
    }
}
