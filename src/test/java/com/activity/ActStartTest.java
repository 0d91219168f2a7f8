/*
 * Robolectric tests of the launcher screen ActStart at a fixed phone-sized configuration. Each
 * test opens the screen through start() after setUp has installed HumidifierStandIn. The tests
 * read private views with ReflectionHelpers.getField, so the field names used here must match
 * ActStart. card() forces a layout pass of the device list so that its first row exists, then
 * returns that row's humidity, state and hint views, which most checks read. The connected-card
 * test wires BleManager by hand before the screen opens, so that a connected device with a
 * reported humidity is there when the activity starts.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ctrl.ActCtrl;
import com.almeDor.lxBtn;
import com.almeDor.lxPromitView;
import com.mjx.becozy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import standin.HumidifierStandIn;
import unnamed.BleManager;
import unnamed.LocaleUtil;
import unnamed.PrefUtil;

import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ActStartTest
{
    /** BleManager is a singleton: each test starts with it reset and the stand-in in range. */
    @Before
    public void setUp() {
        HumidifierStandIn.install(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() drives the activity through create, start, resume and visible. Idling the main
     * looper afterwards runs the work the activity posted during those steps, so callers see the
     * screen after it has settled.
     */
    private ActStart start() {
        ActStart act = Robolectric.buildActivity(ActStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** The views of the device card: humidity, state and hint. */
    private TextView[] card(ActStart act) {
        // Rows of a ListView exist only after a layout pass. Measuring and laying out the list at
        // its current size creates them; without this step getChildAt(0) would return null.
        ListView list = getField(act, "devList");
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The row's tag is the adapter's ViewHolder. The returned order (humidity, state, hint) is
        // what the tests index as 0, 1 and 2.
        ActStart.DevAdapter.ViewHolder holder = (ActStart.DevAdapter.ViewHolder) list.getChildAt(0).getTag();
        return new TextView[] {ActStart.DevAdapter.ViewHolder.getHumidityText(holder),
                ActStart.DevAdapter.ViewHolder.getStatusText(holder), ActStart.DevAdapter.ViewHolder.getHintText(holder)};
    }

    @Test
    public void splashPlaysEveryFrameThenFadesToTheCard() throws Exception {
        ActStart act = start();
        // Only the first and last ids are checked besides the size of 18, so a dropped, added or
        // reordered end frame fails the test.
        List<Integer> frames = getField(getField(act, "imgAnimation"), "frames");
        assertEquals(18, frames.size());
        assertEquals(R.mipmap.startimg0, (int) frames.get(0));
        assertEquals(R.mipmap.startimg17, (int) frames.get(17));
        View animLayer = getField(act, "animLayer");
        View root = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each pass advances the main looper by 20 ms and draws the decor view at that time, so
        // view animations move on. The short real sleep gives other threads wall time to run. At
        // most 300 passes are made (about 6 s of looper time), and the loop stops as soon as
        // animLayer is GONE.
        for (int i = 0; i < 300 && animLayer.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            StartApp.draw(root, bitmap);
            Thread.sleep(10);
        }
        assertEquals(View.GONE, animLayer.getVisibility());
        assertEquals("1.0.0", ((TextView) getField(act, "bottomText")).getText().toString());
        // "--" is the value shown when no device is linked; setUp installed the device but nothing
        // connected to it.
        assertEquals("Humidity:--%", card(act)[0].getText().toString());
    }

    @Test
    public void cardShowsTheConnectedDevicesHumidityAndState() {
        // install is called again here to get a handle on the device, through which the test sets
        // the humidity and sends a report.
        HumidifierStandIn device = HumidifierStandIn.install(RuntimeEnvironment.getApplication());
        BleManager manager = BleManager.getInstance();
        // Scanning and then stopping is expected to leave the advertising device in
        // manager.devices, so devices.get(0) exists for connect.
        manager.startScan();
        manager.stopScan();
        // The control screen hands the device's reports to its recorder, as done here.
        manager.dataListener = data -> manager.getCurrentDevice().recorder.onPressCbkData(data);
        manager.connect(manager.devices.get(0));
        // idleUntil returns false if the link does not come up in time, which fails the test here.
        assertTrue(HumidifierStandIn.idleUntil(manager::isConnected));
        device.humidity = 57;
        // The report goes out only after the humidity is set. Idling then lets it travel through
        // dataListener to the recorder before the screen is built.
        device.pushStatus();
        HumidifierStandIn.idle();
        // The screen is opened only after the report arrives, so the card has 57 % and the
        // connected state to show.
        TextView[] card = card(start());
        assertEquals("Humidity:57%", card[0].getText().toString());
        assertEquals("Connected", card[1].getText().toString());
    }

    @Test
    public void languageButtonSwitchesTheCardBetweenEnglishAndChinese() {
        ActStart act = start();
        lxBtn lang = getField(act, "langButton");
        // The current language is shown first in the button text, so "En/中" means English.
        assertEquals("En/中", lang.getText().toString());
        assertEquals("Disconnected", card(act)[1].getText().toString());

        // The first click switches to Chinese. The state text is compared with devDisconnect
        // resolved in the new locale, not with a literal.
        lang.performClick();
        assertTrue(LocaleUtil.isChinese(act));
        assertEquals("中/En", lang.getText().toString());
        String zhState = card(act)[1].getText().toString();
        assertFalse(zhState.equals("Disconnected"));
        assertEquals(act.getString(R.string.devDisconnect), zhState);
        // The choice is kept: a new screen opens in Chinese.
        assertEquals("中/En", ((lxBtn) getField(start(), "langButton")).getText().toString());

        // The second click returns to English. The last check reads the language from the
        // activity's own configuration, not from the button.
        lang.performClick();
        assertEquals("En/中", lang.getText().toString());
        assertEquals("Disconnected", card(act)[1].getText().toString());
        assertEquals(Locale.ENGLISH.getLanguage(), act.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void tappingTheCardOrItsHintOpensTheControlScreen() {
        ActStart act = start();
        TextView[] card = card(act);
        ((View) card[0].getParent()).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActCtrl.class.getName(), next.getComponent().getClassName());
        card[2].performClick();
        assertEquals(ActCtrl.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        ActStart act = start();
        // The first back press only shows the ShowMsg_DClickExit toast. The second press follows
        // at once, well inside the two-second window, and finishes the activity.
        act.onBackPressed();
        assertEquals(act.getString(R.string.ShowMsg_DClickExit), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    @Config(qualifiers = "+land")
    public void theOrientationSensorIsReleasedWhenTheScreenIsDestroyed() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer registered on the shadow SensorManager, the activity would have
        // no sensor to listen to. In that case the non-empty check could not pass even though the
        // screen is in landscape.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<ActStart> c = Robolectric.buildActivity(ActStart.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());  // enabled in landscape
        // The activity is taken through pause, stop and destroy in the order a real close uses. No
        // listener may remain registered afterwards.
        c.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void deniedLocationShowsThePromptWhoseOkOpensTheAppSettings() {
        ActStart act = start();
        // Both location permissions were asked before and are denied for good.
        PrefUtil.put(act, Manifest.permission.ACCESS_FINE_LOCATION, false);
        PrefUtil.put(act, Manifest.permission.ACCESS_COARSE_LOCATION, false);
        // With both permissions marked as denied for good, the call returns -1 and shows the
        // prompt instead of asking the system again.
        assertEquals(-1, act.requestLocationPermission(true));
        lxPromitView prompt = act.getPromitView();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(act.getString(R.string.lcPermissionBleRqTip), prompt.getTipV().getText().toString());
        ((View) getField(prompt, "positiveBtn")).performClick();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries the app's own package URI, so the system opens this app's
        // details page. After Ok, the prompt is no longer visible.
        assertEquals("package:com.mjx.becozy", settings.getData().toString());
        assertFalse(prompt.getVisibility() == View.VISIBLE);
    }
}
