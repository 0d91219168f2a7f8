/*
 * Builds a bottom control bar: a row of three image buttons (timing, setting, BLE) that, when one
 * is chosen, grows the view upward and shows a matching panel above the row. The timing panel has
 * an hour picker with start and stop texts, the setting panel has three LED mode buttons, and the
 * BLE panel shows the current device above a list of the others. Taps on any of these become
 * Listener callbacks, and updateDevice, setDevices and refreshColors push device state and theme
 * colours back in. Layout depends on setMetrics having stored the row size and origin before
 * setLayoutParams runs, and on the panel height set by the last setSelMode. A background thread
 * started on attach blinks the BLE button while it is not selected and stops on detach.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbeRel.lxBecozyPro;
import com.almeDor.lxImg;
import com.mjx.becozy.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AnyRes;
import unnamed.BleManager.BleDevice;
import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

/**
 * Acts as the click listener for its own children: the bar buttons and timing and device texts go
 * to onClick, the LED buttons to onTap, and the device list rows to onItemClick.
 */
public class lxBtmBtnsView extends FrameLayout
        implements View.OnClickListener, lxImgJbBtn.OnImgBtnListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "lxThDiyView";
    /**
     * May stay null; every callback site checks it before calling.
     */
    public Listener listener = null;
    /**
     * When false, onTouchEvent still consumes every event but does nothing else, so the hiBar
     * close gesture is ignored.
     */
    public boolean touchEnabled = true;
    private Context context = null;
    /**
     * Their imageIndex values are compared against the device's LED state in updateDevice and
     * passed out unchanged in onTap.
     */
    private lxImgJbBtn ledOffBtn, ledOnBtn, ledBreBtn;
    private lxImg bleBtn, settingBtn, timingBtn;
    /**
     * Spans the whole view; its selected index is what getSelMode maps back to a button index.
     */
    private lxDrawView drawView;
    private FrameLayout ledPanel, timingPanel, hiBar, devPanel;
    private FrameLayout divider1, divider2, divider3;
    private TextView myDevTitle, otDevTitle, devNameTxt, devStateTxt;
    private ListView devList = null;
    private DevAdapter devAdapter = null;
    private NumberPicker hourPicker;
    private FrameLayout timingBg;
    private TextView hourTxt, startTxt, stopTxt;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * blink thread's alpha changes run there rather than on the blink thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * The blink loop runs on blinkThread from attach to detach.
     */
    private Runnable blinker = null;
    /**
     * Null whenever the view is detached, so the null check in onAttachedToWindow starts at most
     * one thread per attachment.
     */
    private Thread blinkThread = null;
    /**
     * Side length in pixels of each bar button, set by setMetrics; almost every size in
     * setLayoutParams is a multiple of it.
     */
    private float itemSize = 0;
    /**
     * Top-left of the collapsed bar in parent coordinates; hideAll returns the view here, and
     * setSelMode moves the top up from it.
     */
    private float originX = 0, originY = 0;
    /**
     * Taken from the last layout params with non-negative width and height.
     */
    private float viewWidth = 0, viewHeight = 0;
    /**
     * Height of the strip at the top of the view in which a tap can close the panels; 0.3 of
     * itemSize.
     */
    private float touchAreaHeight = 0;
    /**
     * Height added above the button row for the current mode (3.2 or 1.5 times itemSize); it stays
     * 0 until setSelMode picks a mode.
     */
    private float ledPanelHeight = 0;
    /**
     * Offset of hiBar from the top and twice its corner radius; 0.075 of itemSize.
     */
    private float topMargin = 0;
    /**
     * Height of the timing background and start and stop pills, 0.4 of itemSize; refreshColors
     * reuses it for the corner radius.
     */
    private float timingSize = 0;
    /**
     * True only when the last ACTION_DOWN landed inside the close strip; ACTION_UP checks it along
     * with lastTouch.
     */
    private boolean touchDown = false;
    private PointF lastTouch = new PointF(0, 0);

    /**
     * Every constructor builds the children through initViews, so a view inflated from XML gets
     * the same hierarchy as one made by create.
     */
    public lxBtmBtnsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxBtmBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxBtmBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Sets the listener before attaching to the parent; a null parent leaves adding the view to
     * the caller.
     */
    public static lxBtmBtnsView create(Context context, ViewGroup parent, Listener listener) {
        lxBtmBtnsView view = new lxBtmBtnsView(context);
        view.listener = listener;
        if (null != parent) {
            parent.addView(view);
        }
        return view;
    }

    /**
     * Creates all children once; all three panels and hiBar start GONE and only setSelMode makes
     * one visible.
     */
    private void initViews(Context context) {
        this.context = context;
        drawView = lxDrawView.create(context, this);
        timingPanel = ViewUtil.addFrameLayout(this.context, this, Color.TRANSPARENT);
        this.timingPanel.setVisibility(GONE);
        ledPanel = ViewUtil.addFrameLayout(this.context, this, Color.TRANSPARENT);
        this.ledPanel.setVisibility(GONE);
        devPanel = ViewUtil.addFrameLayout(this.context, this, Color.TRANSPARENT);
        this.devPanel.setVisibility(GONE);

        timingBtn = ViewUtil.addImgButton(this.context, this, false, R.mipmap.timming_nor, R.mipmap.timming_per, false, this);
        settingBtn = ViewUtil.addImgButton(this.context, this, false, R.mipmap.setting_nor, R.mipmap.setting_per, false, this);
        bleBtn = ViewUtil.addImgButton(this.context, this, false, R.mipmap.ble_nor, R.mipmap.ble_per, false, this);
        // These indexes are the mode values setSelMode accepts; 0 is not among them.
        timingBtn.index = 1;
        settingBtn.index = 2;
        bleBtn.index = 3;

        hiBar = ViewUtil.addFrameLayout(this.context, this, Color.TRANSPARENT);
        int lineColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewBleViewLineColor);
        int titleColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewBleViewTitleColor);
        int txtColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewBleViewTxtColor);
        int tipColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewBleViewTipColor);

        divider1 = ViewUtil.addFrameLayout(this.context, devPanel, lineColor);
        divider2 = ViewUtil.addFrameLayout(this.context, devPanel, lineColor);
        divider3 = ViewUtil.addFrameLayout(this.context, devPanel, lineColor);
        myDevTitle = ViewUtil.addTextView(this.context, devPanel, this.context.getString(R.string.bleViewMyDevTxt), titleColor, titleColor, -1, null);
        otDevTitle = ViewUtil.addTextView(this.context, devPanel, this.context.getString(R.string.bleViewOtDevTxt), titleColor, titleColor, -1, null);
        // Given this as click listener so a tap on the current device's name reaches onClick; its
        // tag holds the device.
        devNameTxt = ViewUtil.addTextView(this.context, devPanel, "", txtColor, txtColor, -1, this);
        devStateTxt = ViewUtil.addTextView(this.context, devPanel, this.context.getString(R.string.devDisconnect), tipColor, tipColor, 1, null);

        // Rows take their text and line colours from setColors here and again in refreshColors.
        devAdapter = new DevAdapter(this.context);
        devAdapter.setColors(txtColor, lineColor);
        devList = new ListView(this.context);
        this.devPanel.addView(this.devList);
        devList.setAdapter(this.devAdapter);
        // The transparent divider, together with divider height 0 set in setLayoutParams, leaves
        // each row's own line as the only separator.
        devList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        devList.setOnItemClickListener(this);
        devList.setOnItemLongClickListener(this);
        devList.setBackgroundColor(Color.TRANSPARENT);

        ledOnBtn = lxImgJbBtn.create(this.context, ledPanel, R.mipmap.ledon_nor, R.mipmap.ledon_sel, this);
        ledBreBtn = lxImgJbBtn.create(this.context, ledPanel, R.mipmap.ledbre_nor, R.mipmap.ledbre_sel, this);
        ledOffBtn = lxImgJbBtn.create(this.context, ledPanel, R.mipmap.ledoff_nor, R.mipmap.ledoff_sel, this);
        ledOnBtn.setGradientColors(ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewGradientTopColor));
        ledBreBtn.setGradientColors(ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewGradientTopColor));
        ledOffBtn.setGradientColors(ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewGradientTopColor));

        // Compared with getLedSte() in updateDevice, so they must match the state codes the device
        // reports.
        ledOffBtn.imageIndex = 0;
        ledOnBtn.imageIndex = 1;
        ledBreBtn.imageIndex = 2;

        int norTxtColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewTimViewTxtNorColor);
        int selColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewTimViewTxtSelColor);
        int vbgColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewTimViewVbgColor);
        this.timingBg = ViewUtil.addFrameLayout(this.context, this.timingPanel, vbgColor);
        this.hourTxt = ViewUtil.addTextView(context, this.timingPanel, this.context.getString(R.string.timmingHourTxt1), norTxtColor, norTxtColor, -1, null);
        // Hour picker from 1 to 48, starting at 1; its value is what onTimingRequested receives on
        // start.
        this.hourPicker = createPicker(this.timingPanel, norTxtColor, 1, 1, 48);
        // Start and stop texts take this as click listener and switch between the normal and
        // selected text colours.
        this.startTxt = ViewUtil.addTextView(this.context, this.timingPanel, this.context.getString(R.string.timmingStartTxt), norTxtColor, selColor, 0, this);
        this.stopTxt = ViewUtil.addTextView(this.context, this.timingPanel, this.context.getString(R.string.timmingStopTxt), norTxtColor, selColor, 0, this);

        this.setClickable(true);
        // Shown only while a panel is open; its visibility is what lets a tap in the top strip
        // collapse the bar.
        hiBar.setVisibility(GONE);
        // Blinks the BLE button every 500 ms while it is not selected.
        blinker = new Runnable() {
            @Override
            public void run() {
                // Starting at -1 makes the first pass count as a change, so alpha is reset to 1
                // before blinking starts.
                int mode = -1;
                boolean shown = false;
                long lt = 0;
                while (true) {
                    try {
                        // The sleep is the only place the loop can end: an interrupt throws here
                        // and breaks out, and the 10 ms step sets the timing resolution.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        break;
                    }
                    long ct = System.currentTimeMillis();
                    // Reads the BLE button's selection from the background thread on each pass.
                    int selected = lxBtmBtnsView.this.bleBtn.getSel() ? 1 : 0;
                    // On every change of selection the phase restarts and alpha goes back to 1, so
                    // a newly connected button stays fully visible.
                    if (mode != selected) {
                        mode = selected;
                        shown = false;
                        lt = 0;
                        // View changes are posted to the handler rather than made on this thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                lxBtmBtnsView.this.bleBtn.setAlpha(1f);
                            }
                        });
                    }
                    // Only an unselected button blinks. Because lt was reset to 0, the first pass
                    // toggles at once: shown becomes true (alpha 1), then about 510 ms later false
                    // (alpha 0), giving a cycle of roughly one second.
                    if (0 == mode) {
                        if (ct - lt > 500) {
                            shown = !shown;
                            lt = ct;
                            // Copied into a final local so the posted Runnable captures this phase
                            // rather than a later one.
                            final boolean finalShown = shown;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lxBtmBtnsView.this.bleBtn.setAlpha(finalShown ? 1f : 0f);
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The thread is created fresh each attach because detach clears the field after
        // interrupting the old one.
        if (null == this.blinkThread) {
            this.blinkThread = new Thread(this.blinker);
            this.blinkThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The interrupt breaks the loop at its next sleep.
        if (null != this.blinkThread) {
            this.blinkThread.interrupt();
            // Clearing the field lets a later re-attach start a new thread while the old one exits
            // at its next sleep.
            this.blinkThread = null;
        }
    }

    /**
     * Places nothing itself; its frame is set in setLayoutParams, and it is added to parent only
     * when one is given.
     */
    private NumberPicker createPicker(ViewGroup parent, int color, int startIndx, int minValue, int maxValue) {
        NumberPicker picker = new NumberPicker(this.context);
        picker.setMaxValue(maxValue);
        picker.setValue(startIndx);
        picker.setMinValue(minValue);
        picker.setTextColor(color);
        picker.setSelectedTextColor(color);
        picker.setDividerColor(Color.TRANSPARENT);
        picker.setBackgroundColor(Color.TRANSPARENT);
        if(null != parent) {
            parent.addView(picker);
        }
        return picker;
    }

    /**
     * Collapses the view back to a single row at the stored origin and hides every panel and the
     * hiBar.
     */
    private void hideAll() {
        this.hiBar.setVisibility(GONE);
        this.drawView.hide();
        ViewUtil.setFrame(this.originX, this.originY, this.viewWidth, this.itemSize, this);
        // Checked before the panels are hidden; once devPanel is GONE the close could no longer be
        // reported.
        if (View.VISIBLE == this.devPanel.getVisibility()) {
            if (null != this.listener) {
                this.listener.onPanelToggled(this, false);
            }
        }
        this.timingPanel.setVisibility(GONE);
        this.ledPanel.setVisibility(GONE);
        this.devPanel.setVisibility(GONE);
    }

    private void updateStatusText(BleDevice device, boolean connected) {
        // A null device clears both texts and the tag, and the null tag makes onClick ignore taps
        // on the name.
        this.devNameTxt.setText(null != device ? device.getDisplayName() : "");
        this.devNameTxt.setTag(device);
        this.devStateTxt.setText(null != device ? this.context.getString(connected ? R.string.devConnected : R.string.devDisconnect) : "");
    }

    /**
     * Maps the drawView's index to a button index: 0 gives 1 (timing), 1 gives 2 (setting), 2
     * gives 3 (BLE), anything else -1.
     */
    public int getSelMode() {
        int selIndx = this.drawView.getIndx();
        switch (selIndx) {
            case 0:
                return this.timingBtn.index;
            case 1:
                return this.settingBtn.index;
            case 2:
                return this.bleBtn.index;
        }
        return -1;
    }

    /**
     * Derives every button's selection from the device. For example, connected with getLedSte() 2
     * selects only the breathe button, deselects off and selects setting. A null device, a null
     * recorder or a disconnected one gives mode -1, so only the off button is selected and timing
     * and BLE are not.
     */
    public void updateDevice(BleDevice device, boolean connected) {
        lxBecozyPro recorder = (null != device) ? device.recorder : null;
        int mode = (null != recorder) ? recorder.mDevInFo.getLedSte() : -1;
        int rTime = (null != recorder) ? recorder.mDevInFo.getOffTime() : 0;
        boolean ledOnSel = connected && mode == this.ledOnBtn.imageIndex;
        boolean ledBreSel = connected && mode == this.ledBreBtn.imageIndex;
        boolean  selLed = ledOnSel || ledBreSel;

        this.ledOnBtn.setSel(ledOnSel);
        this.ledBreBtn.setSel(ledBreSel);
        this.ledOffBtn.setSel(!selLed);
        this.settingBtn.setSel(selLed);
        // The timing button shows selected only while connected with a non-zero off time.
        this.timingBtn.setSel(connected && (0 != rTime));
        // This selection also drives the blink thread: a connected BLE button stops blinking.
        this.bleBtn.setSel(connected);
        updateStatusText(device, connected);
    }

    /**
     * Only stores the values; the children are re-laid out at the next setLayoutParams, and the
     * origin is used the next time setSelMode or hideAll moves the view.
     */
    public void setMetrics(float itemSize, float x, float y) {
        this.itemSize = itemSize;
        this.originX = x;
        this.originY = y;
    }

    /**
     * Re-applies the open panel so its frame follows new metrics; with BLE open this reports
     * onPanelToggled(true) again. Nothing changes when getSelMode returns -1.
     */
    public void refreshSelMode() {
        int mode = getSelMode();
        if ((-1) != mode) {
            setSelMode(mode);
        }
    }

    /**
     * The current device goes to the status row and the adapter drops it from the list, so it
     * appears only once.
     */
    public void setDevices(List<BleDevice> deviceList, BleDevice device, boolean connected) {
        updateStatusText(device, connected);
        this.devAdapter.setItems(deviceList, device);
    }

    /**
     * Re-reads every colour and image resource so the bar follows a theme change. Corner radii use
     * topMargin and timingSize from the last layout, which are 0 before the first one.
     */
    public void refreshColors() {
        LxUtil.setRoundedBackground(ColorUtil.getColor(context, R.color.lxBtmBtnsViewhiViewColor), 0, 0, this.topMargin * 0.5f, this.hiBar);
        this.timingBtn.setResources(R.mipmap.timming_nor, R.mipmap.timming_per);
        this.settingBtn.setResources(R.mipmap.setting_nor, R.mipmap.setting_per);
        this.bleBtn.setResources(R.mipmap.ble_nor, R.mipmap.ble_per);
        this.drawView.refresh();
        this.ledOnBtn.setImageResources(R.mipmap.ledon_nor, R.mipmap.ledon_sel);
        this.ledBreBtn.setImageResources(R.mipmap.ledbre_nor, R.mipmap.ledbre_sel);
        this.ledOffBtn.setImageResources(R.mipmap.ledoff_nor, R.mipmap.ledoff_sel);
        this.ledOnBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));
        this.ledBreBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));
        this.ledOffBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor), ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));

        int lineColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewLineColor);
        int txtColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTxtColor);
        this.divider1.setBackgroundColor(lineColor);
        this.divider2.setBackgroundColor(lineColor);
        this.divider3.setBackgroundColor(lineColor);
        this.myDevTitle.setTextColor(ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTitleColor));
        this.otDevTitle.setTextColor(ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTitleColor));
        this.devNameTxt.setTextColor(txtColor);
        this.devStateTxt.setTextColor(ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTipColor));
        this.devAdapter.setColors(txtColor, lineColor);

        int norTxtColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewTimViewTxtNorColor);
        int selColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewTimViewTxtSelColor);
        int vbgColor = ColorUtil.getColor(this.context, R.color.lxBtmBtnsViewTimViewVbgColor);
        this.hourTxt.setTextColor(norTxtColor);
        this.hourPicker.setTextColor(norTxtColor);
        this.hourPicker.setSelectedTextColor(norTxtColor);
        LxUtil.setTextColorState(this.context, this.startTxt, norTxtColor, selColor);
        LxUtil.setTextColorState(this.context, this.stopTxt, norTxtColor, selColor);
        LxUtil.setRoundedBackground(vbgColor, 0, 0, this.timingSize * 0.5f, this.timingBg);
        LxUtil.setRoundedBackground(vbgColor, 0, 0, this.timingSize * 0.5f, this.startTxt);
        LxUtil.setRoundedBackground(vbgColor, 0, 0, this.timingSize * 0.5f, this.stopTxt);
    }

    /**
     * True exactly while the BLE device panel is showing.
     */
    public boolean isListShown() {
        return View.VISIBLE == this.devPanel.getVisibility();
    }

    public void dismiss() {
        this.hideAll();
    }

    /**
     * Long presses on the LED buttons have no effect.
     */
    @Override
    public void onLongPress(lxImgJbBtn btn) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves a long press unconsumed, so it is not handled here.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the three bar buttons carry modes; a tap re-applies setSelMode, so tapping the open
        // panel's button keeps it open. If the cast fails, mode stays 0 and setSelMode collapses
        // the bar.
        if ((view == this.timingBtn) || (view == this.settingBtn) || (view == this.bleBtn)) {
            int mode = 0;
            try {
                mode = ((lxImg)view).index;
            } catch (Exception e) {}
            setSelMode(mode);
        } else if (view == this.startTxt) {
            if (null != this.listener) {
                // Sends the picker's current hour, in the range 1 to 48.
                this.listener.onTimingRequested(this, true, this.hourPicker.getValue());
            }
        } else if (view == this.stopTxt) {
            if (null != this.listener) {
                // Stop always reports an hour of 0.
                this.listener.onTimingRequested(this, false, 0);
            }
        } else if (view == this.devNameTxt && null != view.getTag()) {
            // A tap on the current device's row hands it to the listener like a list row.
            if (null != this.listener) {
                this.listener.onDeviceSelected(this, (BleDevice) view.getTag());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null outside the list, in which case the listener receives null.
        BleDevice device = (BleDevice) parent.getAdapter().getItem(position);
        if (null != this.listener) {
            this.listener.onDeviceSelected(this, device);
        }
    }

    /**
     * A close gesture is a down inside the top strip of the button width, centred horizontally,
     * and an up within 25 px of the down point. With viewWidth 500 and itemSize 100, the down must
     * have x between 200 and 300 and y between 0 and 30. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called first so the view's normal click handling still runs even when touch is disabled.
        super.onTouchEvent(event);
        if (!this.touchEnabled) {
            return true;
        }
        PointF touchPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouch = touchPoint;
                this.touchDown = touchPoint.x > ((viewWidth - itemSize) / 2)
                  && touchPoint.x < (((viewWidth - itemSize) / 2) + itemSize)
                  && touchPoint.y > 0 && touchPoint.y < this.touchAreaHeight;
                break;
            case MotionEvent.ACTION_UP:
                double disPoint = Math.sqrt(Math.pow(touchPoint.x - this.lastTouch.x, 2) + Math.pow(touchPoint.y - this.lastTouch.y, 2));
                // Collapses only while a panel is open, since hiBar is visible only then.
                if (this.touchDown && disPoint <= 25) {
                    if (View.VISIBLE == hiBar.getVisibility()) {
                        hideAll();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail this test, so the children are laid out
        // only once exact pixel sizes are given.
        if ((params.width >= 0) && (params.height >= 0)) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            // rowTop is the top y of the button row, which sits at the bottom
            // of the view. With viewHeight 420 and itemSize 100 the row starts at 320.
            float rowTop = this.viewHeight - this.itemSize;
            // With itemSize 100 the close strip is 30 px tall and topMargin is 7.5.
            this.touchAreaHeight = this.itemSize * 0.0375f * 8;
            this.topMargin = this.itemSize * 0.0375f * 2;

            ViewUtil.setFrame(0, 0, this.viewWidth, this.viewHeight, drawView);
            // A pill half the button width, centred, 0.075 of itemSize tall, and placed topMargin
            // below the top; its radius of half topMargin rounds the ends.
            ViewUtil.setFrame((this.viewWidth - this.itemSize * 0.5f) / 2, this.topMargin, this.itemSize * 0.5f, this.itemSize * 0.0375f * 2, this.hiBar);
            // Timing at the left edge, setting centred and BLE at the right edge, all on the
            // bottom row.
            ViewUtil.setFrame(0, rowTop, this.itemSize, this.itemSize, this.timingBtn);
            ViewUtil.setFrame((this.viewWidth - this.itemSize) / 2, rowTop, this.itemSize, this.itemSize, this.settingBtn);
            ViewUtil.setFrame(this.viewWidth - this.itemSize, rowTop, this.itemSize, this.itemSize, this.bleBtn);
            LxUtil.setRoundedBackground(ColorUtil.getColor(context, R.color.lxBtmBtnsViewhiViewColor), 0, 0, this.topMargin * 0.5f, this.hiBar);

            // Panel height follows the last setSelMode. With itemSize 100, the timing and BLE
            // modes give 320 - 11.25 = 308.75; before any mode is chosen ledPanelHeight is 0.
            float pbLen = this.ledPanelHeight - this.itemSize * 0.0375f * 3;
            float topMagLen = this.itemSize * 0.0375f * 3;
            // With itemSize 100 the side margin is about 20.8, so the content is viewWidth minus
            // 41.7 wide.
            float sideMargin = this.itemSize * 0.20833333f;
            float pbDrawWidth = this.viewWidth - sideMargin * 2;
            ViewUtil.setFrame(0, topMagLen, this.viewWidth, pbLen, this.timingPanel);
            ViewUtil.setFrame(0, topMagLen, this.viewWidth, pbLen, this.ledPanel);
            ViewUtil.setFrame(0, topMagLen, this.viewWidth, pbLen, this.devPanel);
            // The device panel is split into bands of this height (about 35.4 for itemSize 100):
            // the "my device" title at 0, the current device between 1 and 2, the other-devices
            // title at 3, with dividers at 1, 2 and 4.
            float hMagLen  = this.itemSize * 0.35416666f;
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, hMagLen, pbDrawWidth, 2, divider1);
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, hMagLen * 2, pbDrawWidth, 2, divider2);
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, hMagLen * 4, pbDrawWidth, 2, divider3);

            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, 0, pbDrawWidth, hMagLen, myDevTitle);
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, hMagLen * 3, pbDrawWidth, hMagLen, otDevTitle);
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, hMagLen, pbDrawWidth, hMagLen, devNameTxt);
            // The name and state texts share the same band; only their alignment argument differs.
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, hMagLen, pbDrawWidth, hMagLen, devStateTxt);
            myDevTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hMagLen * 0.45f);
            otDevTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, hMagLen * 0.45f);
            devNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, hMagLen * 0.45f);
            devStateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, hMagLen * 0.45f);
            // The list fills the panel from band 4 down to its bottom: in BLE mode with itemSize
            // 100 that is 308.75 - 141.7 = 167.1 tall, starting at 141.7.
            float listHeight = pbLen - hMagLen * 4;
            // Rows are this band height, truncated to whole pixels by the adapter.
            devAdapter.setItemHeight(hMagLen);
            ViewUtil.setFrame((this.viewWidth - pbDrawWidth) / 2, pbLen - listHeight, pbDrawWidth, listHeight, this.devList);
            this.devList.setDividerHeight(0);

            // Each LED button is a square capped by both 70% of the panel height and a third of
            // the drawable width. ledTop is half the leftover height, which centres the
            // square vertically. In setting mode with itemSize 100: pbLen 138.75, side min(97.1,
            // 119.4) = 97.1, top 20.8.
            float ledSize = Math.min(pbLen * 0.7f, pbDrawWidth / 3);
            float spareHeight = pbLen - ledSize;
            float ledTop = spareHeight - spareHeight / 2;
            // On, breathe and off buttons run left to right, the outer two inset by sideMargin.
            ViewUtil.setFrame(sideMargin, ledTop, ledSize, ledSize, this.ledOnBtn);
            ViewUtil.setFrame((this.viewWidth - ledSize) / 2, ledTop, ledSize, ledSize, this.ledBreBtn);
            ViewUtil.setFrame(this.viewWidth - ledSize - sideMargin, ledTop, ledSize, ledSize, this.ledOffBtn);

            // In timing mode with itemSize 100: topGap 208.75, picker band 167 tall starting 41.75
            // down, and pills 40 tall at y 238.75, which centres them in an itemSize-high band
            // below the picker.
            this.timingSize = this.itemSize * 0.4f;
            float btnWidth = this.viewWidth * 0.5f * 0.7f;
            float topGap = pbLen - this.itemSize;
            float timingHeight = topGap * 0.8f;
            float pickerWidth = this.viewWidth * 0.5f * 0.65f;
            // The picker column is half the view wide and centred.
            float timingLeft = (this.viewWidth - this.viewWidth * 0.5f) / 2;
            // Centres a button in the left half; the stop button uses the same offset from the
            // centre line.
            float startBtnLeft = (this.viewWidth / 2 - btnWidth) / 2;

            float topGapHeight = topGap - timingHeight;
            ViewUtil.setFrame(timingLeft, topGapHeight, this.viewWidth * 0.5f, timingHeight, this.hourPicker);
            // The background pill is centred vertically on the picker band and sits behind it as
            // the first child of the timing panel.
            ViewUtil.setFrame(timingLeft, topGapHeight + (timingHeight - this.timingSize) / 2, this.viewWidth * 0.5f, this.timingSize, this.timingBg);
            // The hour label takes the right 35% of the picker column, beside the picker's 65%.
            ViewUtil.setFrame(timingLeft + pickerWidth, topGapHeight + (timingHeight - this.timingSize) / 2, this.viewWidth * 0.5f - pickerWidth, this.timingSize, this.hourTxt);

            float btnTopY = topGapHeight + timingHeight;
            float btnOffset = (this.itemSize - this.timingSize) / 2;
            ViewUtil.setFrame(startBtnLeft, btnTopY + btnOffset, btnWidth, this.timingSize, this.startTxt);
            ViewUtil.setFrame(this.viewWidth / 2 + startBtnLeft, btnTopY + btnOffset, btnWidth, this.timingSize, this.stopTxt);
            this.hourTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.timingSize * 0.4f);
            this.startTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.timingSize * 0.4f);
            this.stopTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.timingSize * 0.4f);
            int vbgColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewVbgColor);
            LxUtil.setRoundedBackground(vbgColor, 0, 0, this.timingSize * 0.5f, this.timingBg);
            LxUtil.setRoundedBackground(vbgColor, 0, 0, this.timingSize * 0.5f, this.startTxt);
            LxUtil.setRoundedBackground(vbgColor, 0, 0, this.timingSize * 0.5f, this.stopTxt);
        }
    }

    /**
     * Opens the panel for a mode and resizes the view to hold it. The top moves up by
     * ledPanelHeight while the bottom stays at originY plus itemSize: with itemSize 100 and
     * originY 1000, timing puts the top at 680 with height 420, and setting puts it at 850 with
     * height 250.
     */
    public void setSelMode(int mode) {
        // Modes are the button indexes 1, 2 and 3. Any other value, including 0, falls through to
        // hideAll.
        // Leaving the BLE panel for another one closes it, as hideAll reports.
        if ((mode != this.bleBtn.index) && (View.VISIBLE == this.devPanel.getVisibility()) && (null != this.listener)) {
            this.listener.onPanelToggled(this, false);
        }
        // At most one panel is visible after these three lines.
        this.timingPanel.setVisibility(mode == this.timingBtn.index ? VISIBLE : GONE);
        this.ledPanel.setVisibility(mode == this.settingBtn.index ? VISIBLE : GONE);
        this.devPanel.setVisibility(mode == this.bleBtn.index ? VISIBLE : GONE);
        if (mode == this.timingBtn.index) {
            this.hiBar.setVisibility(View.VISIBLE);
            // The arrow index 0, 1 or 2 is what getSelMode later maps back to the button index.
            this.drawView.setArrow(this.itemSize, 0);
            this.ledPanelHeight = this.itemSize * 3.2f;
            ViewUtil.setFrame(this.originX, this.originY - this.ledPanelHeight, this.viewWidth, this.itemSize + this.ledPanelHeight, this);
        } else if (mode == this.settingBtn.index) {
            this.hiBar.setVisibility(View.VISIBLE);
            this.drawView.setArrow(this.itemSize, 1);
            this.ledPanelHeight = this.itemSize * 1.5f;
            ViewUtil.setFrame(this.originX, this.originY - this.ledPanelHeight, this.viewWidth, this.itemSize + this.ledPanelHeight, this);
        } else if (mode == this.bleBtn.index) {
            this.hiBar.setVisibility(View.VISIBLE);
            this.drawView.setArrow(this.itemSize, 2);
            this.ledPanelHeight = this.itemSize * 3.2f;
            ViewUtil.setFrame(this.originX, this.originY - this.ledPanelHeight, this.viewWidth, this.itemSize + this.ledPanelHeight, this);
            if (null != this.listener) {
                // Reported on every call for BLE, including when the panel was already open.
                this.listener.onPanelToggled(this, true);
            }
        } else {
            this.hideAll();
        }
    }

    /**
     * Reports only the tapped mode; the LED buttons' selection changes only through updateDevice.
     */
    @Override
    public void onTap(lxImgJbBtn btn) {
        if (null != this.listener) {
            this.listener.onLedModeChanged(this, btn.imageIndex);
        }
    }

    /**
     * Every callback passes this view first so one listener can serve several bars.
     */
    public interface Listener {
        void onLedModeChanged(lxBtmBtnsView view, int selMode);
        void onTimingRequested(lxBtmBtnsView view, boolean isStart, int hour);
        void onPanelToggled(lxBtmBtnsView view, boolean isShown);
        void onDeviceSelected(lxBtmBtnsView view, BleDevice device);
    }

    /**
     * Holds the devices other than the current one; rows are 60 px tall until setItemHeight is
     * called.
     */
    public static class DevAdapter extends BaseAdapter {
        private Context context = null;
        private final List<BleDevice> items = new ArrayList<>();
        private int itemHeight = 60;
        private int textColor = 0xff666666;
        private int lineColor = 0xff666666;

        /**
         * Builds a new list of the paired entries in list order on each call.
         */
        public List<BleDevice> getSelected() {
            List<BleDevice> paired = new ArrayList<>();
            if (null != items) {
                for (BleDevice device : items) {
                    if (device.paired) {
                        paired.add(device);
                    }
                }
            }
            return paired;
        }

        public DevAdapter(Context context) {
            this.context = context;
        }

        public void setItemHeight(float itemHeight) {
            this.itemHeight = (int)itemHeight;
        }

        /**
         * The redraw makes getView repaint recycled rows with the new colours.
         */
        public void setColors(int textColor, int lineColor) {
            this.textColor = textColor;
            this.lineColor = lineColor;
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the contents with the given devices, then drops the current one.
         * List.remove(Object) removes only the first entry equal to it, so a duplicate would stay,
         * and any exception from removal is ignored.
         */
        public void setItems(List<BleDevice> deviceList, BleDevice myDevice) {
            if (null != items) {
                items.clear();
            }
            if ((null != deviceList) && (deviceList.size() > 0)) {
                items.addAll(deviceList);
            }
            try {
                if ((items.size() > 0) && (null != myDevice)) {
                    items.remove(myDevice);
                }
            } catch (Exception e) {}
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for any position outside the list, including negative ones.
            if ((null == items) || (position < 0) || (position >= items.size())) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers tell rows apart by position.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Read when a row is created; a recycled row keeps the width of the parent at that
            // time.
            float itemWidth = parent.getWidth();
            float itemSize = itemHeight;

            View retView;
            ItemHolder holder;
            // Row size comes from the parent's width at creation time. Recycled rows keep that
            // size, and their title and line colours are refreshed.
            if (null == convertView) {
                holder = new ItemHolder(context, this.itemHeight);
                ItemHolder.setRoot(holder, new FrameLayout(context));
                ItemHolder.setLine(holder, ViewUtil.addFrameLayout(context, ItemHolder.getRoot(holder), lineColor));
                ItemHolder.setTitle(holder, ViewUtil.addTextView(context, ItemHolder.getRoot(holder), null, textColor, textColor, -1, null));
                ItemHolder.getTitle(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize * 0.45f);
                LxUtil.setViewSize(0, 0, itemWidth, itemSize, ItemHolder.getRoot(holder));
                LxUtil.setFrameLayoutParams(0, 0, itemWidth, itemSize, ItemHolder.getTitle(holder));
                // The separator is a 2 px strip along the bottom of each row; with a 35 px row it
                // starts at y 33.
                LxUtil.setFrameLayoutParams(0, itemSize - 2, itemWidth, 2, ItemHolder.getLine(holder));
                retView = ItemHolder.getRoot(holder);
                retView.setTag(holder);
            } else {
                retView = convertView;
                holder = (ItemHolder)retView.getTag();
                LxUtil.setTextColorState(context, ItemHolder.getTitle(holder), textColor, textColor);
                ItemHolder.getLine(holder).setBackgroundColor(lineColor);
            }
            // Binding is skipped for an out-of-range position, so the row keeps its previous text.
            if ((null != items) && (position >= 0) && (position < items.size())) {
                Object item = this.getItem(position);
                if (item instanceof BleDevice) {
                    holder.bind((BleDevice)item);
                }
            }
            return retView;
        }

        /**
         * Holds one row's views; it is stored as the row root's tag so getView can reuse it for
         * recycled rows.
         */
        public static class ItemHolder {
            private Context context = null;
            private float itemSize = 60;
            private FrameLayout rootLayout, lineView;
            private TextView titleTxt;

            public ItemHolder(@NonNull Context context, float itemSize) {
                this.context = context;
                this.itemSize = itemSize;
            }

            public static FrameLayout getRoot(ItemHolder holder) {
                return holder.rootLayout;
            }

            public static FrameLayout setRoot(ItemHolder holder, FrameLayout rootLayout) {
                holder.rootLayout = rootLayout;
                return rootLayout;
            }

            public static FrameLayout getLine(ItemHolder holder) {
                return holder.lineView;
            }

            public static FrameLayout setLine(ItemHolder holder, FrameLayout lineView) {
                holder.lineView = lineView;
                return lineView;
            }

            public static TextView getTitle(ItemHolder holder) {
                return holder.titleTxt;
            }

            public static TextView setTitle(ItemHolder holder, TextView titleTxt) {
                holder.titleTxt = titleTxt;
                return titleTxt;
            }

            /**
             * Shows the device's display name as the row title.
             */
            public void bind(BleDevice device) {
                titleTxt.setText(device.getDisplayName());
            }
        }
    }
}
