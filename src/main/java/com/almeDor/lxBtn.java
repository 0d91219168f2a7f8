/*
 * A Button that keeps its own selected and enabled flags and restyles itself from them. Background
 * and text-colour resources are stored by the setters, and every selection change goes through
 * setSel, which stamps selectTime and then calls setMode, which hands modeFlag to applyBackground.
 * Disabling detaches the remembered click listener and dims the button; enabling reattaches it.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxBtn extends Button {
    private final static String TAG="lxBtn";
    private Context ownerContext = null;
    private boolean selected = false, modeFlag=false, enabled = true;
    private int normalBg = 0, selectedBg = 0;
    public long selectTime=0;
    public boolean marked=false;
    public Object userData=null;
    public int position=-1, textRes=0;

    private int normalTextColor = 0, selectedTextColor = 0;

    public lxBtn(@NonNull Context context)
    {
        super(context);
        this.ownerContext = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.ownerContext = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.ownerContext = context;
    }

    /**
     * When mode is true a single resource for the current state is set; when false both go to
     * LxUtil.setStateBackground with the current state's resource first. With both backgrounds 0
     * the background is left alone, but the text colour is always reapplied.
     */
    private void applyBackground(boolean mode) {
        if (selectedBg!=0 || normalBg!=0) {
            if (mode) {
                if (selected) {
                    setBackgroundResource(selectedBg);
                } else {
                    setBackgroundResource(normalBg);
                }
            } else {
                if (selected) {
                    LxUtil.setStateBackground(ownerContext, this, selectedBg, normalBg);
                } else {
                    LxUtil.setStateBackground(ownerContext, this, normalBg, selectedBg);
                }
            }
        }
        setTextColor(selected?selectedTextColor:normalTextColor);
    }

    public void setSelStyle(boolean sel, int nor_bg, int sel_bg){
        // Does nothing unless the selection or either background differs from what is stored.
        if (selected!=sel || normalBg!=nor_bg || selectedBg!=sel_bg) {
            this.normalBg = nor_bg;
            this.selectedBg = sel_bg;
            setSel(sel);
        }
    }

    public void setSelStyleMode(boolean sel, boolean modeFlag, int nor_bg, int sel_bg){
        if (selected!=sel || normalBg!=nor_bg || selectedBg!=sel_bg) {
            this.normalBg = nor_bg;
            this.selectedBg = sel_bg;
            // modeFlag is stored before setSel so the restyle uses it.
            this.modeFlag=modeFlag;
            setSel(sel);
        }
    }

    public void setTextStyle(boolean selected, boolean modeFlag, int normalTextColor, int selectedTextColor){
        // Turns off all-caps and stores the colours before setSel, so the new colours show at
        // once.
        setAllCaps(false);
        this.modeFlag=modeFlag;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        setSel(selected);
    }

    public void setTextAndStyle(boolean selected, boolean modeFlag, String itemName, int normalTextColor, int selectedTextColor){
        setText(itemName);
        setTextStyle(selected, modeFlag, normalTextColor, selectedTextColor);
    }

    public void applyTextColors(int normalTextColor, int selectedTextColor){
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        setTextColor(selected?selectedTextColor:normalTextColor);
    }

    public boolean toggleSel() {
        setSel(!selected);
        return selected;
    }

    public boolean getIsEnable(){
        return enabled;
    }
    public boolean getSel(){
        return this.selected;
    }
    /**
     * Passes the enabled flag, not modeFlag, to applyBackground, so a disabled button takes the
     * LxUtil branch. The listener restored on enable is the one recorded by the setOnClickListener
     * override below.
     */
    public void setEnable(boolean enabled){
        this.enabled = enabled;
        super.setOnClickListener(enabled?clickListener:null);
        setAlpha(enabled?1.0f:0.3f);
        applyBackground(enabled);
    }

    public void setMode(boolean flag){
        modeFlag=flag;
        applyBackground(modeFlag);
    }

    private OnClickListener clickListener=null;
    /**
     * Records each listener so setEnable can detach it and later reattach it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        clickListener=listener;
    }
    public void setSel(boolean selected) {
        this.selected = selected;
        // selectTime holds the wall-clock milliseconds of the last selection, and 0 while
        // deselected.
        selectTime=selected?System.currentTimeMillis():0;
        // Without a stored context only the flag and time change; no restyle happens.
        if (ownerContext==null) return;
        setMode(modeFlag);
    }
}
