/*
 * Tests BleManager and lxBecozyPro working together against HumidifierStandIn, which is installed
 * on the application before each test and records the frames it receives. connect scans, stops,
 * wires the connection and data listeners and waits for the link, then send writes one command and
 * checks that the next frame received is exactly that command. The manager is a process-wide
 * singleton, so listeners and fields set in one test stay on it until another test replaces them.
 * Timing comes from HumidifierStandIn.idleUntil, which runs the main looper until a condition
 * holds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothStatusCodes;

import com.velbeRel.lxBecozyPro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.HumidifierStandIn;

/** BleManager and lxBecozyPro joined as ActCtrl joins them, against the stand-in humidifier. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance gives the same manager to every test, so its listeners and scan results can
     * carry over between tests.
     */
    private final BleManager m = BleManager.getInstance();
    private final List<BleManager.ConnectState> states = new ArrayList<>();
    private HumidifierStandIn dev;

    @Before
    public void setUp() {
        // A fresh HumidifierStandIn is installed for each test, and dev keeps it so tests can
        // inspect frames or drop the link.
        dev = HumidifierStandIn.install(app);
    }

    /** Scans, connects to the stand-in and wires notifications to the device's recorder, as ActCtrl does. */
    private BleManager.BleDevice connect() {
        // Starting and then stopping the scan fills devices from the adverts seen; connect takes
        // the first entry.
        m.startScan();
        m.stopScan();
        m.connectionListener = (state, d) -> states.add(state);
        // Incoming notifications go to the current device's recorder, so record and state
        // callbacks run without further wiring.
        m.dataListener = data -> m.getCurrentDevice().recorder.onPressCbkData(data);
        m.connect(m.devices.get(0));
        assertTrue(HumidifierStandIn.idleUntil(m::isConnected));
        return m.getCurrentDevice();
    }

    private void send(byte[] cmd) {
        int n = dev.frames().size();
        // writeData returns 1 once the write is taken, and the matching frame must then show up as
        // the very next one recorded.
        assertEquals(1, m.writeData(cmd, 200L));
        assertTrue(dev.awaitFrames(n + 1));
        assertArrayEquals(cmd, dev.frames().get(n));
    }

    @Test
    public void appStartEnablesScanThatListsOnlyNamedAdvertsWithTheManufacturerData() {
        ReflectionHelpers.setField(m, "bleState", -1);  // a fresh process: nothing set up yet
        // app.onCreate does the start-up setup that the reflective reset above removed, which is
        // what lets startScan return RESULT_OK.
        app.onCreate();
        // Two more adverts that must be left out: one named "Other" with different data, and one
        // carrying ADVERT but no name.
        new HumidifierStandIn(app, "11:22:33:44:55:66", "Other", new byte[]{2, 1, 6});
        new HumidifierStandIn(app, "11:22:33:44:55:77", null, HumidifierStandIn.ADVERT);
        // A one-element array so the lambda can count list changes.
        int[] changes = {0};
        m.deviceListListener = () -> changes[0]++;

        assertEquals(BleManager.RESULT_OK, m.startScan());
        dev.advertise();  // seen again: the entry is refreshed, the list does not change

        assertTrue(m.isScanning());
        // Only the named advert with the expected data is listed, and seeing it twice still counts
        // as one change.
        assertEquals(1, m.devices.size());
        assertEquals(HumidifierStandIn.NAME, m.devices.get(0).getDisplayName());
        assertEquals(1, changes[0]);
    }

    @Test
    public void recordBlockAddsRecordsThatSaveAndLoadBack() {
        BleManager.BleDevice cur = connect();
        cur.recorder.mRecInFoCbk = new lxBecozyPro.RecInFoCbk() {
            @Override
            public void onlxBecozyProRecordInFoCbk(lxBecozyPro b, lxBecozyPro.RecInFo info) {
            }

            @Override
            public void onlxBecozyProRecordInFoExtCbk(lxBecozyPro b, lxBecozyPro.RecInFoExt ext) {
                // Only records with an effective date are kept; every other record in the block is
                // dropped.
                for (lxBecozyPro.RecInFo r : ext.recList)
                    if (r.bEffectiveDate())
                        cur.addRecord(r);
            }
        };
        // After the time sync, the recorder's first record time is six months back at hour 0,
        // compared as the long parsed from eYmdhFmt.
        send(lxBecozyPro.setSyncTim());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.MONTH, -6);
        long first = Long.parseLong(lxBecozyPro.eYmdhFmt.format(c.getTime()));
        assertEquals(first, cur.recorder.mFirstRecTm.ymdhVl());

        // Block 0 yields four valid records, and the first one starts at that same hour.
        send(lxBecozyPro.getRecord(0));
        assertEquals(4, cur.records.size());
        assertEquals(first, cur.records.get(0).ymdhVl());
        // saveRecords and loadRecords return 0 on success; a new BleDevice over the same device
        // reads back the saved records.
        assertEquals(0, cur.saveRecords(app));
        BleManager.BleDevice again = new BleManager.BleDevice(cur.device, 0, null);
        assertEquals(0, again.loadRecords(app));

        assertEquals(4, again.records.size());
        for (int i = 0; i < 4; i++) {
            lxBecozyPro.RecInFo a = cur.records.get(i);
            lxBecozyPro.RecInFo b = again.records.get(i);
            assertEquals(a.ymdhVl(), b.ymdhVl());
            // Each record holds six items; humidity must be in 0 to 99 and, like the temperature
            // from getC(true), survive the save and load unchanged.
            for (int k = 0; k < 6; k++) {
                assertTrue(a.getIt(k).getH() >= 0 && a.getIt(k).getH() < 100);
                assertEquals(a.getIt(k).getH(), b.getIt(k).getH());
                assertEquals(a.getIt(k).getC(true), b.getIt(k).getC(true));
            }
        }
    }

    /** Idles the main looper for about 200 ms, time for a send to go out again if it would. */
    private static void settle() {
        // Runs until wall-clock time has passed the deadline, so the looper keeps processing
        // during the wait instead of blocking.
        long end = System.currentTimeMillis() + 200;
        HumidifierStandIn.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aBufferLongerThanThePayloadGoesOutWholeInChunks() throws InterruptedException {
        connect();
        // With the payload size plus 100 bytes, the buffer must split into one full chunk followed
        // by a 100-byte one, whose concatenation equals the original.
        byte[] data = new byte[m.getPayloadSize() + 100];
        new Random(5).nextBytes(data);
        int n = dev.frames().size();
        assertEquals(1, m.writeData(data, 1000L));
        Thread.sleep(50);  // the first chunk is still pending: the stand-in answers at the next idle
        assertTrue(dev.awaitFrames(n + 2));
        byte[] first = dev.frames().get(n), second = dev.frames().get(n + 1);
        assertEquals(m.getPayloadSize(), first.length);
        byte[] got = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, got, first.length, second.length);
        assertArrayEquals(data, got);
    }

    @Test
    public void aBufferGoesOutOnceAndARefusedChunkEndsTheSend() {
        connect();
        List<Integer> results = new ArrayList<>();
        m.writeListener = (res, data) -> results.add(res);
        int n = dev.frames().size();
        // After the settle exactly one new frame has arrived, so the chunked write is sent once
        // and not repeated.
        assertEquals(1, m.writeDataChunked(lxBecozyPro.setFanLeve(4), 200L, 2));
        settle();
        assertEquals(n + 1, dev.frames().size());

        // With the GATT set to refuse writes, writeData still returns 1, but the write listener
        // then reports 0; results thus reads [1, 0] across the two sends.
        shadowOf(m.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        assertEquals(1, m.writeData(lxBecozyPro.setFanLeve(5), 200L));
        settle();
        // Writes are allowed again so that a later send goes through, and the fan level it sets
        // shows up on the device.
        shadowOf(m.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        assertEquals(Arrays.asList(1, 0), results);
        send(lxBecozyPro.setFanLeve(6));
        assertEquals(6, dev.fan);
    }

    @Test
    public void aRememberedDeviceKeepsItsAddressAndNameAndAScannedOneConnectsOverIt() {
        // A device prepared from a stored address and name reports both before any scan, and
        // connecting after a scan keeps that address.
        m.prepareDevice(HumidifierStandIn.ADDRESS, HumidifierStandIn.NAME);
        assertEquals(HumidifierStandIn.ADDRESS, m.getCurrentDevice().getAddress());
        assertEquals(HumidifierStandIn.NAME, m.getCurrentDevice().getDisplayName());
        assertEquals(HumidifierStandIn.ADDRESS, connect().getAddress());
    }

    @Test
    public void linkDropReconnectsWhenTheDeviceIsBack() {
        connect();
        states.clear();
        // After the link drops, the first reported state is DisCneted, the manager moves to
        // Cneting and services are not ready until linkUp brings it back.
        dev.linkDown();
        HumidifierStandIn.idle();
        assertEquals(BleManager.ConnectState.DisCneted, states.get(0));
        assertEquals(BleManager.ConnectState.Cneting, m.getConnectState());
        assertFalse(m.isServicesReady());

        dev.linkUp();
        assertTrue(HumidifierStandIn.idleUntil(m::isConnected));
        send(lxBecozyPro.setFanLeve(3));
        assertEquals(3, dev.fan);
    }
}
