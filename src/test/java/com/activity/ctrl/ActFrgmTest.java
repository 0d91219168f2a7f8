/*
 * Tests the records and help screen ActFrgm. It hosts ChartFrameOne for the charts and
 * ChartFrameTwo for help as fragments tagged by class name, and picks what it shows first from the
 * EXTRA_ACT_TYPE extra. Record data comes from syncDays(), which drives BleManager and lxBecozyPro
 * directly, saves and reloads the records, and leaves them on the current device for the chart.
 * Touches are built with explicit down and event times so the chart can tell taps, long presses
 * and swipes apart. Their x positions come from the chart's leftX and stepX, so they land on a
 * chosen column.
 */
package com.activity.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almeDor.lxBtn;
import com.almeDor.lxHelpItView;
import com.almeDor.lxImg;
import com.almeDor.lxMenuView;
import com.mjx.becozy.R;
import com.velbeRel.lxBecozyPro;
import com.velneRia.lxChartView;
import com.velneRia.lxDateBtnsView;
import com.velneRia.lxThDiyView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.HumidifierStandIn;
import unnamed.BleManager;
import unnamed.ChartFrame;
import unnamed.ChartFrameOne;
import unnamed.ChartFrameTwo;
import unnamed.LocaleUtil;
import unnamed.PrefUtil;

/** The records and help screen: charts of the synced records, help, switching, back, relayout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ActFrgmTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With a null type no extra is added; the first test shows this opens the charts with the help
     * button hidden.
     */
    private ActivityController<ActFrgm> open(Integer type) {
        Intent it = new Intent(app, ActFrgm.class);
        if (type != null)
            it.putExtra(ActFrgm.EXTRA_ACT_TYPE, type);
        ActivityController<ActFrgm> c = Robolectric.buildActivity(ActFrgm.class, it).setup();
        idle();
        return c;
    }

    private HumidifierStandIn connect() {
        HumidifierStandIn dev = HumidifierStandIn.install(app);
        BleManager m = BleManager.getInstance();
        m.startScan();
        m.stopScan();
        // Reports from the device are passed to the current device's recorder, so record answers
        // reach its callbacks.
        m.dataListener = data -> m.getCurrentDevice().recorder.onPressCbkData(data);
        m.connect(m.devices.get(0));
        assertTrue(HumidifierStandIn.idleUntil(m::isConnected));
        return dev;
    }

    /** Syncs days of record blocks from the stand-in as ActCtrl does, then saves and reloads them. */
    private BleManager.BleDevice syncDays(int days) {
        HumidifierStandIn dev = connect();
        BleManager m = BleManager.getInstance();
        BleManager.BleDevice cur = m.getCurrentDevice();
        // addr is a one-element array so that the anonymous callback can update it. Each answer
        // moves it on by the block's length, so the next request asks for the following block.
        int[] addr = {0};
        cur.recorder.mRecInFoCbk = new lxBecozyPro.RecInFoCbk() {
            @Override
            public void onlxBecozyProRecordInFoCbk(lxBecozyPro b, lxBecozyPro.RecInFo info) {
            }

            @Override
            public void onlxBecozyProRecordInFoExtCbk(lxBecozyPro b, lxBecozyPro.RecInFoExt ext) {
                // Only records with a valid date are kept.
                for (lxBecozyPro.RecInFo r : ext.recList)
                    if (r.bEffectiveDate())
                        cur.addRecord(r);
                addr[0] = ext.getAddr() + ext.getDataLen();
            }
        };
        // The time sync goes out first and is awaited. Then one getRecord request is sent per day,
        // each awaited by its frame count.
        m.writeData(lxBecozyPro.setSyncTim(), 200L);
        assertTrue(dev.awaitFrames(1));
        for (int i = 0; i < days; i++) {
            int n = dev.frames().size();
            m.writeData(lxBecozyPro.getRecord(addr[0]), 200L);
            assertTrue(dev.awaitFrames(n + 1));
        }
        // saveRecords returning 0 means it succeeded. Clearing the records and loading them again
        // proves the chart reads stored data. Each block gives four records, so 40 days give 160.
        assertEquals(0, cur.saveRecords(app));
        cur.records.clear();
        assertEquals(0, cur.loadRecords(app));
        assertEquals(days * 4, cur.records.size());
        return cur;
    }

    @SuppressWarnings("unchecked")
    private static List<String> menuTexts(lxMenuView menu) {
        List<String> texts = new ArrayList<>();
        // The raw list is cast to MenuItem without a check.
        for (lxMenuView.MenuItem item : (List<lxMenuView.MenuItem>) getField(menu, "items"))
            texts.add(item.text);
        return texts;
    }

    /** The chart date (yyyyMMdd00) of a day menu entry. */
    private static long day(String entry) {
        // yyyy-MM-dd loses its dashes to become yyyyMMdd, and the × 100 appends the two zero
        // digits of the chart date.
        return Long.parseLong(entry.replace("-", "")) * 100;
    }

    private static void touch(View v, int action, long down, long at, float x) {
        // The caller passes the same down time for every event of one gesture; only the event time
        // advances.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static <T> T frame(ActFrgm act, Class<T> cls) {
        // A fragment is found by its class-name tag. The result is null when that frame was never
        // added, as the help test expects for the charts.
        return cls.cast(act.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    private static lxChartView chart(ChartFrameOne frame) {
        return getField(getField(frame, "chartView"), "chartView");
    }

    private static lxMenuView menu(ChartFrameOne frame) {
        return getField(getField(frame, "chartView"), "menuView");
    }

    /**
     * Idle first, then draw the whole window onto a throwaway bitmap so that the chart's drawing
     * code runs with the current state.
     */
    private static void draw(ActFrgm act) {
        idle();
        View root = act.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void recordsOfTheCurrentDeviceShowInTheDayChartAndTheTabsSwitchTheRange() {
        BleManager.BleDevice cur = syncDays(40);
        ActFrgm act = open(null).get();
        assertEquals(View.VISIBLE, ((View) getField(act, "helpImage")).getVisibility());
        assertEquals(View.GONE, ((View) getField(act, "helpButton")).getVisibility());
        ChartFrameOne frame = frame(act, ChartFrameOne.class);
        lxChartView chart = chart(frame);
        lxMenuView menu = menu(frame);
        assertEquals(lxChartView.ChartMode.Day, chart.mode);
        assertEquals(cur.records.size(), ((List<?>) getField(chart, "records")).size());
        draw(act);

        // The TreeSet keeps distinct days in ascending order. The menu lists them newest first,
        // selects the newest, and sets curDate to that day.
        TreeSet<String> days = new TreeSet<>();
        for (lxBecozyPro.RecInFo r : cur.records)
            days.add(String.format(Locale.ENGLISH, "%04d-%02d-%02d", r.getYear(), r.getMonth(), r.getDay()));
        assertEquals(new ArrayList<>(days.descendingSet()), menuTexts(menu));
        assertTrue(((TextView) getField(menu, "selectedText")).getText().toString().startsWith(days.last()));
        assertEquals(day(days.last()), (long) getField(chart, "curDate"));

        lxDateBtnsView tabs = getField(frame, "dateTabs");
        String[] buttons = {"dayButton", "weekButton", "monthButton", "yearButton"};
        // The tabs are clicked as month, year, week, then day. Tab i must set
        // ChartMode.values()[i] and selectedIndex i, and each mode is drawn once.
        for (int i : new int[] {2, 3, 1, 0}) {
            ((View) getField(tabs, buttons[i])).performClick();
            assertEquals(lxChartView.ChartMode.values()[i], chart.mode);
            assertEquals(i, (int) getField(tabs, "selectedIndex"));
            draw(act);
        }
        ((View) getField(tabs, "monthButton")).performClick();
        assertEquals(days.last().substring(0, 7), menuTexts(menu).get(0));
        assertEquals(days.first().substring(0, 7), menuTexts(menu).get(menuTexts(menu).size() - 1));
    }

    @Test
    public void pickingOrSwipingADateMovesTheChart() {
        syncDays(3);
        ActFrgm act = open(0).get();
        lxChartView chart = chart(frame(act, ChartFrameOne.class));
        lxMenuView menu = menu(frame(act, ChartFrameOne.class));
        List<String> dates = menuTexts(menu);
        ListView list = getField(menu, "listView");
        ((View) getField(menu, "selectedText")).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getChildCount());
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(((TextView) getField(menu, "selectedText")).getText().toString().startsWith(dates.get(2)));
        assertEquals(day(dates.get(2)), (long) getField(chart, "curDate"));

        float leftX = getField(chart, "leftX"), stepX = getField(chart, "stepX");
        // This swipe goes down at column 20, moves to 14 and lifts at 8, 12 columns to the left.
        // From the oldest day (index 2) it reaches index 1, then index 0.
        for (int i : new int[] {1, 0}) {  // a swipe to the left shows the next newer date
            long t = SystemClock.uptimeMillis();
            touch(chart, MotionEvent.ACTION_DOWN, t, t, leftX + 20 * stepX);
            touch(chart, MotionEvent.ACTION_MOVE, t, t + 10, leftX + 14 * stepX);
            touch(chart, MotionEvent.ACTION_UP, t, t + 20, leftX + 8 * stepX);
            assertEquals(day(dates.get(i)), (long) getField(chart, "curDate"));
        }
        long t = SystemClock.uptimeMillis();  // and one to the right the older one
        // This swipe goes from column 2 through 8 to 14, to the right, and takes the chart from
        // index 0 back to index 1.
        touch(chart, MotionEvent.ACTION_DOWN, t, t, leftX + 2 * stepX);
        touch(chart, MotionEvent.ACTION_MOVE, t, t + 10, leftX + 8 * stepX);
        touch(chart, MotionEvent.ACTION_UP, t, t + 20, leftX + 14 * stepX);
        assertEquals(day(dates.get(1)), (long) getField(chart, "curDate"));
    }

    @Test
    public void longPressAndScrubOrTapReportsThePointsHumidityAndTemperatureInTheChosenUnit() {
        BleManager.BleDevice cur = syncDays(1);
        ChartFrameOne frame = frame(open(0).get(), ChartFrameOne.class);
        lxChartView chart = chart(frame);
        TextView value = getField(frame, "valueText");
        TextView time = getField(getField(frame, "chartView"), "valueText");
        float leftX = getField(chart, "leftX"), stepX = getField(chart, "stepX");
        long t = SystemClock.uptimeMillis();
        // A down at column 7 held for 1 s without lifting is a long press. It reports hour 7's
        // values, and the time label ends in 07:00.
        touch(chart, MotionEvent.ACTION_DOWN, t, t, leftX + 7 * stepX);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(expected(cur, 7, true), value.getText().toString());
        assertTrue(time.getText().toString().endsWith(" 07:00"));
        // Moving to column 13 while still held scrubs to hour 13, and lifting there keeps it.
        touch(chart, MotionEvent.ACTION_MOVE, t, t + 1000, leftX + 13 * stepX);
        touch(chart, MotionEvent.ACTION_UP, t, t + 1010, leftX + 13 * stepX);
        assertEquals(expected(cur, 13, true), value.getText().toString());

        PrefUtil.put(app, lxThDiyView.TEMP_UNIT_KEY, false);  // the dial was switched to Fahrenheit
        // A new screen is opened after the unit change, so the chart is built with ℉. The tap at
        // column 22 lifts 50 ms after the down.
        frame = frame(open(0).get(), ChartFrameOne.class);
        chart = chart(frame);
        t = SystemClock.uptimeMillis();
        touch(chart, MotionEvent.ACTION_DOWN, t, t, leftX + 22 * stepX);
        touch(chart, MotionEvent.ACTION_UP, t, t + 50, leftX + 22 * stepX);
        assertEquals(expected(cur, 22, false), ((TextView) getField(frame, "valueText")).getText().toString());
    }

    @Test
    public void withNoDeviceOrNoRecordsTheChartIsEmpty() {
        HumidifierStandIn.install(app);  // no current device
        ActFrgm act = open(0).get();
        // The chart is checked once with no current device and once with a device that has no
        // records.
        probe(act);
        connect();  // a current device without records
        probe(open(0).get());
    }

    private void probe(ActFrgm act) {
        ChartFrameOne frame = frame(act, ChartFrameOne.class);
        lxChartView chart = chart(frame);
        assertTrue(((List<?>) getField(chart, "records")).isEmpty());
        assertTrue(menuTexts(menu(frame)).isEmpty());
        // With no records, a tap and a switch to the year tab must not fail. valueText keeps "--"
        // and curDate stays 0.
        float leftX = getField(chart, "leftX"), stepX = getField(chart, "stepX");
        long t = SystemClock.uptimeMillis();
        touch(chart, MotionEvent.ACTION_DOWN, t, t, leftX + 5 * stepX);
        touch(chart, MotionEvent.ACTION_UP, t, t + 50, leftX + 5 * stepX);
        ((View) getField(getField(frame, "dateTabs"), "yearButton")).performClick();
        draw(act);
        assertEquals("--", ((TextView) getField(frame, "valueText")).getText().toString());
        assertEquals(0L, (long) getField(chart, "curDate"));
    }

    @Test
    public void helpShowsOneRowForEachControlInTheCurrentLanguage() {
        // The locale is set before the screen opens, so its strings and the help arrays resolve in
        // Chinese.
        LocaleUtil.setAppLocale(app, Locale.CHINESE);
        ActFrgm act = open(1).get();
        lxBtn helpButton = getField(act, "helpButton");
        assertEquals(View.VISIBLE, helpButton.getVisibility());
        assertTrue(helpButton.getSel());
        assertEquals("帮助", helpButton.getText().toString());
        assertEquals(View.GONE, ((View) getField(act, "helpImage")).getVisibility());
        // Type 1 adds only the help frame, so no chart frame exists.
        assertNull(frame(act, ChartFrameOne.class));
        LinearLayout rows = getField(frame(act, ChartFrameTwo.class), "column");
        String[] titles = act.getResources().getStringArray(R.array.helpTitles);
        String[] texts = act.getResources().getStringArray(R.array.helpTexts);
        assertEquals("连接", titles[0]);
        // There is one row per help entry. Row i must show titles[i] and texts[i], fill the screen
        // width within 1 px, and have a height.
        assertEquals(9, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            lxHelpItView row = (lxHelpItView) rows.getChildAt(i);
            assertEquals(titles[i], ((TextView) getField(row, "titleView")).getText().toString());
            assertEquals(texts[i], ((TextView) getField(row, "subtitleView")).getText().toString());
            assertEquals(act.getScreenWidth(), row.getWidth(), 1);
            assertTrue(row.getHeight() > 0);
        }
    }

    /** The x offset of the frame's slide animation at its start, or at its end. */
    private static float slide(ChartFrame f, boolean end) {
        // initialize with a 1080 × 2000 size resolves translations given relative to the view or
        // its parent. With the start time set to 0, times 0 and getDuration() give the first and
        // last frames.
        Animation a = f.getView().getAnimation();
        a.initialize(1080, 2000, 1080, 2000);
        a.setStartTime(0);
        Transformation tr = new Transformation();
        a.getTransformation(end ? a.getDuration() : 0, tr);
        float[] m = new float[9];
        tr.getMatrix().getValues(m);
        // MTRANS_X is the matrix entry for x translation. A positive start means the frame slides
        // in from the right; a negative end means it leaves to the left.
        return m[Matrix.MTRANS_X];
    }

    @Test
    public void helpImageAndHelpButtonSlideBetweenTheFrames() {
        ActFrgm act = open(2).get();
        lxImg helpImage = getField(act, "helpImage");
        lxBtn helpButton = getField(act, "helpButton");
        assertEquals(View.VISIBLE, helpImage.getVisibility());
        assertEquals(View.VISIBLE, helpButton.getVisibility());
        assertTrue(helpImage.getSel());
        ChartFrameOne one = frame(act, ChartFrameOne.class);

        // executePendingTransactions runs the switch now, so both frames have their slide
        // animations set before they are read. idle() then lets the switch finish.
        helpButton.performClick();
        act.getSupportFragmentManager().executePendingTransactions();
        ChartFrameTwo two = frame(act, ChartFrameTwo.class);
        assertTrue(slide(two, false) > 0 && slide(two, true) == 0);  // in from the right
        assertTrue(slide(one, false) == 0 && slide(one, true) < 0);  // out to the left
        idle();
        assertTrue(two.isVisible() && one.isHidden() && helpButton.getSel() && !helpImage.getSel());

        helpImage.performClick();
        act.getSupportFragmentManager().executePendingTransactions();
        assertTrue(slide(one, false) < 0 && slide(two, true) > 0);  // in from the left, out to the right
        idle();
        assertTrue(one.isVisible() && two.isHidden() && helpImage.getSel() && !helpButton.getSel());
    }

    @Test
    public void backImageAndBackKeyCloseTheScreen() {
        ActFrgm act = open(0).get();
        ((View) getField(act, "backImage")).performClick();
        assertTrue(act.isFinishing());
        act = open(1).get();
        // Back is sent as a key down followed by a key up, the pair the activity sees from a real
        // key.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }

    @Test
    public void aSizeChangeLaysBothFramesOutAgain() {
        ActivityController<ActFrgm> c = open(2);
        ActFrgm act = c.get();
        ((View) getField(act, "helpButton")).performClick();
        idle();
        // In landscape the width becomes 740 dp × 3 = 2220 px at xxhdpi. The chart, the help
        // scroll view and each help row all take the new width, including the frame that is
        // hidden.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idle();
        assertEquals(2220f, act.getScreenWidth(), 0);
        View chart = getField(frame(act, ChartFrameOne.class), "chartView");
        View help = getField(frame(act, ChartFrameTwo.class), "scrollView");
        LinearLayout rows = getField(frame(act, ChartFrameTwo.class), "column");
        assertEquals(2220, chart.getLayoutParams().width);
        assertEquals(2220, help.getLayoutParams().width);
        assertEquals(2220, rows.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void aRecreatedScreenReusesTheRestoredFramesInsteadOfAddingMore() {
        ActivityController<ActFrgm> c = open(2);
        // recreate restores both fragments from saved state. A count of 2 shows the activity
        // reuses them instead of adding new ones.
        c.recreate();
        idle();
        ((View) getField(c.get(), "helpButton")).performClick();
        idle();
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(frame(c.get(), ChartFrameOne.class).isHidden() && frame(c.get(), ChartFrameTwo.class).isVisible());
        c.recreate();  // with help shown: it opens again on the records, as its type says
        idle();
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(frame(c.get(), ChartFrameOne.class).isVisible() && frame(c.get(), ChartFrameTwo.class).isHidden());
    }

    /** The text for hour h of the one synced day: its humidity and its temperature in the unit. */
    private static String expected(BleManager.BleDevice cur, int h, boolean celsius) {
        // Each day holds four records of six hourly slots, so hour h is slot h % 6 of record h /
        // 6. For example, h = 13 gives record 2, slot 1.
        lxBecozyPro.RecInFo.It slot = cur.records.get(h / 6).getIt(h % 6);
        // The format gives the humidity with a percent sign, three spaces, then the temperature
        // with ".0" and its unit, such as 55%   23.0℃.
        return String.format(Locale.ENGLISH, "%d%%   %d.0%s", slot.getH(), slot.getC(celsius), celsius ? "℃" : "℉");
    }
}
