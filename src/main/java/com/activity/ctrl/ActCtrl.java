/*
 * Runs one Android screen that controls a Bluetooth device through the shared BleManager
 * singleton. onScreenInit builds the views and onScreenSizeChanged lays them out, and taps, long
 * presses and slider releases become byte commands sent through sendCmd. Incoming bytes go to
 * onDataReceived, which passes them to the current device's recorder and, when the recorder's
 * device info reports an update, redraws the controls through refreshControls. onResume registers
 * this activity as every BleManager listener and starts a thread that resends the time after each
 * connected minute, and onPause undoes both. Two background threads pull stored records from the
 * device, one by date and one by address, and share volatile flags with the record callback and
 * the progress dialog.
 */
package com.activity.ctrl;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activity.ActBasic;
import com.activity.lxApplication;
import com.velbeRel.lxBecozyPro;
import com.almeDor.lxImg;
import com.almeDor.lxIptWindows;
import com.mjx.becozy.R;
import com.velneRia.lxBasicWds;
import com.velneRia.lxBleListWds;
import com.velneRia.lxBtmBtnsView;
import com.velneRia.lxFunSlider;
import com.velneRia.lxImgJbBtn;
import com.velneRia.lxProgressView;
import com.velneRia.lxPtMenuView;
import com.velneRia.lxThDiyView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.BleManager;
import unnamed.ColorUtil;
import unnamed.LogUtil;
import unnamed.LxUtil;
import unnamed.ViewUtil;

/**
 * The activity implements every listener interface itself, so one instance can be registered on
 * BleManager and passed to each custom view. This onClick serves the return and menu buttons,
 * while the debug panel has its own clickListener.
 */
public class ActCtrl extends ActBasic implements
            View.OnLongClickListener
            , lxFunSlider.OnSliderTouchListener
            , lxBleListWds.OnDeviceSelectedListener
            , lxBtmBtnsView.Listener
            , lxImgJbBtn.OnImgBtnListener
            , View.OnClickListener
            , BleManager.DataListener
            , BleManager.DeviceListListener
            , BleManager.ConnectionListener
            , BleManager.WriteListener
            , BleManager.ScanListener {
    private final static String TAG = "ActCtrl";

    public static final boolean DEBUG = false;
    /**
     * This one instance is read from the UI thread, from both sync threads and from the watchdog
     * thread, and onResume and onPause swap its listener fields.
     */
    public BleManager bleMgr = BleManager.getInstance();

    private lxImg         returnBtn = null;
    private lxImg         menuBtn = null;

    // 主界面
    private ViewGroup       mainLayout = null;
    /**
     * menuLayout is view group 1 and holds the overlays: the input window, the progress dialog and
     * the popup menu, added in that order so that later ones draw on top.
     */
    private ViewGroup       menuLayout = null;
    private lxIptWindows inputWindows = null;
    private lxProgressView progressView = null;
    private lxPtMenuView   ptMenuView = null;
    private lxThDiyView    diyView = null;
    private FrameLayout    bottomLayout = null;
    private FrameLayout    divider1;
    private FrameLayout    divider2;
    private FrameLayout    divider3;
    private lxImgJbBtn     modeBtnAuto;
    private lxImgJbBtn     modeBtnSleep;
    private lxImgJbBtn     modeBtnStrong;
    private lxImgJbBtn     powerBtn;
    private TextView       powerText;
    private lxFunSlider    fanSlider = null;
    private lxBtmBtnsView  btmBtnsView = null;

    /**
     * The debug panel lives on view group 2. Its controls only change devState and relabel their
     * own text views.
     */
    private ViewGroup infoLayout = null;
    private TextView closeText = null;
    private TextView lightText = null;
    private TextView turnText = null;
    private SeekBar turnSeekBar = null;
    private TextView oilText = null;
    private SeekBar oilSeekBar = null;
    private TextView recordText = null;
    /**
     * turnValue and oilValue are always stored as seek bar progress plus 14, so progress 0 stands
     * for 14 and onScreenInit subtracts 14 again to place the thumbs.
     */
    private DevState devState = new DevState();
    private boolean autoSync = true;

    /**
     * Both seek bars share this listener and are told apart by identity. For example, dragging
     * turnSeekBar to progress 30 stores turnValue 44, and the label then reads "[44]".
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == turnSeekBar) {
                devState.turnValue = progress + 14;
            }
            if (seekBar == oilSeekBar) {
                devState.oilValue = progress + 14;
            }
            refreshStateText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        // Relabels once more when the drag ends, so the text matches the final thumb position even
        // if the last progress callback was skipped.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            refreshStateText();
            showDevInfo(null);
        }
    };

    /**
     * Handles the debug panel rows. closeText hides the whole panel, and each other row flips one
     * devState flag and redraws the three labels.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == closeText) {
                infoLayout.setVisibility(View.GONE);
            } else if (view == lightText) {
                devState.lightOn = !devState.lightOn;
                refreshStateText();
                showDevInfo(null);
            } else if (view == turnText) {
                devState.turnOn = !devState.turnOn;
                refreshStateText();
                showDevInfo(null);
            } else if (view == oilText) {
                devState.oilOn = !devState.oilOn;
                refreshStateText();
                showDevInfo(null);
            }
        }
    };

    private float lastPercent = 0f;
    /**
     * Stored by onScreenSizeChanged so that onThemeRefresh can redraw the bottom bar's rounded
     * background with the same corner radius, btnHeight times 0.18.
     */
    private float btnHeight = 0f;
    /**
     * Throttles onDataReceived: the text dump is refreshed only when more than 200 ms have passed
     * since this timestamp.
     */
    private long lastRefreshMs = 0;  // 最近刷新时间, ms为单位
    private boolean stateDirty = false;
    private int greenColor = Color.GREEN;

    private boolean logEnabled = true;

    /**
     * The record callback is installed on the current device's recorder only while a sync thread
     * runs, and it is cleared again when the thread finishes. The first method sets ackDate, which
     * the date-based loop waits for. The second advances curAddr, which the address-based loop
     * waits for.
     */
    private final lxBecozyPro.RecInFoCbk recInFoCbk = new lxBecozyPro.RecInFoCbk() {
        @Override
        public void onlxBecozyProRecordInFoCbk(lxBecozyPro b, lxBecozyPro.RecInFo recInFo) {
            // Dropping the last two digits by dividing by 100 and multiplying back aligns the
            // reported value to the day, the same shape as the day-aligned request date it is
            // compared with. For example, a value ending in 17 comes back ending in 00. A null
            // record resets ackDate to 0.
            ackDate = recInFo != null ? (recInFo.ymdhVl() / 100) * 100 : 0;
            BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
            if (curDev != null && recInFo != null) {
                // Only records with an effective date are stored. hasEffRec is raised when
                // addRecord returns a count above 1, and the sync thread uses it, together with a
                // change in records.size(), to decide whether to save.
                if (recInFo.bEffectiveDate()) {
                    int ct = curDev.addRecord(recInFo);
                    if (ct > 1) {
                        hasEffRec = true;
                    }
                }
            }
        }

        @Override
        public void onlxBecozyProRecordInFoExtCbk(lxBecozyPro b, lxBecozyPro.RecInFoExt recInFoExt) {
            BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
            if (curDev != null && recInFoExt != null) {
                for (lxBecozyPro.RecInFo recInFo : recInFoExt.recList) {
                    if (recInFo.bEffectiveDate()) {
                        int ct = curDev.addRecord(recInFo);
                        if (ct > 1) {
                            hasEffRec = true;
                        }
                    }
                }
                // curAddr moves to the address just past the received block, its start address
                // plus its data length. For example, a block at address 0 with length 64 sets
                // curAddr to 64, and that change ends the address loop's wait for the request it
                // sent for address 0.
                curAddr = recInFoExt.getAddr()+recInFoExt.getDataLen();
            }
        }
    };

    /**
     * Set only by the address loop at each send. With recvDelta it holds the time between two
     * consecutive sends.
     */
    private long lastRecvTime = 0;  // 接收时间
    private long recvDelta = 0;     // 接收时差
    /**
     * These fields are volatile because the sync threads, the record callback and UI callbacks
     * such as onBackPressed and the dialog's close listener write and read them from different
     * threads. A syncState of 1 keeps both sync loops going, and onBackPressed stops them by
     * writing 0.
     */
    private volatile int syncState = 0;  // 0: 空闲, 1: 同步中
    private volatile boolean hasEffRec = false;  // 是否有过有效数据记录
    private volatile long ackDate = 0;  // 当前确认收到的日期
    /**
     * Cleared by the progress dialog's close listener. Besides stopping the loops, it decides
     * whether the records screen opens when a sync ends.
     */
    private volatile boolean syncRunning = true;  // 是否继续执行线程
    private volatile int curAddr = 0;  // 当前地址

    // 按日期同步记录
    private void syncRecInFo(boolean autoSync) {
        // The sync runs on a new thread so that the waiting and resending never block the UI, and
        // every view change is posted back with runOnUiThread. When autoSync is true, the request
        // starts from the latest of three points: six months ago, the last saved record and the
        // recorder's first record. When it is false, the request always starts six months back.
        // The loop then asks for one day at a time until it passes the current hour, the user
        // cancels, or the link drops.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
                if (curDev ==null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInFoNoDev));
                        }
                    });
                    return;
                }
                // syncRunning is set before the dialog appears, so a cancel from an earlier sync
                // does not stop this one.
                syncRunning = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.show(getString(R.string.syncRecInFoing), 0, new lxProgressView.OnCloseListener() {
                            @Override
                            public void onClose(lxProgressView view, int result) {
                                syncRunning = false;
                            }
                        });
                    }
                });
                syncState = 1;  // 同步中
                ackDate = 0;
                hasEffRec = false;  // 是否有过有效数据记录
                // The callback is installed before the records are loaded and before any request
                // is sent, so no reply is missed. recifSize is taken after loading, so the later
                // size comparison counts only records added during this sync.
                curDev.recorder.mRecInFoCbk = recInFoCbk;  // 接收返回记录
                curDev.loadRecords(ActCtrl.this);   // 加载记录
                int recifSize = curDev.records.size();
                if (isBleConnected()) {
                    Date curDate = new Date();
                    long nowTick = curDate.getTime();
                    // Formatting with eYmdhFmt and parsing as a long turns dates into numbers that
                    // compare in time order, which the loop condition nReqDate <= ymdhNow relies
                    // on.
                    long ymdhNow = Long.parseLong(lxBecozyPro.eYmdhFmt.format(curDate));
                    // The calendar is cut to midnight today and then moved back six months, giving
                    // the earliest date a full sync asks for.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(curDate);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.add(Calendar.MONTH, -6);

                    long ymdhHfy = Long.parseLong(lxBecozyPro.eYmdhFmt.format(calendar.getTime()));
                    lxBecozyPro.RecInFo rif = curDev != null ? curDev.getLastRecord() : null;
                    long ymdhSave = rif != null ? rif.ymdhVl() : 0;  // 获取最新的日期

                    long ymdhFirst = curDev != null ? curDev.recorder.mFirstRecTm.ymdhVl() : 0;

                    long ymdhReq = ymdhHfy;
                    if (autoSync) {
                        // Taking the maximum resumes from the newest known point. If the last
                        // saved record is newer than six months ago, the sync starts there instead
                        // of asking again for days it already has.
                        ymdhReq = Math.max(ymdhHfy, Math.max(ymdhSave, ymdhFirst));
                    }

                    Calendar calReq = Calendar.getInstance();
                    // The year, month and day are read back by dividing by powers of ten. Calendar
                    // months count from 0, so 1 is subtracted, and the five-argument set puts the
                    // hour and minute to 0.
                    calReq.set((int)(ymdhReq / 1000000), (int)(ymdhReq / 10000 % 100 - 1), (int)(ymdhReq / 100 % 100), 0, 0);
                    Date reqTime = calReq.getTime();
                    String reqDate = lxBecozyPro.eYmdhFmt.format(reqTime);
                    // The request date goes through the same formatter again, so nReqDate has
                    // exactly the shape of ackDate and the two can be tested for equality.
                    long nReqDate = Long.parseLong(reqDate);  // 待请求的日期, 按天对齐
                    long nReqTick = reqTime.getTime();
                    int nSendCount = -1;  // 当前日期的剩余请求次数
                    long nCurTick = nReqTick;  // 当前请求的时间
                    long nBegTick = nReqTick;  // 开始的时间
                    long nEndTick = nowTick;  // 当前时间
                    for (int i = 0; syncRunning && nReqDate <= ymdhNow && syncState == 1 && isBleConnected(); i++) {
                        // Progress is the share of time covered between the start date and now.
                        // For example, with a start 100 days back and a current request 25 days
                        // in, the bar shows 0.25.
                        float percent = (nCurTick - nBegTick) * 1f / (nEndTick - nBegTick);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setPercent(percent);
                            }
                        });

                        long sendTick = 0;
                        nSendCount = 5;  // 同一日期最多请求5次
                        // The first send is immediate because sendTick starts at 0, then the
                        // request is resent every 2.5 s. The loop exits when the callback's
                        // ackDate matches, the sync is cancelled, or the link drops. With five
                        // sends, they go out at 0, 2.5, 5, 7.5 and 10 s, and the loop gives up a
                        // little after 12.5 s.
                        while (syncState == 1 && isBleConnected() && ackDate != nReqDate) {
                            long timeTick = System.currentTimeMillis();
                            if (timeTick - sendTick > 2500) {  // 2.5秒发送一次
                                if (nSendCount <= 0) break; // 超过发送次数限制
                                nSendCount--;
                                sendTick = timeTick;
                                sendCmd(lxBecozyPro.getRecord(reqDate));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }
                        // Only an exhausted send count with no matching reply aborts the sync
                        // here. Exits caused by a cancel or a dropped link are caught by the outer
                        // loop's own condition.
                        if (nSendCount == 0 && ackDate != nReqDate) break;

                        if (curDev != null) {
                            // Step one day and force the hour back to 0 so every request date
                            // stays day-aligned and comparable with ackDate.
                            calReq.add(Calendar.DAY_OF_MONTH, 1); // 按天索引
                            calReq.set(Calendar.HOUR_OF_DAY, 0);
                        } else {
                            calReq.add(Calendar.HOUR_OF_DAY, 6); // 按6小时索引
                        }

                        Date ldate = calReq.getTime();
                        reqDate = lxBecozyPro.eYmdhFmt.format(ldate);
                        nReqDate = Long.parseLong(reqDate);
                        nCurTick = ldate.getTime();
                    }

                    // A request date beyond the current hour means every day was asked for, so the
                    // sync counts as finished. Otherwise the dialog was not closed and syncState
                    // is still 1, and the toast tells a timeout apart from a dropped link.
                    if (nReqDate > ymdhNow) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInFinish));
                            }
                        });
                    } else if (syncRunning && syncState == 1) {  // 同步中
                        if (isBleConnected()) {
                            if (nSendCount == 0 && ackDate != nReqDate) {  // 同步失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInReqTimeOut));
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInFoDisConnect));
                                }
                            });
                        }

                    }
                }

                // The callback is detached first so that late replies cannot change the sync
                // fields. The records are written back only when something was added or an
                // effective record arrived.
                curDev.recorder.mRecInFoCbk = null;
                if (curDev.records.size() != recifSize || hasEffRec) {
                    curDev.saveRecords(ActCtrl.this);   // 保存记录
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.hide();
                        // The records screen opens only when syncRunning is still true, which
                        // means the progress dialog's close listener did not run during the sync.
                        if (syncRunning) {
                            // 进入记录页面
                            Bundle extras = new Bundle();
                            extras.putInt(ActFrgm.EXTRA_ACT_TYPE, 0);
                            LxUtil.startActivityWithExtras(ActCtrl.this, ActFrgm.class, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds each protocol command with sample arguments and only logs its bytes; none of them is
     * written to the device.
     */
    private void sendTestCmds() {
         // ---------------------- test ------------------------
        long synTim = lxBecozyPro.getTimeLong();
        byte[] setDevName_cmd = lxBecozyPro.setDevName("abcdefghijk");
        byte[] setSyncTim_cmd = lxBecozyPro.setSyncTim(synTim);
        byte[] setDevOn_cmd = lxBecozyPro.setDevOnOff(true);
        byte[] setDevOff_cmd = lxBecozyPro.setDevOnOff(false);
        byte[] setDevModeA = lxBecozyPro.setDevMode(lxBecozyPro.eModeStateAto);
        byte[] setDevModeSleep = lxBecozyPro.setDevMode(lxBecozyPro.eModeStateSlp);
        byte[] setDevModeStrong = lxBecozyPro.setDevMode(lxBecozyPro.eModeStateSgn);
        byte[] setLedCtrlOff = lxBecozyPro.setLedMode(lxBecozyPro.eLedStateOff);
        byte[] setLedCtrlOn = lxBecozyPro.setLedMode(lxBecozyPro.eLedStateOn);
        byte[] setLedCtrlSel = lxBecozyPro.setLedMode(lxBecozyPro.eLedStateGcg);
        byte[] setOffTimeCmd = lxBecozyPro.setOffTime(false, 0);
        byte[] setOffTimeCmd2 = lxBecozyPro.setOffTime(true, 1);
        byte[] setOffTimeCmd36 = lxBecozyPro.setOffTime(true, 36);
        byte[] setFlevelCmd = lxBecozyPro.setFanLeve(1);  // 风扇等级
        byte[] getRecCmd = lxBecozyPro.getRecord(0x1234);  // 记录数据
        byte[] getDevInFoCmd = lxBecozyPro.getDevInFoCmd(0, 1, true, 25, 8, -2, 36);

        LxUtil.bytesToLogString("蓝牙名称:" + "abcdefghijk", true, setDevName_cmd, setDevName_cmd.length);
        LxUtil.bytesToLogString("同步时间:" + synTim, true, setSyncTim_cmd, setSyncTim_cmd.length);
        LxUtil.bytesToLogString("设备开机:", true, setDevOn_cmd, setDevOn_cmd.length);
        LxUtil.bytesToLogString("设备关机", true, setDevOff_cmd, setDevOff_cmd.length);
        LxUtil.bytesToLogString("自动模式", true, setDevModeA, setDevModeA.length);
        LxUtil.bytesToLogString("睡眠模式", true, setDevModeSleep, setDevModeSleep.length);
        LxUtil.bytesToLogString("强力模式", true, setDevModeStrong, setDevModeStrong.length);
        LxUtil.bytesToLogString("氛围灯关", true, setLedCtrlOff, setLedCtrlOff.length);
        LxUtil.bytesToLogString("氛围灯开", true, setLedCtrlOn, setLedCtrlOn.length);
        LxUtil.bytesToLogString("氛围灯变", true, setLedCtrlSel, setLedCtrlSel.length);
        LxUtil.bytesToLogString("定时关闭", true, setOffTimeCmd, setOffTimeCmd.length);
        LxUtil.bytesToLogString("定时开:1H", true, setOffTimeCmd2, setOffTimeCmd2.length);
        LxUtil.bytesToLogString("定时开:36(0x24)H", true, setOffTimeCmd36, setOffTimeCmd36.length);
        LxUtil.bytesToLogString("设置风速:1档", true, setFlevelCmd, setFlevelCmd.length);
        LxUtil.bytesToLogString("加载记录:0x1234", true, getRecCmd, getRecCmd.length);
        LxUtil.bytesToLogString("设备状态:", true, getDevInFoCmd, getDevInFoCmd.length);
    }

    /**
     * Called from onStart, so the Bluetooth support check runs each time the screen becomes
     * visible.
     */
    private void logBleStart() {
        bleMgr.checkSupportBle(this);
    }

    /**
     * Sends the device's time-sync command when there is a connection and a current device. It is
     * called on each new connection and from the watchdog thread, so it runs on whichever thread
     * calls it.
     */
    private void syncTime() {
        BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
        if (checkConnected() && curDev != null)
        {
            byte[] setSyncTim_cmd = lxBecozyPro.setSyncTim();
            int ac = sendCmd(setSyncTim_cmd);
            LxUtil.bytesToLogString("同步时间:" + ac, true, setSyncTim_cmd, setSyncTim_cmd.length);
        }
    }

    private void showDevInfo(lxBecozyPro pro) {}

    /**
     * A null argument returns early, so the call from onScreenInit leaves the placeholder text in
     * place.
     */
    private void showDevInfo2(lxBecozyPro pro) {
        if (pro == null) return;
        recordText.setText(String.format(Locale.ENGLISH, "%s", pro.mDevInFo.toString()));
    }

    private void refreshInfo() {}

    /**
     * Each label shows its flag as 1 or 0 and, for the two value rows, the value in brackets. For
     * example, turnOn true with turnValue 44 reads "转向返向:1[44]".
     */
    private void refreshStateText() {
        lightText.setText(String.format(Locale.ENGLISH, "灯:%d", devState.lightOn ? 1 : 0));
        turnText.setText(String.format(Locale.ENGLISH, "转向返向:%d[%d]", devState.turnOn ? 1 : 0, devState.turnValue));
        oilText.setText(String.format(Locale.ENGLISH, "油门返向:%d[%d]", devState.oilOn ? 1 : 0, devState.oilValue));
    }

    /**
     * With no device or recorder, the defaults are mode -1, fan level 1 and power off. In sleep
     * mode the slider shows its minimum instead of the reported level, and touch is enabled only
     * in strong mode. All five views are updated from the same snapshot.
     */
    private void refreshControls(BleManager.BleDevice curDev, boolean isConnected) {
        lxBecozyPro recorder = curDev != null ? curDev.recorder : null;
        int mode = recorder != null ? recorder.mDevInFo.getModel() : -1;
        int fanLeve = recorder != null ? recorder.mDevInFo.getFanLeve() : 1;
        boolean devOnOff = recorder != null && recorder.mDevInFo.getDevOnOff();
        int btnVl = fanLeve;
        if (mode == lxBecozyPro.eModeStateSlp) {
            btnVl = fanSlider.getMin();
        }
        fanSlider.setEnalbeTouch(mode == lxBecozyPro.eModeStateSgn);
        fanSlider.setValue(btnVl);
        updateModeBtns(mode);
        powerBtn.setSel(devOnOff);
        btmBtnsView.updateDevice(curDev, isConnected);
        diyView.update(recorder, isConnected);
    }

    /**
     * startScan(false) still runs the Bluetooth and permission checks and stops any scan. Any
     * state other than DisCneted leads to a disconnect, and only a fully disconnected manager
     * tries connectCurrent.
     */
    private void connectOrDisconnect(boolean autoSync) {
        startScan(false);
        if (bleMgr.getConnectState() != BleManager.ConnectState.DisCneted) {
            bleMgr.disconnect();
        } else if (!isBleConnected()) {
            bleMgr.connectCurrent();
        }
    }

    private void scanBleNow(boolean start) {
        startScan(start);
    }

    // 主按钮开始停止扫描，处理蓝牙错误提示
    private void startScan(boolean start) {
        // RESULT_NO_PERMISSION is let through on purpose, because the permission requests below
        // handle it. Any other failure shows a toast when a message matches and stops here.
        int state = bleMgr.openBluetooth();
        String tips = null;
        if (state != BleManager.RESULT_OK && state != BleManager.RESULT_NO_PERMISSION) {
            if (state == BleManager.RESULT_NO_BLE) {
                tips = getString(R.string.notSupportBle);
            } else if (state == BleManager.RESULT_ENABLE_FAILED) {
                tips = getString(R.string.bleOpenError);
            }
            if (!TextUtils.isEmpty(tips)) {
                LxUtil.showToast(this, tips);
            }
            return;
        }
        // Below Android 12, a BLE scan needs location permission and the location service turned
        // on. From Android 12 it needs the Bluetooth scan permission instead. A return of 0 or -1
        // stops here, and only other codes go on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            int perCode = requestLocationPermission(true);
            if (perCode == 0) return;
            if (perCode == -1) return;

            if (!LxUtil.isLocationEnabled(this)) {  // 检测到未开启定位服务
                LxUtil.showToast(this, getString(R.string.openLocationServices));
                return;
            }
        } else {
            int perCode = requestBluetoothScanPermission(true);
            if (perCode == 0) return;
            if (perCode == -1) return;
        }
        // Scanning is always stopped first, so startScan(false) works as a plain stop. A new scan
        // starts only when one is requested, none is running and startScan reports RESULT_OK.
        bleMgr.stopScan();
        if (start && !bleMgr.isScanning() && bleMgr.startScan() == BleManager.RESULT_OK) {
            LxUtil.showToast(this, getString(R.string.scanConnecting));
        }
    }

    private SyncTimeThread watchdog = null;
    private void startWatchdog() {
        // Stopping first means that repeated onResume calls never leave two watchdog threads
        // running.
        stopWatchdog();
        if (watchdog == null) {
            watchdog = new SyncTimeThread();
            watchdog.start();
        }
    }
    private void stopWatchdog() {
        if (watchdog != null) {
            // Setting stopRequested to true is the exit signal for SyncTimeThread. The interrupt wakes
            // the 5 ms sleep, which then returns.
            watchdog.stopRequested = true;
            watchdog.interrupt();
            watchdog = null;
        }
    }

    // 连接期间每分钟同步一次设备时间, stopRequested 置为 true 时退出
    public class SyncTimeThread extends Thread {
        /**
         * Written by stopWatchdog on the UI thread and checked at the top of each 5 ms pass.
         */
        public boolean stopRequested = false;
        private long lastConnMs = 0;
        private long lastTickMs = 0; // 最后执行刷新的时刻
        private long lastSyncMs = 0;
        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // Any exception from sleep, including the interrupt sent by stopWatchdog, ends
                    // the thread at once.
                    Thread.sleep(5);
                } catch (Exception e) {
                    return;
                }
                long nowMs = System.currentTimeMillis();
                long subMs = nowMs - lastTickMs;
                if (subMs >= 100) {  // 定时刷新
                    lastTickMs = nowMs;
                }

                if (isBleConnected()) {
                    // lastConnMs marks the start of the current connected minute and follows the
                    // clock while disconnected. For example, after a reconnect at time t, syncTime
                    // fires at t+60 s, t+120 s and so on, on top of the sync that
                    // onConnectStateChanged sends on connect.
                    lastConnMs = lastConnMs != 0 ? lastConnMs : nowMs;
                    if (nowMs - lastConnMs >= (60*1000)) {
                        lastConnMs = nowMs;
                        syncTime();
                    }
                } else {
                    lastConnMs = nowMs;
                }
            }
        }
    }

    // 更新模式按钮，只选中当前模式对应的按钮
    private void updateModeBtns(int sel) {
        // imageIndex carries the mode constant assigned in onScreenInit, so a mode that matches
        // none of the buttons, such as the -1 default, clears all three.
        modeBtnAuto.setSel(sel == modeBtnAuto.imageIndex);
        modeBtnSleep.setSel(sel == modeBtnSleep.imageIndex);
        modeBtnStrong.setSel(sel == modeBtnStrong.imageIndex);
    }

    // 发送命令，命令为空返回-1
    private int sendCmd(byte[] cmd) {
        if (cmd == null) return -1;
        // The result of writeData is both logged with the command bytes and returned to the
        // caller.
        int ac = bleMgr.writeData(cmd, 200L);
        LxUtil.bytesToLogString("发码:"+ ac, true, cmd, cmd.length);
        return ac;
    }

    private boolean isBleConnected() {
        return bleMgr.isConnected();
    }
    /**
     * 是否已连接，未连接时提示
     */
    private boolean checkConnected() {
        // The device name is added to the toast only when it is not empty. Callers use the false
        // result to skip sending.
        String devName = bleMgr.getConnectedDeviceName();
        if (!isBleConnected()) {
            LxUtil.showToast(this, getString(R.string.bleDisConnect) + (TextUtils.isEmpty(devName) ? "" : ":" + devName));
            return false;
        }
        return true;
    }

    ////////////////// BleManager.ListenerScan ////////////////////////////////////
    @Override
    public void onDeviceListChanged() {
        LogUtil.log(TAG, "onBleScanDevices: isMTh:%s  %d",  LxUtil.isMainThread(), bleMgr.devices.size());
        // The whole device list is passed again, together with the current device and the
        // connection flag, so the list can mark which entry is connected.
        btmBtnsView.setDevices(bleMgr.devices, bleMgr.getCurrentDevice(), isBleConnected());
    }

    @Override
    public void onScanStateChanged(boolean state) {
    }

    private ListView createListView(ViewGroup parent) {  // 创建列表视图
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.TRANSPARENT);
        // The list is added to the given parent before it is returned, so callers do not add it
        // again.
        parent.addView(listView);
        return listView;
    }

    ////////////////////////// 按地址同步记录 /////////////////////////
    private void syncRecByAddr() {
        // Walks the device's record memory from address 0 up to eMaxRecAddr. It sends one request
        // per address and relies on the callback to move curAddr past each received block.
        // Progress is curAddr divided by the maximum, so halfway through the address range the bar
        // shows 0.5. The setup and teardown match syncRecInFo: install the callback, load, sync,
        // detach, save if changed, and open the records screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
                if (curDev == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInFoNoDev));
                        }
                    });
                    return;
                }
                syncRunning = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.show(getString(R.string.syncRecInFoing), 0, new lxProgressView.OnCloseListener() {
                            @Override
                            public void onClose(lxProgressView view, int result) {
                                syncRunning = false;
                            }
                        });
                    }
                });
                syncState = 1;  // 同步中
                // curAddr is reset before the callback is installed, so the first request always
                // asks for address 0.
                curAddr = 0;
                hasEffRec = false;  // 是否有过有效数据记录
                curDev.recorder.mRecInFoCbk = recInFoCbk;  // 接收返回记录
                curDev.loadRecords(ActCtrl.this);   // 加载记录
                int recifSize = curDev.records.size();
                if (isBleConnected()) {
                    int addrMax = lxBecozyPro.eMaxRecAddr;  // 记录的最大地址
                    int nCurAddr = curAddr;  // 当前地址
                    int nSendCount = -1;  // 当前地址的剩余请求次数
                    long prevRecvTime = 0;  // 上一次请求的时间
                    while (syncRunning && curAddr < addrMax && syncState == 1 && isBleConnected()) {
                        float percent = curAddr * 1f / addrMax;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setPercent(percent);
                            }
                        });
                        nCurAddr = curAddr;  // 待请求的地址
                        nSendCount = 5;  // 同一地址最多请求5次
                        long sendTick = 0;
                        // The inner loop spins until the callback moves curAddr away from the
                        // requested address, resending every 2.5 s, up to five times.
                        while (syncState == 1 && isBleConnected() && nCurAddr == curAddr) {
                            long timeTick = System.currentTimeMillis();
                            if (timeTick - sendTick > 2500) {  // 2.5秒发送一次
                                if (nSendCount <= 0) break; // 超过发送次数限制
                                nSendCount--;
                                // recvDelta ends up as the gap between this send and the previous
                                // one, and it is 0 on the very first send. For example, two sends
                                // 2.5 s apart give about 2500.
                                lastRecvTime = System.currentTimeMillis();
                                if (prevRecvTime == 0) {
                                    prevRecvTime = lastRecvTime;
                                }
                                recvDelta = lastRecvTime - prevRecvTime;
                                prevRecvTime = lastRecvTime;
                                sendCmd(lxBecozyPro.getRecord(nCurAddr));
                                sendTick = timeTick;
                            }
                        }
                        // Five sends without curAddr moving end the whole sync. The code below
                        // then reports a timeout if the link is still up.
                        if (nSendCount == 0 && nCurAddr == curAddr) break;
                    }

                    if (curAddr >= addrMax) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInFinish));
                            }
                        });
                    } else if (syncRunning && syncState == 1) {  // 同步中
                        if (isBleConnected()) {
                            if (nSendCount == 0 && nCurAddr == curAddr) {  // 同步失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInReqTimeOut));
                                        // The dialog is hidden right away on a timeout, and the
                                        // final runnable below hides it again.
                                        progressView.hide(); // 发送失败，关闭进度框
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LxUtil.showToast(ActCtrl.this, getString(R.string.syncRecInFoDisConnect));
                                }
                            });
                        }

                    }
                }

                curDev.recorder.mRecInFoCbk = null;
                if (curDev.records.size() != recifSize || hasEffRec) {
                    curDev.saveRecords(ActCtrl.this);   // 保存记录
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.hide();
                        if (syncRunning) {
                            // 进入记录页面
                            Bundle extras = new Bundle();
                            extras.putInt(ActFrgm.EXTRA_ACT_TYPE, 0);
                            LxUtil.startActivityWithExtras(ActCtrl.this, ActFrgm.class, null);
                        }
                    }
                });
            }
        }).start();
    }

    // 滑动结束
    @Override
    public void onTouchAction(lxFunSlider page, lxFunSlider.TouchAction touchAction) {
        // Only the finger lift sends a command, so dragging does not flood the link. The value
        // sent is the slider's pending value, and it is sent only when connected.
        if (touchAction == lxFunSlider.TouchAction.Up) {
            int fanLeve = fanSlider.getPendingValue();
            BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
            if (checkConnected() && curDev != null) {
                sendCmd(lxBecozyPro.setFanLeve(fanLeve));
            }
        }
    }

    @Override
    public void onScreenInit() {
        // Without view group 0 nothing is built, and the other view fields stay null.
        mainLayout = getViewGroup(0);
        menuLayout= getViewGroup(1);
        if (mainLayout == null) {
            return;
        }
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.setBackgroundColor(ColorUtil.getColor(this, R.color.mainBgColor));
        menuLayout.setVisibility(View.VISIBLE);

        inputWindows = new lxIptWindows(this);   // 输入对话框
        menuLayout.addView(inputWindows);

        progressView = new lxProgressView(this);   // 进度框
        menuLayout.addView(progressView);
        ptMenuView = new lxPtMenuView(this);   // 弹出菜单
        menuLayout.addView(ptMenuView);
        // 自定义菜单
        ptMenuView.setItems(-1
                , new lxPtMenuView.PtMenuItem(0, R.mipmap.menu_recdata_ic, R.string.menuDataTxt)
                , new lxPtMenuView.PtMenuItem(1, R.mipmap.menu_help_ic, R.string.menuHelpTxt)
        );

        returnBtn = ViewUtil.createImgBtn(this, mainLayout, false, R.mipmap.return_nor, R.mipmap.return_sel, true, this);
        menuBtn = ViewUtil.createImgBtn(this, mainLayout, false, R.mipmap.menu_nor, R.mipmap.menu_sel, true, this);
        menuBtn.setOnLongClickListener(this);

        diyView = lxThDiyView.create(this, mainLayout);
        // 底部布局 -------------------------------------------------
        bottomLayout = ViewUtil.createFrameLayout(this, mainLayout, ColorUtil.getColor(this, R.color.funViewBgColor));
        divider1 = ViewUtil.createFrameLayout(this, bottomLayout, ColorUtil.getColor(this, R.color.funViewLineColor));
        divider2 = ViewUtil.createFrameLayout(this, bottomLayout, ColorUtil.getColor(this, R.color.funViewLineColor));
        divider3 = ViewUtil.createFrameLayout(this, bottomLayout, ColorUtil.getColor(this, R.color.funViewLineColor));
        modeBtnAuto = lxImgJbBtn.create(this, bottomLayout, R.mipmap.a_nor, R.mipmap.a_sel, this);
        modeBtnSleep = lxImgJbBtn.create(this, bottomLayout, R.mipmap.sleep_nor, R.mipmap.sleep_sel, this);
        modeBtnStrong = lxImgJbBtn.create(this, bottomLayout, R.mipmap.strong_nor, R.mipmap.strong_sel, this);
        powerBtn = lxImgJbBtn.create(this, bottomLayout, R.mipmap.power_nor, R.mipmap.power_sel, this);
        powerText = ViewUtil.createTextView(this, bottomLayout, getString(R.string.powerTxt), ColorUtil.getColor(this, R.color.lxFunBtnHoldTxtColor), 0, null);
        // 设置按钮默认样式
        modeBtnAuto.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        modeBtnSleep.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        modeBtnStrong.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        powerBtn.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        // imageIndex is reused to carry the mode constant that onTap sends and that updateModeBtns
        // compares with.
        modeBtnAuto.imageIndex = lxBecozyPro.eModeStateAto;
        modeBtnSleep.imageIndex = lxBecozyPro.eModeStateSlp;
        modeBtnStrong.imageIndex = lxBecozyPro.eModeStateSgn;

        fanSlider = lxFunSlider.create(this, mainLayout, lxBecozyPro.eFanLeveMin, lxBecozyPro.eFanLeveMax, this);

        btmBtnsView = lxBtmBtnsView.create(this, mainLayout, this);

        // Runs the Bluetooth and permission checks and stops scanning, but does not start a new
        // scan.
        scanBleNow(false);  // 不自动开始扫描

        // 指令调试界面
        infoLayout = getViewGroup(2);  // 图层3界面
        infoLayout.setBackgroundColor(Color.BLACK);
        closeText = ViewUtil.createTextView(this, infoLayout, "关闭", Color.WHITE, 0, clickListener);
        lightText = ViewUtil.createTextView(this, infoLayout, "灯:0", Color.WHITE, 0, clickListener);
        turnText = ViewUtil.createTextView(this, infoLayout, "转向返向:0[0]", Color.WHITE, 0, clickListener);
        turnSeekBar = new SeekBar(this);
        infoLayout.addView(turnSeekBar);
        turnSeekBar.setOnSeekBarChangeListener(seekListener);
        oilText = ViewUtil.createTextView(this, infoLayout, "油门返向:0[0]", Color.WHITE, 0, clickListener);
        oilSeekBar = new SeekBar(this);
        infoLayout.addView(oilSeekBar);
        oilSeekBar.setOnSeekBarChangeListener(seekListener);
        recordText = ViewUtil.createTextView(this, infoLayout, "接收:", Color.WHITE, -1, null);
        recordText.setVerticalScrollBarEnabled(true);
        recordText.setMovementMethod(ScrollingMovementMethod.getInstance());

        closeText.setBackgroundColor(0x80FFFFFF);
        lightText.setBackgroundColor(0x80FFFFFF);
        turnText.setBackgroundColor(0x80FFFFFF);
        turnSeekBar.setBackgroundColor(0x80FFFFFF);
        oilText.setBackgroundColor(0x80FFFFFF);
        oilSeekBar.setBackgroundColor(0x80FFFFFF);
        recordText.setBackgroundColor(0x80FFFFFF);

        // Puts the thumbs where the stored values imply by undoing the +14 offset, with a floor at
        // 0.
        turnSeekBar.setProgress(Math.max(0, devState.turnValue - 14));
        oilSeekBar.setProgress(Math.max(0, devState.oilValue - 14));
        refreshStateText();
        showDevInfo2(null);

    }

    // 收到设备数据
    @Override
    public void onDataReceived(byte[] value) {
        // Every packet reaches the recorder, but the text dump refreshes at most once per 200 ms.
        // For example, packets at 0, 150 and 250 ms refresh at 0 and 250 ms only. The controls are
        // redrawn only when the device info reports an update, and resetting the flag first means
        // the next packet without new info does not redraw again.
        if (value == null) return;
        BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
        if (curDev == null) return;
        curDev.recorder.onPressCbkData(value);

        long nowMs = System.currentTimeMillis();
        long subMs = nowMs - lastRefreshMs;
        if (subMs > 200) {
            lastRefreshMs = nowMs;
            showDevInfo2(curDev.recorder);
            refreshInfo();
        }

        if (curDev.recorder.mDevInFo.bUpdate()) {
            curDev.recorder.mDevInFo.resetUpdate();
            refreshControls(curDev, isBleConnected());
        }
    }

    @Override
    public void onScreenSizeChanged(float width, float height) {
        // The layout is proportional to the screen. For example, on a 1080 by 1920 screen btnSize
        // is 162, borderSize is 81 and the circular view is about 743 pixels wide, centred
        // horizontally with its bottom edge at mid-height.
        float btnSize = Math.min(width, height) * 0.150f;
        float borderSize = btnSize * 0.5f;
        float cirViewSize = height * 0.38677537f;


        // 主布局 -------------------------------
        ViewUtil.setFrame(0, 0, width, height, mainLayout);
        ViewUtil.setFrame(0, 0, width, height, menuLayout);
        ViewUtil.setFrame(0, 0, width, height, inputWindows);
        ViewUtil.setFrame(0, 0, width, height, progressView);
        ViewUtil.setFrame(0, 0, width, height, ptMenuView);

        float bakBtnSize = Math.min(width, height) * 0.150f;
        ViewUtil.setFrame(0, 0, bakBtnSize, bakBtnSize, returnBtn);
        ViewUtil.setFrame(width - bakBtnSize, 0, bakBtnSize, bakBtnSize, menuBtn);

        // 图标自定义视图
        ViewUtil.setFrame((width - cirViewSize) / 2,height / 2 - cirViewSize, cirViewSize, cirViewSize, diyView);

        // 菜单基准设置
        float menuSize = height * 0.11f;
        float menuRight = width - menuSize * 1 - menuSize * 0.1f;
        ptMenuView.setAnchor(menuRight, bakBtnSize * 0.65f);  // 调整右侧和上侧对齐

        // 底部布局 -------------------------------
        float bottomViewTop = height - (height * 0.10869565f * 1.25f);
        float bottomViewWidth = width * 0.83f;
        float bottomViewLeft = (width - bottomViewWidth) / 2;
        float bottomViewHeight = height * 0.10869565f;
        btmBtnsView.setMetrics(bottomViewHeight, bottomViewLeft, bottomViewTop);
        ViewUtil.setFrame(bottomViewLeft, bottomViewTop,  bottomViewWidth, bottomViewHeight, btmBtnsView);
        btmBtnsView.refreshSelMode();
        // 横排按钮 --------------------------------
        float btnWidth = bottomViewWidth / 4;
        float btnHeight = Math.min(height * 0.117753625f, btnWidth);
        float viewHeight = btnHeight * 0.2937500f;
        float viewWidth = 3f;
        this.btnHeight = btnHeight;
        float splitWidth = 27.f;
        btnWidth = (bottomViewWidth - splitWidth) / 4;
        // The button row is placed four bar heights above the bottom and the fan slider 2.525 bar
        // heights above it, so the slider sits between the row and the bottom bar.
        ViewUtil.setFrame(bottomViewLeft, height - bottomViewHeight * 4, bottomViewWidth, btnHeight, bottomLayout);
        ViewUtil.setFrame(3.f + (btnWidth), (btnHeight - viewHeight) / 2, viewWidth, viewHeight, divider1);
        ViewUtil.setFrame(3.f + (btnWidth) + 9 + (btnWidth), (btnHeight - viewHeight) / 2, viewWidth, viewHeight, divider2);
        ViewUtil.setFrame(3.f + (btnWidth) + 9 + (btnWidth) + 9 + (btnWidth), (btnHeight - viewHeight) / 2, viewWidth, viewHeight, divider3);

        ViewUtil.setFrame(0, 0, btnWidth, btnHeight, modeBtnAuto);
        ViewUtil.setFrame(0 + (btnWidth) + 9, 0, btnWidth, btnHeight, modeBtnSleep);
        ViewUtil.setFrame(0 + (btnWidth) + 9 + (btnWidth) + 9, 0, btnWidth, btnHeight, modeBtnStrong);
        ViewUtil.setFrame(0 + (btnWidth) + 9 + (btnWidth) + 9 + (btnWidth) + 9, 0, btnWidth, btnHeight, powerBtn);
        // The power label takes the bottom 32% of the button, and its text size is 45% of that
        // strip.
        float textHeight = btnHeight * 0.32f;
        ViewUtil.setFrame(0 + (btnWidth) + 9 + (btnWidth) + 9 + (btnWidth) + 9, btnHeight - textHeight, btnWidth, textHeight, powerText);
        powerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.45f);
        LxUtil.setRoundedBackground(ColorUtil.getColor(this, R.color.funViewBgColor), 0, 0, btnHeight * 0.18f, bottomLayout);
        ViewUtil.setFrame(bottomViewLeft, height - bottomViewHeight * 2.525f, bottomViewWidth, height * 0.05253623f, fanSlider);


        // 第3层
        ViewUtil.setFrame(0, 0, width, height, infoLayout);

        // Each debug row label is three button sizes wide and each seek bar five. The oil bar ends
        // where oilText begins, because width minus 8 sizes plus 5 sizes equals width minus 3
        // sizes, and recordText fills the rest of the panel.
        float rowHeight = 3 * btnSize;
        ViewUtil.setFrame(width - rowHeight - borderSize,borderSize, rowHeight, btnSize, closeText);
        ViewUtil.setFrame(borderSize,borderSize, rowHeight, btnSize, lightText);

        ViewUtil.setFrame(borderSize,btnSize + borderSize * 2, rowHeight, btnSize, turnText);
        ViewUtil.setFrame(borderSize + rowHeight,btnSize + borderSize * 2, 5 * btnSize, btnSize, turnSeekBar);
        ViewUtil.setFrame(width - rowHeight - borderSize,btnSize + borderSize * 2, rowHeight, btnSize, oilText);
        ViewUtil.setFrame(width - 8 * btnSize - borderSize,btnSize + borderSize * 2, 5 * btnSize, btnSize, oilSeekBar);
        ViewUtil.setFrame(borderSize,btnSize * 2 + borderSize * 3, width - borderSize * 2, height - (btnSize * 2 + borderSize * 4), recordText);

        // Called last so that the controls show the current device after every layout pass.
        refreshControls(bleMgr.getCurrentDevice(), isBleConnected());
    }

    @Override
    public void onThemeRefresh() {
        // Reapplies every themed colour and image. The bar's corner radius comes from the
        // btnHeight stored by the last onScreenSizeChanged.
        refreshInfo();
        mainLayout.setBackgroundColor(ColorUtil.getColor(this, R.color.mainBgColor));
        diyView.refreshColors();
        LxUtil.setRoundedBackground(ColorUtil.getColor(this, R.color.funViewBgColor), 0, 0, btnHeight * 0.18f, bottomLayout);
        divider1.setBackgroundColor(ColorUtil.getColor(this, R.color.funViewLineColor));
        divider2.setBackgroundColor(ColorUtil.getColor(this, R.color.funViewLineColor));
        divider3.setBackgroundColor(ColorUtil.getColor(this, R.color.funViewLineColor));

        modeBtnAuto.setImageResources(R.mipmap.a_nor, R.mipmap.a_sel);
        modeBtnSleep.setImageResources(R.mipmap.sleep_nor, R.mipmap.sleep_sel);
        modeBtnStrong.setImageResources(R.mipmap.strong_nor, R.mipmap.strong_sel);
        powerBtn.setImageResources(R.mipmap.power_nor, R.mipmap.power_sel);

        modeBtnAuto.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        modeBtnSleep.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        modeBtnStrong.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));
        powerBtn.setGradientColors(ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this, R.color.lxBtmBtnsViewGradientTopColor));

        powerText.setTextColor(ColorUtil.getColor(this, R.color.lxFunBtnHoldTxtColor));
        fanSlider.refreshTheme();
        btmBtnsView.refreshColors();
        progressView.updateColors();
        ptMenuView.refresh();
    }
    // ---------- lxImgJbBtn -------------------
    @Override
    public void onTap(lxImgJbBtn btn) {
        // The command carries the button's mode constant. The selection is not changed here,
        // because updateModeBtns runs only from refreshControls after the device reports back.
        if (btn == modeBtnAuto || btn == modeBtnSleep || btn == modeBtnStrong) {
            BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
            if (checkConnected() && curDev != null) {
                sendCmd(lxBecozyPro.setDevMode(btn.imageIndex));
            }
        }
    }

    // 长按电源按钮切换开关机
    @Override
    public void onLongPress(lxImgJbBtn btn) {
        if (btn == powerBtn) {
            // The requested state is the opposite of the button's current selection, which
            // refreshControls sets from the device's on/off flag.
            boolean isOpen = !powerBtn.getSel();
            BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
            if (checkConnected() && curDev != null) {
                sendCmd(lxBecozyPro.setDevOnOff(isOpen));
            }
        }
    }

    @Override
    public void onWriteResult(int code, byte[] value) {
    }

    // 底部扫描按钮: 开始扫描或停止扫描
    @Override
    public void onPanelToggled(lxBtmBtnsView lxBtmBtnsView, boolean start) {
        // Turning the panel on runs the full checks and starts a scan, and turning it off only
        // stops a scan that is running.
        if (start) {
            scanBleNow(true);
        } else if (bleMgr.isScanning()) {
            bleMgr.stopScan();
        }
    }

    // 底部蓝牙列表点击
    @Override
    public void onDeviceSelected(lxBtmBtnsView lxBtmBtnsView, BleManager.BleDevice dev) {
        // Events from other lxBtmBtnsView instances are ignored. A compareDevice result of 0 stops
        // scanning and connects to the tapped device, 1 disconnects and starts scanning again, and
        // other values do nothing.
        if (lxBtmBtnsView != btmBtnsView) {
            return;
        }
        int isEqu = bleMgr.compareDevice(dev);
        LogUtil.log(TAG, "蓝牙列表点击[%d]:%s", isEqu, dev.toString());
        if (isEqu == 0) {
            startScan(false);
            bleMgr.connect(dev);
        } else if (isEqu == 1) {
            bleMgr.disconnect();
            startScan(true);
        }
    }

    @Override
    public void onLedModeChanged(lxBtmBtnsView lxBtmBtnsView, int ledCtrl) {
        // Like the other command handlers, it sends only when connected with a current device, and
        // otherwise checkConnected shows a toast.
        BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
        if (checkConnected() && curDev != null) {
            sendCmd(lxBecozyPro.setLedMode(ledCtrl));
        }
    }

    @Override
    public void onTimingRequested(lxBtmBtnsView lxBtmBtnsView, boolean enable, int hour) {
        BleManager.BleDevice curDev = bleMgr.getCurrentDevice();
        if (checkConnected() && curDev != null) {
            sendCmd(lxBecozyPro.setOffTime(enable, hour));
        }
    }

    /**
     * Local state for the debug panel. The values start at 14 to match seek bar progress 0.
     */
    public static class DevState {
        public boolean lightOn = false;
        public boolean turnOn = false;
        public int turnValue = 14;
        public boolean oilOn = false;
        public int oilValue = 14;
    }
    @Override
    public void onClick(View view) {
        // Menu item 0 starts the address-based sync, and item 1 opens ActFrgm with type 1. The
        // menu is hidden after every selection, including a null item.
        if (view == returnBtn) {
            finish();
        } else if (view == menuBtn) {
            ptMenuView.showMenu(new lxPtMenuView.OnMenuItemClickListener() {
                @Override
                public void onItemSelected(lxPtMenuView ptMenuView, lxPtMenuView.PtMenuItem item, int mEnActType) {
                    if (item != null) {
                        if (item.id == 0) {
                            syncRecByAddr();
                        } else if (item.id == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(ActFrgm.EXTRA_ACT_TYPE, 1);
                            LxUtil.startActivityWithExtras(ActCtrl.this, ActFrgm.class, bundle);
                        }
                    }
                    ptMenuView.hide();
                }
            });
        }
    }

    // 长按菜单按钮导出日志
    @Override
    public boolean onLongClick(View view) {
        // The log file is shared only when a path is set. The result from shareFile is shown in
        // the toast, and returning true consumes the long press so that no click follows it.
        if (view == menuBtn && !TextUtils.isEmpty(lxApplication.logFilePath)) {
            LxUtil.showToast(this, "导出日志:" + LxUtil.shareFile(this, lxApplication.logFilePath, "导出日志", REQUEST_LOG_DELETE));
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The device list is refreshed each time the screen becomes visible, so it shows scans
        // that happened while the screen was hidden.
        logBleStart();
        btmBtnsView.setDevices(bleMgr.devices, bleMgr.getCurrentDevice(), isBleConnected());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The five listener fields are cleared and the watchdog is stopped, so BleManager
        // callbacks stop reaching this activity while it is paused.
        diyView.stopAnim();
        bleMgr.deviceListListener = null;
        bleMgr.scanListener = null;
        bleMgr.connectionListener = null;
        bleMgr.dataListener = null;
        bleMgr.writeListener = null;
        stopWatchdog();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers this activity for all five BleManager callbacks and restarts the minute-based
        // time sync.
        super.onResume();
        diyView.startAnim();
        bleMgr.deviceListListener = this;
        bleMgr.scanListener = this;
        bleMgr.connectionListener = this;
        bleMgr.dataListener = this;
        bleMgr.writeListener = this;
        startWatchdog();
    }

    @Override
    public void onBackPressed() {
        // 检查进度框是否正在显示
        if (progressView.isShowing()) {
            // 隐藏进度框并停止同步
            progressView.hide();
            // Writing 0 ends both sync loops at their next check. syncRunning is not changed here.
            syncState = 0;
        } else {
            // 如果进度框未显示，执行默认的返回操作
            super.onBackPressed();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDeviceSelected(lxBasicWds lxBasicWds, BleManager.BleDevice bleDevice) {

    }

    @Override
    public void onConnectStateChanged(BleManager.ConnectState state, BleManager.BleDevice dev) {
        String txt = "onBleCntStateCbk: isMTh:" + LxUtil.isMainThread() + "   " + state + "  "
                + (dev != null && dev.device != null ? dev.device.getName() : "null");

        if (dev != null) {
            // The recorder is told about every state change, with true only for Cneted.
            dev.recorder.onConnectState(state == BleManager.ConnectState.Cneted);
        }

        // The controls are redrawn only on the two settled states, and each new connection also
        // sends the time once.
        if (state == BleManager.ConnectState.DisCneted || state == BleManager.ConnectState.Cneted) {
            if (state == BleManager.ConnectState.Cneted) {  // 每次连接上更新一次时间
                syncTime();
            }
            refreshControls(bleMgr.getCurrentDevice(), isBleConnected());
        }

        // The device list is rebuilt only while it is on screen.
        if (btmBtnsView.isListShown()) {
            // 刷新设备列表
            btmBtnsView.setDevices(bleMgr.devices, bleMgr.getCurrentDevice(), isBleConnected());
        }
    }
}
