/*
 * Lays out a header row with an icon, a wrapping title, an optional action image and a divider,
 * beside a row of text buttons of which the tapped one is highlighted. Layout runs when
 * setLayoutParams gives exact pixel sizes, and it can run again later from the cached width and
 * height. A click on a button goes through setSelItem, which recolours all buttons and notifies
 * the listener; a click on the action image calls onActionClick instead. refreshTitle and
 * setEnable walk the same button list, so every method sees the buttons in the order they were
 * added.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import unnamed.ViewUtil;

public class lxITBtnsView extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxITBtnsView";

    public interface Listener {
        void onActionClick(lxITBtnsView view);
        void onItemSelected(lxITBtnsView view, lxBtn item);
    }

    private Context context = null;

    private ImageView icon  = null;
    private TextView title = null;
    private lxImg actionImg = null;
    private ViewGroup divider = null;
    /**
     * Insertion order decides placement. Each button's position field is what setSelItem(int)
     * compares against.
     */
    private final List<lxBtn> buttons = new ArrayList<>();

    public Object tag = null;
    public int selValue = -1;
    public Listener listener = null;

    private int selKey = -1;
    private int selColor = 0xFF00ACEB;
    private float textScale = 0.3f;
    private float btnHScale = 1.0f;
    private @StringRes int textRes = 0x0;
    /**
     * Chooses the fill direction in layoutChildren: from the action image leftwards, last button
     * first, or from the end of the title rightwards.
     */
    private boolean reversed = true;

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float imgSelScale = 0.6f;
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;

    /**
     * Set to half the button height by layoutChildren. Backgrounds painted before the first layout
     * use 0 and get square corners.
     */
    private float cornerRadius = 0;

    /**
     * Only used to let setSelItem return early when the same button is chosen again.
     */
    private lxBtn selBtn = null;

    /**
     * Recorded here, but only the buttons present at the call to setEnable are changed.
     */
    private boolean enabled = true;

    public lxITBtnsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxITBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxITBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.icon = ViewUtil.createImageView(this.context, this, 0x0, true);
        this.title = ViewUtil.createTextView(this.context, this, null, 0xFFFFFFFF, -1, null);
        this.actionImg = ViewUtil.createImage(this.context, this, false, 0x0, 0x0, this);

        this.divider =  ViewUtil.createDivider(this.context, this, 0x30FFFFFF);
        this.divider.setVisibility(View.GONE);

        this.title.setSingleLine(false);
    }

    /**
     * Each vararg is a string resource. It labels the button and is kept in btn.textRes so
     * refreshTitle can reapply it. selKey serves as both the on and off resource of every button.
     * position records list order.
     */
    public static lxITBtnsView create(Context context, ViewGroup parent, int icon, int text, int on, int off, int selKey, int sel, int ...item) {
        lxITBtnsView view = new lxITBtnsView(context);
        view.setHeader(icon, text, on, off);
        view.selColor = sel;
        view.selKey = selKey;
        if(null != item) {
            int i = 0;
            for(int e : item) {
                lxBtn btn = ViewUtil.createButton(context, view, false, context.getString(e), selKey, selKey,view);
                btn.position = i ++;
                btn.textRes = e;
                view.buttons.add(btn);
            }
        }
        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);

        if(null != parent)
            parent.addView(view);
        return view;
    }

    /**
     * Example with w 1000, h 100 and btnHScale 0.42: buttons are 195 wide and 42 high at top 29,
     * stepping 227.5 apart. Label text is 42 * 0.4 = 16.8 px and is reset on every layout. The
     * free width after the icon, the 1.5h title and the action image is 650, which is split into
     * three slots.
     */
    private void layoutChildren(float w, float h) {
        // A zero cached size means no exact layout params yet, so nothing is placed.
        if(w <= 0.0f || h <= 0.0f)
            return;
        float hScl = h * btnHScale;
        int ph = (int)(h * 0.25f);
        cornerRadius = hScl / 2.0f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * textScale);
        LxUtil.setFrameLayoutParams(0.0f, 0.0f, h, h, icon);

        LxUtil.setFrameLayoutParams(h, 0.0f, h * 1.5f, h, title);
        LxUtil.setFrameLayoutParams(w - h, 0.0f, h, h, actionImg);
        LxUtil.setFrameLayoutParams(ph, h - 1.0f, w - ph * 2, 1.0f, divider);
        title.setPadding(0,0,ph,0);

        // Each slot takes 90 percent of a third of the free width. The remaining 10 percent is
        // split into the two gaps, rspc.
        float sh = (w - 3.5f * h) / 3.0f * 0.9f;
        float psx =w - h - sh;
        float rspc = ((w - 3.5f * h) - 3.0f * sh) / 2;
        float step = sh + rspc;
        if(reversed) {
            float x = psx;
            for(int i = buttons.size() - 1; i>= 0; i--) {
                lxBtn btn = buttons.get(i);
                LxUtil.setFrameLayoutParams(x, (h - hScl) / 2.0f, sh, hScl, btn);
                x = x - step;
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, hScl * 0.4f);
            }
        }
        else {
            float x = (h * 1.5f + h);
            for(int i = 0; i < buttons.size(); i ++) {
                lxBtn btn = buttons.get(i);
                LxUtil.setFrameLayoutParams(x, (h - hScl) / 2.0f, sh, hScl, btn);
                x = x + step;
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, hScl * 0.4f);
            }
        }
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

    /**
     * position is set to the caller's key, so setSelItem(int) matches that key, whereas create
     * uses list order. No string resource is stored, so refreshTitle leaves this label alone.
     * Layout is redone at once from the cached size.
     */
    public void addButton(String text, int key, Object data, int on, int off) {
        lxBtn btn = ViewUtil.createButton(context, this, false, text, off, on,this);
        btn.position = key;
        btn.userData = data;
        buttons.add(btn);
        layoutChildren(viewWidth, viewHeight);
    }

    public void setDividerVisible(boolean show) {
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * The action image is shown unless both on and off are 0. text is kept as a resource id for
     * refreshTitle.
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
    /**
     * Re-resolves the title and each button label from their stored string resources, so the text
     * follows the current resources. A title set only through setText and buttons from addButton
     * have no resource and keep their text.
     */
    public void refreshTitle() {
        if(0 != textRes)
            title.setText(textRes);
        for(lxBtn button : buttons) {
            if(0 != button.textRes)
                button.setText(button.textRes);
        }
    }
    @Override
    public void onClick(View v) {
        // actionImg is an lxImg and not an lxBtn, so it only reaches the listener and never
        // changes the selection.
        if(v == actionImg) {
            if(null != listener)
                listener.onActionClick(this);
        }
        else if(v instanceof lxBtn) {
            setSelItem((lxBtn)v);
        }
    }

    public void setBtnHScl(float s) {
        btnHScale = s;
    }

    public void setBtnsGyR(boolean r) {
        reversed = r;
        layoutChildren(viewWidth,viewHeight);
    }

    /**
     * Forwards the flag to each current button; the header and the action image are not touched.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        for(lxBtn btn : buttons) {
            btn.setEnable(enable);
        }
    }
    public void setImgSel(float scale) {
        imgSelScale = scale;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as MATCH_PARENT and WRAP_CONTENT skip layout, so the view is only
        // arranged once it has exact pixels.
        if(params.width >= 0 && params.height >= 0)
            layoutChildren(viewWidth = params.width, viewHeight = params.height);
    }

    /**
     * Recolours every button, selColor for the chosen one and grey otherwise, and then notifies
     * the listener. Choosing the current button again does nothing. null clears all highlights if
     * something was selected.
     */
    public void setSelItem(lxBtn item) {
        if(selBtn == item)
            return;
        selBtn = item;
        for(lxBtn btn : buttons) {
            btn.setSel(btn == item);
            LxUtil.setRoundedBackground(btn.getSel() ? selColor : 0xFF626262, 0x0, 0, cornerRadius, btn);
        }
        if(null != listener)
            listener.onItemSelected(this, item);
    }

    public void setText(String v) {
        title.setText(v);
    }

    public void setTscl(float v) {
        textScale = v;
    }

    /**
     * Compares position, so after create k is a list index and after addButton it is the caller's
     * key. selBtn is cleared first and the listener is never notified. If several buttons share k,
     * all are highlighted and the last becomes selBtn.
     */
    public void setSelItem(int k) {
        selBtn = null;
        for(lxBtn btn : buttons) {
            btn.setSel(btn.position == k);
            if(btn.getSel())
                selBtn = btn;
            LxUtil.setRoundedBackground(btn.getSel() ? selColor : 0xFF626262, 0x0, 0, cornerRadius, btn);
        }
    }
}
