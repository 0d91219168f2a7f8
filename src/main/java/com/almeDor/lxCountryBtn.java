/*
 * A pill-shaped button showing a flag image over the left end of a centred text label. The label
 * width follows the measured text and is clamped, so layoutContent reruns whenever the size or
 * text changes, and does nothing until setLayoutParams supplies a positive size. The text is
 * highlighted while a press that began on the label is held, and a release after few moves calls
 * clickListener.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxCountryBtn extends FrameLayout {

    private final static String TAG="lxCountryBtn";

    public interface CountryClickListener {
        void onClick(lxCountryBtn control);
    }
    public CountryClickListener clickListener = null;

    private Context context = null;
    private ImageView flagView = null;
    private TextView labelView = null;
    private float width = 0f;
    private float height = 0f;
    private int normalColor=0xff333333, selectedColor=0xffaa0000;
    private boolean pressed=false;
    private int moveCount=0;

    private void initViews(@NonNull Context context){
        this.context = context;
        flagView = ViewUtil.addImageView(this.context, this, 0, true);
        labelView = ViewUtil.addTextView(this.context, this, null, normalColor, 0, null);

    }
    public lxCountryBtn(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void layoutContent(float width, float height){
        // Checks the stored fields, which setLayoutParams fills; before that both are 0 and
        // nothing is laid out.
        if (this.width <= 0 || this.height <= 0) return;
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f*height);
        int padding = (int) (height*0.2f);
        // The text size is set first so the measurement uses it. The width covers the text, a
        // square for the flag and padding on both sides.
        float TW = LxUtil.measureTextWidth(labelView) + height + padding*2;
        // Clamp the label width between 3x the height and the space left beside it.
        TW = TW > width - 3*height ? width - 3*height : TW < 3*height ? 3*height : TW;
        // With height 50 and width 400 the padding is 10: an 80 px text gives 80+50+20 = 150,
        // inside the bounds 150 to 250, while a 200 px text gives 270, cut to 250. When width is
        // under six heights the upper bound is tested first and wins.
        float LX = (width - TW)/2f;
        ViewUtil.setViewFrame(LX, 0, TW, height, labelView);
        ViewUtil.setViewFrame(LX, 0, height, height, flagView);
        // Left padding of height plus padding keeps the text clear of the flag drawn over the
        // label's left end.
        labelView.setPadding((int)(padding + height), 0, padding, 0);
        LxUtil.setRoundedBackground(0, 1, 0x80333333, height/2f, labelView);
    }

    public void setContent(int resource, String itemName) {
        setImg(resource);
        setText(itemName);
    }

    private void setTextState(boolean selected){
        labelView.setTextColor(selected?selectedColor:normalColor);
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The click depends only on the move count, fewer than 8; the case then falls into
                // the cancel case to restore the normal colour.
                if (moveCount < 8 && clickListener!=null) clickListener.onClick(this);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setTextState(false);
                break;
            case MotionEvent.ACTION_DOWN:{
                pressed = false;
                // Only the label's horizontal span counts as a press; y is not checked.
                if (x >= labelView.getLeft()
                    && x <= labelView.getLeft() + labelView.getWidth())
                {
                    pressed = true;
                }
                moveCount = 0;
                if (pressed){setTextState(true);}
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // The count stops at 200 so a long drag cannot overflow it.
                if (moveCount < 200) moveCount++;
                break;
            }
        }

        return true;
    }

    public void setImg(int resource) {
        flagView.setImageResource(resource);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width>=0 && params.height>=0) {
            width = params.width;
            height = params.height;
            layoutContent(width, height);
        }
    }

    public void setText(String itemName) {
        labelView.setText(itemName);
        // Re-lays out because the label width depends on the text.
        layoutContent(width, height);
    }

}
