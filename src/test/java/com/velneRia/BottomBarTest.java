package com.velneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.almeDor.lxImg;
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

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest extends ViewTestBase
{
    private final List<String> log = new ArrayList<>();

    static BleDevice device(String addr, String name) {
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        shadowOf(bt).setName(name);
        return new BleDevice(bt, -50, null);
    }

    private lxBtmBtnsView bar() {
        lxBtmBtnsView bar = lxBtmBtnsView.create(activity, root, new lxBtmBtnsView.Listener() {
            public void onLedModeChanged(lxBtmBtnsView v, int mode) { log.add("led " + mode); }
            public void onTimingRequested(lxBtmBtnsView v, boolean start, int hour) { log.add("timing " + start + " " + hour); }
            public void onPanelToggled(lxBtmBtnsView v, boolean shown) { log.add("panel " + shown); }
            public void onDeviceSelected(lxBtmBtnsView v, BleDevice d) { log.add("device " + d.getDisplayName()); }
        });
        bar.setMetrics(100, 0, 1500);
        ViewUtil.setFrame(0, 1500, 600, 100, bar);
        return bar;
    }

    @Test
    public void timerPanelReportsStartWithPickedHoursAndStop() {
        lxBtmBtnsView bar = bar();
        tap(find(bar, lxImg.class, 0));
        assertEquals(1, bar.getSelMode());
        NumberPicker picker = find(bar, NumberPicker.class, 0);
        assertEquals(1, picker.getMinValue());
        assertEquals(48, picker.getMaxValue());
        picker.setValue(5);
        tap(text(bar, activity.getString(R.string.timmingStartTxt)));
        tap(text(bar, activity.getString(R.string.timmingStopTxt)));
        assertEquals(Arrays.asList("timing true 5", "timing false 0"), log);
    }

    @Test
    public void ledPanelReportsTheTappedMode() {
        lxBtmBtnsView bar = bar();
        tap(find(bar, lxImg.class, 1));
        assertEquals(2, bar.getSelMode());
        tap(find(bar, lxImgJbBtn.class, 1));
        tap(find(bar, lxImgJbBtn.class, 2));
        assertEquals(Arrays.asList("led 2", "led 0"), log);
    }

    @Test
    public void blePanelListsOtherDevicesReportsTheTappedOneAndClosesOnTheHandle() {
        lxBtmBtnsView bar = bar();
        tap(find(bar, lxImg.class, 2));
        assertTrue(bar.isListShown());
        BleDevice mine = device("AA:BB:CC:DD:EE:01", "Mine");
        BleDevice other = device("AA:BB:CC:DD:EE:02", "Other");
        bar.setDevices(Arrays.asList(mine, other), mine, true);
        text(bar, "Mine");
        text(bar, activity.getString(R.string.devConnected));
        ListView list = find(bar, ListView.class, 0);
        assertEquals(1, list.getAdapter().getCount());
        layout();
        tap(list.getChildAt(0));
        // The handle strip is the item-wide middle of the top 30 px.
        float y = 1500 - 320 + 10;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 300, y, t, t);
        touch(MotionEvent.ACTION_UP, 300, y, t, t + 10);
        assertEquals(Arrays.asList("panel true", "device Other", "panel false"), log);
        assertFalse(bar.isListShown());
        assertEquals(-1, bar.getSelMode());
    }

    @Test
    public void showsTheDeviceStateAndKeepsTheBleIconsOnRefresh() {
        lxBtmBtnsView bar = bar();
        BleDevice dev = device("AA:BB:CC:DD:EE:01", "Mine");
        // LED state 2 (breathe) in bits 4-5, off time 3 h, fan 5, 25 °C, 45 %.
        dev.recorder.mDevInFo.onCmdPress(new byte[] {0x20, 3, 5, 25, 45});
        bar.updateDevice(dev, true);
        lxImg timing = find(bar, lxImg.class, 0), setting = find(bar, lxImg.class, 1), ble = find(bar, lxImg.class, 2);
        assertTrue(timing.getSel() && setting.getSel() && ble.getSel());
        assertTrue(find(bar, lxImgJbBtn.class, 1).getSel());
        assertFalse(find(bar, lxImgJbBtn.class, 2).getSel());
        // Disconnected, the stored state is ignored and only LED off shows.
        bar.updateDevice(dev, false);
        assertFalse(timing.getSel() || setting.getSel() || ble.getSel() || find(bar, lxImgJbBtn.class, 1).getSel());
        assertTrue(find(bar, lxImgJbBtn.class, 2).getSel());
        bar.refreshColors();
        assertEquals(R.mipmap.ble_nor, shadowOf(ble.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imageButtonReportsAOneSecondPressAsLongPressNotTap() throws InterruptedException {
        // The control screen's power button acts on the long press.
        final List<String> events = new ArrayList<>();
        lxImgJbBtn btn = lxImgJbBtn.create(activity, root, R.mipmap.power_nor, R.mipmap.power_sel, new lxImgJbBtn.OnImgBtnListener() {
            public void onTap(lxImgJbBtn b) { events.add("tap"); }
            public void onLongPress(lxImgJbBtn b) { events.add("long"); }
        });
        ViewUtil.setFrame(0, 0, 100, 100, btn);
        layout();
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 50, 50, t, t);
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        touch(MotionEvent.ACTION_UP, 50, 50, t, t + 1100);
        assertEquals(Arrays.asList("long"), events);
    }
}
