/*
 * Builds a tappable tile with an icon stacked above a text label, drawn in one of two looks chosen
 * by a `selected` flag. Both children are placed by hand only when setLayoutParams receives an
 * explicit non-negative width and height. That size is cached so that setInsets and setImgSel can
 * lay the children out again. While a finger is down the selected look is shown. On release the
 * committed look comes back and the OnTapListener is notified. Taps never change the checked state
 * themselves; callers do that through setChecked.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxVTextBtn extends FrameLayout {

    private static final String TAG = "lxVTextBtn";
    private Context mContext = null;

    private ImageView icon = null;
    private TextView label = null;

    /**
     * Free slots for callers to label the button; nothing in this class reads them.
     */
    public Object tag = null;
    public int index = -1;

    /**
     * Committed checked state; the touch handler shows the selected look only for the length of a
     * press and then returns to this value.
     */
    private boolean selected = false;
    private int normalImageRes = 0;
    private int selectedImageRes = 0;
    private int normalTextColor = 0;
    private int selectedTextColor = 0;

    public OnTapListener listener = null;
    /**
     * Both insets are subtracted from the shorter side of the view to get the height shared by
     * icon and label.
     */
    private float insetStart = 0, insetEnd = 0;
    /**
     * Share of the content height given to the icon; the label gets the rest.
     */
    private float iconRatio = 0.6f;

    /**
     * Cached from setLayoutParams and 0 until then, so any earlier call to layoutChildren returns
     * without placing anything.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    public boolean enabled = true;
    /**
     * Number of ACTION_MOVE events in the current gesture, reset on each ACTION_DOWN.
     */
    private int moveCount = 0;

    public interface OnTapListener {
        void onTap(lxVTextBtn button);
    }

    public lxVTextBtn(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;

        icon = new ImageView(mContext);
        addView(icon);

        label = new TextView(mContext);
        addView(label);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        label.setGravity(Gravity.CENTER);
    }

    /**
     * Takes the state as a parameter instead of reading `selected`, so a press can show the
     * selected look without changing the stored state.
     */
    private void applyState(boolean selected) {
        icon.setImageResource(selected ? selectedImageRes : normalImageRes);
        label.setTextColor(selected ? selectedTextColor : normalTextColor);
    }

    public String getText() {
        if (label == null) return "";
        return label.getText().toString();
    }

    public void setChecked(boolean sel) {
        selected = sel;
        applyState(sel);
    }

    public void setStyles(int normalImageRes, int selectedImageRes, int normalTextColor, int selectedTextColor) {
        // Returns without storing the new styles when either child view is missing.
        if (icon == null || label == null) return;
        this.normalImageRes = normalImageRes;
        this.selectedImageRes = selectedImageRes;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        applyState(selected);
    }

    public void setStyleAndText(int normalImageRes, int selectedImageRes, String text, int normalTextColor, int selectedTextColor) {
        if (icon == null || label == null) return;
        this.normalImageRes = normalImageRes;
        this.selectedImageRes = selectedImageRes;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        this.label.setText(text);
        applyState(selected);
    }

    public boolean isChecked() {
        return selected;
    }

    /**
     * The new insets are kept even when no size is known yet, and they take effect on the next
     * layout.
     */
    public void setInsets(float start, float end) {
        insetStart = start;
        insetEnd = end;
        layoutChildren(viewWidth, viewHeight);
    }

    /**
     * Example: width 100, height 80, insets 10 and 10 give contentHeight 60, iconHeight 36,
     * textHeight 24 and top 10, so the label starts at y 46 with 16 px text.
     */
    private void layoutChildren(float width, float height) {
        if (width <= 0 || height <= 0) return;
        float contentHeight = Math.min(width, height) - (insetStart + insetEnd);
        float iconHeight = contentHeight * iconRatio;
        float textHeight = contentHeight - iconHeight;
        float top = (height - contentHeight) / 2;

        LxUtil.setFrameLayoutParams(0, top, width, iconHeight, icon);
        LxUtil.setFrameLayoutParams(0, top + iconHeight, width, textHeight, label);
        // Text size is two thirds of the label strip's height.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight / 1.50f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false for an ACTION_DOWN tells Android this view does not want the rest of the
        // gesture, so a disabled button gets no MOVE or UP events.
        if (!enabled) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                moveCount = 0;
                // The pressed look always uses the selected resources, even for a button that is
                // already checked.
                applyState(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The cap keeps the counter bounded; any count of 18 or more already rules out a
                // tap.
                if (moveCount < 200) {
                    moveCount++;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The committed look is restored before the listener runs, so a listener that
                // calls setChecked has the final say over what is shown.
                applyState(selected);
                // Only a touch with few move events counts as a tap.
                if (moveCount < 18) {
                    if (listener != null) {
                        listener.onTap(this);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture restores the look and never counts as a tap.
                applyState(selected);
                break;
            }
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    /**
     * Example: a ratio of 0.5 splits the content height evenly between icon and label.
     */
    public void setImgSel(float ratio) {
        iconRatio = ratio;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so they leave the cached size and child
        // layout unchanged.
        if (params.width >= 0 && params.height >= 0) {
            viewWidth = params.width;
            viewHeight = params.height;
            layoutChildren(viewWidth, viewHeight);
        }
    }
}
