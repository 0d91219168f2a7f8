/*
 * Draws a single tappable row with an icon, a wrapping title, a text field filling the rest of the
 * width, an optional action image and a divider. The whole view listens to its own clicks, and the
 * action image shares the same listener. onClick turns them into part numbers for the listener, 0
 * for the row and 1 for the action image. Layout runs from setLayoutParams with exact sizes and
 * again from the cached size whenever setTvRPdScl or setImgSel changes a value.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import unnamed.ViewUtil;

public class lxITTView extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxITTView";

    public interface Listener {
        void onPartClick(lxITTView view, int part);
    }

    private Context context = null;

    private ImageView icon  = null;
    private TextView title = null;
    /**
     * Value text on the right side of the row. Its alignment is set by setTvGy and its right inset
     * by setTvRPdScl.
     */
    private TextView rightText = null;
    private lxImg actionImg = null;
    private ViewGroup divider = null;
    public Object tag = null;
    public int selValue = -1;
    public Listener listener = null;
    private int selKey = -1;
    private int selColor = 0xFF00ACEB;
    private float textScale = 0.3f;
    private float btnHScale = 1.0f;
    private @StringRes int textRes = 0x0;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float imgSelScale = 0.6f;
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;
    /**
     * Right padding of rightText as a fraction of the view height.
     */
    private float rightPadScale = 0.25f;

    private float cornerRadius = 0;

    public lxITTView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxITTView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxITTView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.icon = ViewUtil.createImageView(this.context, this, 0x0, true);

        this.title = ViewUtil.createTextView(this.context, this, null, 0xFFFFFFFF, -1, null);
        this.rightText = ViewUtil.createTextView(this.context, this, null, 0xFFFFFFFF, 1, null);

        this.actionImg = ViewUtil.createImage(this.context, this, false, 0x0, 0x0, this);

        this.divider =  ViewUtil.createDivider(this.context, this, 0x30FFFFFF);
        this.divider.setVisibility(View.GONE);

        this.title.setSingleLine(false);

        // Makes a tap anywhere on the row reach onClick as part 0.
        this.setOnClickListener(this);
    }

    /**
     * rtxt fills the right-hand text at once. The scale setters only store values, so the first
     * sized setLayoutParams applies them.
     */
    public static lxITTView create(Context context, ViewGroup parent, int icon, int text, int on, int off, int selKey, int sel, String rtxt) {
        lxITTView view = new lxITTView(context);
        view.setHeader(icon, text, on, off);
        view.selColor = sel;
        view.selKey = selKey;

        view.setRText(rtxt);
        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);

        if(null != parent)
            parent.addView(view);
        return view;
    }

    /**
     * Example with h 100: the icon is 100 square and the title spans 100 to 250 (se = 150).
     * rightText starts at 250 with width w - 250, so it ends at the right edge. At the default
     * rightPadScale, its right padding is 25.
     */
    private void layoutChildren(float w, float h) {
        if(w <= 0.0f || h <= 0.0f)
            return;
        float hScl = h * btnHScale;
        float se = h * 1.5f;
        int ph = (int)(h * 0.25f);
        cornerRadius = hScl / 2.0f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * textScale);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * textScale);

        LxUtil.setFrameLayoutParams(0.0f, 0.0f, h, h, icon);
        LxUtil.setFrameLayoutParams(h, 0.0f, se, h, title);
        // rightText runs to the full width, so its box also covers the action image's square at w
        // - h. A padding scale of 1.0 gives h of padding, which keeps the text clear of that
        // square, e.g. 100 px for h 100.
        LxUtil.setFrameLayoutParams(h + se, 0.0f, (w - h - se), h, rightText);
        LxUtil.setFrameLayoutParams(w - h, 0.0f, h, h, actionImg);
        LxUtil.setFrameLayoutParams(ph, h - 1.0f, w - ph * 2, 1.0f, divider);
        title.setPadding(0,0,ph,0);

        // The padding is recomputed from rightPadScale on every layout, so setTvRPdScl only needs
        // to trigger a relayout.
        rightText.setPadding(0,0,(int)(rightPadScale * h),0);
    }

    public String getTitle() {
        return null == title ? "" : title.getText().toString();
    }

    public void setTitleWithColor(String t, int c) {
        if(null == title)
            return;
        title.setTextColor(c);
        title.setText(t);
    }

    public void addButton(String text, int key, Object data, int on, int off) {
        lxBtn btn = ViewUtil.createButton(context, this, false, text, on, off,this);
        btn.position = key;
        btn.userData = data;

        layoutChildren(viewWidth, viewHeight);
    }

    public void setDividerVisible(boolean show) {
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * Hides the action image only when both resources are 0. The title's resource id is kept so
     * refreshTitle can reapply it.
     */
    public void setHeader(int icon, int text, int on, int off) {
        textRes = text;
        this.icon.setImageResource(icon);
        title.setText(text);

        actionImg.setResources(off, on);
        actionImg.setVisibility(0 == on && 0 == off ? GONE : VISIBLE);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        layoutChildren(viewWidth,viewHeight);
    }
    public void refreshTitle() {
        // A title set only through setText has no resource to re-resolve.
        if(0 != textRes)
            title.setText(textRes);
    }
    @Override
    public void onClick(View v) {
        // A tap on the row body reports part 0 and a tap on the action image reports part 1.
        // Nothing is reported without a listener.
        if(v == this) {
            if(null != listener)
                listener.onPartClick(this, 0);
        }
        else if(v == actionImg) {
            if(null != listener)
                listener.onPartClick(this, 1);
        }
    }

    public void setBtnHScl(float s) {
        btnHScale = s;
    }

    public void setImgSel(float scale) {
        imgSelScale = scale;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative and do not trigger layout; only exact pixel
        // sizes are cached.
        if(params.width >= 0 && params.height >= 0)
            layoutChildren(viewWidth = params.width, viewHeight = params.height);
    }

    public void setRText(String v) {
        rightText.setText(v);
    }
    public void setText(String v) {
        title.setText(v);
    }
    public void setTscl(float v) {
        textScale = v;
    }
    /**
     * Negative g aligns to the start, positive to the end, both vertically centred, and 0 centres
     * in both directions. For example, setTvGy(1) right-aligns the value in a left-to-right
     * layout.
     */
    public void setTvGy(int g) {
        rightText.setGravity(g < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (g > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER));
    }
    /**
     * The new scale is applied at once from the cached size. With no exact size yet it waits for
     * setLayoutParams.
     */
    public void setTvRPdScl(float pad) {
        rightPadScale = pad;
        layoutChildren(viewWidth,viewHeight);
    }
}
