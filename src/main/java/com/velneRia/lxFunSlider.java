/*
 * A horizontal slider with a rounded track, a fill from the start up to the thumb, and a square
 * thumb; it snaps to whole values between minValue and maxValue. It keeps two positions. The
 * committed value and its percent are shown by the main thumb. The pending value and its percent
 * are shown by a half-transparent copy of the thumb while a drag is in progress. Touch moves only
 * the pending copy and reports Dn, Mv and Up through OnSliderTouchListener, while the committed
 * value changes only through setPercent or setValue. Nothing is placed until setLayoutParams
 * supplies an explicit size, and that call redraws the stored percent.
 */
package com.velneRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mjx.becozy.R;

import androidx.annotation.AttrRes;
import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

/**
* lxFunSlider是一个进度条
*
 */
@SuppressWarnings({"unused", "DataFlowIssue"})
public class lxFunSlider extends FrameLayout {
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*	静态属性
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private final static String 	logTag	    = "lxFunSlider";    //调试用
    public final static boolean debugMode   = true;             //调试用

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		字段
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private Context         	    context         = null;
    // Public; it is notified only for gestures that start on the thumb.
    public OnSliderTouchListener    listener        = null;
    // Painted on leftTrack, the full-length track behind the fill.
    private int                     leftColor       = 0xFFF2E9D5;
    // Painted on rightTrack, the fill that runs from the start up to the main thumb.
    private int                     rightColor      = 0xFF8FD3F4;
    private float                   viewWidth       = -1.0f;
    private float                   viewHeight      = -1.0f;
    // About 0.316 of the view height, so a 38px-high slider gets a 12px bar.
    private float                   barHeight       = 0.0f;
    // How far the thumb's left edge can travel: the width minus the height, because the square
    // thumb is as wide as the view is high. Below 1px, updateThumb leaves the frames alone.
    private float                   trackLength     = 0.0f;
    private int                     minValue        = 0;
    private int                     maxValue        = 10;
    private FrameLayout             leftTrack       = null;
    private FrameLayout             rightTrack      = null;
    // Snapped fraction, 0 to 1, of the committed value; secondaryPercent holds the same for the
    // pending value.
    private float                   percent         = 0.0f;
    private float                   secondaryPercent= 0.0f;
    private ImageView               thumb           = null;
    private ImageView               thumbPressed    = null;
    private int			            value			= 0;
    // Value under the pressed thumb during a drag. After release it keeps its last value until the
    // next drag.
    private int 					pendingValue	= 0;
    private boolean                 touchEnabled    = true;
    // Set on each DOWN, and true only if the finger landed inside the thumb's horizontal bounds.
    // UP leaves it as it is until the next DOWN.
    private boolean                 dragging        = false;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		构造函数
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public lxFunSlider(@NonNull Context context) {
        super(context);
        this.initViews(context);
    }

    public lxFunSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public lxFunSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Added in this order so the fill draws over the track and both thumbs draw over the fill,
        // with the pressed copy last and on top.
        this.leftTrack = ViewUtil.addFrameLayout(this.context, this, this.leftColor);
        this.rightTrack = ViewUtil.addFrameLayout(this.context, this, this.rightColor);
        this.thumb = ViewUtil.addImageView(this.context, this, R.mipmap.fan_slider_pt, true);
        this.thumbPressed = ViewUtil.addImageView(this.context, this, R.mipmap.fan_slider_pt, true);
        // Shown only during a drag, at half opacity over the main thumb.
        this.thumbPressed.setVisibility(View.GONE);
        this.thumbPressed.setAlpha(0.5f);
        // setColors already runs updateThumb here, and updateThumb returns early because
        // trackLength is still 0.
        this.setColors(
                ColorUtil.getColor(this.context, R.color.lxFunSliderBgColor),
                ColorUtil.getColor(this.context, R.color.lxFunSliderQjColor));
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		函数
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public interface OnSliderTouchListener {
        void onTouchAction(lxFunSlider sender, TouchAction action);
    }
    // The range is set before the view is attached; with a null viewGroup the slider is returned
    // detached.
    public static lxFunSlider create(Context context, ViewGroup viewGroup, int minValue, int maxValue, OnSliderTouchListener listener) {
        lxFunSlider ls = new lxFunSlider(context);
        ls.listener = listener;
        ls.setRange(minValue, maxValue);
        if (viewGroup != null) viewGroup.addView(ls);
        return ls;
    }

    // Recomputes the value from the current percent, so the value follows the new range. Example:
    // percent 0.5 gives 5 on 0..10, but gives 10 once the range becomes 0..20.
    private void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.setPercent(this.percent);
    }

    // Colours are applied by updateThumb, so they show only once the slider has a size.
    public void setColors(int leftColor, int rightColor) {
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.setPercent(this.percent);
    }

    // Adding half a step makes the truncation below round to the nearest step. Example: on 0..10,
    // 0.34 becomes 0.39, giving value 3 and percent 0.3, while 0.36 becomes 0.41, giving 4.
    // Running it again on an already snapped percent returns the same step.
    public void updateThumb(float mPercent, boolean main) {
        mPercent += 1.0f / (this.maxValue - this.minValue) * 0.5f;
        // Clamping happens after the half step is added, so input 1.0 still gives maxValue.
        if (mPercent < 0.0f) mPercent = 0.0f;
        else if (mPercent > 1.0f) mPercent = 1.0f;

        // Only the non-negative part is truncated, so a negative minValue rounds the same way.
        int mValue = (int)
                (mPercent * (this.maxValue - this.minValue)) + this.minValue;
        float stepPercent = (mValue - this.minValue) * 1.0f /
                (this.maxValue - this.minValue);
        // When main is true the committed pair is written, and otherwise only the pending pair
        // changes; either way, both thumbs are placed below from their stored percents.
        if (main) {
            this.value = mValue;
            this.percent = stepPercent;
        } else {
            this.pendingValue = mValue;
            this.secondaryPercent = stepPercent;
        }

        // Before layout the values are stored but no frame is set; setLayoutParams later replays
        // the stored percent.
        if (this.trackLength < 1.0f) return;
        float x1 = this.percent * this.trackLength;
        float x2 = this.secondaryPercent * this.trackLength;

        // The fill starts at the half-thumb inset and is x1 long, so it ends at the centre of the
        // main thumb, whose left edge is at x1.
        ViewUtil.setFrame(this.viewHeight * 0.5f,
                (this.viewHeight - this.barHeight) / 2, x1, this.barHeight, this.rightTrack);
        ViewUtil.setFrame(x1, 0, this.viewHeight, this.viewHeight, this.thumb);
        ViewUtil.setFrame(x2, 0, this.viewHeight, this.viewHeight, this.thumbPressed);
        // Both backgrounds are rebuilt on every update with half the bar height as radius, which
        // gives pill-shaped ends.
        LxUtil.setRoundedBackground(this.rightColor, 0, 0, this.barHeight * 0.5f, this.rightTrack);
        LxUtil.setRoundedBackground(this.leftColor, 0, 0, this.barHeight * 0.5f, this.leftTrack);
    }

    // Reloads both colours and the thumb image, so a theme change shows without touching the
    // values.
    public void refreshTheme() {
        this.setColors(
                ColorUtil.getColor(this.context, R.color.lxFunSliderBgColor),
                ColorUtil.getColor(this.context, R.color.lxFunSliderQjColor));
        this.thumb.setImageResource(R.mipmap.fan_slider_pt);
        this.thumbPressed.setImageResource(R.mipmap.fan_slider_pt);
    }

    public int getMax() {
        return this.maxValue;
    }

    public int getMin() {
        return minValue;
    }

    public int getValue() {
        return this.value;
    }

    public int getPendingValue() {
        return this.pendingValue;
    }

    public enum TouchAction {
        Nil, Dn, Mv, Up
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // While disabled, events are still consumed, so nothing beneath the slider receives them.
        if (!this.touchEnabled) return true;

        TouchAction action = TouchAction.Nil;
        PointF p = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                action = TouchAction.Dn;
                // A DOWN outside the thumb starts no drag. In that case no callbacks fire and the
                // pending thumb stays hidden for the whole gesture.
                this.dragging = p.x > this.thumb.getLeft() && p.x < this.thumb.getRight();
                if (this.dragging) {
                    // This reverses the layout in updateThumb: it subtracts the half-thumb inset
                    // and divides by the travel. Example: width 400, height 40 and a finger at x
                    // 200 give (200 - 20) / 360 = 0.5.
                    this.updateThumb((p.x - this.viewHeight * 0.5f) / this.trackLength, false);
                    this.thumbPressed.setVisibility(VISIBLE);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                action = TouchAction.Mv;
                if (this.dragging) {
                    this.updateThumb((p.x - this.viewHeight * 0.5f) / this.trackLength, false);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                action = TouchAction.Up;
                // The pending copy disappears, but pendingValue keeps the last drag position for
                // the listener to read.
                this.thumbPressed.setVisibility(GONE);
                break;
            }
            // CANCEL leaves the action as Nil, so the listener is not told that the drag ended.
            case MotionEvent.ACTION_CANCEL: {
                this.thumbPressed.setVisibility(GONE);
                break;
            }
        }

        // Callbacks depend on the dragging flag, so Up is reported for a drag even if the finger
        // has left the thumb.
        if (action != TouchAction.Nil && this.dragging) {
            if (this.listener != null) {
                this.listener.onTouchAction(this, action);
            }
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    // A disabled slider is drawn at 30% opacity. Its touches are ignored, but setValue still
    // works.
    public void setEnalbeTouch(boolean enable) {
        this.touchEnabled = enable;
        this.setAlpha(this.touchEnabled ? 1.0f : 0.3f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only explicit pixel sizes lay out the children; MATCH_PARENT or WRAP_CONTENT keep the
        // old geometry.
        if (params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            this.barHeight = this.viewHeight * 0.31578946f;
            this.trackLength = this.viewWidth - this.viewHeight;
            // The background track gets a fixed frame: as long as the full travel, centred
            // vertically and inset by half the height.
            ViewUtil.setFrame(this.viewHeight * 0.5f,
                    (this.viewHeight - this.barHeight) / 2, this.trackLength, this.barHeight, this.leftTrack);
            this.setPercent(this.percent);
        }
    }

    public void setPercent(float mPercent) {
        this.updateThumb(mPercent, true);
    }

    // Clamps into the range and then converts to a fraction; updateThumb's half step keeps the
    // exact value. Example: on 0..10, setValue(15) stores 10 with percent 1.
    public void setValue(int mValue) {
        if (mValue < this.minValue) mValue = this.minValue;
        else mValue = Math.min(mValue, this.maxValue);
        this.setPercent((mValue - this.minValue) * 1.0f / (this.maxValue - this.minValue));
    }
}
