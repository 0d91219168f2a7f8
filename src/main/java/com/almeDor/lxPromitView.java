/*
 * Shows a modal prompt: a dimmed overlay centring a box with a title, an optional scrolling
 * message and two buttons. showWithColor and its presets fill the texts, hand the message view to
 * the listener, start an optional timeout and make the overlay visible, and hide cancels the
 * timeout and hides it. The listener hears one of three results: timeout, negative button or
 * positive button. Sizes of every part are recomputed whenever fixed-size layout params arrive.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import unnamed.ViewUtil;

// 对话提示框
public class lxPromitView extends LinearLayout implements View.OnClickListener {
    private static final    String           TAG            = "lxPromitView";
    private                 PromptListener   listener       = null;
    private                 int              fillColor      = 0xffffffff;
    private                 int              textColor      = 0xff303030;
    private                 int              dividerColor = 0x80999999;
    /**
     * Bound to the constructing thread's looper; the timeout task runs there.
     */
    private                 Handler          handler        = new Handler();
    private                 Context          context        = null;
    private                 LinearLayout     container      = null;
    private                 TextView         titleView      = null;
    private                 TextView         tipView        = null;
    private                 FrameLayout      buttonBar      = null;
    private                 TextView         negativeBtn    = null;
    private                 TextView         positiveBtn    = null;
    private                 FrameLayout      topDivider     = null;
    private                 FrameLayout      middleDivider  = null;
    /**
     * True between a show call and hide; makes hide a no-op when already hidden.
     */
    private                 boolean          showing        = false;

    public                  TextView        getTipV() {
        return tipView;
    }
    /**
     * Reports the timeout before hiding, so the listener still sees the prompt shown.
     */
    private                 Runnable         timeoutTask    = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onResult(lxPromitView.this, PromptResult.TimOut);
            hide();
        }
    };

    private                 float            layoutWidth    = 0, layoutHeight         = 0;

    @Override
    public void onClick(View v) {
        // Buttons act only when a listener is set. The negative button hides first and then
        // reports No; the positive button reports Ok and leaves the prompt shown.
        if (v == negativeBtn) {
            if (listener != null) {
                hide();
                listener.onResult(this, PromptResult.No);
            }
        } else if (v == positiveBtn) {
            if (listener != null) {
                listener.onResult(this, PromptResult.Ok);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        layoutWidth = params.width;
        layoutHeight = params.height;
        // MATCH_PARENT or WRAP_CONTENT give negative sizes, which relayout ignores.
        relayout(layoutWidth, layoutHeight);
    }

    public void setPositiveColors(int normal, int pressed) {
        LxUtil.setTextColorState(context, positiveBtn, normal, pressed);
    }

    public void setNegativeColors(int normal, int pressed) {
        LxUtil.setTextColorState(context, negativeBtn, normal, pressed);
    }

    public enum PromptResult {TimOut, No, Ok,}

    public interface PromptListener {
        void onTextReady(lxPromitView p, TextView textView);
        void onResult(lxPromitView p, PromptResult result);
    }

    public void setTextGy(int gravity) {
        // 设置文字显示的方向，居左，居中，居右
        final int gy = gravity < 0 ?
                (Gravity.START | Gravity.CENTER_VERTICAL) :
                gravity > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : (Gravity.CENTER);
        tipView.setGravity(gy);
    }

    public lxPromitView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        container = newRow(0, true, this);
        {
            titleView = newText(null, textColor, 0, container);
            tipView = newText(null, textColor, 0, container);
            buttonBar = newFrame(0, container);
            {
                negativeBtn = newText(null, textColor, 0, buttonBar);
                negativeBtn.setOnClickListener(this);
                positiveBtn = newText(null, textColor, 0, buttonBar);
                positiveBtn.setOnClickListener(this);
                topDivider = newFrame(dividerColor, buttonBar);
                middleDivider = newFrame(dividerColor, buttonBar);
            }
        }
        // Lets a long message scroll within the tip view's maximum height.
        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());
        setNegativeColors(textColor, 0xff999999);
        setPositiveColors(0xffdd5555, 0xff999999);
        // The clickable overlay takes touches on the dimmed area so they do not reach views behind
        // it.
        setClickable(true);
        setBackgroundColor(0x80000000);
        // Hidden until a show call.
        setVisibility(View.GONE);
        setGravity(Gravity.CENTER);
    }

    private FrameLayout newFrame(int color, ViewGroup parent) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(color);
        parent.addView(layout);
        return layout;
    }

    /**
     * orientation true gives a vertical row, false a horizontal one.
     */
    private LinearLayout newRow(int color, boolean orientation, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(color);
        layout.setOrientation(orientation ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        parent.addView(layout);
        return layout;
    }

    private TextView newText(String tx, int color, int gravity, ViewGroup parent) {
        // Same sign rule as setTextGy: negative start, positive end, zero centre.
        gravity = gravity < 0 ? (Gravity.START | Gravity.CENTER)
                : gravity > 0 ? (Gravity.END | Gravity.CENTER) : Gravity.CENTER;
        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setPadding(0, 0, 0, 0);
        tv.setAllCaps(false);
        tv.setSingleLine(false);
        tv.setText(tx);
        tv.setTextColor(color);
        tv.setGravity(gravity);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        parent.addView(tv);
        return tv;
    }

    private void relayout(float w, float h) {
        if (w <= 0 || h <= 0) return;
        // Example for a 1080 x 1920 area: dialog width 756, button height min(144, 120) = 120,
        // each button 378 wide.
        float dialogWidth = Math.min(w, h) * 0.7f;// 对话框的宽度
        float thickness = Math.min(Math.max(w, h) * 0.075f, 120);// 按钮的高度，最大高默认120
        float buttonWidth = dialogWidth / 2;
        // 提示文字的最小和最大高度
        tipView.setMinHeight((int) (2 * thickness));
        // In the 1080 x 1920 example the message is kept between 240 and 600 px high.
        tipView.setMaxHeight((int) Math.min(thickness * 5, h * 0.8f));
        // 设置按钮框的尺寸，居中显示
        ViewUtil.setLinearParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, container);
        ViewUtil.setLinearParams(dialogWidth, thickness, titleView);
        ViewUtil.setLinearParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, tipView);
        ViewUtil.setLinearParams(dialogWidth, thickness, buttonBar);
        ViewUtil.setBounds(0, 0, buttonWidth, thickness, negativeBtn);
        ViewUtil.setBounds(buttonWidth, 0, buttonWidth, thickness, positiveBtn);
        // topDivider is a 1 px line across the top of the button bar. middleDivider is a 1 px line
        // between the two buttons.
        ViewUtil.setBounds(0, 0, dialogWidth, 1, topDivider);
        ViewUtil.setBounds(buttonWidth, 0, 1, thickness, middleDivider);
        // Padding is a quarter of the button height (30 px in the example) and also sets the
        // corner radius; all text is 40% of the button height (48 px).
        final int pad = (int) (thickness / 4);
        titleView.setPadding(pad, 0, pad, 0);
        tipView.setPadding(pad, 0, pad, pad);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, thickness * 0.4f);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, thickness * 0.4f);
        negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, thickness * 0.4f);
        positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, thickness * 0.4f);
        LxUtil.setRoundedBackground(fillColor, 2, 0x80ffffff, thickness / 4, container);
    }

    public void hide() {
        if (!showing) return;
        // Cancelling the pending timeout keeps it from reporting after the prompt is closed.
        handler.removeCallbacks(timeoutTask);
        showing = false;
        setVisibility(GONE);
    }

    public void showDefault(String title, String tip, String action1, String action2, long timeout, PromptListener listener) {
        showWithColor(0xffdd5555, title, tip, action1, action2, timeout, listener);
    }

    public void showAlert(String title, String tip, String action1, String action2, long timeout, PromptListener listener) {
        showWithColor(0xfffff000, title, tip, action1, action2, timeout, listener);
    }

    public void showWithColor(int titleColor, String title, String tip, String action1, String action2, long timeout, PromptListener listener) {
        this.listener = listener;
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        tipView.setText(tip);
        negativeBtn.setText(action1);
        positiveBtn.setText(action2);
        // A previous timeout is cancelled so a repeated show restarts the countdown rather than
        // closing early.
        handler.removeCallbacks(timeoutTask);
        // Gravity is reset before onTextReady so each show starts centred and the listener may
        // change it.
        tipView.setGravity(Gravity.CENTER);
        if (listener != null) {
            listener.onTextReady(this, tipView);
        }
        // A zero or negative timeout keeps the prompt up until hide runs, directly or through the
        // negative button.
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
        showing = true;
        bringToFront();
        // Checked after onTextReady, so text the listener sets counts; an empty message hides the
        // tip view.
        tipView.setVisibility(TextUtils.isEmpty(tipView.getText()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showThemed(String title, String tip, String action1, String action2, long timeout, PromptListener listener) {
        showWithColor(textColor, title, tip, action1, action2, timeout, listener);
    }

}
