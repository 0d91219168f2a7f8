/*
 * Implements a bottom bar with three mode icons (timer, LED, Bluetooth) that grows upward into a
 * matching panel and collapses back to one button row. setAnchor supplies the button size and the
 * collapsed position, setLayoutParams derives every child's geometry from them, and setSelMode or
 * dismiss move and resize the whole view around that anchor. The panels are a pair of hour and
 * minute pickers with start and stop buttons, three LED mode buttons, and a list of nearby
 * devices. bindDevice and setDevices push device state in, and user actions go out only through
 * the SelectListener.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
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

import unnamed.BleManager;
import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;
import androidx.annotation.AttrRes;

/**
 * 灯控制视图
 */
public class lxBtmBtnsViewOld extends FrameLayout implements View.OnClickListener, lxImgJbBtn.OnImgBtnListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "lxThDiyView";
    private Context context = null;

    private lxDrawView drawView;
    private FrameLayout timerPanel;
    private FrameLayout ledPanel;
    private FrameLayout blePanel;
    private TextView myDevTitle;
    private TextView otherDevTitle;
    private TextView connStatusText;
    private TextView tipText;
    private FrameLayout dividerLine1;
    private FrameLayout dividerLine2;
    private FrameLayout dividerLine3;

    private ListView deviceList = null;
    private ItemAdapter deviceAdapter = null;

    private lxImgJbBtn ledOnBtn;
    private lxImgJbBtn ledBreatheBtn;
    private lxImgJbBtn ledOffBtn;

    /**
     * List adapter for the device panel: it holds its own copy of the devices and draws each row
     * as a fixed-height frame with a title and a bottom line.
     */
    public static class ItemAdapter extends BaseAdapter {

        /**
         * Caches the three views of one recycled row so getView can rebind it without building it
         * again. The static accessors take the holder as an argument.
         */
        public static class RowHolder {
            private Context context = null;

            private FrameLayout rowLayout;
            private FrameLayout lineView;
            private TextView titleView;

            private float size = 60f;

            public RowHolder(@NonNull Context c, float sz) {
                context = c;
                size = sz;
            }

            public static FrameLayout setRowLayout(RowHolder rowHolder, FrameLayout lay) {
                rowHolder.rowLayout = lay;
                return lay;
            }

            public static FrameLayout getRowLayout(RowHolder rowHolder) {
                return rowHolder.rowLayout;
            }

            public static FrameLayout setLineView(RowHolder rowHolder, FrameLayout line) {
                rowHolder.lineView = line;
                return line;
            }

            public static FrameLayout getLineView(RowHolder rowHolder) {
                return rowHolder.lineView;
            }

            public static TextView setTitleView(RowHolder rowHolder, TextView title) {
                rowHolder.titleView = title;
                return title;
            }

            public static TextView getTitleView(RowHolder rowHolder) {
                return rowHolder.titleView;
            }

            /**
             * Shows the device's display name; titleView must already be set through setTitleView,
             * as getView does when it creates the row.
             */
            public void bind(BleManager.BleDevice d) {
                titleView.setText(d.getDisplayName());
            }
        }

        private Context context = null;
        /**
         * Owned list that replaceItems clears and refills, so the caller's list is never kept.
         */
        private final List<BleManager.BleDevice> devices = new ArrayList<>();
        private int itemHeight = 60;
        private int textColor = 0xff666666;
        private int lineColor = 0xff666666;

        public ItemAdapter(Context c) {
            super();
            context = c;
        }

        /**
         * Builds a new list of only the devices whose paired flag is set, in list order; it
         * returns an empty list when nothing is paired.
         */
        public List<BleManager.BleDevice> getSelectedItems() {
            List<BleManager.BleDevice> selectedItems = new ArrayList<>();
            if (devices != null) {
                for (BleManager.BleDevice d : devices) {
                    if (d.paired) {
                        selectedItems.add(d);
                    }
                }
            }
            return selectedItems;
        }

        /**
         * Rounds toward zero to whole pixels, e.g. 34.0f gives 34; it takes effect on rows built
         * after the call, because recycled rows keep their size.
         */
        public void setItemHeight(float h) {
            itemHeight = (int) h;
        }

        /**
         * notifyDataSetChanged makes the list rebind its rows, and getView's recycle branch
         * reapplies both colors to them.
         */
        public void setColors(int textColor, int lineColor) {
            this.textColor = textColor;
            this.lineColor = lineColor;
            notifyDataSetChanged();
        }

        /**
         * Replaces the contents and then drops the current device, so the connected device shows
         * in its own status row instead of the list; removal goes by equals, so it happens only
         * when an equal entry is present.
         */
        public void replaceItems(List<BleManager.BleDevice> newItems, BleManager.BleDevice current) {
            if (devices != null)
                devices.clear();

            // A null or empty input leaves the list empty.
            if (newItems != null && newItems.size() > 0)
                devices.addAll(newItems);

            // Any exception from the removal is swallowed, and notifyDataSetChanged still runs.
            try {
                if (devices.size() > 0 && current != null)
                    devices.remove(current);
            } catch (Exception e) {
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int p) {
            // Out-of-range positions give null rather than throwing, and getView and onItemClick
            // handle that result.
            if (devices == null || p < 0 || p >= devices.size())
                return null;
            return devices.get(p);
        }

        @Override
        public long getItemId(int p) {
            return 0;
        }

        @Override
        public boolean isEnabled(int p) {
            return true;
        }

        /**
         * New rows span the parent's full width and itemHeight; text is 45% of the row height, and
         * the 2-pixel line sits at the bottom, e.g. a 34-pixel row puts the line at y=32 and uses
         * 15.3-pixel text.
         */
        @Override
        public View getView(int p, View convertView, ViewGroup parent) {
            float w = parent.getWidth();
            float h = itemHeight;
            View targetView = null;

            RowHolder holder = null;
            // A null convertView means no row can be recycled, so the row views are built and the
            // holder is stored as the tag for later reuse.
            if (convertView == null) {
                holder = new RowHolder(context, h);

                holder.setRowLayout(holder, new FrameLayout(context));
                holder.setLineView(holder, ViewUtil.addFrameLayout(context, holder.getRowLayout(holder), lineColor));

                holder.setTitleView(holder, ViewUtil.addTextView(context, holder.getRowLayout(holder), null, textColor, textColor,
                        -1, null));

                holder.getTitleView(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.45f);

                LxUtil.setViewSize(0, 0, w, h, holder.getRowLayout(holder));
                LxUtil.setFrameLayoutParams(0, 0, w, h, holder.getTitleView(holder));
                LxUtil.setFrameLayoutParams(0, h - 2, w, 2, holder.getLineView(holder));

                targetView = holder.getRowLayout(holder);
                targetView.setTag(holder);
            } else {
                // A recycled row keeps its size but takes the current colors, since setColors may
                // have changed them after the row was built.
                targetView = convertView;
                holder = (RowHolder) targetView.getTag();
                LxUtil.setTextColorState(context, holder.getTitleView(holder), textColor, textColor);
                holder.getLineView(holder).setBackgroundColor(lineColor);
            }

            // Binding is skipped for invalid positions, so such a row keeps the text it had.
            if (devices != null && p >= 0 && p < devices.size()) {
                Object obj = getItem(p);
                if (obj instanceof BleManager.BleDevice)
                    holder.bind((BleManager.BleDevice) obj);
            }

            return targetView;
        }
    }

    /**
     * Callbacks to the owner: LED mode taps, device row taps, timer start or stop with a total in
     * minutes, and the Bluetooth panel opening or closing.
     */
    public interface SelectListener {
        void onModeChanged(lxBtmBtnsViewOld v, int selectedMode);

        void onDeviceClick(lxBtmBtnsViewOld v, BleManager.BleDevice d);

        void onTimerSet(lxBtmBtnsViewOld v, boolean on, int minutes);

        void onPanelToggled(lxBtmBtnsViewOld v, boolean show);
    }

    /**
     * Set by create or directly; every callback is skipped while it is null.
     */
    public SelectListener listener = null;
    private lxImg timerIcon;
    private lxImg settingIcon;
    private lxImg bleIcon;
    private FrameLayout handleLayout;

    /**
     * Geometry state: buttonSize, anchorX and anchorY come from setAnchor, viewWidth and
     * viewHeight come from the last layout params, and the rest is derived in setLayoutParams and
     * setSelMode.
     */
    private float buttonSize = 0f;
    private float anchorX = 0f;
    private float anchorY = 0f;
    private float viewWidth = 0f;
    private float viewHeight = 0f;
    /**
     * Height of the top strip, above the expanded view, where a short tap collapses the panel; it
     * is four times opt75.
     */
    private float pressZoneHeight = 0f;
    /**
     * How far the view grows above the button row for the open mode; setLayoutParams sizes the
     * panels from the value current at the time of that call.
     */
    private float expandedHeight = 0f;
    /**
     * Height of the handle bar, also used for its corner radius.
     */
    private float handleSize = 0f;

    private TextView hourLabel;
    private TextView minuteLabel;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView startButton;
    private TextView stopButton;
    /**
     * Height of the timer start and stop buttons and picker backgrounds, 40% of buttonSize;
     * refreshColors uses it for corner radii.
     */
    private float timerButtonSize = 0f;
    /**
     * When false, onTouchEvent still consumes every touch but never collapses the panel.
     */
    public boolean touchEnabled = true;

    private FrameLayout hourPickerBg;
    private FrameLayout minutePickerBg;

    public lxBtmBtnsViewOld(@NonNull Context c) {
        super(c);
        init(c);
    }

    public lxBtmBtnsViewOld(@NonNull Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public lxBtmBtnsViewOld(@NonNull Context c, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        init(c);
    }

    /**
     * Builds every child once; all sizing is left to setLayoutParams, and the panels and handle
     * start hidden so the view first shows only the icon row.
     */
    private void init(Context c) {
        context = c;
        drawView = lxDrawView.create(context, this);

        timerPanel = ViewUtil.addFrameLayout(context, this, Color.TRANSPARENT);
        timerPanel.setVisibility(GONE);

        ledPanel = ViewUtil.addFrameLayout(context, this, Color.TRANSPARENT);
        ledPanel.setVisibility(GONE);

        blePanel = ViewUtil.addFrameLayout(context, this, Color.TRANSPARENT);
        blePanel.setVisibility(GONE);

        // Each icon is added with this view as its click listener, so taps reach onClick.
        timerIcon = ViewUtil.addImg(context, this, false, R.mipmap.timming_nor, R.mipmap.timming_per, false, this);
        settingIcon = ViewUtil.addImg(context, this, false, R.mipmap.setting_nor, R.mipmap.setting_per, false, this);
        bleIcon = ViewUtil.addImg(context, this, false, R.mipmap.ble_nor, R.mipmap.ble_per, false, this);
        // These indexes are the mode ids that onClick passes to setSelMode and getSelMode returns:
        // 1 timer, 2 LED, 3 Bluetooth.
        timerIcon.index = 1;
        settingIcon.index = 2;
        bleIcon.index = 3;

        handleLayout = ViewUtil.addFrameLayout(context, this, Color.TRANSPARENT);

        int panelLineColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewLineColor);
        int panelTitleColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTitleColor);
        int panelTxtColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTxtColor);
        int panelTipColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTipColor);

        // The three divider lines and the status texts of the Bluetooth panel; setLayoutParams
        // places them on a grid of rows that are btnH high.
        dividerLine1 = ViewUtil.addFrameLayout(context, blePanel, panelLineColor);
        dividerLine2 = ViewUtil.addFrameLayout(context, blePanel, panelLineColor);
        dividerLine3 = ViewUtil.addFrameLayout(context, blePanel, panelLineColor);
        myDevTitle = ViewUtil.addTextView(context, blePanel, context.getString(R.string.bleViewMyDevTxt), panelTitleColor, panelTitleColor, -1, null);
        otherDevTitle = ViewUtil.addTextView(context, blePanel, context.getString(R.string.bleViewOtDevTxt), panelTitleColor, panelTitleColor, -1, null);
        connStatusText = ViewUtil.addTextView(context, blePanel, "", panelTxtColor, panelTxtColor, -1, null);
        tipText = ViewUtil.addTextView(context, blePanel, context.getString(R.string.devDisconnect), panelTipColor, panelTipColor, 1, null);

        // The list reports taps and long presses to this view; its own divider is made transparent
        // because each row draws its own line.
        deviceAdapter = new ItemAdapter(context);
        deviceAdapter.setColors(panelTxtColor, panelLineColor);
        deviceList = new ListView(context);
        blePanel.addView(deviceList);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        deviceList.setOnItemClickListener(this);
        deviceList.setOnItemLongClickListener(this);
        deviceList.setBackgroundColor(Color.TRANSPARENT);

        // The LED buttons report onTap and onLongPress back to this view.
        ledOnBtn = lxImgJbBtn.create(context, ledPanel, R.mipmap.ledon_nor, R.mipmap.ledon_sel, this);
        ledBreatheBtn = lxImgJbBtn.create(context, ledPanel, R.mipmap.ledbre_nor, R.mipmap.ledbre_sel, this);
        ledOffBtn = lxImgJbBtn.create(context, ledPanel, R.mipmap.ledoff_nor, R.mipmap.ledoff_sel, this);

        ledOnBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor)
                , ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));
        ledBreatheBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor)
                , ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));
        ledOffBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor)
                , ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));

        // Each imageIndex is both the LED state that bindDevice matches and the value that onTap
        // sends to onModeChanged: 0 off, 1 on, 2 breathe.
        ledOffBtn.imageIndex = 0;
        ledOnBtn.imageIndex = 1;
        ledBreatheBtn.imageIndex = 2;

        int textNor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewTxtNorColor);
        int textSel = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewTxtSelColor);
        int vBgColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewVbgColor);
        hourPickerBg = ViewUtil.addFrameLayout(context, timerPanel, vBgColor);
        minutePickerBg = ViewUtil.addFrameLayout(context, timerPanel, vBgColor);
        hourLabel = ViewUtil.addTextView(context, timerPanel, context.getString(R.string.timmingHourTxt), textNor, textNor, -1, null);
        minuteLabel = ViewUtil.addTextView(context, timerPanel, context.getString(R.string.timmingMinuteTxt), textNor, textNor, -1, null);
        // The pickers cover 0 to 23 hours and 0 to 59 minutes, both starting at 0.
        hourPicker = createPicker(timerPanel, textNor, 0, 0, 23);
        minutePicker = createPicker(timerPanel, textNor, 0, 0, 59);
        startButton = ViewUtil.addTextView(context, timerPanel, context.getString(R.string.timmingStartTxt), textNor, textSel, 0, this);
        stopButton = ViewUtil.addTextView(context, timerPanel, context.getString(R.string.timmingStopTxt), textNor, textSel, 0, this);

        // Clickable so the view receives the full touch sequence that onTouchEvent uses.
        setClickable(true);
        handleLayout.setVisibility(GONE);
    }

    /**
     * Factory that builds the view, sets the listener and adds it to the parent only when the
     * parent is not null.
     */
    public static lxBtmBtnsViewOld create(Context context, ViewGroup parent, SelectListener l) {
        lxBtmBtnsViewOld view = new lxBtmBtnsViewOld(context);
        view.listener = l;
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    private NumberPicker createPicker(ViewGroup parent, int color, int value, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setTextColor(color);
        picker.setSelectedTextColor(color);
        picker.setDividerColor(Color.TRANSPARENT);
        picker.setBackgroundColor(Color.TRANSPARENT);
        if (parent != null)
            parent.addView(picker);
        return picker;
    }

    /**
     * Collapses to the single button row at the anchor: width viewWidth, height buttonSize.
     */
    private void dismiss() {
        handleLayout.setVisibility(GONE);
        drawView.hide();
        ViewUtil.layoutView(anchorX, anchorY, viewWidth, buttonSize, this);
        // The Bluetooth close is reported before the panels are hidden, because the check reads
        // the Bluetooth panel's visibility; hiding first would suppress the callback.
        if (blePanel.getVisibility() == VISIBLE && listener != null)
            listener.onPanelToggled(this, false);
        timerPanel.setVisibility(GONE);
        ledPanel.setVisibility(GONE);
        blePanel.setVisibility(GONE);
    }

    /**
     * A null device clears both texts; otherwise the name is shown with a connected or
     * disconnected tip.
     */
    private void updateConnState(BleManager.BleDevice device, boolean connect) {
        connStatusText.setText(device == null ? "" : device.getDisplayName());
        tipText.setText(device == null ? "" : context.getString(connect ? R.string.devConnected : R.string.devDisconnect));
    }

    public boolean isBlePanelShown() {
        return blePanel.getVisibility() == VISIBLE;
    }

    /**
     * Public entry to collapse the panel, reporting a Bluetooth panel close if that panel was
     * open.
     */
    public void close() {
        dismiss();
    }

    /**
     * Turns the device's LED state and off time into selection states; a missing device or
     * recorder gives LED -1 and off time 0, so only the off button ends up selected.
     */
    public void bindDevice(BleManager.BleDevice device, boolean connect) {
        lxBecozyPro recorder = device != null ? device.recorder : null;
        int led = recorder != null ? recorder.mDevInFo.getLedSte() : -1;
        int off = recorder != null ? recorder.mDevInFo.getOffTime() : 0;
        // An LED button is selected only while connected and when the state equals its imageIndex,
        // e.g. state 2 selects breathe; otherwise off is selected, even while disconnected.
        boolean onSel = connect && led == ledOnBtn.imageIndex;
        boolean breathSel = connect && led == ledBreatheBtn.imageIndex;
        boolean anySel = onSel || breathSel;

        ledOnBtn.setSel(onSel);
        ledBreatheBtn.setSel(breathSel);
        // The LED icon is highlighted whenever on or breathe is active.
        ledOffBtn.setSel(!anySel);
        settingIcon.setSel(anySel);
        // The timer icon is highlighted when connected and the off time is non-zero, e.g. 30
        // minutes.
        timerIcon.setSel(connect && off != 0);
        bleIcon.setSel(connect);
        updateConnState(device, connect);
    }

    /**
     * Maps the draw view's index 0, 1 or 2 to mode 1, 2 or 3; any other index gives -1.
     */
    public int getSelMode() {
        int indx = drawView.getIndx();
        if (indx == 0)
            return timerIcon.index;
        if (indx == 1)
            return settingIcon.index;
        if (indx == 2)
            return bleIcon.index;
        return -1;
    }

    /**
     * Must run before layout and before any mode change, since setLayoutParams, setSelMode and
     * dismiss read these values.
     */
    public void setAnchor(float size, float x, float y) {
        buttonSize = size;
        anchorX = x;
        anchorY = y;
    }

    /**
     * Reapplies the current mode so the expanded size and arrow are laid out again; nothing
     * happens when getSelMode gives -1.
     */
    public void refreshSelMode() {
        int mode = getSelMode();
        if (mode != -1) {
            setSelMode(mode);
        }
    }

    /**
     * Updates the status row and fills the list with the other devices, because replaceItems drops
     * the given one.
     */
    public void setDevices(List<BleManager.BleDevice> devices, BleManager.BleDevice device, boolean connect) {
        updateConnState(device, connect);
        deviceAdapter.replaceItems(devices, device);
    }

    /**
     * Reads every color and image resource again and applies them to the existing children; the
     * corner radii use handleSize and timerButtonSize from the last setLayoutParams, which stay 0
     * until then.
     */
    public void refreshColors() {
        LxUtil.setRoundedBackground(ColorUtil.getColor(context, R.color.lxBtmBtnsViewhiViewColor), 0, 0, handleSize * 0.5f, handleLayout);
        timerIcon.setResources(R.mipmap.timming_nor, R.mipmap.timming_per);
        settingIcon.setResources(R.mipmap.setting_nor, R.mipmap.setting_per);
        bleIcon.setResources(R.mipmap.ble_nor, R.mipmap.ble_per);
        drawView.refresh();
        ledOnBtn.setImageResources(R.mipmap.ledon_nor, R.mipmap.ledon_sel);
        ledBreatheBtn.setImageResources(R.mipmap.ledbre_nor, R.mipmap.ledbre_sel);
        ledOffBtn.setImageResources(R.mipmap.ledoff_nor, R.mipmap.ledoff_sel);

        ledOnBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor),
                ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));
        ledBreatheBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor),
                ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));
        ledOffBtn.setGradientColors(ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientBtmColor),
                ColorUtil.getColor(context, R.color.lxBtmBtnsViewGradientTopColor));

        int panelLineColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewLineColor);
        int panelTxtColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTxtColor);
        dividerLine1.setBackgroundColor(panelLineColor);
        dividerLine2.setBackgroundColor(panelLineColor);
        dividerLine3.setBackgroundColor(panelLineColor);
        myDevTitle.setTextColor(ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTitleColor));
        otherDevTitle.setTextColor(ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTitleColor));
        connStatusText.setTextColor(panelTxtColor);
        tipText.setTextColor(ColorUtil.getColor(context, R.color.lxBtmBtnsViewBleViewTipColor));
        deviceAdapter.setColors(panelTxtColor, panelLineColor);

        int textNor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewTxtNorColor);
        int textSel = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewTxtSelColor);
        int mVBgColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewVbgColor);
        hourLabel.setTextColor(textNor);
        minuteLabel.setTextColor(textNor);
        hourPicker.setTextColor(textNor);
        hourPicker.setSelectedTextColor(textNor);
        minutePicker.setTextColor(textNor);
        minutePicker.setSelectedTextColor(textNor);
        LxUtil.setTextColorState(context, startButton, textNor, textSel);
        LxUtil.setTextColorState(context, stopButton, textNor, textSel);
        LxUtil.setRoundedBackground(mVBgColor, 0, 0, timerButtonSize * 0.5f, hourPickerBg);
        LxUtil.setRoundedBackground(mVBgColor, 0, 0, timerButtonSize * 0.5f, minutePickerBg);
        LxUtil.setRoundedBackground(mVBgColor, 0, 0, timerButtonSize * 0.5f, startButton);
        LxUtil.setRoundedBackground(mVBgColor, 0, 0, timerButtonSize * 0.5f, stopButton);
    }

    @Override
    public void onLongPress(lxImgJbBtn btn) {
    }

    @Override
    public void onClick(View v) {
        // An icon tap opens that icon's mode; if the cast fails, index stays 0, which setSelMode
        // treats as a collapse.
        if (v == timerIcon || v == settingIcon || v == bleIcon) {
            int index = 0;
            try {
                index = ((lxImg) v).index;
            } catch (Exception e) {
            }
            setSelMode(index);
            return;
        }

        if (v == startButton) {
            // Total minutes from the pickers, e.g. 2 hours and 30 minutes give 150.
            int mins = hourPicker.getValue() * 60 + minutePicker.getValue();
            if (listener != null)
                listener.onTimerSet(this, true, mins);
            return;
        }

        // Stop always reports zero minutes.
        if (v == stopButton && listener != null)
            listener.onTimerSet(this, false, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's device, or null if the position is out of range.
        BleManager.BleDevice item = (BleManager.BleDevice) parent.getAdapter().getItem(position);
        if (listener != null) {
            listener.onDeviceClick(this, item);
        }
    }

    /**
     * Returning false leaves long presses unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Touch state kept from ACTION_DOWN for use on ACTION_UP.
     */
    private PointF downPoint = new PointF(0, 0);
    private boolean pressedInside;

    /**
     * Always returns true so this view keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!touchEnabled) {
            return true;
        }

        PointF point = new PointF(event.getX(), event.getY());
        int action = event.getAction();
        // The press counts only if it starts in the centered button-wide column within the top
        // pressZoneHeight strip; with viewWidth 1080 and buttonSize 96 that is x 492 to 588 and y
        // 0 to 28.8.
        if (action == MotionEvent.ACTION_DOWN) {
            downPoint = point;
            pressedInside = point.x > (viewWidth - buttonSize) / 2
                    && point.x < (viewWidth - buttonSize) / 2 + buttonSize
                    && point.y > 0 && point.y < pressZoneHeight;
        } else if (action == MotionEvent.ACTION_UP) {
            // A tap that moves at most 25 pixels collapses an open panel, e.g. down at (500,10)
            // and up at (515,30) is exactly 25 away and still counts.
            double dist = Math.sqrt(Math.pow(point.x - downPoint.x, 2) + Math.pow(point.y - downPoint.y, 2));
            if (pressedInside && dist <= 25 && handleLayout.getVisibility() == VISIBLE) {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Every child position and size is derived here from viewWidth, viewHeight, buttonSize and
     * expandedHeight.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams p) {
        super.setLayoutParams(p);
        // Negative sizes such as MATCH_PARENT and WRAP_CONTENT carry no pixel values, so the
        // layout pass is skipped.
        if (p.width < 0 || p.height < 0) {
            return;
        }

        viewWidth = p.width;
        viewHeight = p.height;

        // With buttonSize 96: edge margin 20, opt75 7.2, handle 48 wide and 7.2 high at y=7.2, and
        // a tap strip 28.8 high.
        float edgeDistance = buttonSize * 0.20833333f;
        float iconTop = viewHeight - buttonSize;
        float opt75 = buttonSize * 0.075f;
        float handleWidth = buttonSize * 0.5f;
        pressZoneHeight = opt75 * 4;
        handleSize = opt75;
        ViewUtil.layoutView(0, 0, viewWidth, viewHeight, drawView);
        ViewUtil.layoutView((viewWidth - handleWidth) / 2, opt75, handleWidth, opt75, handleLayout);
        ViewUtil.layoutView(0, iconTop, buttonSize, buttonSize, timerIcon);
        ViewUtil.layoutView((viewWidth - buttonSize) / 2, iconTop, buttonSize, buttonSize, settingIcon);
        ViewUtil.layoutView(viewWidth - buttonSize, iconTop, buttonSize, buttonSize, bleIcon);
        LxUtil.setRoundedBackground(ColorUtil.getColor(context, R.color.lxBtmBtnsViewhiViewColor), 0, 0, handleSize * 0.5f, handleLayout);

        // Panels start below a strip of three opt75 at the top; for the timer mode with buttonSize
        // 96, expandedHeight 307.2 gives a panel 285.6 high.
        float panelHeight = expandedHeight - opt75 * 3;
        float panelWidth = viewWidth - edgeDistance * 2f;
        ViewUtil.layoutView(0, opt75 * 3, viewWidth, panelHeight, timerPanel);
        ViewUtil.layoutView(0, opt75 * 3, viewWidth, panelHeight, ledPanel);
        ViewUtil.layoutView(0, opt75 * 3, viewWidth, panelHeight, blePanel);

        // Bluetooth rows are btnH high (34 for buttonSize 96): title in row 0, name and tip
        // overlapping in row 1, dividers at btnH, 2btnH and 4btnH, the other-devices title in row
        // 3, and the list from 4btnH to the bottom.
        float btnH = buttonSize * 0.35416666f;
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, btnH, panelWidth, 2, dividerLine1);
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, btnH * 2, panelWidth, 2, dividerLine2);
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, btnH * 4, panelWidth, 2, dividerLine3);

        ViewUtil.layoutView((viewWidth - panelWidth) / 2, 0, panelWidth, btnH, myDevTitle);
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, btnH * 3, panelWidth, btnH, otherDevTitle);
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, btnH, panelWidth, btnH, connStatusText);
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, btnH, panelWidth, btnH, tipText);

        myDevTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.45f);
        otherDevTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.45f);
        connStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.45f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.45f);

        float listHeight = panelHeight - btnH * 4f;
        deviceAdapter.setItemHeight(btnH);
        ViewUtil.layoutView((viewWidth - panelWidth) / 2, panelHeight - listHeight, panelWidth, listHeight, deviceList);
        deviceList.setDividerHeight(0);

        // The LED buttons are square, at most 70% of the panel height and a third of the panel
        // width, and are centered vertically, e.g. a 122.4 panel and 1040 width give 85.68 buttons
        // at y=18.36.
        float btnSize = Math.min(panelHeight * 0.7f, panelWidth / 3);
        float spacing = (panelHeight - btnSize) - ((panelHeight - btnSize) / 2f);
        ViewUtil.layoutView(edgeDistance, spacing, btnSize, btnSize, ledOnBtn);
        ViewUtil.layoutView((viewWidth - btnSize) / 2, spacing, btnSize, btnSize, ledBreatheBtn);
        ViewUtil.layoutView(viewWidth - btnSize - edgeDistance, spacing, btnSize, btnSize, ledOffBtn);

        // The timer layout reserves buttonSize at the bottom for start and stop and gives 80% of
        // the remaining height to the pickers; with buttonSize 96, a 285.6 panel and width 1080: h
        // 189.6, pickers 151.68 high and 378 wide at x 81 and 621, y 37.92.
        timerButtonSize = buttonSize * 0.4f;
        float h = panelHeight - buttonSize;
        float pH = h * 0.8f;
        float pW = viewWidth * 0.5f * 0.7f;
        float bH = timerButtonSize * 0.7f;
        // Unit labels start 65% of the way across each picker and are vertically centered on its
        // rounded background.
        float hM = (pW * 0.65f);
        float bOffsetX = (viewWidth / 2 - pW) / 2;
        float topOffset = h - pH;
        ViewUtil.layoutView(bOffsetX, topOffset, pW, pH, hourPicker);
        ViewUtil.layoutView(viewWidth / 2f + bOffsetX, topOffset, pW, pH, minutePicker);
        ViewUtil.layoutView(bOffsetX, topOffset + pH + (buttonSize - timerButtonSize) / 2f, pW, timerButtonSize, startButton);
        ViewUtil.layoutView(viewWidth / 2f + bOffsetX, topOffset + pH + (buttonSize - timerButtonSize) / 2f, pW, timerButtonSize, stopButton);
        ViewUtil.layoutView(bOffsetX, topOffset + (pH - timerButtonSize) / 2f, pW, timerButtonSize, hourPickerBg);
        ViewUtil.layoutView(viewWidth / 2f + bOffsetX, topOffset + (pH - timerButtonSize) / 2f, pW, timerButtonSize, minutePickerBg);
        ViewUtil.layoutView(bOffsetX + hM, topOffset + (pH - timerButtonSize) / 2f, pW - hM, bH, hourLabel);
        ViewUtil.layoutView(viewWidth / 2f + bOffsetX + hM, topOffset + (pH - timerButtonSize) / 2f, pW - hM, bH, minuteLabel);
        hourLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bH * 0.36f);
        minuteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bH * 0.36f);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, timerButtonSize * 0.4f);
        stopButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, timerButtonSize * 0.4f);

        int mTimVBgColor = ColorUtil.getColor(context, R.color.lxBtmBtnsViewTimViewVbgColor);
        LxUtil.setRoundedBackground(mTimVBgColor, 0, 0, timerButtonSize * 0.5f, hourPickerBg);
        LxUtil.setRoundedBackground(mTimVBgColor, 0, 0, timerButtonSize * 0.5f, minutePickerBg);
        LxUtil.setRoundedBackground(mTimVBgColor, 0, 0, timerButtonSize * 0.5f, startButton);
        LxUtil.setRoundedBackground(mTimVBgColor, 0, 0, timerButtonSize * 0.5f, stopButton);
    }

    /**
     * Shows only the panel for the given mode and grows the view upward by expandedHeight, so the
     * icon row keeps its place: anchorY 1800 and buttonSize 96 give a top of 1492.8 and a height
     * of 403.2 for the timer mode.
     */
    public void setSelMode(int modeBtnId) {
        // Leaving the BLE panel for another one closes it, as dismiss reports.
        if (modeBtnId != bleIcon.index && blePanel.getVisibility() == VISIBLE && listener != null)
            listener.onPanelToggled(this, false);
        timerPanel.setVisibility(modeBtnId == timerIcon.index ? VISIBLE : GONE);
        ledPanel.setVisibility(modeBtnId == settingIcon.index ? VISIBLE : GONE);
        blePanel.setVisibility(modeBtnId == bleIcon.index ? VISIBLE : GONE);

        // Timer and Bluetooth expand by 3.2 button heights and the LED mode by 1.5; the arrow
        // index 0, 1 or 2 passed to the draw view matches getSelMode's mapping.
        if (modeBtnId == timerIcon.index) {
            handleLayout.setVisibility(VISIBLE);
            drawView.setArrow(buttonSize, 0);
            expandedHeight = buttonSize * 3.2f;
            ViewUtil.layoutView(anchorX, anchorY - expandedHeight, viewWidth, buttonSize + expandedHeight, this);
        } else if (modeBtnId == settingIcon.index) {
            handleLayout.setVisibility(VISIBLE);
            drawView.setArrow(buttonSize, 1);
            expandedHeight = buttonSize * 1.5f;
            ViewUtil.layoutView(anchorX, anchorY - expandedHeight, viewWidth, buttonSize + expandedHeight, this);
        } else if (modeBtnId == bleIcon.index) {
            handleLayout.setVisibility(VISIBLE);
            drawView.setArrow(buttonSize, 2);
            expandedHeight = buttonSize * 3.2f;
            ViewUtil.layoutView(anchorX, anchorY - expandedHeight, viewWidth, buttonSize + expandedHeight, this);
            if (listener != null) {
                listener.onPanelToggled(this, true);
            }
        } else {
            // Any id other than 1, 2 or 3 collapses the view.
            dismiss();
        }
    }

    /**
     * Forwards the tapped LED button's imageIndex, 0 off, 1 on or 2 breathe, as the selected mode.
     */
    @Override
    public void onTap(lxImgJbBtn imgJbBtn) {
        if (listener != null) {
            listener.onModeChanged(this, imgJbBtn.imageIndex);
        }
    }
}
