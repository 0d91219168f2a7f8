/*
 * Draws a settings-style row: a label at the left, a value text laid over the whole row but padded
 * to begin past the label, and a thin divider along the bottom. Fixed-size layout params store the
 * size and call layoutViews, which sizes the text from the row height and places the value after
 * the measured label width.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxRlTextBtn extends FrameLayout {

    private static final String TAG = "lxRlTextBtn";
    private Context context = null;
    private TextView valueView = null;
    private TextView labelView = null;
    private FrameLayout divider = null;
    public Object tag = null;
    public int index=-1;
    private float textScale = 0.33f;
    private float layoutWidth = 0, layoutHeight = 0;
    private float valuePadScale = 0.25f;

    public lxRlTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.valueView = ViewUtil.createTextView(context, this, null, 0x80333333, 0x01, null);
        this.labelView = ViewUtil.createTextView(this.context, this, null, 0xff333333, 0xFFFFFFFF, null);
        this.divider = ViewUtil.createDivider(this.context, this, 0x30333333);
        valueView.setSingleLine(false);
        valueView.setSingleLine(false);
    }

    private void layoutViews(float w, float h) {
        if (w <= 0 || h <= 0) return;
        // Example for a 600 x 120 row: text 39.6 px, label left pad 30, value left pad label width
        // + 60, right pad 30, divider at y 119 from x 30, 540 wide.
        LxUtil.setFrameLayoutParams(0, 0, w, h, this.valueView);
        LxUtil.setFrameLayoutParams(0, 0, w, h, this.labelView);
        this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * h);
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * h);
        int padL = (int) (h * 0.25f);
        labelView.setPadding(padL, 0, 0, 0);
        // The value's left padding follows the measured label width, so a new label needs another
        // layoutViews call, as setLabelValue makes.
        final float txtWid = LxUtil.measureTextWidth(labelView);
        valueView.setPadding((int) (txtWid + h / 2), 0, (int) (h * valuePadScale), 0);
        LxUtil.setFrameLayoutParams(padL, h - 1, w - padL * 2, 1, this.divider);
    }


    public void setColors(int textColor, int valueColor, int divColor) {
        this.labelView.setTextColor(textColor);
        this.valueView.setTextColor(valueColor);
        this.divider.setBackgroundColor(divColor);
    }

    public void setValue(CharSequence seq) {
        this.valueView.setText(seq);
    }

    /**
     * Right padding of the value as a fraction of row height; applied at once.
     */
    public void setValueRPdScl(float rPadScl) {
        valuePadScale = rPadScl;
        layoutViews(layoutWidth, layoutHeight);
    }
    public void setLabelValue(String label, String value) {
        labelView.setText(label);
        valueView.setText(value);
        layoutViews(layoutWidth, layoutHeight);
    }

    public String getValue() {
        return valueView.getText().toString();
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT or WRAP_CONTENT leave the sizes from the last fixed-size params in place.
        if (params.width < 0 || params.height < 0) return;
        layoutWidth = params.width;
        layoutHeight = params.height;
        layoutViews(layoutWidth, layoutHeight);
    }

    /**
     * Changes only the label; the value padding keeps the old label width until the next layout.
     */
    public void setText(String text) {
        this.labelView.setText(text);
    }

    /**
     * Only stored; takes effect at the next layoutViews.
     */
    public void setTscl(float tScl) {
        this.textScale = tScl;
    }
}
