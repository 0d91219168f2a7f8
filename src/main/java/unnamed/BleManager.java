/*
 * Keeps one Bluetooth LE link: it scans for peripherals whose scan record holds the SCAN_FILTER
 * bytes, lists them in devices, connects over GATT to one current device and exchanges bytes
 * through two fixed characteristics. init must run first, or checkBleState gives RESULT_NO_FEATURE
 * and scanning, connecting and writing stop there. GATT callbacks form a chain: a connection
 * starts service discovery, onServicesDiscovered picks the characteristics and enables
 * notifications, each descriptor write requests a larger MTU, and onMtuChanged sets the chunk size
 * WriteTask sends on its own thread. Connection, write and data results reach listeners through
 * the main thread.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.velbeRel.lxBecozyPro;
import com.velbeRel.lxRecUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Extends BluetoothGattCallback so this object is the callback handed to connectGatt; GATT events
 * arrive on a Bluetooth thread rather than the main thread, which is why several results are
 * posted through mainHandler.
 */
public class BleManager extends BluetoothGattCallback {

    private static final String TAG = "BleUtil";

    /**
     * DisCneted is reported by resetConnection and by a failed connection that had services ready,
     * Cneting when a new gatt is opened, Cneted once characteristics are looked up, and NoChChanl
     * when findWriteCharacteristic finds no write characteristic.
     */
    public enum ConnectState {Nil, DisCneted, Cneting, Cneted, NoChChanl }

    /**
     * Application context stored by init or checkSupportBle; connectGatt, the permission checks
     * and showProgress use it.
     */
    private Context context = null;
    // 低功耗 扫描器 只在 API>=21 时有效
    private BluetoothLeScanner leScanner = null;
    // 蓝牙管理器
    private BluetoothManager bluetoothManager = null;
    /**
     * init sets bleState to BLE_AVAILABLE only when this is non-null, and checkBleState
     * dereferences it only in that case.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    // 写特征
    private BluetoothGattCharacteristic writeCharacteristic = null;
    // 通知特征
    private BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * Target of connect and of reconnects; it can be a placeholder without a BluetoothDevice made
     * by prepareDevice. resetConnection sets it to null.
     */
    private BleDevice currentDevice = null;
    // 蓝牙设备表
    public final List<BleDevice> devices = new ArrayList<>();
    // 扫描中
    private boolean scanning = false;
    // 服务已准备完成
    private boolean servicesReady = false;
    // 蓝牙 GATT
    public BluetoothGatt gatt = null;
    // 蓝牙状态: -1 未初始化, 0 无蓝牙适配器, 1 可用
    private int bleState = -1;

    /**
     * The connection-state, write-result and data listeners are called only through tasks posted
     * here, so they run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 自动重连
    private boolean autoReconnect = false;

    /**
     * 扫描记录过滤
     */
    private static final byte[] SCAN_FILTER = new byte[]{(byte) 0xff, 0x6d, 0x6a, 0x78, 0x5f, 0x63, 0x61, 0x72, 0x00};

    /**
     * Eagerly built single instance; the constructor is private, and many methods reach shared
     * state through getInstance(), which is this same object.
     */
    private static final BleManager INSTANCE = new BleManager();

    // 当前请求 MTU
    private boolean mtuPending = false;
    // 当前请求MTU时间
    private long mtuRequestTime = 0;

    /**
     * Returns the checkBleState code when Bluetooth is unusable and 0 otherwise, including when
     * device or its BluetoothDevice is null, so 0 only means no error was found before the
     * attempt.
     */
    public int connectDevice(BleDevice device) {
        int ret = checkBleState();
        if(ret != RESULT_OK){
            return ret;
        }
        if (device == null || device.device == null)
            return 0;
        // An existing gatt is reused: discovery is requested and connect() re-establishes the
        // link. Otherwise a new gatt is opened for the checked device (callers pass currentDevice,
        // which a disconnect on another thread may clear) with autoConnect false, which makes a
        // direct attempt rather than waiting in the background.
        if(gatt != null){
            gatt.discoverServices();
            gatt.connect();
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 指定 传输 数据 类型
                gatt = device.device.connectGatt(context,false,this,BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.device.connectGatt(context,false,this);
            }
            // Only a newly opened gatt reports Cneting; the reuse branch above changes no state.
            setConnectState(ConnectState.Cneting);
            // Logs 1 when the LE transport was requested and 0 for the older call.
            LogUtil.debug(TAG,"connectBelDevice: 链接 %d",Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0 : 1);

        }
        return 0;
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    // 实际包长度
    private int payloadSize = DEFAULT_PAYLOAD_SIZE;

    private boolean isDeviceBusy(@NonNull BluetoothGatt gatt) {
        try {
            // Reads the stack's private busy flag by reflection; any failure, including a missing
            // field or a null value that cannot unbox, is caught and taken as not busy, so
            // waitNotBusy then returns at once.
            return (boolean) getPrivateField(gatt, "mDeviceBusy");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查 蓝牙设备是否在列表中
     *
     * @param device 扫描到的 蓝牙设备
     */
    private int checkDevice(BluetoothDevice device) {
        // Returns -1 for null, 1 if a listed entry holds an equal BluetoothDevice (Android
        // compares devices by address), and 0 otherwise.
        if (null == device) {
            return -1;
        }
        synchronized (devices) {
            for (BleDevice bleDevice : devices) {
                if (bleDevice.device.equals(device)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 测试字节流是否包含有 keyArray
     * @param srcArray 源字节流
     * @param keyArray 匹配字节流
     * @return true - 存在
     */
    public static boolean containsSequence(byte[] srcArray, byte[] keyArray) {
        // Null input, or a source shorter than the key, gives false, and an empty key gives true.
        // The check counts consecutive equal bytes; on a mismatch it starts again one byte after
        // the last start. It stops early once fewer bytes remain than the key length.
        if (null == srcArray || null == keyArray) {
            return false;
        } else if (srcArray.length < keyArray.length ) {
            return false;
        }
        int s = srcArray.length;
        int matched = 0; // 已匹配的长度
        for (int i = 0; i < s; i++) {
            // A full match is seen at the top of the next pass or, when it ends on the last byte,
            // by the return after the loop.
            if (matched == keyArray.length) {
                return true;
            }
            if(srcArray[i] == keyArray[matched]){
                matched++;
            }
            else if (s - i + matched - 1 < keyArray.length) {
                // s - i + matched - 1 counts the bytes after the current start; with 5 source
                // bytes, a 3-byte key and a mismatch at i = 2 with nothing matched it is 2, so no
                // later start can fit.
                return false;  // 剩余长度小于关键字长度的情况
            }
            else{
                // Example with source {1,1,2} and key {1,2}: at i = 1 the second 1 fails against
                // 2, i drops back to 0, the loop's i++ restarts at 1, and bytes 1 and 2 then
                // match.
                i -= matched; // 从上次起点的下一字节重新匹配
                matched = 0; // 重置索引
            }
        }
        return matched == keyArray.length;
    }

    /**
     * Written only by setConnectState; isConnected and getConnectState read it at once, without
     * waiting for the posted listener call.
     */
    private ConnectState connectState = ConnectState.DisCneted;

    private void setConnectState(ConnectState state) {
        connectState = state;
        // The listener reads currentDevice when the posted task runs, not now; resetConnection
        // clears the device just before reporting DisCneted, so that report carries null unless
        // connect has already stored a new device.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != getInstance().connectionListener) {
                    getInstance().connectionListener.onConnectStateChanged(state, getInstance().currentDevice);
                }
            }
        });
    }

    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic chr) {
        // Nothing is written when the local enable is refused; otherwise the enable value goes
        // into every descriptor of the characteristic, not only the client configuration one, and
        // each completed descriptor write reaches onDescriptorWrite, which asks for a larger MTU.
        if (gatt.setCharacteristicNotification(chr, true)) {
            List<BluetoothGattDescriptor> des = chr.getDescriptors();
            if (null != des && des.size() > 0) {
                for (BluetoothGattDescriptor de : des) {
                    de.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(de);
                }
            }
        }
    }

    /**
     * Called directly by startScan and stopScan on the caller's thread.
     */
    public interface ScanListener {
        void onScanStateChanged(boolean scanning);
    }

    /**
     * Called on the scan callback's thread when a new device is added, and on the caller's thread
     * by the two clear methods.
     */
    public interface DeviceListListener {
        void onDeviceListChanged();
    }


    public interface ConnectionListener {
        void onConnectStateChanged(ConnectState state, BleDevice device);
    }

    // WriteListener
    public interface WriteListener {
        /**
         * @param res <=0 出错  1 写成功
         */
        void onWriteResult(int res, byte[] data);
    }

    // DataListener
    public interface DataListener {
        /**
         * @param data 接收到的数据
         */
        void onDataReceived(byte[] data);
    }

    // 服务发现失败(status 3)时回调
    public interface DeviceUnavailableListener {
        /**
         * Called on the GATT callback thread, not posted, when discovery reports status 3;
         * servicesReady is cleared right after.
         */
        void onDeviceUnavailable(BluetoothDevice device);
    }


    /************** 实例属性 ************/
    public ScanListener scanListener = null;
    public DeviceListListener deviceListListener = null;

    public ConnectionListener connectionListener = null;

    /**
     * Receives -1 with the whole buffer when the stack stayed busy past the wait, and for each
     * chunk try 0 (refused, possibly resent) or 1 (accepted), always on the main thread.
     */
    public WriteListener writeListener = null;

    /**
     * Gets each notification value on the main thread, one call per notification.
     */
    public DataListener dataListener = null;

    /**
     * Holds the dialog from the last showProgress so dismissProgress can close it.
     */
    private ProgressDialog progressDialog; //进度条

    public DeviceUnavailableListener deviceUnavailableListener = null;

    /**
     * Gates only the lastWriteTime update in WriteTask.
     */
    private static final boolean LOG_ENABLED = true;
    /**
     * Values init stores in bleState; -1 means init has not run or stopped at the missing LE
     * feature check.
     */
    private static final int BLE_NO_ADAPTER = 0;
    private static final int BLE_AVAILABLE = 1;
    private static final int FLAG_TWO = 2;
    private static final int FLAG_DEFAULT_TWO = 2;
    /**
     * 20 bytes fits the default 23-byte ATT MTU less the 3-byte write header; requestMtu and
     * onMtuChanged add and remove the same 3.
     */
    private static final int DEFAULT_PAYLOAD_SIZE = 20;
    /**
     * 低功耗BLE 服务:
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ae3a-0000-1000-8000-00805f9b34fb");

    /**
     * Writes go to this characteristic; onServicesDiscovered looks for it in SERVICE_UUID's
     * service first, then across all services.
     */
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("0000ae3b-0000-1000-8000-00805f9b34fb");

    /**
     * Incoming data arrives through notifications on this characteristic, switched on by
     * enableNotification.
     */
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000ae3c-0000-1000-8000-00805f9b34fb");
    /**
     * 蓝牙设备命名前缀：
     */
    private static final String NAME_PREFIX = "Becozy-";

    private BleManager() {
    }

    private boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Below API 23 permissions are granted at install time, so the answer is true. Above that,
        // checkSelfPermission is used when the app targets 23 or later and the device is not
        // exactly API 23; other cases go to PermissionChecker. A failed package lookup counts as not
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean ret = true;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.M){
                ret = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
            else{
                ret = (PermissionChecker.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return ret;
    }

    /**
     * checkBleState gives RESULT_OK, RESULT_NO_FEATURE, RESULT_NO_BLE or RESULT_BT_OFF;
     * openBluetooth adds RESULT_ENABLING, RESULT_ENABLE_FAILED and RESULT_NO_PERMISSION.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_BLE = -1;
    public static final int RESULT_BT_OFF = -2;
    public static final int RESULT_ENABLE_FAILED = -3;
    public static final int RESULT_ENABLING = -4;
    public static final int RESULT_NO_PERMISSION = -5;

    public static final int RESULT_NO_FEATURE = -6;
    /**
     * getErrorMessage looks codes up here and returns null for a code without an entry.
     */
    private static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {{
        put(RESULT_OK, "成功");
        put(RESULT_NO_BLE, "手机不支持蓝牙");
        put(RESULT_BT_OFF, "蓝牙关闭");
        put(RESULT_ENABLE_FAILED, "蓝牙开启异常");
        put(RESULT_ENABLING, "蓝牙开启中");
    }};

    /**
     * 准备链接设备
     */
    public void prepareDevice(String addr, String rmtName) {
        // Marks services ready without any connection. It creates a placeholder only when no
        // current device exists: the placeholder has no BluetoothDevice, rmtName becomes its alias
        // (the display name) and addr its deviceName, which getAddress returns in its place.
        getInstance().servicesReady = true;
        if (null == getInstance().currentDevice) {
            getInstance().currentDevice = new BleDevice();
            getInstance().currentDevice.setNames(rmtName, addr);
        }
    }

    /**
     * 判断是否可链接设备
     *
     * @return 设备完毕
     */
    public boolean isServicesReady() {
        // Also true after prepareDevice or after a discoverServices request was accepted, before
        // any characteristic is known.
        return getInstance().servicesReady;
    }


    public int checkBleState() {
        // bleState stays -1 until init, and also when init returned at the missing LE feature
        // check, so RESULT_NO_FEATURE covers both.
        if (bleState == -1) {
            return RESULT_NO_FEATURE;
        }
        // No adapter gives RESULT_NO_BLE, a disabled adapter RESULT_BT_OFF, anything else
        // RESULT_OK.
        return isBleSupported() ? bluetoothAdapter.isEnabled() ? RESULT_OK : RESULT_BT_OFF : RESULT_NO_BLE;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Sets state on the singleton through getInstance; it is the only place bleState is written,
     * so init is needed even after checkSupportBle.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void init(@NonNull Context context) {
        BleManager m = getInstance();
        m.context = context.getApplicationContext();
        if (!m.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return; //本机不支持低功耗蓝牙
        }
        m.bluetoothManager = (BluetoothManager) m.context.getSystemService(Context.BLUETOOTH_SERVICE);
        m.bluetoothAdapter = m.bluetoothManager != null ? m.bluetoothManager.getAdapter() : null;
        m.bleState = m.bluetoothAdapter != null ? BLE_AVAILABLE : BLE_NO_ADAPTER;
    }

    public boolean isBleSupported() {
        return bleState == BLE_AVAILABLE;
    }

    /**
     * Acts only when checkBleState says RESULT_BT_OFF and passes every other code back, so an
     * adapter already on gives RESULT_OK. From Android 12 it needs BLUETOOTH_CONNECT;
     * RESULT_ENABLING means the enable request was accepted, not that the adapter is on yet.
     */
    @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
    public int openBluetooth() {
        int res = checkBleState();
        if (res != RESULT_BT_OFF) {
            return res;
        }
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? hasPermission(context,Manifest.permission.BLUETOOTH_CONNECT) : true;
        return granted ? bluetoothAdapter.enable() ? RESULT_ENABLING : RESULT_ENABLE_FAILED : RESULT_NO_PERMISSION;
    }

    /**
     * getDeclaredField searches only the object's runtime class, not its superclasses; a missing
     * field or a failed access is thrown to the caller.
     */
    @Nullable
    public Object getPrivateField(@NonNull Object object, @NonNull String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * 请求改变MTU
     * @param reqSize 请求字长不含3
     */
    public synchronized int requestMtu(int reqSize) {
        // The argument is the payload length and 3 bytes are added for the ATT header, so
        // onDescriptorWrite's requestMtu(500) asks for an MTU of 503. Returns -1 with no gatt, -2
        // when the stack refuses, 0 when the request is pending or below Lollipop. Being
        // synchronized, it shares the manager monitor that WriteTask holds for a whole send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Read once: a disconnect on another thread can clear the field meanwhile.
            BluetoothGatt g = gatt;
            if(g == null){
                return -1;
            }
            mtuRequestTime = System.currentTimeMillis();
            // mtuPending makes writeDataChunked refuse writes until onMtuChanged clears it or a
            // second has passed.
            mtuPending = g.requestMtu(reqSize + 3);
            LogUtil.debug(TAG,"requestMtu: reqSize:%d[%d]   ret:%b",reqSize,payloadSize,mtuPending);
            if(mtuPending){
                return 0;
            }
            return -2;
        }
        return 0;
    }


    /**
     * Posted when the stack stayed busy for the whole wait; the send is abandoned and the listener
     * gets -1 with the full buffer, not the unsent rest.
     */
    private class WriteTimeoutTask implements Runnable {

        private final WriteTask writeTask;
        private final int attempt;

        WriteTimeoutTask(WriteTask writeTask, int attempt) {
            this.writeTask = writeTask;
            this.attempt = attempt;
        }

        @Override
        public void run() {
            if (null != writeTask.manager.writeListener) {
                writeTask.manager.writeListener.onWriteResult(-1, writeTask.data);
            }
        }
    }

    /**
     * Reports one chunk try: 1 when writeCharacteristic accepted it, 0 when it was refused.
     */
    private class WriteResultTask implements Runnable {

        private final WriteTask writeTask;
        private final boolean success;
        private final byte[] data;

        WriteResultTask(WriteTask writeTask, boolean success, byte[] data) {
            this.writeTask = writeTask;
            this.success = success;
            this.data = data;
        }

        @Override
        public void run() {
            if (null != writeTask.manager.writeListener) {
                writeTask.manager.writeListener.onWriteResult(success ? 1 : 0, data);
            }
        }
    }

    /**
     * Formats length and bytes for logs: {0x01, 0xab} gives (2)[01,ab]; null or empty gives the
     * text null.
     */
    public static String bytesToHex(byte[] src) {
        if (null == src || 0 == src.length) {
            return "null";
        }
        StringBuffer log = new StringBuffer();
        log.append(String.format(Locale.ENGLISH, "(%d)[", src.length));
        for (int i = 0; i < src.length; i++) {
            log.append(String.format(Locale.ENGLISH, "%s%02x", i == 0 ? "" : ",", src[i]));
        }
        log.append("]");
        return log.toString();
    }

    /**
     * Sends one buffer on its own thread while holding the manager's monitor, so two sends never
     * interleave and requestMtu waits for a running send. attempts counts refusals allowed across
     * the whole buffer, not per chunk; timeoutMs bounds each wait for the stack to go idle.
     */
    private class WriteTask implements Runnable {
        private final int attempts;
        private final long timeoutMs;
        private final byte[] data;
        private final BleManager manager;

        WriteTask(BleManager m, int attempts, long timeoutMs, @NonNull byte[] data) {
            this.manager = m;
            this.attempts = attempts;
            this.timeoutMs = timeoutMs;
            this.data = data;
        }

        @Override
        public void run() {
            synchronized (manager) {
                int remain = attempts;
                int pos = 0;
                // The outer loop waits for the stack before each burst of chunks; it ends when all
                // bytes are accepted or the attempts run out.
                while (remain > 0 && pos < data.length) {
                    // A timeout of zero or less falls back to 500 ms.
                    if(!manager.waitNotBusy(manager.gatt,timeoutMs > 0 ? timeoutMs : 500)){
                        mainHandler.post(new WriteTimeoutTask(this, remain));
                        break;
                    }

                    // Splits data into chunks of getPayloadSize() bytes, never fewer than 20. At
                    // 20, a 50-byte buffer goes out as 20, 20 and 10 bytes, each as its own
                    // characteristic write with its own result posted to writeListener. The stack
                    // refuses a write while the previous one is pending, so a chunk that leaves
                    // the stack busy ends the pass and the next chunk waits above.
                    do {
                        int size = Math.min(manager.getPayloadSize(),data.length - pos);

                        byte[] pack = new byte[size];
                        for (int i = 0; i < pack.length; i++) {
                            pack[i] = data[pos++];
                        }


                        // A disconnect on the GATT thread can clear the gatt and the characteristic
                        // during a send, so each is read once. The task then stops without posting
                        // any result.
                        BluetoothGatt g = manager.gatt;
                        BluetoothGattCharacteristic chr = manager.writeCharacteristic;
                        if(g == null || chr == null){
                            return;
                        }

                        chr.setValue(pack);
                        boolean success = g.writeCharacteristic(chr);
                        if (!success) {
                            // A refused chunk uses up one attempt and is sent again while attempts
                            // remain; the send ends once every chunk is accepted.
                            --remain;
                            // Rewinding pos makes the next pass resend the same chunk.
                            pos -= size;
                        }
                        // Posted for every try, so a listener can see 0 and then 1 for the same
                        // bytes.
                        mainHandler.post(new WriteResultTask(this, success, pack));

                        long now = System.currentTimeMillis();
                        if(LOG_ENABLED){
                            lastWriteTime = now;
                        }
                    }while (remain > 0 && pos < data.length && !manager.isDeviceBusy(manager.gatt));
                }
            }
            }
    }

    /**
     * Time of the latest write try, set by WriteTask when LOG_ENABLED.
     */
    private long lastWriteTime = 0;

    /**
     * One attempt: a single refused chunk ends the send.
     */
    public int writeData(byte[] data, long timeoutMs) {
        return writeDataChunked(data, timeoutMs, 1);
    }

    /**
     * Returns -1 for empty data, -2 before services and the write characteristic are ready, -3
     * within 1000 ms of an MTU request still pending, and 1 once the sending thread starts; the
     * outcome of each chunk only reaches writeListener.
     */
    public int writeDataChunked(byte[] data, long timeoutMs, int maxAttempts) {
        if (null == data || 0 == data.length) {
            return -1;
        }
        if (!servicesReady || gatt == null || writeCharacteristic == null) {
            return -2;
        }

        long now = System.currentTimeMillis();
        // Example: a request at t and a write at t + 400 ms gives -3; at t + 1000 ms the write
        // goes ahead even if no answer has come.
        if(mtuPending && mtuRequestTime > 0 && (now - mtuRequestTime < 1000)){
            return -3;
        }

        // Zero or negative attempts become one.
        maxAttempts = Math.max(1, maxAttempts);
         new Thread(new WriteTask(this, maxAttempts, timeoutMs, data)).start();
        return 1;
    }

    /**
     * till is a duration, not a deadline: the flag is polled every 5 ms until it clears or till ms
     * pass, so 500 gives about 100 polls. An interrupt ends the wait early with the last result.
     * Returns true once the stack was seen idle.
     */
    private boolean waitNotBusy(@NonNull BluetoothGatt gatt, long till) {
        long now = System.currentTimeMillis();
        boolean busy = true;
        while (System.currentTimeMillis() - now < till) {
            busy = isDeviceBusy(gatt);
            if (!busy) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                break;
            }
        }
        return !busy;
    }

    /**
     * Fixed wait used before each writeCharacteristicDirect.
     */
    private static long BUSY_WAIT_MS = 2000;



    /**
     * Writes all of data at once on the caller's thread to any service and characteristic of the
     * given gatt, without chunking, retries, the ready checks or writeListener; the boolean is the
     * stack's acceptance of the write.
     */
    public boolean writeCharacteristicDirect(BluetoothGatt gatt,byte[] data,UUID serviceUUID,UUID uuid){
        if(gatt == null || data == null || data.length == 0){
            return false;
        }
        // The write goes ahead even if the wait ran out. A missing service or characteristic
        // throws inside the try, is printed and gives false, as a refused write does.
        waitNotBusy(gatt,BUSY_WAIT_MS);
            try{
                BluetoothGattCharacteristic gattChar = gatt.getService(serviceUUID).getCharacteristic(uuid);
                gattChar.setValue(data);
                boolean ret = gatt.writeCharacteristic(gattChar);
                return ret;
            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
    }

    /**
     * Cneted is reported once the characteristics were looked up, so true does not prove a write
     * characteristic was found.
     */
    public boolean isConnected(){
        return getInstance().connectState == ConnectState.Cneted;
    }

    public boolean isConnectedTo(BleDevice dev){
        // A placeholder current device has no BluetoothDevice, so isSameDevice makes this false.
        return isConnected() && getInstance().currentDevice != null && getInstance().currentDevice.isSameDevice(dev);
    }

    /**
     * 比较设备是否为当前链接的设备
     *
     * @return 0 不一致，1 一致，-1 错误
     */
    public int compareDevice(BleDevice dev) {
        // Equality is by BluetoothDevice.equals, which Android bases on the address; a placeholder
        // current device gives 0.
        if (null == dev || null == dev.device) {
            return -1;
        }
        if (null == getInstance().currentDevice || null == getInstance().currentDevice.device) {
            return 0;
        }
        return dev.device.equals(getInstance().currentDevice.device) ? 1 : 0;
    }

    /**
     * 是否 蓝牙
     * 支持 低功耗蓝牙
     * 已打开蓝牙
     */
    public int checkSupportBle(@NonNull Context c) {
        // Unlike init it leaves bleState unchanged, so checkBleState still needs init. Returns -1
        // without the LE feature, -2 without an adapter, 1 when already on or the enable request
        // was accepted, 0 when refused, and -3 when BLUETOOTH_CONNECT is missing from Android 12.
        context = c.getApplicationContext();
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -1; //本机不支持低功耗蓝牙
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if (null == bluetoothAdapter) {
            return -2;
        }
        boolean enabled = bluetoothAdapter.isEnabled();
        int ret = 1;
        if (!enabled) {
            boolean permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    : true;
            ret = permission ? (bluetoothAdapter.enable() ? 1 : 0) : -3;
        }
        return ret;
    }

    /**
     * 低 API 定义的扫描
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Older scan path: unnamed devices are skipped, and only a device added for the first time
        // notifies deviceListListener; rssi and record updates of known devices stay silent.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (TextUtils.isEmpty(device.getName())) {
                return;
            }
            if (upsertDevice(device, rssi, scanRecord) == 0) {
                onBleReady();
                new StringBuilder()
                        .append("onLeScan 0: ")
                        .append(device.getName()).append("  rssi:").append(rssi)
                        .append("  MAC:").append(device.getAddress())
                        .append("  scanRecord: ").append(bytesToHex(scanRecord)).toString();
                if (null != deviceListListener) {
                    deviceListListener.onDeviceListChanged();
                }
            }


        }
    };
    /**
     * 高API 定义的扫描
     */
    private ScanCallback scanCallback = new ScanCallback() {
        // Batch results and failures only reach the base class; startScan sets no report delay, so
        // results come one at a time through onScanResult.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (null == result) {
                return;
            }
            // Same filtering as the older path: a named device whose record holds SCAN_FILTER is
            // stored, and only an addition is announced.
            BluetoothDevice device = result.getDevice();
            if (null != device && !TextUtils.isEmpty(device.getName())) {
                byte[] scanRecord = result.getScanRecord().getBytes();
                int rssi = result.getRssi();
                if (upsertDevice(device, rssi, scanRecord) == 0) {
                    onBleReady();
                    new StringBuilder()
                            .append("onLeScan 1: ")
                            .append(device.getName()).append("  rssi:").append(rssi)
                            .append("  MAC:").append(device.getAddress())
                            .append("  scanRecord: ").append(bytesToHex(scanRecord)).toString();
                    if (null != deviceListListener) {
                        deviceListListener.onDeviceListChanged();
                    }
                }

            }
        }
    };

    private void onBleReady() {

    }

    /**
     * Returns -1 for a null device, -3 when the record is null or lacks SCAN_FILTER as a
     * contiguous run, 1 after refreshing a listed device and 0 after appending a new one; callers
     * announce only 0.
     */
    private int upsertDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (null == device) {
            return -1;
        }
        if (!containsSequence(scanRecord, SCAN_FILTER)) {
            return -3;
        }
        int found = 0;
        synchronized (devices) {
            for (BleDevice bleDev : devices) {
                if (bleDev.device.equals(device)) {
                    bleDev.updateScan(rssi, scanRecord);
                    found = 1;
                    break;
                }
            }
            if (found == 0) {
                devices.add(new BleDevice(device, rssi, scanRecord));
            }
        }
        return found;
    }

    /**
     * Scans with no filter, in low-latency mode and with each result reported at once; the
     * Lollipop scanner is fetched once and kept. A call while already scanning starts nothing but
     * still tells scanListener true.
     */
    public int startScan() {
        int res = checkBleState();
        if (res != RESULT_OK) {
            return res;
        }
        if (!scanning) {
            scanning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0L)
                        .build();
                if (null == leScanner) {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                leScanner.startScan(null, settings, scanCallback);
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
        if (null != scanListener) {
            scanListener.onScanStateChanged(scanning);
        }
        return RESULT_OK;
    }

    public void stopScan() {
        // When Bluetooth is unusable the flag is dropped without stopping anything or telling
        // scanListener.
        if (checkBleState() != RESULT_OK) {
            scanning = false;
            return;
        }
        if (scanning) {
            scanning = false;
            // The flag is cleared before stopping, so a failure here still leaves scanning false.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    leScanner.stopScan(scanCallback);
                } else {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != scanListener) {
            scanListener.onScanStateChanged(scanning);
        }
    }

    public void clearDevices() {
        // Empties the list under its lock, then notifies on the caller's thread.
        synchronized (devices) {
            devices.clear();
        }
        if (null != deviceListListener) {
            deviceListListener.onDeviceListChanged();
        }
    }

    public void clearDevicesExceptCurrent() {
        synchronized (devices) {
            // contains compares by reference, since BleDevice keeps Object.equals, so only the
            // very object scanning added survives.
            if (null != currentDevice && devices.contains(currentDevice)) {
                devices.clear();
                devices.add(currentDevice);
            } else {
                devices.clear();
            }
        }
        if (null != deviceListListener) {
            deviceListListener.onDeviceListChanged();
        }
    }

    /**
     * Goes through connect, which turns autoReconnect on; with no current device only the
     * Bluetooth check runs.
     */
    public int connectCurrent(){
        return connect(getInstance().currentDevice);
    }

    public int connect(BleDevice dev) {
        autoReconnect = true;
        // Every call turns autoReconnect on. Switching to a device with a different address tears
        // down the old gatt first; resetConnection clears currentDevice, which is then replaced by
        // dev. A placeholder from prepareDevice is compared by the address it remembers.
        if (dev != null && dev.device != null && currentDevice != null) {
            if (!dev.device.getAddress().equals(currentDevice.getAddress())) {
                resetConnection();
            }
        }
        // With the same address the existing gatt is kept and connectDevice reuses it; a dev
        // without a BluetoothDevice is stored, but connectDevice then opens nothing.
        currentDevice = dev;
        return connectDevice(currentDevice);
    }

    public BleDevice getCurrentDevice(){
        return currentDevice;
    }

    /**
     * autoReconnect is cleared first so that disconnect callbacks, which also find currentDevice
     * gone, start no new connection.
     */
    public void disconnect() {
        autoReconnect = false;
        resetConnection();
    }

    /**
     * Closes the gatt and drops every per-link value, then reports DisCneted; the next
     * connectDevice opens a fresh gatt. disconnect, connect on an address change and
     * findWriteCharacteristic call it.
     */
    private void resetConnection(){
        if(getInstance().gatt != null){
            try{
                // disconnect asks the link to drop and close releases the client, so this manager
                // gets no further callbacks for it.
                getInstance().gatt.disconnect();
                getInstance().gatt.close();
                gatt = null;
            }
            catch (Exception ignored){}
        }

        writeCharacteristic = null;
        payloadSize = DEFAULT_PAYLOAD_SIZE;
        notifyCharacteristic = null;
        currentDevice = null;
        getInstance().servicesReady = false;
        setConnectState(ConnectState.DisCneted);
    }

    private void showProgress(String desc){
        // Does nothing before init or checkSupportBle has stored a context.
        if(null == context){
            return;
        }
        progressDialog = new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 设置风格，有转动和进度提示两种
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(desc);
        progressDialog.show();
    }

    public void dismissProgress(){
        // A second call finds null and does nothing.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * On success, a connected state starts discovery and servicesReady only records whether that
     * request was accepted; a disconnected state and any failure status clear the link values and
     * close that gatt, then reconnect while autoReconnect is on and a current device remains. Only
     * a failure reports DisCneted, and only when services had been ready.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        super.onConnectionStateChange(g, status, newState);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    boolean ret = g.discoverServices();
                    getInstance().servicesReady = ret;
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    getInstance().servicesReady = false;
                    getInstance().writeCharacteristic = null;
                    getInstance().payloadSize = DEFAULT_PAYLOAD_SIZE;
                    getInstance().notifyCharacteristic = null;
                    g.close();
                    // Only the gatt this callback belongs to is forgotten, so a late event from an
                    // older client leaves a newer one in place; connectDevice then sees null and
                    // opens a new one.
                    if (gatt == g) {
                        gatt = null;
                    }
                    if(autoReconnect && getInstance().currentDevice != null){
                        connectDevice(getInstance().currentDevice);

                    }
                    break;
                default:
                    break;
            }
        } else {
            // Read before clearing, so DisCneted is reported only for a link that had reached
            // services.
            boolean wasReady = getInstance().servicesReady;
            getInstance().servicesReady = false;
            getInstance().writeCharacteristic = null;
            getInstance().payloadSize = DEFAULT_PAYLOAD_SIZE;
            getInstance().notifyCharacteristic = null;
            g.close();
            if (gatt == g) {
                gatt = null;
            }
            if (wasReady) {
                setConnectState(ConnectState.DisCneted);
            }
            if(autoReconnect && getInstance().currentDevice != null){
                connectDevice(getInstance().currentDevice);

            }
        }
    }

    /**
     * Logs every characteristic with its property names, then takes the write and notify
     * characteristics by their fixed UUIDs. Cneted is reported even when the write one is absent;
     * writeDataChunked then returns -2 while it is null.
     */
    private void setupCharacteristics(BluetoothGatt gatt,BluetoothGattService service){
        List<BluetoothGattCharacteristic> cs = service.getCharacteristics();
        int i = 1;
        for(BluetoothGattCharacteristic c:cs){
            int prop = c.getProperties();
            LogUtil.info(TAG,"特征通道[%d/%d]: %s   属性[0x%02x]:%s",i++,cs.size(),c.getUuid(),prop,describeProperties(prop));
        }

        // 设置最大包长
        payloadSize = DEFAULT_PAYLOAD_SIZE;

        writeCharacteristic = service.getCharacteristic(WRITE_CHAR_UUID);

        notifyCharacteristic = service.getCharacteristic(NOTIFY_CHAR_UUID);
        if (notifyCharacteristic != null) {
            enableNotification(gatt, notifyCharacteristic);
        }
        setConnectState(ConnectState.Cneted);
    }

    /**
     * 查找指定写特征，并打开通知
     */
    private void findWriteCharacteristic(BluetoothGatt gatt,BluetoothGattService service){
        // Stricter than setupCharacteristics: without the write characteristic it reports
        // NoChChanl and tears the link down, which also reports DisCneted; otherwise it marks
        // services ready and reports Cneted.
        writeCharacteristic = service.getCharacteristic(WRITE_CHAR_UUID);
        if(writeCharacteristic  == null){
            getInstance().servicesReady = false;

            setConnectState(ConnectState.NoChChanl);

            LogUtil.warn(TAG, "指定特征通道: 未发现 [%s]",WRITE_CHAR_UUID.toString());
            resetConnection();
            return;
        }

        notifyCharacteristic = service.getCharacteristic(NOTIFY_CHAR_UUID);
        if (notifyCharacteristic != null) {
            enableNotification(gatt, notifyCharacteristic);
        }
        getInstance().servicesReady = true;

        setConnectState(ConnectState.Cneted);
    }

    /**
     * Runs after each descriptor write whatever its status, returns early when the descriptor has
     * no value, and otherwise asks for a 500-byte payload every time.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        byte[] data = descriptor != null ? descriptor.getValue() : null;
        if (data == null) {
            return;
        }
        new StringBuilder().append("打开通知")
                .append(" state:").append(status)
                .append("  data:").append(LxUtil.bytesToLogString(null, true,
                data, data.length)).toString();

        // 打开通知后 请求改变 MTU
        requestMtu(500);
    }

    /**
     * Write outcomes come from writeCharacteristic's return value in WriteTask, not from this
     * callback.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    /**
     * The value is read on the callback thread before posting, and the listener gets that array on
     * the main thread.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();

        super.onCharacteristicChanged(gatt, characteristic);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != dataListener) {
                    dataListener.onDataReceived(data);
                }
            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * On success the known service is used if present. Status 3 notifies deviceUnavailableListener
     * on this thread and clears servicesReady; any other failure changes nothing here.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS){

            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service != null) {
                setupCharacteristics(gatt,service);
            } else {
                // If the known service is absent, the services go through setupCharacteristics
                // in turn until one has WRITE_CHAR_UUID. Each call overwrites both characteristics
                // and reports Cneted, so writeCharacteristic ends null only if no service has it.
                List<BluetoothGattService> services = gatt.getServices();
                int i = 1;
                for (BluetoothGattService s : services) {
                    UUID uuid = s.getUuid();
                    LogUtil.info(TAG,"获取全部服务特征[%d/%d]: %s",i++,services.size(),uuid.toString());
                    setupCharacteristics(gatt,s);
                    if (writeCharacteristic != null) {
                        break;
                    }
                }
            }
        }
        else if(status == 3){
            if(deviceUnavailableListener != null){
                deviceUnavailableListener.onDeviceUnavailable(gatt.getDevice());
            }
            getInstance().servicesReady = false;
        }
        super.onServicesDiscovered(gatt, status);
    }

    /**
     * On success the payload becomes mtu - 3 with a floor of 20: MTU 185 gives 182, MTU 23 gives
     * 20. A failed change keeps the size, but both paths clear the pending flag, so
     * writeDataChunked stops refusing.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if(status == BluetoothGatt.GATT_SUCCESS){
            payloadSize = Math.max(mtu - 3, DEFAULT_PAYLOAD_SIZE);
        }
        mtuRequestTime = 0;
        mtuPending = false;
        LogUtil.debug(TAG,"onMtuChanged: MTU:%d[%d]   status:%d (%d)",mtu,payloadSize,status,BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Callers get at least 20, the value payloadSize returns to on reset, on disconnect and on
     * each characteristic setup.
     */
    public int getPayloadSize(){
        return Math.max(payloadSize,DEFAULT_PAYLOAD_SIZE);
    }

    /**
     * Null for a placeholder current device, which has no BluetoothDevice; the placeholder's names
     * live in aliasName and deviceName.
     */
    public String getConnectedDeviceName() {
        return currentDevice != null && currentDevice.device != null ? currentDevice.device.getName() : null;
    }

    public String getConnectedAddress() {
        return currentDevice != null && currentDevice.device != null ? currentDevice.device.getAddress() : null;
    }
    public ConnectState getConnectState() {
        return connectState;
    }

    public String getErrorMessage(int error) {
        return ERROR_MESSAGES.get(error);
    }

    /**
     * A scanned peripheral or, from prepareDevice, a placeholder without a BluetoothDevice,
     * together with its list of lxBecozyPro records.
     */
    public static class BleDevice {

        public BluetoothDevice device = null;
        public int rssi = 0;
        public byte[] scanRecord = null;
        /**
         * Set at construction and on each updateScan.
         */
        public long lastSeenTime = 0;
        /**
         * True for scanned devices; only deactivate clears it, and the empty constructor leaves it
         * false.
         */
        private boolean active = false;
        public boolean paired = false;
        /**
         * For a placeholder, the address passed to prepareDevice; getAddress returns it when
         * device is null.
         */
        public String deviceName = null;
        public String aliasName = null;
        public final lxBecozyPro recorder = new lxBecozyPro();
        /**
         * Every method here touches the list under its own lock.
         */
        public final List<lxBecozyPro.RecInFo> records = new ArrayList<>();

        public BleDevice() {

        }

        /**
         * Marks the device as seen now and active.
         */
        public BleDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            this.device = bluetoothDevice;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
            this.lastSeenTime = System.currentTimeMillis();
            this.active = true;
        }

        public String getAddress() {
            return device != null ? device.getAddress() : deviceName;
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Returns -1 for null, 1 after appending a record that no listed one bEqu-matches, and 2
         * after the first match took the new data through checkUpdate.
         */
        public int addRecord(lxBecozyPro.RecInFo info) {
            if (null == info) {
                return -1;
            }
            synchronized (records) {
                lxBecozyPro.RecInFo r = null;
                for(lxBecozyPro.RecInFo rd :records){
                    if(rd.bEqu(info)){
                        r = rd;
                        break;
                    }
                }
                if(r == null){
                    records.add(info);
                    return 1;
                }else{
                    r.checkUpdate(info);
                    return 2;
                }
            }
        }

        public boolean isSameDevice(BleManager.BleDevice dev) {
            // Needs a BluetoothDevice on both sides, so even the same placeholder object compares
            // false; otherwise the same object or equal non-empty addresses match.
            if (null == dev || null == dev.device || null == device) {
                return false;
            }
            String addr = dev.device.getAddress();
            return dev == this || !TextUtils.isEmpty(addr) && addr.equals(device.getAddress());
        }

        @Override
        public String toString() {
            return "lxBleDev{" +
                    "adr=" + device.getAddress() +
                    ", name=" + device.getName() +
                    ", rssi=" + rssi +
                    ", pts=" + lastSeenTime +
                    ", scanRecord=" + Arrays.toString(scanRecord) +
                    '}';
        }

        public void deactivate() {
            active = false;
        }

        public void activate() {
            this.active = true;
        }

        public lxBecozyPro.RecInFo getLastRecord() {
            synchronized (records) {
                // The most recently appended record, or null for an empty list.
                return records.size() > 0 ? records.get(records.size() - 1) : null;
            }
        }

        /**
         * 加载该设备的记录
         * @param context Context
         */
        public int loadRecords(@NonNull Context context) {
            // Keyed by getAddress, so a placeholder loads by the address it remembers; the return
            // value is lxRecUtil's.
            synchronized (records) {
                return lxRecUtil.load(context, getAddress(), records);
            }
        }

        /**
         * A real device shows its name, else its address; a placeholder shows its alias, else
         * null, since its remembered address is not consulted here.
         */
        public String getDisplayName(){
            String nm = null != device ? device.getName() : aliasName;
            String addr = null;
            if(null != device){
                addr = device.getAddress();
            }
            return !TextUtils.isEmpty(nm) ? nm : !TextUtils.isEmpty(addr) ? addr : null;
        }

        /**
         * 保存该设备的记录
         * @param context Context
         */
        public int saveRecords(@NonNull Context context) {
            // Saves under the same key loadRecords reads, holding the list's lock meanwhile.
            synchronized (records) {
                return lxRecUtil.save(context, getAddress(), records);
            }
        }

        public void setNames(String alias,String deviceName){
            aliasName = alias;
            this.deviceName = deviceName;
        }

        /**
         * Refreshes signal, record and time, and marks the device active again after a deactivate.
         */
        public void updateScan(int rssi, byte[] scanRecord) {
            this.rssi = rssi;
            this.scanRecord = scanRecord;
            this.lastSeenTime = System.currentTimeMillis();
            this.active = true;
        }
    }

    /**
     * 属性可以高达8种值，并由位域表示：
     * 0x01   广播
     * 0x02   读
     * 0x04   写没有响应
     * 0x08   写
     * 0x10   通知
     * 0x20   表示
     * 0x40   签名
     * 0x80   扩展属性
     */
    public String describeProperties(int properties) {
        // Joins the names of set bits with |, in bit order: 0x1A gives 读|写|通知, and 0 gives an
        // empty string.
        StringBuffer sb = new StringBuffer();
        if ((properties & 0x01) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "广播");
        }
        if ((properties & 0x02) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "读");
        }
        if ((properties & 0x04) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "写回");
        }
        if ((properties & 0x08) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "写");
        }
        if ((properties & 0x10) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "通知");
        }
        if ((properties & 0x20) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "标识");
        }
        if ((properties & 0x40) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "写签");
        }
        if ((properties & 0x80) > 0) {
            sb.append((sb.length() > 0 ? "|" : "") + "扩展");
        }
        return sb.toString();
    }

}
