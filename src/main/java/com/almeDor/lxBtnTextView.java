/*
 * A frame holding a square Button on the left and a TextView label filling the rest, used as a
 * selectable row. Tapping the button toggles the selection and reports part 0; tapping the label
 * reports part 1 without toggling. Selection only swaps the button's background resource, and
 * setLayoutParams positions both children and sizes the text from the given height.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxBtnTextView extends FrameLayout {

    private final static String TAG="lxBtnTextView";
    public interface PartClickListener{
        void onPartClick(lxBtnTextView control, int part);
    }

    private Context ownerContext = null;
    private Button button = null;
    private TextView label = null;

    private boolean selected = false;
    public PartClickListener listener = null;

    private int normalBg = 0, selectedBg = 0;
    private float textScl=0.4f;

    /**
     * Static reader of the private flag, used by the button's click handler to flip the state.
     */
    public static boolean isViewSelected(lxBtnTextView control){
        return control.selected;
    }

    private void initViews(@NonNull Context context){
        ownerContext = context;
        button = new Button(ownerContext);
        addView(button);

        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips before the listener runs, so the listener sees the new
                // state.
                setSel(!isViewSelected(lxBtnTextView.this));
                if (listener!=null) listener.onPartClick(lxBtnTextView.this, 0);
            }
        });
        label = new TextView(ownerContext);
        addView(label);
        label.setTextColor(0xff000000);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) listener.onPartClick(lxBtnTextView.this, 1);
            }
        });
    }

    public lxBtnTextView(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setupItem(int nor_bg, int sel_bg, CharSequence text, int gravity){
        normalBg=nor_bg;
        selectedBg=sel_bg;
        // Reapplies the current selection so the new backgrounds show immediately.
        setSel(selected);
        label.setText(text);
        label.setGravity(gravity);
    }

    public boolean getSel(){
        return selected;
    }

    public void setSel(boolean selected) {
        this.selected = selected;
        button.setBackgroundResource(selected?selectedBg:normalBg);
    }

    public void setText(String itemName){
        label.setText(itemName);
    }
    public void setTextColor(int textColor){
        label.setTextColor(textColor);
    }

    public TextView getTextView(){
        return label;
    }

    public void setTextSizeScl(float sz){
        // Takes effect only at the next setLayoutParams, where the text size is computed.
        textScl=sz;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only explicit sizes are used; MATCH_PARENT and WRAP_CONTENT are negative.
        if (params.width>=0 && params.height>=0) {
            // s is a slot 10% wider than the height; the square button is centred in it and the
            // label starts after it. With height 100 and width 400: button at x 5, 100 by 100;
            // label at x 110, 290 wide, with 40 px text at the default scale and left padding 10.
            float s=1.1f*params.height;
            LxUtil.setFrameLayoutParams((s-params.height)/2f, 0, params.height, params.height, button);
            LxUtil.setFrameLayoutParams(s, 0, params.width-s, params.height, label);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScl*params.height);
            label.setPadding((int)(0.1f*params.height), 0, 0, 0);
        }
    }
}
