/*
 * Fills the base popup with a Bluetooth LE device picker: a search button at the top, a ListView
 * of devices in the middle and a tip line at the bottom. The search button reports ACTION_SEARCH
 * through actionListener, while close and outside taps report NONE through the base class. A list
 * item tap hands its BleDevice to selectListener and then redraws the list. DeviceListAdapter
 * keeps its own list of devices. Each row shows the device name, red when `paired` is set, and a
 * connected or disconnected subtitle asked from BleManager. setLayoutParams replaces the base
 * geometry with a wider, uncapped panel and sizes the rows from it.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mjx.becozy.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BleManager;
import unnamed.BleManager.BleDevice;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxBleListWds extends lxBasicWds implements View.OnClickListener {

    private static final String TAG2 = "lxBleListWds";

    private Button searchButton = null;
    private TextView tipText = null;
    private DeviceListAdapter adapter = null;
    private ListView listView = null;
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(lxBasicWds view, BleDevice device);
    }
    /**
     * Receives the device from a list tap; it may be null when the tapped position has no item.
     */
    public OnDeviceSelectedListener selectListener = null;

    /**
     * Serves as the icon area for the title and as the width removed from the title, for example
     * 140 for a 70 px header.
     */
    private float titleTextSize = 0;
    /**
     * listTextSize also becomes the row height in pixels.
     */
    private float searchTextSize = 0, listTextSize = 0;

    private int tipPadding = 0;

    /**
     * Extra action code, besides the base NONE, reported when the search button is tapped.
     */
    public static final int ACTION_SEARCH = 1;

    public lxBleListWds(@NonNull Context context) {
        super(context);
        // The base constructor has already built the panel, header and listContainer; this class's
        // private initViews then fills the container.
        initViews(context);
    }

    public lxBleListWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxBleListWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds into listContainer with the context stored by the base class, so it must run after
     * the base constructor.
     */
    private void initViews(@NonNull Context context) {
        searchButton = ViewUtil.createButton(this.context, listContainer,
                this.context.getString(R.string.bleListSearchBtn), NONE, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onAction(lxBleListWds.this, ACTION_SEARCH);
                        }
                    }
                });
        searchButton.setBackgroundColor(Color.TRANSPARENT);
        LxUtil.setTextColorState(this.context, searchButton, Color.BLACK, Color.RED);

        // Clicks on the tip reach the base onClick, which ignores anything that is not the close
        // button.
        tipText = ViewUtil.createTextView(this.context, listContainer,
                this.context.getString(R.string.bleListTip), Color.BLACK, NONE, this);
        tipText.setSingleLine(false);

        listView = new ListView(this.context);
        listContainer.addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position, and the cast passes that null
                // on to the listener.
                BleDevice device = (BleDevice) parent.getAdapter().getItem(position);
                if (selectListener != null) {
                    selectListener.onDeviceSelected(lxBleListWds.this, device);
                }
                // Redraws the rows so that any change to `paired` made by the listener, for
                // example through markSelected, shows up.
                getAdapter(lxBleListWds.this).notifyDataSetChanged();
            }
        });

        // Starts empty; a null list leaves no devices.
        adapter = new DeviceListAdapter(this.context, null);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
    }

    public static class DeviceListAdapter extends BaseAdapter {

        private static final String TAG = "LanguageApt";
        private Context context = null;
        private LayoutInflater inflater = null;
        /**
         * Locked while setDevices and markSelected run; the read methods do not take the lock.
         */
        private final List<BleDevice> devices = new ArrayList<>();
        /**
         * Row height in pixels, 60 until setItemHeight changes it.
         */
        private int itemHeight = 60;

        public static class ViewHolder {

            private TextView titleText;
            private TextView subtitleText;
            private View divider;

            public static TextView getTitle(ViewHolder holder) {
                return holder.titleText;
            }

            public static TextView setTitle(ViewHolder holder, TextView titleText) {
                holder.titleText = titleText;
                return titleText;
            }

            public static TextView getSubtitle(ViewHolder holder) {
                return holder.subtitleText;
            }

            public static TextView setSubtitle(ViewHolder holder, TextView subtitleText) {
                holder.subtitleText = subtitleText;
                return subtitleText;
            }

            public static View getDivider(ViewHolder holder) {
                return holder.divider;
            }

            public static View setDivider(ViewHolder holder, View divider) {
                holder.divider = divider;
                return divider;
            }

        }

        public DeviceListAdapter(Context context, List<BleDevice> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            setDevices(list);
        }

        /**
         * The float is truncated, so 37.8 becomes 37.
         */
        public void setItemHeight(float height) {
            itemHeight = (int) height;
            notifyDataSetChanged();
        }

        /**
         * Copies the entries, so later changes to the caller's list have no effect until
         * setDevices is called again. Null or empty input clears the list.
         */
        public void setDevices(List<BleDevice> list) {
            synchronized (devices) {
                devices.clear();
                if (list != null && list.size() > 0) {
                    devices.addAll(list);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Sets `paired` on every matching device and clears it on all others. It does not notify,
         * so the caller must redraw, as onItemClick does.
         */
        public void markSelected(BleDevice device) {
            synchronized (devices) {
                for (BleDevice d : devices) {
                    d.paired = d.isSameDevice(device);
                }
            }
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        /**
         * Returns null for any position outside the list; getView then skips binding and leaves
         * the row's previous text.
         */
        @Override
        public Object getItem(int position) {
            return devices != null && position >= 0 && position < devices.size() ? devices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Size, padding and text size are set only when a row view is first created, so
            // recycled rows keep the item height that was current when they were made.
            if (convertView == null) {
                FrameLayout view = new FrameLayout(context);
                convertView = view;
                holder = new ViewHolder();
                ViewHolder.setTitle(holder, ViewUtil.createTextView(
                        context, view, null, Color.BLACK, -1, null));
                ViewHolder.setSubtitle(holder, ViewUtil.createTextView(
                        context, view, null, 0xff999999, 1, null));
                ViewHolder.setDivider(holder, ViewUtil.createFrame(context, view, 0xff999999));

                float w = parent.getWidth();
                int h = itemHeight;
                // Integer division: a height of 60 gives a padding of 20, and 37 gives 12.
                float pdd = h / 3;
                ViewUtil.setSize(w, h, convertView);
                ViewUtil.setLayout(0, 0, w, itemHeight, ViewHolder.getTitle(holder));
                ViewUtil.setLayout(0, 0, w, itemHeight, ViewHolder.getSubtitle(holder));
                // One-pixel divider at the bottom of the row, inset by the padding on each side.
                ViewUtil.setLayout(pdd, itemHeight - 1, w - 2 * pdd, 1, ViewHolder.getDivider(holder));

                // Title and subtitle cover the same full-row area, each with text a third of the
                // row height, for example 19.8 px for 60.
                ViewHolder.getTitle(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
                ViewHolder.getSubtitle(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
                ViewHolder.getTitle(holder).setPadding((int) pdd, 0, (int) pdd, 0);
                ViewHolder.getSubtitle(holder).setPadding((int) pdd, 0, (int) pdd, 0);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object object = getItem(position);
            if (object instanceof BleDevice) {
                BleDevice device = (BleDevice) object;
                ViewHolder.getTitle(holder).setText(device.getDisplayName());
                ViewHolder.getTitle(holder).setTextColor(device.paired ? Color.RED : Color.BLACK);
                // Connection state is queried from the BleManager singleton each time a row is
                // bound.
                ViewHolder.getSubtitle(holder).setText(context.getString(
                        BleManager.getInstance().isConnectedTo(device) ? R.string.bleConnected : R.string.bleDisConnect));
            }
            return convertView;
        }
    }

    /**
     * Static accessor, used from the anonymous item listener to reach the adapter.
     */
    public static DeviceListAdapter getAdapter(lxBleListWds view) {
        return view.adapter;
    }

    private void showTitle() {
        // Puts the Bluetooth icon left of the title, sized from titleTextSize, so it must run
        // after setLayoutParams has computed that value.
        setIconText(titleView, R.mipmap.ble_icon, context.getString(R.string.bleListTitle), (int) titleTextSize, false);
    }

    @Override
    public void hide() {
        // Clears the devices before hiding, so the next show starts from the list it is given.
        adapter.setDevices(null);
        setVisibility(GONE);
    }

    public void show(List<BleDevice> devices, OnActionListener listener) {
        actionListener = listener;
        // Sets the plain title without the icon; the icon version comes back only when
        // setLayoutParams runs showTitle again.
        titleView.setText(context.getString(R.string.bleListTitle));
        tipText.setText(R.string.bleListTip);
        adapter.setDevices(devices);
        setVisibility(VISIBLE);
    }

    public void setDevices(List<BleDevice> devices) {
        adapter.setDevices(devices);
    }

    public void setSearching(boolean searching) {
        // Swaps the label between its idle and searching strings and appends the search icon on
        // the right.
        setIconText(searchButton, R.mipmap.search_icon, context.getString(
                searching ? R.string.bleListSearchBtning : R.string.bleListSearchBtn), (int) searchTextSize, true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The base setLayoutParams runs first and lays out with its own numbers; the code below
        // then places the same views again. The header's rounded background from the base class is
        // kept.
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;
        if (width < 0 || height < 0) return;

        // Example: height 1000 gives a panel 700 high and 840 wide, a 70 px header, a 630 px
        // container, an 84 px close button and 31.5 px title text.
        float panelHeight = height * 0.7f;
        float panelWidth = panelHeight * 1.2f;

        float headerHeight = panelHeight * 0.1f;
        float containerHeight = panelHeight - headerHeight;
        float closeButtonWidth = headerHeight * 1.2f;
        titleTextSize = headerHeight * 2.0f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.45f);

        ViewUtil.setLayout((width - panelWidth) / 2, (height - panelHeight) / 2,
                panelWidth, panelHeight, panel);
        ViewUtil.setLayout(0, 0, panelWidth, headerHeight, body);

        // Title width is the panel width minus two header heights, the same as in the base class.
        ViewUtil.setLayout(headerHeight, 0, panelWidth - titleTextSize, headerHeight, titleView);
        ViewUtil.setLayout(panelWidth - closeButtonWidth, 0, closeButtonWidth, headerHeight, closeButton);

        ViewUtil.setLayout(0, headerHeight, panelWidth, containerHeight, listContainer);

        LxUtil.setRoundedBackground(COLOR_LIGHT_GRAY, 0, 0, headerHeight * 0.5f, panel);

        showTitle();

        // Example with a 70 px header: the search strip is 91 high, the list 630 - 182 = 448 high
        // and 588 wide, and the tip 91 high. Search, list and tip together fill the 630 px
        // container exactly.
        float searchHeight = headerHeight * 1.3f;
        float searchExtraWidth = searchHeight * 2f;
        float listHeight = containerHeight - searchExtraWidth;
        float listWidth = panelWidth * 0.7f;

        listTextSize = searchTextSize = searchHeight;
        tipPadding = (int) (headerHeight * 0.2f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchHeight * 0.3f);
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchHeight * 0.4f);
        // Sets the idle label before measuring, so the button width fits that label plus the extra
        // width.
        setSearching(false);

        // The measured text width plus twice the strip height, for example text width + 182.
        float searchWidth = LxUtil.measureTextWidth(searchButton) + searchExtraWidth;
        ViewUtil.setLayout((panelWidth - searchWidth) / 2, 0, searchWidth, searchHeight, searchButton);
        ViewUtil.setLayout((panelWidth - listWidth) / 2, 0 + searchHeight, listWidth, listHeight, listView);
        ViewUtil.setLayout(tipPadding, 0 + searchHeight + listHeight,
                panelWidth - 2 * tipPadding, searchHeight, tipText);

        // Rows are as tall as the search strip, for example 91 px.
        adapter.setItemHeight(listTextSize);
    }
}
