/*
 * Builds a horizontal state row made of several parts. A square icon sits at the left, a wrapping
 * title next to it, a value text in the middle and a square close button at the right end. An
 * optional one-pixel divider runs along the bottom. The children are placed only from an explicit
 * size given to setLayoutParams, and text sizes are fractions of the row height. A click on the
 * row reports index 0 to OnStateClickListener, and a click on the close button reports 1. The
 * create factory builds a row with the divider shown, title scale 0.25 and button-height scale
 * 0.42, and optionally adds it to a parent.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeDor.lxImg;

import androidx.annotation.AnyRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import unnamed.ViewUtil;

public class lxBatStateView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "lxBatStateView";
    private Context context = null;

    private ImageView icon = null;
    private TextView titleText = null;
    private TextView valueText = null;
    private lxImg closeButton = null;

    private ViewGroup divider = null;

    /**
     * Free slots for callers; this class does not read them.
     */
    public Object tag = null;
    public int index = -1;

    public interface OnStateClickListener {
        void onStateClick(lxBatStateView view, int index);
    }

    public OnStateClickListener listener = null;

    /**
     * Text sizes as fractions of row height; their setters only store the value, which takes
     * effect at the next layout.
     */
    private float textScale = 0.3f;
    private float valueTextScale = 0.3f;
    private float buttonHeightScale = 1.0f;
    /**
     * Remembered so that restoreText can bring back the resource title after setText or
     * setTextAndColor replaced it.
     */
    private @StringRes
    int textResId = 0;
    private float offsetX = 0, offsetY = 0;
    private float iconRatio = 0.6f;

    /**
     * Cached from setLayoutParams; while either is 0, layoutChildren returns early.
     */
    private float measuredWidth = 0;
    private float measuredHeight = 0;
    private float dividerOffset = 0;

    public lxBatStateView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxBatStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxBatStateView(@NonNull Context context, @Nullable AttributeSet attrs, @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        icon = ViewUtil.createIcon(context, this, Color.TRANSPARENT, true);
        titleText = ViewUtil.createTextView(this.context, this, null,
                Color.WHITE, -1, null);
        valueText = ViewUtil.createTextView(this.context, this, null,
                Color.WHITE, 1, null);
        // Created without images; setContent supplies them and decides whether the button is
        // shown.
        closeButton = ViewUtil.createImageButton(this.context, this, false, 0, 0, this);

        // Translucent white divider, hidden until setDividerVisible(true).
        divider = ViewUtil.createFrame(this.context, this, 0x30ffffff);
        divider.setVisibility(GONE);

        // Lets the title wrap onto several lines within its narrow column.
        titleText.setSingleLine(false);

        // The row itself is a click target, and onClick tells it apart from the close button.
        setOnClickListener(this);
    }

    public static lxBatStateView create(Context owner, ViewGroup parent,
                                        int iconRId, int titleTextId, int closeNorRId, int closeSelRId) {
        // The scale setters only store values, so calling them before the row has a size is fine;
        // they apply once setLayoutParams arrives.
        lxBatStateView view = new lxBatStateView(owner);
        view.setContent(iconRId, titleTextId, closeNorRId, closeSelRId);
        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    /**
     * Example: width 400, height 40. The icon gets 0 to 40 and the title 40 to 100. textWidth is
     * 260, so the value text gets 100 to 360 and the close button 360 to 400. The divider sits at
     * y 39, spanning x 10 to 390. The title text is 10 px at scale 0.25. Title, value and close
     * button always tile the width exactly.
     */
    private void layoutChildren(float width, float height) {
        if (width <= 0 || height <= 0) return;

        float buttonHeight = buttonHeightScale * height;
        float textWidth = width - height * 3.5f;
        int hPadding = (int) (height * 0.25f);
        dividerOffset = buttonHeight / 2;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * height);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextScale * height);
        LxUtil.setFrameLayoutParams(0, 0, height, height, icon);
        LxUtil.setFrameLayoutParams(height, 0, 1.5f * height, height, titleText);
        LxUtil.setFrameLayoutParams(width - height - textWidth, 0, textWidth, height, valueText);
        LxUtil.setFrameLayoutParams(width - height, 0, height, height, closeButton);
        LxUtil.setFrameLayoutParams(hPadding, height - 1, width - hPadding * 2, 1, divider);
        // Right padding keeps a wrapped title from running into the value text.
        titleText.setPadding(0, 0, hPadding, 0);
    }

    public String getText() {
        if (titleText == null) return "";
        return titleText.getText().toString();
    }

    /**
     * Sets the color before the text; it does not update textResId, so restoreText still brings
     * back the original title.
     */
    public void setTextAndColor(String text, int color) {
        if (titleText == null) return;
        titleText.setTextColor(color);
        titleText.setText(text);
    }

    public void setDividerVisible(boolean visiable) {
        divider.setVisibility(visiable ? VISIBLE : GONE);
    }

    public void setContent(int iconRId, int titleTextId, int closeNorRId, int closeSelRId) {
        textResId = titleTextId;
        icon.setImageResource(iconRId);
        titleText.setText(titleTextId);
        closeButton.setResources(closeNorRId, closeSelRId);
        // Passing 0 for both close resources hides the button, which gives a row without a close
        // action.
        closeButton.setVisibility(closeNorRId == 0 && closeSelRId == 0 ? GONE : VISIBLE);
    }

    /**
     * Stores the offsets and re-runs layout with the cached size.
     */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        layoutChildren(measuredWidth, measuredHeight);
    }

    public void restoreText() {
        titleText.setText(textResId);
    }

    @Override
    public void onClick(View view) {
        if (view == this) {
            if (listener != null)
                listener.onStateClick(this, 0);
        } else if (view == closeButton) {
            if (listener != null)
                listener.onStateClick(this, 1);
        }
    }

    public void setText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTscl(float scl) {
        textScale = scl;
    }

    public void setVlText(CharSequence text) {
        valueText.setText(text);
    }

    public void setVlTscl(float scl) {
        valueTextScale = scl;
    }

    public void setBtnHScl(float scl) {
        buttonHeightScale = scl;
    }

    public void setImgSel(float ratio) {
        iconRatio = ratio;
        layoutChildren(measuredWidth, measuredHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            measuredWidth = params.width;
            measuredHeight = params.height;
            layoutChildren(measuredWidth, measuredHeight);
        }
    }

    /**
     * A negative value aligns the value text to the start, a positive one to the end, and zero
     * centers it both ways.
     */
    public void setRtextGy(int alignment) {
        valueText.setGravity(
                alignment < 0 ? Gravity.START | Gravity.CENTER_VERTICAL
                        : alignment > 0 ? Gravity.END | Gravity.CENTER_VERTICAL
                        : Gravity.CENTER
        );
    }
}
