/*
 * Runs a start screen: a frame animation plays over a splash layer and fades out after its last
 * frame, leaving a language toggle, a one-row device list and a version label. onScreenInit
 * creates every view and must run before onScreenSizeChanged, which dereferences those fields to
 * size them from the screen height. Each row shows data from the shared static BleManager rather
 * than from its own list entry. Tapping a row's card or hint text opens ActCtrl, and destroying
 * the activity disconnects the shared manager.
 */
package com.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ctrl.ActCtrl;
import com.solroNia.lxImgAnimation;
import com.almeDor.lxBtn;
import com.mjx.becozy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BleManager;
import unnamed.LocaleUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import unnamed.ViewUtil;

public class ActStart extends ActBasic implements lxImgAnimation.FrameListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private static final String TAG = "ActStart";

    /**
     * One static manager is shared by the activity and by DevAdapter's rows, which read the
     * current device and connection state from it when binding.
     */
    public static BleManager deviceManager = BleManager.getInstance();
    /* 闪屏层 */
    private ViewGroup splashLayer = null;
    /* 动画层 */
    private ViewGroup animLayer = null;
    /* 动画控件 */
    private lxImgAnimation imgAnimation = null;
    /* 底部文字 */
    private TextView bottomText = null;
    /* 切换语言按钮 */
    private lxBtn langButton = null;
    /* 设备列表 */
    private ListView devList = null;
    /* 设备列表适配器 */
    private DevAdapter devAdapter = null;
    /* 设备列表项 */
    private List<BleManager.BleDevice> devItems = new ArrayList<BleManager.BleDevice>(){{
        // The list is seeded with a single placeholder device, so the adapter has one row to draw;
        // its contents come from deviceManager.getCurrentDevice(), not from this entry.
        add(new BleManager.BleDevice(null, 0, null));
    }};
    /* 设备列表项点击监听器，按钮 1 进入控制界面 */
    private DevAdapter.OnDevActionListener devActionListener = new DevAdapter.OnDevActionListener() {
        @Override
        public void onAction(DevAdapter adapter, int button) {
            // The adapter reports 0 for the badge and 1 for the card or hint text; only 1 leads
            // anywhere, opening the control screen.
            if (button == 1) {
                LxUtil.startActivity(ActStart.this, ActCtrl.class, null);
            }
        }
    };

    /** 动画结束后，淡出动画层 */
    private void fadeOutAnimLayer() {
        // Fades from opaque to transparent over 300 ms; fill-after keeps the layer at alpha 0
        // until the end callback sets it to GONE, so it stops drawing and no longer covers the
        // splash layer.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(300);//控制淡出的时间
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                animLayer.setVisibility(View.GONE);
            }
        });
        animLayer.startAnimation(alphaAnimation);
    }

    /** 更新 语言切换按钮 的状态和标题 */
    private void updateLangButton(boolean isChinese) {
        langButton.setSel(isChinese);
        // The label puts the language that is currently active first.
        langButton.setText(isChinese ? "中/En" : "En/中");
    }

    /** 动画帧回调，播放到最后一帧时淡出动画层 */
    @Override
    public void onFrame(lxImgAnimation animation, boolean isPlaying, long curFrame, long maxFrame) {
        // The fade starts only when the reported current frame equals the maximum frame, so it
        // happens once the sequence reaches its end.
        if (maxFrame == curFrame) {
            fadeOutAnimLayer();
        }
    }

    /** 当语言切换按钮被点 */
    @Override
    public void onClick(View v){
        if (v == langButton) {
            // The button's selected state stands for Chinese, so inverting it picks the other
            // locale.
            boolean sel = !langButton.getSel();
            setLocale( sel ? Locale.CHINESE : Locale.ENGLISH );
            // The state is re-read from the context rather than taken from sel, so the button
            // follows whatever locale was actually applied.
            updateLangButton( LocaleUtil.isChinese(this) );
            // Rows are rebuilt so their resource strings (humidity label, status, hint) appear in
            // the new language.
            onThemeRefresh();
        }
    }

    /** 初始化界面控件，尺寸尚未确定 */
    @Override public void onScreenInit() {
        /* 闪屏层 */
        splashLayer = getViewGroup(0);
        splashLayer.setVisibility(View.VISIBLE);
        splashLayer.setBackgroundResource(R.mipmap.startimg);
        /* 动画层 */
        animLayer = getViewGroup(1);
        // Alpha and visibility are reset because a finished fade leaves this layer transparent and
        // GONE.
        animLayer.setAlpha(1f);
        animLayer.setVisibility(View.VISIBLE);
        /* 帧动画控件 */
        imgAnimation = new lxImgAnimation(this);
        animLayer.addView(imgAnimation);
        // Frames are loaded by the name pattern startimg%d over indices 0 to 17.
        imgAnimation.loadFrameRange(this, 50, "startimg%d", 0, 17);
        imgAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener is attached before playback starts, so no frame callback is missed,
        // including the final one that triggers the fade.
        imgAnimation.listener = this;
        imgAnimation.startAnimation();
        /* 切换语言按钮 */
        langButton = ViewUtil.addButton(this, splashLayer, true, "", 0xFF000000, 0xFF000000, this);
        updateLangButton(LocaleUtil.isChinese(this));
        /* 设备列表 */
        devAdapter = new DevAdapter(this, devItems, devActionListener);
        devList = new ListView(this);
        devList.setBackgroundColor(Color.TRANSPARENT);
        splashLayer.addView(devList);
        devList.setAdapter(devAdapter);
        devList.setDivider(new ColorDrawable(Color.TRANSPARENT));  // 分隔线设为透明
        /* 文字提示控件 */
        bottomText = ViewUtil.addLabel(this, splashLayer, LxUtil.getAppVersion(), 0x33333333, 0, null);
    }

    /** onScreenSizeChanged
     *  @param parentWidth        当前屏幕宽度
     *  @param parentHeight       当前屏幕高度
     */
    @Override public void onScreenSizeChanged(final float parentWidth, final float parentHeight) {
        // All sizes derive from screen height. For height 1104: baseSize 50, buttonWidth 130,
        // gapX 30.
        final float baseSize = parentHeight * 0.045289855f;
        final float buttonWidth = 2.6f * baseSize;
        final float gapX = 0.6f * baseSize;
        /* 闪屏层 */
        ViewUtil.setLayout(0, 0, parentWidth, parentHeight, splashLayer);
        ViewUtil.setLayout(0, 0, parentWidth, parentHeight, animLayer);
        /* 动画控件 */
        ViewUtil.setLayout(0, 0, parentWidth, parentHeight, imgAnimation);
        /* 切换语言按钮 */
        ViewUtil.setLayout(parentWidth - buttonWidth - baseSize, baseSize, buttonWidth, baseSize, langButton );
        // The list starts one gap below the language button, which sits at top baseSize with
        // height baseSize; for baseSize 50 and gapX 30 that is 130.
        final float listTop = baseSize + gapX + baseSize;
        langButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5f * baseSize);
        LxUtil.setRoundedBackground(0xFFFEFAEF, 0, 0, 0.5f * baseSize, langButton );
        /* 设备列表 */
        devAdapter.setCellSize(baseSize);
        // The list fills the space between listTop and a gapX bottom margin; for height 1104 that
        // is 1104 - 130 - 30 = 944 px tall.
        ViewUtil.setLayout(gapX, listTop, parentWidth - 2f * gapX, parentHeight - listTop - gapX, devList);
        // The divider height sets the spacing between rows to gapX, truncated to whole pixels.
        devList.setDividerHeight((int)gapX);
        /* 文字提示控件 */
        ViewUtil.setLayout(gapX, parentHeight - 1.5f * baseSize, parentWidth - 2 * gapX, baseSize, bottomText);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * baseSize);
    }
    /** 刷新设备列表 */
    @Override
    public void onThemeRefresh() {
        devAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tag is assigned before super.onCreate so the base class already has it during its
        // own creation.
        tag = TAG;
        super.onCreate(savedInstanceState);

        doubleClickExit = true;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onPostResume(){
        super.onPostResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The shared manager is disconnected before the base class tears down the activity.
        deviceManager.disconnect();

        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    }

    /** 设备列表适配器
     */
    public static class DevAdapter extends BaseAdapter implements View.OnClickListener{
        /* 上下文 */
        private Context context = null;
        private LayoutInflater inflater = null;
        /* 设备列表 */
        private List<BleManager.BleDevice> devs = null;
        
        /* 尺寸变更 */
        private int cellSize = 60;
        /**
         * Fractions are dropped, so 49.7 becomes 49.
         */
        public void setCellSize(final float size){
            cellSize = (int) size;
        }

        /* 设备操作监听器 */
        private OnDevActionListener listener = null;
        public interface OnDevActionListener{
            void onAction(DevAdapter adapter, int button);
        }

        /* 构造器 */
        public DevAdapter(final Context context, List<BleManager.BleDevice> devs, OnDevActionListener listener){
            // The list passed in is kept by reference, not copied.
            this.listener = listener;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.devs = devs;
        }
        /* 获取被选中的设备列表 */
        public List<BleManager.BleDevice> getSelectedDevs() {
            // Returns only the entries marked paired, or an empty list when there is no device
            // list.
            List<BleManager.BleDevice> selectedDevs = new ArrayList<>();
            if (devs != null) {
                for (BleManager.BleDevice dev : devs) {
                    if (dev.paired) {
                        selectedDevs.add(dev);
                    }
                }
            }
            return selectedDevs;
        }

        @Override public int getCount() { return devs == null ? 0 : devs.size(); }
        @Override public boolean isEnabled(int itemIndex) { return true; }
        @Override public Object getItem(int i) { return (devs != null && i >= 0 && i < devs.size()) ? devs.get(i) : null; }
        /**
         * Every row reports id 0, so ids cannot tell rows apart.
         */
        @Override public long getItemId(int i) { return 0; }
        @Override public View getView(int itemIndex, View v, ViewGroup p) {
            ViewHolder holder = null;
            View view = v;
            // Row geometry follows the list's width: for width 540, the row height sh is 325,
            // btnWidth 0.6 * 325 = 195 and btnHeight 3/13 of 325 = 75.
            final float sw = p.getWidth();
            final float sh = sw * 0.6018519f;
            final float s = cellSize;
            final float margin = 0.5f * s;
            final float btnWidth = 0.6f * sh;
            final float btnHeight = 0.23076923076923f * sh;
            // Views are built only when no recycled row is offered; a recycled row brings its
            // holder back through its tag.
            if (v == null) {
                /* 创建视图Holder */
                holder = new ViewHolder(context, s);
                ViewHolder.setRootLayout(holder, new FrameLayout(context));
                ViewHolder.getRootLayout(holder).setClickable(true);
                // The badge sends clicks to this adapter's onClick, which tells it apart from the
                // other views by comparing it with the holder's fields.
                ViewHolder.setBadgeView(holder, ViewUtil.addTextView(context, ViewHolder.getRootLayout(holder),
                        null, 0xFF000000, 0xFFCCCCCC, Gravity.NO_GRAVITY, this));
                ViewHolder.setContentLayout(holder, ViewUtil.addFrameLayout(context, ViewHolder.getRootLayout(holder), 0));
                ViewHolder.getContentLayout(holder).setOnClickListener(this);
                ViewHolder.getContentLayout(holder).setBackgroundResource(R.mipmap.dev_bgimg);
                ViewHolder.setHumidityText(holder, ViewUtil.addTextView(context, ViewHolder.getContentLayout(holder),
                        null, 0xFF000000, 0xFF999999, -1, null));
                ViewHolder.setStatusText(holder, ViewUtil.addTextView(context, ViewHolder.getContentLayout(holder),
                        null, 0xFF000000, 0xFF999999, -1, null));
                ViewHolder.setHintText(holder, ViewUtil.addTextView(context, ViewHolder.getContentLayout(holder),
                        null, 0xFFFFFFFF, 0xFF333333, Gravity.NO_GRAVITY, this));

                /* 设置视图参数 */
                ViewHolder.getBadgeView(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.15f * btnWidth);
                ViewHolder.getHumidityText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * s);
                ViewHolder.getStatusText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * s);
                ViewHolder.getHintText(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5f * btnHeight);
                // The hint box is its measured text width plus a btnHeight-wide square, so it
                // grows with the text.
                final float btnContentWidth = btnHeight + LxUtil.measureTextWidth(ViewHolder.getHintText(holder));

                LxUtil.setListLayoutParams(0, 0, sw, sh, ViewHolder.getRootLayout(holder));
                LxUtil.setFrameLayoutParams(0, 0, sw, sh, ViewHolder.getContentLayout(holder));
                // The badge is a centered square; for 540 × 325 its top-left is (172.5, 65).
                LxUtil.setFrameLayoutParams((sw - btnWidth)/2, (sh - btnWidth)/2, btnWidth, btnWidth, ViewHolder.getBadgeView(holder));
                LxUtil.setFrameLayoutParams(margin, 0, sw - 2 * margin, s, ViewHolder.getHumidityText(holder));
                // Humidity takes the first band of height s and status the band below it, both
                // inset by half a cell on each side.
                LxUtil.setFrameLayoutParams(margin, s, sw - 2 * margin, s, ViewHolder.getStatusText(holder));
                // The hint is anchored to the bottom-right corner of the row.
                LxUtil.setFrameLayoutParams(sw - btnContentWidth, sh - btnHeight, btnContentWidth, btnHeight, ViewHolder.getHintText(holder));
                LxUtil.setRoundedBackground(Color.TRANSPARENT, 0, Color.TRANSPARENT, 0.1f * sh, ViewHolder.getRootLayout(holder));
                LxUtil.setRoundedBackground(Color.TRANSPARENT, 8, 0x80333333, btnWidth * 0.5f, ViewHolder.getBadgeView(holder));

                // The holder is tagged on the root and on every view that can be clicked, so
                // onClick can recover it from whichever view was tapped.
                view = ViewHolder.getRootLayout(holder);
                view.setTag(holder);
                ViewHolder.getContentLayout(holder).setTag(holder);
                ViewHolder.getBadgeView(holder).setTag(holder);
                ViewHolder.getHintText(holder).setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            /* 绑定数据 */
            if  (devs == null || itemIndex < 0 || itemIndex >= devs.size() ) {
                /* 创建占位 */
                holder.bindData(null);
            } else {
                /* 设备信息绑定 */
                Object item = getItem(itemIndex);
                if  (item instanceof BleManager.BleDevice) {
                    final float ws = p.getWidth();
                    // The manager's current device is bound instead of the list item, so every row
                    // shows the same device.
                    holder.bindData(deviceManager.getCurrentDevice());
                    // After binding, the hint is measured again and moved, because its text may
                    // have changed, for example after a language switch.
                    final float btnContentWidth = btnHeight + LxUtil.measureTextWidth(ViewHolder.getHintText(holder));
                    LxUtil.setFrameLayoutParams(ws - btnContentWidth, sh - btnHeight, btnContentWidth, btnHeight, ViewHolder.getHintText(holder));
                }
            }
            return view;
        }

        /** onClick
         */
        @Override
        public void onClick(View v){
            // Views carrying no holder tag are ignored; a badge tap reports 0, and a tap on the
            // hint or the card reports 1.
            Object tag = v.getTag();
            if (tag instanceof DevAdapter.ViewHolder) {
                DevAdapter.ViewHolder vh = (DevAdapter.ViewHolder) tag;
                if (v == DevAdapter.ViewHolder.getBadgeView(vh)) {
                    if (listener != null)
                        listener.onAction(this, 0);
                } else if (v == DevAdapter.ViewHolder.getHintText(vh) || v == DevAdapter.ViewHolder.getContentLayout(vh)) {
                    if (listener != null)
                        listener.onAction(this, 1);
                }
            }
        }

        /** Item视图Holder
         */
        public static class ViewHolder {

            private Context context = null;
            /* 尺寸 */
            private float itemSize = 60f;
            /* 视图Holder */
            private FrameLayout rootLayout;     // 根视图
            private TextView badgeView;         // 添加设备按钮（显示在根视图）
            private FrameLayout contentLayout;  // 内容视图
            private TextView humidityText;      // 当前湿度文字（显示在内容视图）
            private TextView statusText;        // 连接状态文字（显示在内容视图）
            private TextView hintText;          // 点击提示控件（显示在内容视图）
            /* getter */
            public static FrameLayout getRootLayout(ViewHolder h) { return h.rootLayout; }
            public static TextView getBadgeView(ViewHolder h) { return h.badgeView; }
            public static FrameLayout getContentLayout(ViewHolder h) { return h.contentLayout; }
            public static TextView getHumidityText(ViewHolder h) { return h.humidityText; }
            public static TextView getStatusText(ViewHolder h) { return h.statusText; }
            public static TextView getHintText(ViewHolder h) { return h.hintText; }
            /* setter */
            public static FrameLayout setRootLayout(ViewHolder h, FrameLayout v) { return h.rootLayout = v; }
            public static TextView setBadgeView(ViewHolder h, TextView v) { return h.badgeView = v; }
            public static FrameLayout setContentLayout(ViewHolder h, FrameLayout v) { return h.contentLayout = v; }
            public static TextView setHumidityText(ViewHolder h, TextView v) { return h.humidityText = v; }
            public static TextView setStatusText(ViewHolder h, TextView v) { return h.statusText = v; }
            public static TextView setHintText(ViewHolder h, TextView v) { return h.hintText = v; }

            /** 构造器
             *  @param context      上下文，需要被持有
             *  @param itemSize     初始布局尺寸
             */
            public ViewHolder(@NonNull final Context context, final float itemSize){
                this.context = context;
                this.itemSize = itemSize;
            }
            /** 绑定数据
             */
            public void bindData(BleManager.BleDevice data) {
                // Every binding hides the badge and shows the content card, whether or not data is
                // present.
                badgeView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                if(data != null){
                    // For a device humidity of 45 this yields the localized label followed by
                    // ":45%"; Locale.ENGLISH keeps the digits ASCII whatever the app language.
                    humidityText.setText(String.format( Locale.ENGLISH,"%s:%d%%",context.getString(R.string.curHumidity),data.recorder.mDevInFo.getHvl()));
                }else{
                    humidityText.setText(String.format( Locale.ENGLISH,"%s:--%%",context.getString(R.string.curHumidity)));
                }
                // Connection status comes from the shared manager's service readiness, not from
                // the bound device, so a null binding still shows it.
                statusText.setText(context.getString(deviceManager.isServicesReady() ? R.string.devConnected : R.string.devDisconnect));
                hintText.setText(context.getString(R.string.interdev));
            }
        }
    }
}
