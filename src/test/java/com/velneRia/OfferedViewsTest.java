/*
 * Robolectric tests that drive views no screen creates yet, exactly as a caller would: the BLE
 * device list panel, a state row, a text-and-image toggle and the older bottom bar. Each test lays
 * out its view in Host's root, sets listeners as plain fields or passes them to create and show,
 * and records every callback in the shared log. The taps go through Host so that hit-testing and
 * layout act as they do on a device, and a single ordered list assertion then checks the whole
 * sequence of reports. BleDevice values come from BottomBarTest.device.
 */
package com.velneRia;

import static com.almeDor.Host.find;
import static com.almeDor.Host.idleFor;
import static com.almeDor.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.almeDor.Host;
import com.mjx.becozy.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BleManager.BleDevice;
import unnamed.ViewUtil;

/** The views no screen creates yet, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class OfferedViewsTest
{
    private final Host host = new Host();
    private final Activity activity = host.activity;
    private final FrameLayout root = host.root;
    private final List<String> log = new ArrayList<>();

    @Test
    public void bleListShowsDevicesAndReportsTheChosenOneSearchAndClose() {
        lxBleListWds wds = new lxBleListWds(activity);
        root.addView(wds);
        // The listener is a public field and is set before show, so the row tap below already has
        // a receiver.
        wds.selectListener = new lxBleListWds.OnDeviceSelectedListener() {
            public void onDeviceSelected(lxBasicWds v, BleDevice d) { log.add("device " + d.getDisplayName()); }
        };
        // The panel is 0.84 x the height wide, so it fits a 1080 x 1000 frame.
        ViewUtil.setFrame(0, 0, 1080, 1000, wds);
        BleDevice a = BottomBarTest.device("AA:BB:CC:DD:EE:01", "First");
        BleDevice b = BottomBarTest.device("AA:BB:CC:DD:EE:02", "Second");
        // show takes the devices in list order, and the second listener receives the search and
        // close actions.
        wds.show(Arrays.asList(a, b), new lxBasicWds.OnActionListener() {
            public void onAction(lxBasicWds v, int action) { log.add("action " + action); }
        });
        assertTrue(wds.isShowing());
        Host.idle();
        ListView list = find(wds, ListView.class, 0);
        assertEquals(2, list.getChildCount());
        // The second row's second TextView shows the bleDisConnect string, as the assertion
        // requires.
        assertEquals(activity.getString(R.string.bleDisConnect), find(list.getChildAt(1), TextView.class, 1).getText().toString());
        // Order matters for the log: a device tap, then the Button (search), then the close lxImg,
        // then a tap outside each add one entry.
        Host.tapChild(root, text(list, "Second"));
        idleFor(200);
        Host.tapChild(root, find(wds, Button.class, 0));
        Host.tapChild(root, find(wds, lxImg.class, 0));
        // A tap outside the panel reports NONE as the close button does.
        Host.tap(root, 10, 10);
        assertEquals(Arrays.asList("device Second", "action " + lxBleListWds.ACTION_SEARCH,
                "action " + lxBasicWds.NONE, "action " + lxBasicWds.NONE), log);
        // hide empties the list's adapter as well as hiding the panel, so a later show starts from
        // no rows.
        wds.hide();
        assertFalse(wds.isShowing());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void stateRowReportsRowAndCloseTaps() {
        // The arguments are the row icon, the title string resource, and the close image's normal
        // and selected drawables.
        lxBatStateView row = lxBatStateView.create(activity, root, R.mipmap.ble_icon, R.string.bleListTitle,
                R.mipmap.wds_close_nor, R.mipmap.wds_close_sel);
        row.listener = new lxBatStateView.OnStateClickListener() {
            public void onStateClick(lxBatStateView v, int index) { log.add("click " + index); }
        };
        ViewUtil.setFrame(0, 0, 400, 40, row);
        assertEquals(activity.getString(R.string.bleListTitle), row.getText());
        // A tap in the middle of the row reports index 0, and a tap on the close image reports
        // index 1.
        Host.tap(root, 200, 20);
        Host.tapChild(root, find(row, lxImg.class, 0));
        assertEquals(Arrays.asList("click 0", "click 1"), log);
    }

    @Test
    public void textImageShowsTheStateIconPlacesItByTheLabelAndReportsClicks() {
        lxTextImg img = new lxTextImg(activity);
        root.addView(img);
        ViewUtil.setFrame(0, 0, 100, 60, img);
        img.configure("Auto", 0xff00ff00, 0xffff0000, R.mipmap.a_nor, R.mipmap.a_sel);
        // State 5 maps to state index 1, which selects the a_sel icon, while the text keeps the
        // first colour given to configure.
        img.setState(5);
        assertEquals(1, img.getStateIndex());
        ImageView icon = find(img, ImageView.class, 0);
        assertEquals(R.mipmap.a_sel, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0xff00ff00, find(img, TextView.class, 0).getCurrentTextColor());
        // With a label the icon sits left of the middle, without one it is centred.
        Host.idle();
        // In the 100 px frame the icon starts at x = 8 next to the label; after reset drops the
        // label it is centred at x = 20, and configuring again moves it back.
        assertEquals(8, icon.getLeft());
        img.reset(R.mipmap.a_nor);
        Host.idle();
        assertEquals(20, icon.getLeft());
        img.configure("Auto", 0xff00ff00, 0xffff0000, R.mipmap.a_nor, R.mipmap.a_sel);
        Host.idle();
        assertEquals(8, icon.getLeft());
        img.clickListener = new lxTextImg.ClickListener() {
            public void onClick(lxTextImg v) { log.add("click"); }
        };
        // Having a listener is not enough: the tap is ignored until clickable is set to true.
        Host.tap(root, 50, 30);
        assertEquals(0, log.size());
        img.clickable = true;
        Host.tap(root, 50, 30);
        assertEquals(Arrays.asList("click"), log);
    }

    @Test
    public void oldBarReportsTimerMinutesLedDeviceAndThePanelClosing() {
        // One SelectListener receives all four kinds of report, so the log shows their order
        // across panels.
        lxBtmBtnsViewOld bar = lxBtmBtnsViewOld.create(activity, root, new lxBtmBtnsViewOld.SelectListener() {
            public void onModeChanged(lxBtmBtnsViewOld v, int mode) { log.add("led " + mode); }
            public void onDeviceClick(lxBtmBtnsViewOld v, BleDevice d) { log.add("device " + d.getDisplayName()); }
            public void onTimerSet(lxBtmBtnsViewOld v, boolean on, int minutes) { log.add("timer " + on + " " + minutes); }
            public void onPanelToggled(lxBtmBtnsViewOld v, boolean show) { log.add("panel " + show); }
        });
        // The anchor is set before layout; the bar's frame then starts at y = 1500, the same
        // height as the anchor's third value.
        bar.setAnchor(100, 0, 1500);
        ViewUtil.setFrame(0, 1500, 600, 100, bar);
        Host.tapChild(root, find(bar, lxImg.class, 0));
        // Two hours on the first picker and thirty minutes on the second are reported as 2 × 60 +
        // 30 = 150 minutes.
        find(bar, NumberPicker.class, 0).setValue(2);
        find(bar, NumberPicker.class, 1).setValue(30);
        Host.tapChild(root, text(bar, activity.getString(R.string.timmingStartTxt)));
        // The second lxImg opens the LED panel, where tapping the lxImgJbBtn reports mode 1.
        Host.tapChild(root, find(bar, lxImg.class, 1));
        Host.tapChild(root, find(bar, lxImgJbBtn.class, 0));
        // The third lxImg opens the BLE panel and reports "panel true".
        Host.tapChild(root, find(bar, lxImg.class, 2));
        BleDevice mine = BottomBarTest.device("AA:BB:CC:DD:EE:01", "Mine");
        BleDevice other = BottomBarTest.device("AA:BB:CC:DD:EE:02", "Other");
        // Mine is passed as the current device, yet row 0 of the list reports Other.
        bar.setDevices(Arrays.asList(mine, other), mine, false);
        Host.idle();
        Host.tapChild(root, find(bar, ListView.class, 0).getChildAt(0));
        idleFor(200);
        // Leaving the BLE panel for the LED one closes it too.
        Host.tapChild(root, find(bar, lxImg.class, 1));
        Host.tapChild(root, find(bar, lxImg.class, 2));
        // close reports the open panel as closed and leaves no mode selected, so getSelMode gives
        // -1.
        bar.close();
        assertEquals(Arrays.asList("timer true 150", "led 1", "panel true", "device Other", "panel false",
                "panel true", "panel false"), log);
        assertEquals(-1, bar.getSelMode());
    }
}
