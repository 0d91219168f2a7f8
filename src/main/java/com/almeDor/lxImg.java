/*
 * An image view that toggles between an off and an on drawable resource according to a selected
 * flag, and records when it was last selected. setSel is the single place that applies the flag.
 * configure, setResources and toggle all go through setSel. In state-drawable mode applyDrawable
 * installs a drawable that shows the other resource while pressed; otherwise the plain resource is
 * set.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImg extends ImageView
{
    private static final String TAG = "lxBtn";
    private Context context = null;
    private boolean selected = false;
    /**
     * When true, setSel installs the pressed-state drawable; when false, it sets the plain
     * resource.
     */
    private boolean stateDrawable = true;
    private int offRes = 0x0;
    private int onRes = 0x0;
    /**
     * Time in milliseconds of the last setSel(true), or 0 while unselected.
     */
    public long selectTime = 0;
    public int extra = 0;
    public Object data = 0;
    public int index = 0;

    public  lxImg(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public  lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public  lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setStates(boolean on, int offRes, int onRes) {
        configure(on, offRes, onRes,true);
    }
    public void configure(boolean on, int offRes, int onRes, boolean stateDrawable) {
        // Returns early when the state and both resources are unchanged, even if stateDrawable
        // differs. Focusable and clickable are only set on a call that gets past this check.
        if(on == selected
            && this.offRes == offRes
            && this.onRes == onRes)
            return;
        this.stateDrawable = stateDrawable;
        this.offRes = offRes;
        this.onRes = onRes;
        this.setFocusable(true);
        this.setClickable(true);
        setSel(on);
    }

    /**
     * Re-applies the current state with new resources. This also refreshes selectTime when the
     * image is selected.
     */
    public void setResources(int offRes, int onRes) {
        this.offRes = offRes;
        this.onRes = onRes;
        setSel(selected);
    }

    /**
     * rnor is shown normally and rpre while pressed. setSel passes the inactive resource as rpre,
     * so pressing previews the other state.
     */
    public void applyDrawable(Context context, int rnor, int rpre) {
        if (context == null || rnor == 0x0 || rpre == 0x0)
            return;

        StateListDrawable bg = new StateListDrawable();
        Drawable norDrawable = null;
        Drawable preDrawable = null;
        if(rnor >= 0)
            norDrawable = context.getResources().getDrawable(rnor);
        if(rpre >= 0)
            preDrawable = context.getResources().getDrawable(rpre);

        // The pressed entry must come before the enabled-only entry, because a StateListDrawable
        // uses the first state set that matches. The empty set catches every other state.
        bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, preDrawable);
        bg.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
        bg.addState(new int[] {}, norDrawable);
        this.setImageDrawable(bg);
    }

    public boolean toggle() {
        selected = !selected;
        setSel(selected);
        return selected;
    }
    public boolean getSel() {
        return selected;
    }

    /**
     * A disabled image is not clickable, drawn at 30 percent alpha, and shows the plain resource
     * with no pressed variant. Re-enabling installs the pressed-state drawable.
     */
    public void setEnable(boolean enable) {
        this.setClickable(enable);
        this.setAlpha(enable ? 1.0f : 0.3f);

        if(enable) {
            //本来是选中
            if(selected) {
                applyDrawable(context, onRes, offRes);
            } else {
                applyDrawable(context, offRes, onRes);
            }
        } else {
            //本来是选中
            if(selected)
                this.setImageResource(onRes);
            else
                this.setImageResource(offRes);
        }
    }
    public void setSel(boolean sel) {
        this.selected = sel;
        this.selectTime = (this.selected ? System.currentTimeMillis() : 0);
        // Without a context or with either resource 0, only the flag and timestamp change and the
        // current image stays.
        if(null == context || offRes == 0 || onRes == 0)
            return;
        if(stateDrawable) {
            if (selected)
                applyDrawable(context, onRes, offRes);
            else
                applyDrawable(context, offRes, onRes);
        }
        else
        {
            if(selected)
                setImageResource(onRes);
            else
                setImageResource(offRes);
        }
    }

}
