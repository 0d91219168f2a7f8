/*
 * A trim control over the range 0 to 64. Its label shows the value minus the midpoint 32, so it
 * reads from -32 to +32. A touch-down on the left or right half steps the value down or up by one
 * and plays a feedback, with a different argument at the midpoint. Lifting or cancelling the touch
 * reports the current value to OnValueChangeListener. setValue clamps the value and moves the
 * thumb and its label along a track inset on both sides, using sizes that setLayoutParams derives
 * from the view's width and height.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.lxApplication;
import com.mjx.becozy.R;

import java.util.Locale;

import unnamed.ViewUtil;

public class lxTrimSlider extends FrameLayout {
    public interface OnValueChangeListener{
        void onValueChanged(lxTrimSlider slider, float value);
    }
    /**
     * When false, touches are consumed but change nothing and report nothing.
     */
    public boolean enabled = true;
    private Context context;
    private float trackPadding = 0;
    private float width = 1, height = 1, thumbWidth = 1;
    /**
     * Starts at the midpoint, which the label shows as 0.
     */
    private float value = 32;
    private FrameLayout thumb = null;
    private TextView valueText = null;
    public OnValueChangeListener listener;

    public static final float MAX_VALUE = 64.0f;
    public static final float MIN_VALUE = 0;
    public float getMidValue(){
        return (MAX_VALUE + MIN_VALUE) / 2;
    }
    public float getSeekPrecent(){
        // Gives a fraction from 0 to 1; dividing by MAX_VALUE alone matches the range because
        // MIN_VALUE is 0.
        return (this.value - MIN_VALUE) / MAX_VALUE;
    }
    public float getValue(){
        return this.value;
    }

    public lxTrimSlider(Context context) {
        super(context);
        this.init(context);
    }
    public lxTrimSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }
    public lxTrimSlider(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.init(context);
    }

    public void init(Context context){
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the layout into this view; it must contain the sliderth_layout and slidertext
        // ids, since both are used without null checks.
        View slider = inflater.inflate(R.layout.lx_car_slider, this, true);
        this.thumb = slider.findViewById(R.id.sliderth_layout);
        this.valueText = slider.findViewById(R.id.slidertext);
        this.valueText.setText(String.format(Locale.ENGLISH, "%.0f", value - this.getMidValue()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(this.enabled == false) return true;

        float offset = event.getX();

        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                if (this.listener != null){
                    this.listener.onValueChanged(this, this.getValue());
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:{
                if(offset < this.width / 2){
                    // Each touch-down moves exactly one unit; ACTION_MOVE is not handled, so
                    // dragging does not move the thumb.
                    this.setValue(this.value - 1);
                }else{
                    this.setValue(this.value + 1);
                }
                //中间值与其他值使用不同的反馈
                if((int)this.value == (int)this.getMidValue()) {
                    lxApplication.playFeedback(2, 0);
                }
                else{
                    lxApplication.playFeedback(1, 0);
                }
                break;
            }
        }
        return true;
    }
    //按横向位置设置值
    private void setValueOffsetX(float offset){
        // Maps an x position to a value: x is clamped to the range of thumb centres, and its
        // distance from the left limit over the usable track width scales to 0..64.
        float offsetWidth = this.width - this.thumbWidth - this.trackPadding * 2;
        if (offsetWidth <= 0){
            return;
        }
        if (offset < this.thumbWidth / 2 + this.trackPadding){
            offset = this.thumbWidth / 2 + this.trackPadding;
        }
        else if (offset > this.width - this.thumbWidth / 2 - this.trackPadding){
            offset = this.width - this.thumbWidth / 2 - this.trackPadding;
        }
        this.setValue(this.value = (offset - this.thumbWidth / 2 - this.trackPadding) / offsetWidth * MAX_VALUE + MIN_VALUE);
    }
    //设置值
    public void setValue(float value){
        if (value < MIN_VALUE){
            value = MIN_VALUE;
        }
        else if (value > MAX_VALUE){
            value = MAX_VALUE;
        }

        this.value = value;
        // Example: width 1000, height 60 give a usable track of about 741 px; value 48 gives 0.75
        // of that, about 556, plus the 126 px inset, so x is about 682. The label is 60x20 at
        // about x 652 and shows "16".
        float offsetX = (this.width - this.thumbWidth - this.trackPadding * 2) * ((value - MIN_VALUE) / MAX_VALUE);
        offsetX = this.trackPadding + offsetX;

        ViewUtil.layoutView(offsetX - this.height / 2, 0, this.height, this.height / 3, this.valueText);
        ViewUtil.layoutView(offsetX,                   0, this.thumbWidth, this.height, this.thumb);

        this.valueText.setText(String.format(Locale.ENGLISH, "%.0f", this.value - this.getMidValue()));
    }
    //尺寸
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int width = params.width;
        int height = params.height;
        // Sizes stay at their initial 1 until a positive size arrives, so an earlier setValue
        // places the children at near-zero coordinates.
        if (width <= 0 || height <= 0) return;
        this.height = height;
        this.width = width;

        // Thumb width and track inset scale with the width: about 6.8 px and 126 px at a width of
        // 1000 px.
        this.thumbWidth = 0.00681431F * width;
        this.trackPadding = width * 0.12606473F;

        // Label text is 70% of a third of the height, e.g. 14 px at 60 px high.
        this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.height / 3* 0.7f);

        // Applies the stored value again so the thumb and label move to fit the new size.
        this.setValue(this.value);
    }
}
