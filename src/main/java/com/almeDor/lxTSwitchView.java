/*
 * A row that shows a text label, an on/off icon at its right end and an optional bottom divider.
 * It keeps its own checked flag and swaps the icon between two drawable resources, but taps never
 * change that flag. A tap on the icon reports onSwitch with 1; a tap elsewhere on the row reports
 * onSwitch with 0, unless the gesture had 18 or more move events. The listener then decides
 * whether to call setChecked or toggle. Geometry comes from the height whenever setLayoutParams,
 * setOffset or setImgSel runs with a known size.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;
import androidx.annotation.AttrRes;

public class lxTSwitchView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxTSwitchView";

    public interface OnSwitchListener{
        void onSwitch(lxTSwitchView sview, int touchEv);
    }

    private Context context = null;
    private TextView label = null;
    private ViewGroup divider = null;
    private ImageView icon = null;

    public Object tag = null;
    public int index = -1;
    private boolean checked;
    /**
     * -1 means no icon; updateIcon clears the image for any id that is not above 0.
     */
    private int offIconRes = -1, onIconRes = -1;
    public OnSwitchListener listener = null;
    private float offsetX = 0;
    private float offsetY = 0;
    private float iconScale = 1.0F;
    /**
     * Cached from the last accepted setLayoutParams so setters can lay out again; they stay 0
     * until then, and layoutChildren returns early.
     */
    private float viewWidth = 0, viewHeight = 0;

    public lxTSwitchView(@NonNull Context context) {
        super(context);
        this.checked = false;
        this.init(context);
    }
    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.checked = false;
        this.init(context);
    }
    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.checked = false;
        this.init(context);
    }

    //创建并初始化控件属性
    public static lxTSwitchView create(@NonNull Context context,
                                       ViewGroup parent, String text, int txtColor,
                                       int offIconRes, int onIconRes, OnSwitchListener listener)
    {
        lxTSwitchView sview = new lxTSwitchView(context);
        sview.setStyle(offIconRes, onIconRes, text, txtColor);
        sview.setImgSel(1.5F);
        sview.listener = listener;
        if (parent != null){
            parent.addView(sview);
        }
        return sview;
    }
    private void init(Context context){
        this.context = context;

        this.addView(this.icon = new ImageView(this.context));
        this.addView(this.label = new TextView(this.context));
        this.divider = ViewUtil.createDivider(this.context, this, 0x30FFFFFF);

        this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        this.icon.setOnClickListener(this);
        this.divider.setVisibility(GONE);
    }
    //更新图标（按ON OFF状态
    private void updateIcon(boolean isOn){
        int resid = isOn ? this.onIconRes : this.offIconRes;
        if (resid > 0){
            this.icon.setImageResource(resid);
        }
        else{
            // Resource 0 clears the image, so the icon shows nothing when no valid id was given
            // for this state.
            this.icon.setImageResource(0);
        }
    }
    //重新布局
    private void layoutChildren(float width, float height){
        if (width <= 0 || height <= 0) return;
        // Example: width 400, height 40, iconScale 1.5: the icon is 60 wide at x 340 and full
        // height, the label fills the row with 14 px text and 8 px side padding, and the divider
        // runs along y 39 from x 8, 384 wide.
        float imgsel = height * this.iconScale;
        int padding = (int)(height * 0.20f);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.35f);

        LxUtil.setFrameLayoutParams(0, 0,                 width, height, this.label);
        LxUtil.setFrameLayoutParams(width - imgsel, 0,    imgsel, height, this.icon);

        LxUtil.setFrameLayoutParams(padding, height-1,  width - padding * 2, 1, this.divider);
        this.label.setPadding(padding, 0, padding, 0);
    }
    //获取文本
    public String getText(){
        return this.label == null ? "" : this.label.getText().toString();
    }
    //设置按钮开启状态
    public void setChecked(boolean checked){
        this.checked = checked;
        this.updateIcon(checked);
    }
    //设置样式(初始状态下恢复状态,文本,文字颜色
    public void setStyle(int offIconRes, int onIconRes, String text, int txtColor){
        if (this.icon == null || this.label == null) return;
        this.offIconRes = offIconRes;
        this.onIconRes = onIconRes;
        this.label.setTextColor(txtColor);
        this.label.setText(text);
        // Applies the current checked state again so the icon matches the new resources.
        this.setChecked(this.checked);
    }
    //分割线的显示
    public void setDividerVisible(boolean flag){
        this.divider.setVisibility(flag ? VISIBLE : GONE);
    }
    //是否开启状态
    public boolean isChecked(){return this.checked;}
    //设置offset
    public void setOffset(float x, float y){
        this.offsetX = x;
        this.offsetY = y;
        this.layoutChildren(this.viewWidth, this.viewHeight);
    }
    //设置文本以及文本颜色
    public void setTextAndColor(String text, int color){
        this.label.setText(text);
        this.label.setTextColor(color);
    }
    //设置开关状态并返回当前状态
    public boolean toggle(){
        // Flips the flag and icon without notifying the listener.
        this.setChecked(!this.checked);
        return this.checked;
    }
    //点击回调
    @Override
    public void onClick(View v) {
        // Only the icon is registered here. As a clickable child it consumes its own touches, so a
        // tap on it never reaches onTouchEvent and never also reports 0.
        if (v == this.icon){
            if (this.listener != null){
                this.listener.onSwitch(this, 1);
            }
        }
    }
    //如果滑动时 不触发点击回调
    private int moveCount = 0;
    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result from super is ignored and true is always returned, so the row keeps receiving
        // the whole gesture up to ACTION_UP.
        super.onTouchEvent(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{ this.moveCount = 0; break; }
            case MotionEvent.ACTION_MOVE:{
                // Capped at 200, so a long drag cannot grow the counter without bound; 18 or more
                // move events in one gesture suppress the tap callback.
                if (this.moveCount < 200){
                    this.moveCount ++;
                }
                break;
            }
            // ACTION_CANCEL is not handled, so a cancelled gesture reports nothing.
            case MotionEvent.ACTION_UP:{
                if (this.moveCount < 18){
                    if (this.listener != null){
                        this.listener.onSwitch(this, 0);
                    }
                }
            }
        }
        return true;
    }
    //设置按钮上图标占比
    public void setImgSel(float scal){
        this.iconScale = scal;
        this.layoutChildren(this.viewWidth, this.viewHeight);
    }
    //设置尺寸变化
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative values such as MATCH_PARENT are ignored, and the cached size and layout stay as
        // they were.
        if (params.width >= 0 && params.height >= 0){
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            this.layoutChildren(this.viewWidth, this.viewHeight);
        }
    }
    //设置标题文本
    public void setText(String txt){
        this.label.setText(txt);
    }
    //设置标题文本颜色
    public void setTextColor(int txtColor){
        this.label.setTextColor(txtColor);
    }

}
