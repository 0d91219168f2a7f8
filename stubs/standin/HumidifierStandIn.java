/*
 * HumidifierStandIn: a stand-in for the BLE humidifier, test-only (stubs/ is a test source root, never
 * the app). The device is not rebuilt: this plays it under Robolectric's Bluetooth shadows so that the
 * project's own BleManager and lxBecozyPro run from end to end.
 *
 *   HumidifierStandIn d = HumidifierStandIn.install(app);  grants BLUETOOTH_SCAN/CONNECT, turns
 *       FEATURE_BLUETOOTH_LE on, enables the adapter, resets the BleManager singleton (init,
 *       disconnect, clearDevices, leScanner null, listeners null); returns NAME at ADDRESS, advertising
 *       (its advert is stored in the scanner, so a later startScan lists it).
 *   new HumidifierStandIn(app, address, name, advert)  another advertiser, e.g. one without the
 *       manufacturer data.
 *   d.advertise()   delivers the advert to the scans running now.
 *   d.linkDown()    leaves range: the link drops (status 8); reconnect attempts wait.
 *   d.linkUp()      back in range: the newest open gatt connects. While in range, a connectGatt
 *                   connects by itself at the next idle of the main looper.
 *   d.pushStatus()  sends a 0x01 status frame unasked (the app never asks).
 *   d.frames()      every frame the app wrote, in order.
 *   d.power, mode, led, fan, timerHours, clock (yyyyMMddHHmmss), notifying: state, set only by what the
 *       app sends; humidity and temperature are the room's, a test may change them.
 *   idle(), idleUntil(cond), d.awaitFrames(n): idle the main looper while BleManager's threads work.
 *       A write completes (onCharacteristicWrite, then the answer) at the next idle; until then the
 *       gatt is busy (mDeviceBusy) and refuses other writes, as a real stack does.
 *
 * Frames as lxBecozyPro builds and parses them: [0x96, sum of bytes 2.. & 0xFF, length, cmd, payload].
 * Once the app has turned notifications on, each command gets one notification:
 *   0x02 clock [yy-2020, MM, dd, HH, mm, ss] -> 0x02 first-record time [yy-2020, MM, dd, 0]: the
 *        clock's day six months back, where lxBecozyPro.testRecInFoExt's records start;
 *   0x01, 0x03 power, 0x04 mode, 0x05 LED, 0x06 off-timer, 0x07 fan -> new state, then a 0x01 status
 *        frame [mode<<6 | LED<<4 | power<<3, timer hours, fan, temperature, humidity];
 *   0x10 [addrL, addrH] -> the record block lxBecozyPro.testRecInFoExt builds.
 */
package standin;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.velbeRel.lxBecozyPro;

import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BleManager;

public class HumidifierStandIn extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor
{
    public static final String ADDRESS = "AA:BB:CC:00:00:01";
    public static final String NAME = "Humidifier-01";
    /** Flags, then manufacturer data (AD type 0xFF) "mjx_car\0" 01, what BleManager's scan filter seeks. */
    public static final byte[] ADVERT = {2, 1, 6, 10, (byte) 0xFF, 'm', 'j', 'x', '_', 'c', 'a', 'r', 0, 1};
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public volatile boolean power, notifying;
    public volatile int mode, led, fan = 1, timerHours, humidity = 45, temperature = 23;
    public volatile long clock;

    private final List<byte[]> frames = new ArrayList<>();
    private final ShadowBluetoothLeScanner scanner;
    private final ScanResult advert;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyChr;
    private volatile BluetoothGatt gatt = null;          // the newest gatt the app opened
    private volatile BluetoothGattCallback appCallback = null;
    private volatile boolean inRange = true;

    public static HumidifierStandIn install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter(app)).setEnabled(true);
        BleManager m = BleManager.getInstance();
        m.scanListener = null;
        m.deviceListListener = null;
        m.connectionListener = null;
        m.writeListener = null;
        m.dataListener = null;
        m.deviceUnavailableListener = null;
        m.init(app);
        m.stopScan();
        m.disconnect();
        m.clearDevices();
        ReflectionHelpers.setField(m, "leScanner", null);
        idle();
        return new HumidifierStandIn(app, ADDRESS, NAME, ADVERT);
    }

    public HumidifierStandIn(Application app, String address, String name, byte[] adv) {
        BluetoothDevice device = adapter(app).getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0L);
        scanner = Shadow.extract(adapter(app).getBluetoothLeScanner());
        scanner.addScanResult(advert);
        service = new BluetoothGattService(BleManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.WRITE_CHAR_UUID,
                PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE));
        notifyChr = new BluetoothGattCharacteristic(BleManager.NOTIFY_CHAR_UUID, PROPERTY_NOTIFY, 0);
        notifyChr.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChr);
    }

    private static BluetoothAdapter adapter(Application app) {
        return ((BluetoothManager) app.getSystemService(Application.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void advertise() {
        for (ScanCallback cb : new ArrayList<>(scanner.getScanCallbacks()))
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
    }

    public synchronized List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    public void linkUp() {
        inRange = true;
        BluetoothGatt g = gatt;
        if (g != null && !shadowOf(g).isClosed() && !shadowOf(g).isConnected())
            g.connect();
    }

    public void linkDown() {
        inRange = false;
        BluetoothGatt g = gatt;
        if (g != null && shadowOf(g).isConnected())
            onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED);  // 8: link supervision timeout
    }

    public void pushStatus() {
        notifyApp(frame(lxBecozyPro.eCmdDevInFo, new byte[]{
                (byte) (mode << 6 | led << 4 | (power ? 0x08 : 0)), (byte) timerHours, (byte) fan,
                (byte) temperature, (byte) humidity}));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(1000000);
        }
        idle();
        return done.getAsBoolean();
    }

    public boolean awaitFrames(int n) {
        return idleUntil(() -> frames().size() >= n);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        appCallback = s.getGattCallback();
        s.setGattCallback(this);
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(notifyChr);
        gatt = g;
        // connectGatt has not returned yet, so the link comes up at the next idle, as over the air.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (inRange && gatt == g)
                linkUp();
        });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState != BluetoothProfile.STATE_CONNECTED)
            notifying = false;
        appCallback.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        appCallback.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        appCallback.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        appCallback.onMtuChanged(g, mtu, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] f = c.getValue().clone();
        // As over the air, the write completes at the next idle; until then the stack is busy and
        // refuses another write.
        pending(g, true);
        new Handler(Looper.getMainLooper()).post(() -> {
            pending(g, false);
            appCallback.onCharacteristicWrite(g, c, status);
            answer(f);
            synchronized (this) {
                frames.add(f);
            }
        });
    }

    private static void pending(BluetoothGatt g, boolean busy) {
        ReflectionHelpers.setField(g, "mDeviceBusy", busy);
        shadowOf(g).setWriteCharacteristicResult(
                busy ? BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY : BluetoothStatusCodes.SUCCESS);
    }

    private void answer(byte[] f) {
        int len = f.length >= 4 ? f[2] & 0xFF : 0;
        if (len < 4 || len > f.length || (f[0] & 0xFF) != lxBecozyPro.eHeadMarks || (f[1] & 0xFF) != sum(f, len))
            return;
        byte[] p = Arrays.copyOfRange(f, 4, len);
        int cmd = f[3] & 0xFF;
        if (cmd == lxBecozyPro.eCmdGetRecd) {
            notifyApp(lxBecozyPro.testRecInFoExt(p));
            return;
        }
        if (cmd == lxBecozyPro.eCmdSyncTim && p.length >= 6) {
            long t = lxBecozyPro.eBaseYear + (p[0] & 0xFF);
            for (int i = 1; i < 6; i++)
                t = t * 100 + (p[i] & 0xFF);
            clock = t;
            Calendar c = Calendar.getInstance();
            c.set(lxBecozyPro.eBaseYear + (p[0] & 0xFF), p[1] - 1, p[2], 0, 0, 0);
            c.add(Calendar.MONTH, -6);
            notifyApp(frame(lxBecozyPro.eCmdSyncTim, new byte[]{(byte) (c.get(Calendar.YEAR) - lxBecozyPro.eBaseYear),
                    (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH), 0}));
            return;
        }
        int v = p.length > 0 ? p[0] & 0xFF : 0;
        switch (cmd) {
            case lxBecozyPro.eCmdDevOnOff: power = v == 1; break;
            case lxBecozyPro.eCmdDevMode: mode = v & 0x03; break;
            case lxBecozyPro.eCmdLedMode: led = v & 0x03; break;
            case lxBecozyPro.eCmdOffTime: timerHours = v & 0x7F; break;
            case lxBecozyPro.eCmdFanLeve: fan = v; break;
            case lxBecozyPro.eCmdDevInFo: break;
            default: return;
        }
        pushStatus();
    }

    private synchronized void notifyApp(byte[] f) {
        BluetoothGatt g = gatt;
        if (g == null || f == null || !notifying)
            return;
        notifyChr.setValue(f);
        appCallback.onCharacteristicChanged(g, notifyChr, f);
    }

    private static int sum(byte[] f, int len) {
        int s = 0;
        for (int i = 2; i < len; i++)
            s += f[i] & 0xFF;
        return s & 0xFF;
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) lxBecozyPro.eHeadMarks;
        f[2] = (byte) f.length;
        f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[1] = (byte) sum(f, f.length);
        return f;
    }
}
