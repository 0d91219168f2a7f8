/*
 * Base activity that installs a common frame of four tiled view groups plus a background layer
 * holding a prompt overlay and a loading overlay. It keeps the screen on and reapplies the stored
 * app locale on create, start and configuration change. updateScreenMetrics recomputes screen
 * size, margin and status bar height, resizes both overlays and turns the orientation listener on
 * only outside portrait. Subclasses react through the empty hooks onScreenInit,
 * onScreenSizeChanged, onThemeRefresh and onRotationChanged. The permission helpers cache 1
 * (granted), 0 (not yet) or -1 (denied, no more asking) in per-permission fields, and on -1 offer
 * a jump to system settings.
 */
package com.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.mjx.becozy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.LocaleUtil;
import unnamed.LogUtil;
import unnamed.LxUtil;
import unnamed.FileUtils;
import unnamed.PrefUtil;
import unnamed.ViewUtil;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

/**
 * 基本界面类，统一处理通用逻辑
 */
public class ActBasic extends AppCompatActivity {

    /**
     * Each formatter uses Locale.ENGLISH, so its digits stay ASCII whatever language applyLocale
     * switches the resources to.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    /**
     * In SimpleDateFormat "SS" sets a minimum of two millisecond digits, not a fixed width: 5 ms
     * prints as "05" and 123 ms as "123".
     */
    public static SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    private static final String LOG_TAG = "ActBasic";

    /**
     * Each request code goes to requestPermission or requestPermissions and is matched again in
     * onRequestPermissionsResult. REQUEST_LOG_DELETE is instead matched in onActivityResult.
     */
    public static final int REQUEST_LOCATION = 100;// 请求定位权限
    public static final int REQUEST_STORAGE = 101;// 请求存储权限
    public static final int REQUEST_BLUETOOTH_SCAN = 102;// 請求蓝牙权限
    public static final int REQUEST_LOG_DELETE = 1000;// 删除日志

    public String tag = "";

    /**
     * Holds the last Surface.ROTATION_* value the orientation listener saw. It starts at
     * ROTATION_0, so the first landscape reading always counts as a change.
     */
    private int lastRotation = 0;
    private OrientationEventListener orientationListener = null;

    // 定位权限状态
    private int locationPermission = 0;
    // 存储权限状态
    private int storagePermission = 0;
    // 蓝牙权限状态
    private int bluetoothScanPermission = 0;

    // 背景层
    private ViewGroup bgView = null;
    // 四个平铺视图组
    private final Map<Integer, ViewGroup> viewGroups = new HashMap<>();
    // 加载层和提示层
    private lxLoadView loadView = null;
    private lxPromitView promitView = null;

    // 是否启用双击退出
    public boolean doubleClickExit = false;
    // 上次返回键时间
    private long lastBackTime = 0;

    private boolean hasNotch = false;

    /**
     * Holds the LxUtil.getStatusBarHeight result, set in updateScreenMetrics.
     */
    private float statusBarHeight = 0;

    // 屏幕的宽度和高度
    private float screenWidth = 0;
    /**
     * Both are raw pixel counts from DisplayMetrics, refreshed on create and on every
     * configuration change, so they swap when the device turns.
     */
    private float screenHeight = 0;
    // 控件边缘留出边距
    private float margin = 0;

    /**
     * Two percent of the shorter screen side, recomputed in updateScreenMetrics. For example,
     * 1080x2340 gives 21.6 px.
     */
    public float getMargin() {
        return margin;
    }

    public lxLoadView getLoadView() {
        return loadView;
    }

    public lxPromitView getPromitView() {
        return promitView;
    }

    /**
     * onCreate fills only keys 0 through 3, so any other index returns null.
     */
    public ViewGroup getViewGroup(Integer index) {
        return viewGroups.get(index);
    }

    /**
     * 检查是否已有权限，API 23 以下总是返回 true
     */
    private static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Before API 23 there are no runtime permissions, so a permission declared at install is
        // treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            try {
                // Apps targeting below 23, and any app running on exactly API 23, are checked
                // through PermissionChecker. Newer ones use checkSelfPermission. A package lookup failure
                // counts as not granted.
                if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion < Build.VERSION_CODES.M
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    return !(PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
                } else {
                    return !(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be set before findViewById, and the overlays must
        // exist before updateScreenMetrics sizes them. The orientation listener must also be built
        // before updateScreenMetrics, because that method enables or disables it.
        super.onCreate(savedInstanceState);

        ViewUtil.setScreenMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // 窗口防息屏功能
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registers with the application's activity list; onDestroy removes it again.
        lxApplication.getInstance().addActivity(this);
        // 界面整体框架布局
        setContentView(R.layout.act_basic);

        // The locale is applied again in onStart and onConfigurationChanged, so later resource
        // lookups keep using the stored locale.
        applyLocale();
        // 四个平铺视图组初始化
        viewGroups.clear();
        // These keys are the indexes that getViewGroup accepts.
        viewGroups.put(0x0, findViewById(R.id.act_main0_view));
        viewGroups.put(0x1, findViewById(R.id.act_main1_view));
        viewGroups.put(0x2, findViewById(R.id.act_main2_view));
        viewGroups.put(0x3, findViewById(R.id.act_main3_view));

        // 背景层
        bgView = findViewById(R.id.act_bg_view);
        bgView.setVisibility(View.VISIBLE);

        if (bgView != null) {
            // 提示对话框
            promitView = new lxPromitView(this);
            // loadView is added after promitView, so in default child drawing order the loading
            // layer is drawn above the prompt.
            bgView.addView(promitView);

            // 加载交互层
            loadView = new lxLoadView(this);
            bgView.addView(loadView);
        }

        // 取向变化的监听回调
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The degree argument is ignored. Only the display's rotation constant is
                // compared, so most sensor callbacks return early. For example, flipping from 90
                // to 270 calls onRotationChanged(true), while turning to 0 only records the new
                // value.
                int rotationAngle = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                // 忽略未改变的 新角度
                if (lastRotation == rotationAngle)
                    return;
                else
                    lastRotation = rotationAngle;

                // 必须是横向取向
                if (rotationAngle == Surface.ROTATION_90 || rotationAngle == Surface.ROTATION_270)
                    onRotationChanged(rotationAngle == Surface.ROTATION_270);
            }
        };
        // 默认是停用状态
        orientationListener.disable();

        // 获取当前屏幕宽度 高度
        updateScreenMetrics();
        // Subclasses build their views in onScreenInit first, then receive the initial pixel size
        // through onScreenSizeChanged.
        onScreenInit();
        onScreenSizeChanged(screenWidth, screenHeight);

        LogUtil.d("ActBasic", "onCreate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // 根据保存的区域设置获取对应语言并应用
    public void applyLocale() {
        // LocaleUtil falls back to English when no locale is stored. The activity's shared
        // Configuration is edited in place and pushed back through updateConfiguration, which
        // changes later resource lookups. Text already set on views stays as it was.
        Locale sysLocale = LocaleUtil.getAppLocale(this, Locale.ENGLISH);
        // 更新资源和配置
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = sysLocale;
        res.updateConfiguration(conf, dm);
    }

    // 用于外部强制设置语言
    public void setLocale(Locale sysLocale) {
        // A null locale is ignored. Otherwise the locale is stored and applied without rebuilding
        // views, so on-screen text changes only when it is next loaded.
        if (sysLocale == null)
            return;

        LocaleUtil.setAppLocale(this, sysLocale);

        applyLocale();
    }

    public void setLocaleAndRecreate(Locale sysLocale, boolean bForce) {
        if (sysLocale == null)
            return;

        LocaleUtil.setAppLocale(this, sysLocale);

        applyLocale();

        // recreate rebuilds the activity so every view inflates again in the new language. Without
        // bForce, only later lookups change.
        if (bForce)
            recreate();
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so resources read while the activity starts already use the
        // stored locale.
        applyLocale();

        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a screen started with REQUEST_LOG_DELETE returns, resultCode is ignored and the
        // user is asked whether to delete the log file. This happens only when
        // lxApplication.logFilePath is non-empty.
        if (requestCode == REQUEST_LOG_DELETE) {
            if (!TextUtils.isEmpty(lxApplication.logFilePath)) {
                promitView.showThemed(
                        getString(R.string.promitview_title),
                        "删除日志？",
                        getString(R.string.promitview_no),
                        getString(R.string.promitview_yes),
                        -1L, new lxPromitView.PromptListener() {
                            @Override
                            public void onResult(lxPromitView v, lxPromitView.PromptResult rs) {
                                // Only an Ok result deletes the file and hides the prompt. Any
                                // other result leaves the prompt to lxPromitView.
                                if (rs == lxPromitView.PromptResult.Ok) {
                                    FileUtils.deleteFile(lxApplication.logFilePath);

                                    v.hide();
                                }
                            }

                            @Override
                            public void onTextReady(lxPromitView v, TextView txt) {
                            }

                        }
                );
            }
        }

        // 转发给各个 fragment
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            // Every fragment receives every result, including REQUEST_LOG_DELETE, so each fragment
            // must filter requestCode itself.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls return the newest one. A null
        // intent keeps the previous intent.
        if (intent != null)
            setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 只要有一项被授权即视为已授权
        boolean bGranted = false;
        // One granted entry is enough. For example, a Bluetooth request with SCAN granted and
        // CONNECT denied still sets bluetoothScanPermission to 1. Denials never lower a field, and
        // an empty result array leaves it unchanged.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                bGranted = true;
                break;
            }
        }

        if (bGranted) {
            switch (requestCode) {
                case REQUEST_LOCATION:
                    locationPermission = 1;
                    break;
                case REQUEST_STORAGE:
                    storagePermission = 1;
                    break;
                case REQUEST_BLUETOOTH_SCAN:
                    bluetoothScanPermission = 1;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // onThemeRefresh runs on every resume, so subclasses can re-read theme-dependent resources
        // after returning from other screens.
        super.onResume();

        // 刷新主题
        onThemeRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; handleExit alone decides whether to finish.
        handleExit();
    }

    /**
     * 处理退出逻辑
     */
    private void handleExit() {
        // 连续双击退出程序处理
        if (doubleClickExit && System.currentTimeMillis() - lastBackTime > 2000) {
            // With doubleClickExit on, a press more than 2000 ms after the last recorded one only
            // stores the time and shows a hint. A second press within 2000 ms finishes the
            // activity. lastBackTime starts at 0, so the first press always shows the hint. With
            // doubleClickExit off, every press finishes at once.
            lastBackTime = System.currentTimeMillis();
            LxUtil.showToast(this, getString(R.string.ShowMsg_DClickExit));
        } else {
            LxUtil.cancelToast();

            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The pending toast is cancelled so it does not stay on screen after this activity is
        // gone.
        LxUtil.cancelToast();

        lxApplication.getInstance().removeActivity(this);

        // Enabled in landscape by updateScreenMetrics; the sensor must not keep this activity.
        orientationListener.disable();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Size and locale are refreshed and onScreenSizeChanged runs before super. onThemeRefresh
        // runs after it. This method is reached only for changes the activity handles itself;
        // otherwise the activity is recreated and onCreate repeats these steps.
        ViewUtil.setScreenMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        applyLocale();

        updateScreenMetrics();

        onScreenSizeChanged(screenWidth, screenHeight);

        super.onConfigurationChanged(newConfig);

        onThemeRefresh();
    }

    private void updateScreenMetrics() {
        hasNotch = LxUtil.hasNotch(this);
        statusBarHeight = LxUtil.getStatusBarHeight(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, a 1080x2340 display gives 0.02 × 1080 = 21.6 px, the same in either
        // orientation.
        margin = 0.02f * Math.min(dm.widthPixels, dm.heightPixels);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 提示层和加载层的尺寸与屏幕一致
        ViewUtil.setFrame(0, 0, screenWidth, screenHeight, promitView);
        ViewUtil.setFrame(0, 0, screenWidth, screenHeight, loadView);

        // Any value other than ORIENTATION_PORTRAIT, including undefined, takes the landscape path
        // for both logging and the listener.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            logPortrait(screenWidth, screenHeight);
        } else {
            logLandscape(screenWidth, screenHeight);
        }

        // 竖屏时停用方向监听，横屏时启用
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            orientationListener.disable();
        else {
            // Without a usable sensor the listener stays off, and onRotationChanged is never
            // called.
            if (orientationListener.canDetectOrientation())
                orientationListener.enable();
        }

    }

    // 横屏尺寸
    private void logLandscape(float widthPixels, float heightPixels) {
        LogUtil.d("ActBasic", "横屏 WxH:%.0fx%.0f", widthPixels, heightPixels);
    }

    // 竖屏尺寸
    private void logPortrait(float widthPixels, float heightPixels) {
        LogUtil.d("ActBasic", "竖屏 WxH:%.0fx%.0f", widthPixels, heightPixels);
    }

    /**
     * 横屏方向切换后触发
     *
     * @param bReverse 是否“反向”
     */
    public void onRotationChanged(boolean bReverse) {

    }

    /**
     * Returns the last cached result: 1, 0 or -1 from requestLocationPermission, or 1 after a
     * grant arrives in onRequestPermissionsResult.
     */
    public int getLocationPermission() {
        return locationPermission;
    }

    public int getStoragePermission() {
        return storagePermission;
    }

    public float getStatusBarHeight() {
        return statusBarHeight;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public int getBluetoothScanPermission() {
        return bluetoothScanPermission;
    }

    /**
     * 本函数由子窗口根据需要实现。
     * 界面恢复及配置变化时触发
     */
    public void onThemeRefresh() {

    }

    /**
     * 本函数由子窗口根据需要实现。
     * 界面初始化时触发
     */
    public void onScreenInit() {

    }

    /**
     * 界面初始化时触发，配置变化时触发
     */
    public void onScreenSizeChanged(float newWidth, float newHeight) {

    }

    /**
     * 请求用户授权
     *
     * @param bAskCare 是否向用户申请
     * @return -1:被拒绝且不再询问  0:未授权（不包括请求），  1:已授权，
     */
    public int requestPermission(String permission, int requestCode, boolean bAskCare) {
        // Returns 1 when granted. Otherwise it returns -1 only when bAskCare is set, this
        // permission was asked for before and the system shows no rationale; every other case
        // returns 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return 1;

        // 是否已经授权操作
        if (hasPermission(this, permission)) {
            // These short names only label log lines; they do not affect the result.
            String strPowerName = "OT";
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                strPowerName = "WR";
            else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission))
                strPowerName = "COARSE";
            else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission))
                strPowerName = "FL";
            else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission))
                strPowerName = "B-SCAN";
            else if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission))
                strPowerName = "B-CNT";

            LogUtil.i("ActBasic", "RequestPower[%s]: 有权限", strPowerName);
            return 1;
        } else {
            if (bAskCare) {
                // A per-permission preference flag defaults to true, meaning the permission has
                // never been requested. Anything other than a stored Boolean reads as false.
                Object objInfo = PrefUtil.get(ActBasic.this, permission, true);
                boolean bShowInfo = objInfo instanceof Boolean && (boolean) objInfo;
                boolean bShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(ActBasic.this, permission);

                String strPowerName = "其它";
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                    strPowerName = "存储";
                else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission))
                    strPowerName = "COARSE";
                else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission))
                    strPowerName = "定位";
                else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission))
                    strPowerName = "B-SCAN";
                else if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission))
                    strPowerName = "B-CNT";

                LogUtil.w("ActBasic", "RequestPower[%s]: 没有权限，是否向用户解释并申请权限  解释:%d  首次:%d",
                        strPowerName, (bShowRationale) ? 1 : 0, (bShowInfo) ? 1 : 0);

                // Worked case: on the first call the flag is true, so the request is sent and 0 is
                // returned. After one denial the rationale is true, so the request is sent again.
                // After "don't ask again" both values are false, and -1 is returned without a
                // dialog.
                if (!bShowRationale && !bShowInfo) {
                    // 不需解释且非首次申请，直接返回
                    return -1;
                }

                // The flag is cleared before the request goes out, so only the very first request
                // counts as first.
                if (bShowInfo)
                    PrefUtil.put(ActBasic.this, permission, false);

                ActivityCompat.requestPermissions(ActBasic.this, new String[]{permission}, requestCode);
            }
            // 0 is returned whether or not a request was sent. The user's answer arrives later in
            // onRequestPermissionsResult.
            return 0;
        }
    }

    /**
     * 请求用户授权
     *
     * @param bAskCare 是否向用户申请
     * @return 0:未授权（不包括请求），  1:已授权
     */
    public int requestPermissions(String[] permissions, int requestCode, boolean bAskCare) {
        // Unlike requestPermission, this method skips the first-request flag and the rationale
        // check. It returns only 0 or 1, and 0 for a null or empty array.
        if (permissions == null || permissions.length == 0)
            return 0;

        // 是否已经授权操作
        List<String> liDenied = new ArrayList<>();
        for (String id : permissions) {
            if (ContextCompat.checkSelfPermission(this, id) != PackageManager.PERMISSION_GRANTED)
                liDenied.add(id);
        }

        if (liDenied.size() == 0)
            return 1;

        if (bAskCare) {
            // Only the still-denied permissions are requested, as one batch under a single request
            // code.
            ActivityCompat.requestPermissions(this, liDenied.toArray(new String[]{}), requestCode);
        }

        return 0;
    }

    /**
     * 请求定位权限
     */
    public int requestLocationPermission(boolean bRequestCare) {
        // 首先申请精确定位权限
        locationPermission = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION, bRequestCare);
        // 得到的如果是不允许并不再询问的结果，则再申请粗略定位权限
        if (locationPermission == -1) {
            // Coarse location is tried only when fine location came back -1, that is, denied with
            // no more asking.
            locationPermission = requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_LOCATION, bRequestCare);
        }

        LogUtil.d("ActBasic", "RequestPower 1 :%d  %d", (bRequestCare) ? 1 : 0, locationPermission);

        // Only -1 shows the prompt, because the system will no longer ask. The Ok button opens the
        // app's settings page.
        if (locationPermission == -1) {
            promitView.showThemed(
                    getString(R.string.promitview_title),
                    getString(R.string.lcPermissionBleRqTip),
                    getString(R.string.promitview_cancel),
                    getString(R.string.gotoSystemSetting),
                    -1L, new lxPromitView.PromptListener() {
                        @Override
                        public void onResult(lxPromitView v, lxPromitView.PromptResult rs) {
                            if (rs == lxPromitView.PromptResult.Ok) {
                                v.hide();
                                // 进入系统设置的页面，开启权限
                                LxUtil.openAppSettings(ActBasic.this);
                            }
                        }

                        @Override
                        public void onTextReady(lxPromitView v, TextView txt) {
                        }

                    }
            );
        }

        return locationPermission;
    }

    /**
     * 请求蓝牙扫描/连接权限（Android 12 及以上）
     */
    public int requestBluetoothScanPermission(boolean bRequestCare) {
        // These two permissions exist from Android 12 (API 31). Below that, 0 is returned and
        // bluetoothScanPermission is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return 0;
        // 获取扫描/配对权限
        bluetoothScanPermission = requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                REQUEST_BLUETOOTH_SCAN, bRequestCare);

        LogUtil.d("ActBasic", "RequestPower 1 :%d  %d", (bRequestCare) ? 1 : 0, bluetoothScanPermission);

        if (bluetoothScanPermission == -1) {
            promitView.showThemed(
                    getString(R.string.promitview_title),
                    getString(R.string.lcPermissionBleScanRqTip),
                    getString(R.string.promitview_cancel),
                    getString(R.string.gotoSystemSetting),
                    -1L, new lxPromitView.PromptListener() {
                        @Override
                        public void onResult(lxPromitView v, lxPromitView.PromptResult rs) {
                            if (rs == lxPromitView.PromptResult.Ok) {
                                v.hide();
                                // 进入系统设置的页面，开启权限
                                LxUtil.openAppSettings(ActBasic.this);
                            }
                        }

                        @Override
                        public void onTextReady(lxPromitView v, TextView txt) {
                        }

                    }
            );
        }

        return bluetoothScanPermission;
    }

    // 获取存储权限
    public int requestStoragePermission(boolean bRequestCare) {
        // 获取写入权限
        storagePermission = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE, bRequestCare);
        // This prompt matches the location prompt, but its Ok button calls
        // LxUtil.openPermissionSettings instead of openAppSettings.
        if (storagePermission == -1) {
            promitView.showThemed(
                    getString(R.string.promitview_title),
                    getString(R.string.rwPermissionRqTip),
                    getString(R.string.promitview_cancel),
                    getString(R.string.gotoSystemSetting),
                    -1L, new lxPromitView.PromptListener() {
                        @Override
                        public void onResult(lxPromitView v, lxPromitView.PromptResult rs) {
                            if (rs == lxPromitView.PromptResult.Ok) {
                                v.hide();
                                // 进入系统设置的页面，开启权限
                                LxUtil.openPermissionSettings(ActBasic.this);
                            }
                        }

                        @Override
                        public void onTextReady(lxPromitView v, TextView txt) {
                        }

                    }
            );
        }

        return storagePermission;
    }
}
