/*
 * Drives the control screen ActCtrl through touches and clicks on its own views against
 * HumidifierStandIn, checking both what the device received and what the views show. setUp
 * installs the device and opens one screen. Every screen opened through open() is kept in opened
 * so that tearDown can pause it. Outgoing frames are read from dev.frames() and counted by their
 * command byte in sent() and blocksAsked(). Replies arrive asynchronously, so checks poll with
 * until(), and most device tests first link through the BLE panel in connect().
 */
package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.lxApplication;
import com.almeDor.lxPromitView;
import com.mjx.becozy.R;
import com.shawnlin.numberpicker.NumberPicker;
import com.velbeRel.lxBecozyPro;
import com.velneRia.lxBtmBtnsView;
import com.velneRia.lxFunSlider;
import com.velneRia.lxImgJbBtn;
import com.velneRia.lxProgressView;
import com.velneRia.lxThDiyView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.HumidifierStandIn;
import unnamed.BleManager;

/** The control screen driven through its own views against the stand-in humidifier. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ActCtrlTest
{
    /**
     * JUnit makes a new instance for each test, so these fields are fresh per test. ble, however,
     * is the BleManager singleton and is shared by all tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BleManager ble = BleManager.getInstance();
    private final List<ActivityController<ActCtrl>> opened = new ArrayList<>();
    private HumidifierStandIn dev;
    private ActCtrl act;

    @Before
    public void setUp() {
        // The device is installed before the screen opens, so the screen starts with it present.
        dev = HumidifierStandIn.install(app);
        act = open();
    }

    @After
    public void tearDown() {
        for (ActivityController<ActCtrl> c : opened)
            c.pause();  // stops the clock-sync watchdog, which else outlives the test
    }

    private ActCtrl open() {
        // setup() takes the activity to resumed. The controller is recorded before layout() so
        // that tearDown pauses it even if a later step fails.
        ActivityController<ActCtrl> c = Robolectric.buildActivity(ActCtrl.class).setup();
        opened.add(c);
        layout();
        return c.get();
    }

    /** Runs posted work and lets the next frame lay out what changed. */
    private static void layout() {
        // Advancing the looper by 50 ms runs posted work and any delayed work that falls due
        // inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until done, for a few seconds at most. */
    private static boolean until(BooleanSupplier done) {
        // This makes at most four idleUntil rounds and returns true at the first that succeeds. A
        // false result makes the caller's assertTrue fail.
        for (int i = 0; i < 4; i++)
            if (HumidifierStandIn.idleUntil(done))
                return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T> T view(Object owner, String name) {
        // The cast is unchecked. A wrong type only surfaces as a ClassCastException where the
        // caller assigns the result.
        return (T) getField(owner, name);
    }

    private static void touch(View v, int action, float x) {
        // The event's down time is 0 and its y is the vertical middle of v. A DOWN and an UP at
        // the same x make a tap.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f);
        // Idling after the tap lets frames reach the device and its replies come back before the
        // caller checks.
        HumidifierStandIn.idle();
    }

    /** Holds v down until done (the press fires after about 1 s), then lifts. */
    private static void longPress(View v, BooleanSupplier done) {
        // The finger stays down while until() polls. That gives the view's long-press timer time
        // to fire before the UP is sent.
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
        assertTrue(until(done));
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f);
    }

    private int sent(int cmd) {
        int n = 0;
        // The byte at index 3 of each frame holds the command code. Masking with 0xFF compares it
        // as unsigned, so codes above 127 still match.
        for (byte[] f : dev.frames())
            if ((f[3] & 0xFF) == cmd)
                n++;
        return n;
    }

    /** The distinct record blocks asked for: a block is asked again when its answer comes late. */
    private int blocksAsked() {
        // Byte arrays have no value equality, so each frame is keyed by its Arrays.toString text.
        // A repeated request for the same block is then counted once.
        Set<String> blocks = new HashSet<>();
        for (byte[] f : dev.frames())
            if ((f[3] & 0xFF) == lxBecozyPro.eCmdGetRecd)
                blocks.add(Arrays.toString(f));
        return blocks.size();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the BLE panel, taps the stand-in's row and waits for the link and the clock sync. */
    private void connect() {
        // The BLE panel is opened and the test waits for the device's row. Clicking the row starts
        // the link.
        lxBtmBtnsView btm = view(act, "btmBtnsView");
        ((View) view(btm, "bleBtn")).performClick();
        ListView list = view(btm, "devList");
        assertTrue(until(() -> list.getChildCount() > 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // dev.clock is non-zero only once the time sync has reached the device, so this waits for
        // both the link and the sync.
        assertTrue(until(() -> ble.isConnected() && dev.clock != 0));
        layout();
    }

    /**
     * The menu is opened and laid out so that its rows exist before the item click. Row 0 is the
     * records item and row 1 is help.
     */
    private void openMenuItem(int row) {
        ((View) view(act, "menuBtn")).performClick();
        layout();
        ListView items = view(view(act, "ptMenuView"), "listView");
        items.performItemClick(items.getChildAt(row), row, 0);
    }

    @Test
    public void blePanelListsTheStandInWhoseTapConnectsThenShowsItsStateAndTapAgainDisconnects() {
        // With no link, the panel button starts a scan and shows the scanConnecting toast.
        lxBtmBtnsView btm = view(act, "btmBtnsView");
        ((View) view(btm, "bleBtn")).performClick();
        assertEquals(act.getString(R.string.scanConnecting), toast());
        assertTrue(ble.isScanning());
        ListView list = view(btm, "devList");
        assertTrue(until(() -> list.getChildCount() > 0));
        TextView row = view(list.getChildAt(0).getTag(), "titleTxt");
        assertEquals(HumidifierStandIn.NAME, row.getText().toString());

        // Connecting stops the scan. The status pushed next sets mode 2, which shows as the strong
        // button selected and the auto button not selected.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(until(ble::isConnected));
        assertFalse(ble.isScanning());
        dev.humidity = 61;
        dev.temperature = 24;
        dev.mode = 2;
        dev.fan = 12;
        dev.power = true;
        dev.pushStatus();
        layout();
        lxThDiyView diy = view(act, "diyView");
        assertEquals("61%", ((TextView) view(diy, "humidityText")).getText().toString());
        assertEquals("24℃", ((TextView) view(diy, "tempText")).getText().toString());
        assertTrue(((lxImgJbBtn) view(act, "modeBtnStrong")).getSel());
        assertFalse(((lxImgJbBtn) view(act, "modeBtnAuto")).getSel());
        assertTrue(((lxImgJbBtn) view(act, "powerBtn")).getSel());
        assertEquals(12, ((lxFunSlider) view(act, "fanSlider")).getValue());
        TextView myDev = view(btm, "devNameTxt");
        assertEquals(HumidifierStandIn.NAME, myDev.getText().toString());
        assertEquals(act.getString(R.string.devConnected), ((TextView) view(btm, "devStateTxt")).getText().toString());
        assertEquals(0, list.getCount());  // the linked device is listed under "my device" only

        // Clicking the linked device's name disconnects. The scan then restarts, the list shows
        // the device again, and the dial switches from humidity to its state text.
        myDev.performClick();
        assertTrue(until(() -> !ble.isConnected() && list.getCount() == 1));
        assertTrue(ble.isScanning());
        assertEquals(View.VISIBLE, ((View) view(diy, "stateText")).getVisibility());
        assertEquals(View.GONE, ((View) view(diy, "humidityText")).getVisibility());
        assertEquals("", myDev.getText().toString());
    }

    @Test
    public void clockSyncSendsTheTimeOnConnectAndAgainAfterAMinute() throws Exception {
        connect();
        // Connecting sends exactly one time sync.
        assertEquals(1, sent(lxBecozyPro.eCmdSyncTim));
        // dev.clock holds the sent time as the 14 digits of yyyyMMddHHmmss. Parsed back, it must
        // lie within a minute of now.
        long sentAt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(Long.toString(dev.clock)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - sentAt) < 60000);

        // Each poll backdates lastConnMs by 60 s, so the watchdog's next check sees a minute of
        // link time and sends a second sync. That second frame is what ends the wait.
        Object watchdog = getField(act, "watchdog");
        assertTrue(until(() -> {
            setField(watchdog, "lastConnMs", System.currentTimeMillis() - 60000);  // a minute connected
            return sent(lxBecozyPro.eCmdSyncTim) == 2;
        }));
    }

    @Test
    public void modeButtonsSendTheModeAndFollowTheReportButOnlyToastWithoutALink() {
        lxImgJbBtn auto = view(act, "modeBtnAuto"), sleep = view(act, "modeBtnSleep"), strong = view(act, "modeBtnStrong");
        // With no link, a tap only shows a toast starting with bleDisConnect and does not select
        // the button.
        tap(sleep);
        assertTrue(toast().startsWith(act.getString(R.string.bleDisConnect)));
        assertFalse(sleep.getSel());

        connect();
        // The device stores sleep as 1, strong as 2 and auto as 0. A button's selection follows
        // the device's report, not the tap itself, so each check waits with until().
        tap(sleep);
        assertTrue(until(() -> sleep.getSel()));
        assertEquals(1, dev.mode);
        assertFalse(auto.getSel() || strong.getSel());
        tap(strong);
        assertTrue(until(() -> strong.getSel() && !sleep.getSel()));
        assertEquals(2, dev.mode);
        tap(auto);
        assertTrue(until(() -> auto.getSel() && !strong.getSel()));
        assertEquals(0, dev.mode);
    }

    @Test
    public void longPressOnPowerTurnsTheDeviceOnAndOffButATapDoesNothing() {
        connect();
        lxImgJbBtn power = view(act, "powerBtn");
        // The frame count before and after a plain tap must be equal: a tap on power sends
        // nothing.
        int frames = dev.frames().size();
        tap(power);
        HumidifierStandIn.idle();
        assertEquals(frames, dev.frames().size());

        // Each long press is held until the device's power flag flips. The button's selection then
        // follows the report.
        longPress(power, () -> dev.power);
        assertTrue(until(power::getSel));
        longPress(power, () -> !dev.power);
        assertTrue(until(() -> !power.getSel()));
    }

    @Test
    public void releasingTheFanSliderSendsTheLevelOnlyInStrongMode() {
        connect();
        lxFunSlider fan = view(act, "fanSlider");
        View thumb = view(fan, "thumb");
        // The thumb's centre can travel from height/2 to width − height/2, so the track is width −
        // height. Levels run 1 to 30, so level 20 is 19 of the 29 steps from the left end.
        float track = fan.getWidth() - fan.getHeight();
        float level20 = fan.getHeight() / 2f + track * 19 / 29;  // 1..30
        int frames = dev.frames().size();
        // The drag starts on the thumb but, outside strong mode, no frame is sent.
        touch(fan, MotionEvent.ACTION_DOWN, thumb.getLeft() + thumb.getWidth() / 2f);
        touch(fan, MotionEvent.ACTION_UP, level20);
        HumidifierStandIn.idle();
        assertEquals(frames, dev.frames().size());  // not in strong mode: the slider is locked

        // Strong mode is set and the test waits for the report. layout() then lets the slider take
        // its unlocked state.
        tap(view(act, "modeBtnStrong"));
        assertTrue(until(() -> dev.mode == 2));
        layout();
        frames = dev.frames().size();
        touch(fan, MotionEvent.ACTION_DOWN, level20);  // a press off the thumb sends nothing
        touch(fan, MotionEvent.ACTION_UP, level20);
        HumidifierStandIn.idle();
        assertEquals(frames, dev.frames().size());
        // Pressing on the thumb, moving to level 20 and lifting sends 20. The slider shows 20 only
        // after the report.
        touch(fan, MotionEvent.ACTION_DOWN, thumb.getLeft() + thumb.getWidth() / 2f);
        touch(fan, MotionEvent.ACTION_MOVE, level20);
        touch(fan, MotionEvent.ACTION_UP, level20);
        assertTrue(until(() -> dev.fan == 20));
        assertTrue(until(() -> fan.getValue() == 20));
    }

    @Test
    public void ledPanelSendsOnBreatheAndOff() {
        connect();
        lxBtmBtnsView btm = view(act, "btmBtnsView");
        ((View) view(btm, "settingBtn")).performClick();
        layout();
        lxImgJbBtn on = view(btm, "ledOnBtn"), breathe = view(btm, "ledBreBtn"), off = view(btm, "ledOffBtn");
        // The device stores on as 1, breathe as 2 and off as 0. Each new selection must also clear
        // the one before it.
        tap(on);
        assertTrue(until(() -> dev.led == 1 && on.getSel()));
        tap(breathe);
        assertTrue(until(() -> dev.led == 2 && breathe.getSel() && !on.getSel()));
        tap(off);
        assertTrue(until(() -> dev.led == 0 && off.getSel() && !breathe.getSel()));
    }

    @Test
    public void timerPanelStartsWithThePickedHoursAndStopClearsThem() {
        connect();
        lxBtmBtnsView btm = view(act, "btmBtnsView");
        ((View) view(btm, "timingBtn")).performClick();
        layout();
        ((NumberPicker) view(btm, "hourPicker")).setValue(5);
        TextView time = view(view(act, "diyView"), "timeText");
        ((View) view(btm, "startTxt")).performClick();
        assertTrue(until(() -> dev.timerHours == 5 && "05:00".contentEquals(time.getText())));
        ((View) view(btm, "stopTxt")).performClick();
        assertTrue(until(() -> dev.timerHours == 0 && "00:00".contentEquals(time.getText())));
    }

    @Test
    public void tapOnTheTemperatureSwitchesToFahrenheitAndKeepsIt() {
        connect();
        dev.pushStatus();  // 23 °C
        layout();
        TextView temp = view(view(act, "diyView"), "tempText");
        assertEquals("23℃", temp.getText().toString());
        temp.performClick();
        // 23 °C × 9 / 5 + 32 = 73.4 °F, shown as 73. The second screen opened next shows ℉ too, so
        // the chosen unit is stored, not kept in the view.
        assertEquals("73℉", temp.getText().toString());

        ActCtrl again = open();
        assertEquals("73℉", ((TextView) view(view(again, "diyView"), "tempText")).getText().toString());
    }

    @Test
    public void recordItemFetchesEveryBlockSavesThemAndOpensTheRecords() {
        connect();
        // The records item starts a sync. The progress view shows during the sync, and ActFrgm is
        // started when it ends.
        openMenuItem(0);
        lxProgressView progress = view(act, "progressView");
        assertTrue(until(progress::isShowing));
        ShadowActivity sa = shadowOf(act);
        assertTrue(until(() -> sa.peekNextStartedActivity() != null));

        Intent next = sa.getNextStartedActivity();
        assertEquals(ActFrgm.class.getName(), next.getComponent().getClassName());
        assertFalse(progress.isShowing());
        assertEquals(act.getString(R.string.syncRecInFinish), toast());
        // Every block of the record area is asked for: (eMaxRecAddr + 1) / 64 distinct requests.
        assertEquals((lxBecozyPro.eMaxRecAddr + 1) / 64, blocksAsked());
        BleManager.BleDevice cur = ble.getCurrentDevice();
        assertTrue(cur.records.size() > 0);
        // A new BleDevice for the same device starts with no records. loadRecords returning 0 and
        // giving the same count shows the sync saved them to storage.
        BleManager.BleDevice saved = new BleManager.BleDevice(cur.device, 0, null);
        assertEquals(0, saved.loadRecords(app));
        assertEquals(cur.records.size(), saved.records.size());
    }

    @Test
    public void recordSyncNeedsADeviceAndStopsOnCloseOrLinkLoss() {
        openMenuItem(0);
        // Without a linked device, the records item only shows syncRecInFoNoDev and no progress.
        assertTrue(until(() -> act.getString(R.string.syncRecInFoNoDev).equals(toast())));
        assertFalse(((lxProgressView) view(act, "progressView")).isShowing());

        connect();
        openMenuItem(0);
        lxProgressView progress = view(act, "progressView");
        assertTrue(until(progress::isShowing));
        ((View) view(progress, "closeButton")).performClick();
        assertTrue(until(() -> !progress.isShowing()));
        HumidifierStandIn.idle();
        assertTrue(sent(lxBecozyPro.eCmdGetRecd) < (lxBecozyPro.eMaxRecAddr + 1) / 64);
        assertNull(shadowOf(act).getNextStartedActivity());

        openMenuItem(0);
        assertTrue(until(progress::isShowing));
        // Dropping the link mid-sync shows syncRecInFoDisConnect and hides the progress view.
        dev.linkDown();
        assertTrue(until(() -> act.getString(R.string.syncRecInFoDisConnect).equals(toast())));
        assertTrue(until(() -> !progress.isShowing()));
    }

    @Test
    public void helpItemOpensTheHelpScreen() {
        openMenuItem(1);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActFrgm.class.getName(), next.getComponent().getClassName());
        // The help row opens ActFrgm with type 1 and hides the menu.
        assertEquals(1, next.getIntExtra(ActFrgm.EXTRA_ACT_TYPE, -1));
        assertFalse(((View) view(act, "ptMenuView")).getVisibility() == View.VISIBLE);
    }

    @Test
    public void longPressOnTheMenuSharesTheLogAndTheReturnOffersToDeleteIt() {
        File log = new File(lxApplication.logFilePath);
        assertTrue(log.exists());
        // A long press on the menu button opens a chooser with request code 1000 that wraps an
        // ACTION_SEND of the log file.
        assertTrue(((View) view(act, "menuBtn")).performLongClick());
        ShadowActivity.IntentForResult share = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1000, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // Each RESULT_OK for the share shows the delete prompt. The negative button keeps the
        // file, so a second result is needed before Ok deletes it.
        shadowOf(act).receiveResult(share.intent, Activity.RESULT_OK, null);
        lxPromitView prompt = act.getPromitView();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        ((View) view(prompt, "negativeBtn")).performClick();
        assertTrue(log.exists());  // only Ok deletes it
        shadowOf(act).receiveResult(share.intent, Activity.RESULT_OK, null);
        ((View) view(prompt, "positiveBtn")).performClick();
        assertFalse(log.exists());
    }

    @Test
    public void returnButtonAndBackCloseTheScreenButBackDuringASyncOnlyStopsIt() {
        connect();
        openMenuItem(0);
        lxProgressView progress = view(act, "progressView");
        assertTrue(until(progress::isShowing));
        // Back during a sync only hides the progress view and leaves the screen open.
        act.onBackPressed();
        assertFalse(progress.isShowing());
        assertFalse(act.isFinishing());
        int blocks = sent(lxBecozyPro.eCmdGetRecd);
        // The result of this wait is not checked. At most one more block request may follow the
        // back press, since one may already be on its way.
        until(() -> shadowOf(act).peekNextStartedActivity() != null);  // the sync thread ends
        assertTrue(sent(lxBecozyPro.eCmdGetRecd) <= blocks + 1);

        // With no sync running, back finishes the screen. On a freshly opened screen, the return
        // button does the same.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        ActCtrl again = open();
        ((View) view(again, "returnBtn")).performClick();
        assertTrue(again.isFinishing());
    }
}
