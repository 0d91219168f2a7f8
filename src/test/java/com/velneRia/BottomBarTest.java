/*
 * Drives the bottom bar, with its timing, setting and BLE buttons and the BLE device panel. Each
 * listener call is logged as a string, so a whole tap sequence is checked with one list assertion.
 * device builds a BleDevice over a shadowed Bluetooth device with a set name. bar creates the bar
 * in the host root, sets its metrics and frames it at y 1500, 600 wide and 100 high. The panel
 * test idles the main looper, while the blink checks wait in real time.
 */
package com.velneRia;

import static com.almeDor.Host.find;
import static com.almeDor.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.almeDor.Host;
import com.almeDor.lxImg;
import com.mjx.becozy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BleManager.BleDevice;
import unnamed.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest
{
    private final Host host = new Host();
    private final List<String> log = new ArrayList<>();

    static BleDevice device(String addr, String name) {
        // The default adapter gives a device for the address, and the shadow sets the name that
        // the bar and the log show.
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        shadowOf(bt).setName(name);
        return new BleDevice(bt, -50, null);
    }

    private lxBtmBtnsView bar() {
        lxBtmBtnsView bar = lxBtmBtnsView.create(host.activity, host.root, new lxBtmBtnsView.Listener() {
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
    public void blePanelListsOtherDevicesReportsTheTappedOneAndClosesOnTheHandle() {
        lxBtmBtnsView bar = bar();
        // lxImg 2 is the BLE button; tapping it opens the panel and logs "panel true".
        Host.tapChild(host.root, find(bar, lxImg.class, 2));
        assertTrue(bar.isListShown());
        BleDevice mine = device("AA:BB:CC:DD:EE:01", "Mine");
        BleDevice other = device("AA:BB:CC:DD:EE:02", "Other");
        // The connected device is shown with its name and the connected text rather than as a list
        // row, so the list holds only Other.
        bar.setDevices(Arrays.asList(mine, other), mine, true);
        text(bar, "Mine");
        text(bar, host.activity.getString(R.string.devConnected));
        ListView list = find(bar, ListView.class, 0);
        assertEquals(1, list.getAdapter().getCount());
        Host.idle();
        Host.tapChild(host.root, list.getChildAt(0));
        // The row tap logs "device Other". The next tap, 10 px below the panel top at 1500 - 320,
        // hits the handle and closes the panel.
        Host.idleFor(200);
        // The handle strip is the item-wide middle of the top 30 px.
        Host.tap(host.root, 300, 1500 - 320 + 10);
        assertFalse(bar.isListShown());
        // Closing the panel also resets the selected mode to -1.
        assertEquals(-1, bar.getSelMode());
        // Leaving the BLE panel for the timer's closes it too.
        Host.tapChild(host.root, find(bar, lxImg.class, 2));
        // BLE is reopened, then lxImg 0, the timing button, is tapped, which logs "panel true"
        // then "panel false".
        Host.tapChild(host.root, find(bar, lxImg.class, 0));
        assertEquals(Arrays.asList("panel true", "device Other", "panel false", "panel true", "panel false"), log);
    }

    @Test
    public void showsTheDeviceStateBlinksTheBleButtonOnlyWhileDisconnectedAndAttachedAndKeepsItsIconsOnRefresh() throws Exception {
        lxBtmBtnsView bar = bar();
        // The bar's three lxImg children, in order.
        lxImg timing = find(bar, lxImg.class, 0), setting = find(bar, lxImg.class, 1), ble = find(bar, lxImg.class, 2);
        // Disconnected, the BLE button blinks out.
        assertTrue(Host.waitFor(() -> ble.getAlpha() == 0f, 2000));
        BleDevice dev = device("AA:BB:CC:DD:EE:01", "Mine");
        // LED state 2 (breathe) in bits 4-5, off time 3 h, fan 5, 25 °C, 45 %.
        dev.recorder.mDevInFo.onCmdPress(new byte[] {0x20, 3, 5, 25, 45});
        // Connected with that state, all three buttons are selected and LED button 1 is selected
        // while button 2 is not.
        bar.updateDevice(dev, true);
        assertTrue(timing.getSel() && setting.getSel() && ble.getSel());
        assertTrue(find(bar, lxImgJbBtn.class, 1).getSel());
        assertFalse(find(bar, lxImgJbBtn.class, 2).getSel());
        // Connected, it stands, fully opaque.
        Thread.sleep(600);
        // After 600 ms the blink has stopped, and both the view alpha and the image alpha are
        // full.
        Host.idle();
        assertEquals(1f, ble.getAlpha(), 0);
        assertEquals(255, ble.getImageAlpha());
        // Disconnected, the stored state is ignored and only LED off shows.
        bar.updateDevice(dev, false);
        // Disconnected, nothing is selected except LED button 2, the off state. refreshColors
        // leaves the BLE button on ble_nor.
        assertFalse(timing.getSel() || setting.getSel() || ble.getSel() || find(bar, lxImgJbBtn.class, 1).getSel());
        assertTrue(find(bar, lxImgJbBtn.class, 2).getSel());
        bar.refreshColors();
        assertEquals(R.mipmap.ble_nor, shadowOf(ble.getDrawable()).getCreatedFromResId());
        // Off the window it stops blinking; back on, it blinks again.
        host.root.removeView(bar);
        // Sleeping and idling lets the detach stop the blink, so an alpha set by hand stays at 0.5
        // across 600 ms; re-adding the view restarts it.
        Thread.sleep(50);
        Host.idle();
        ble.setAlpha(0.5f);
        Thread.sleep(600);
        Host.idle();
        assertEquals(0.5f, ble.getAlpha(), 0);
        host.root.addView(bar);
        assertTrue(Host.waitFor(() -> ble.getAlpha() != 0.5f, 2000));
    }
}
