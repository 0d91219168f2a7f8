/*
 * Lays out a titled row with a single-choice group of lxHTextBtn buttons. The title spans the full
 * width above a bottom divider that is hidden by default, and addButton places buttons in fixed
 * thirds of the width, starting at the second third and centred vertically. The view registers
 * itself as each button's click listener, so a click goes into setSelItem(lxHTextBtn), which
 * checks only that button and notifies OnSelectListener; setSelItem(int) selects by mode silently.
 * Layout runs when setLayoutParams gets non-negative sizes, and again after addButton, setInsets
 * or setImgSel.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;
import androidx.annotation.AttrRes;

public class lxTBtnAryView extends FrameLayout implements lxHTextBtn.HTextClickListener {

    private static final String TAG = "lxTBtnAryView";
    private Context context = null;
    private TextView titleText = null;
    private ViewGroup divider = null;
    /**
     * Kept in insertion order, which is both the left-to-right layout order and the order in which
     * both setSelItem methods walk the buttons.
     */
    private final List<lxHTextBtn> buttons = new ArrayList<>();

    public interface OnSelectListener{
        void onSelect(lxTBtnAryView btnary, lxHTextBtn selbtn);
    }

    public Object tag = null;
    public int selectedIndex = -1;
    public OnSelectListener listener = null;

    /**
     * Title font size as a fraction of the view height.
     */
    private float textScale = 0.30F;
    private float buttonScale = 1.0F;   //按钮高度缩放比
    private float insetX = 0;
    private float insetY = 0;
    private float selScale = 0.60f;
    private float viewWidth = 0;
    private float viewHeight = 0;
    /**
     * The button that setSelItem last selected, or null when none is selected.
     */
    private lxHTextBtn selectedButton = null;

    public lxTBtnAryView(@NonNull Context context) {
        super(context);
        this.init(context);
    }
    public lxTBtnAryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }
    public lxTBtnAryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context){
        this.context = context;

        this.addView(this.titleText = new TextView(this.context));
        this.titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        this.divider = ViewUtil.createDivider(this.context, this, 0x30FFFFFF);
        this.divider.setVisibility(GONE);
    }
    //布局子控件
    private void layoutChildren(float width, float height){
        // Returns early until a real size is known, so addButton and the setters called before
        // layout only store their values.
        if (width <= 0 || height <= 0) return;
        float btnheight = height * this.buttonScale;
        int padding = (int)(height * 0.25F);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * this.textScale);
        LxUtil.setFrameLayoutParams(0, 0, width, height, this.titleText);

        LxUtil.setFrameLayoutParams(padding, height - 1, width - padding * 2, 1, this.divider);
        this.titleText.setPadding(padding, 0, padding, 0);

        // Example: width 300 and height 60 give padding 15, 18 px title text and a divider at y 59
        // from x 15, 270 wide; each button is 100 wide, the first at x 100 and the second at x
        // 200.
        float item_width = width / 3;
        float x = item_width;
        float y = height - btnheight;
        // This centres the buttons vertically: with buttonScale 0.8 and height 60, they are 48
        // tall at y 6.
        y /=  2;
        for (lxHTextBtn btn: this.buttons)
        {
            LxUtil.setFrameLayoutParams(x, y , item_width, btnheight, btn);
            x += item_width;
        }
    }
    @Override
    public void onClick(lxHTextBtn btn) {
        this.setSelItem(btn);
    }
    //获取标题文本
    public String getText(){
        if (this.titleText == null){
            return "";
        }
        return this.titleText.getText().toString();
    }
    //设置标题文本及文本颜色
    public void setTitle(String txt, int color){
        if (this.titleText == null) return;
        this.titleText.setTextColor(color);
        this.titleText.setText(txt);
    }
    //加入按钮
    public void addButton(String text, int mode, Object extra,
                          int imgSel, int imgNor,
                          int txtNor, int txtSel, boolean init)
    {
        // Each new button is added as a child, kept in buttons, and sends its clicks back through
        // onClick. mode is the key that setSelItem(int) matches, and extra is stored as payload.
        lxHTextBtn newbtn = new lxHTextBtn(this.context);
        newbtn.setContentNoBg(imgSel, imgNor,
                text, txtNor, txtSel, init);
        this.addView(newbtn);
        newbtn.mode = mode;
        newbtn.payload = extra;
        buttons.add(newbtn);
        newbtn.clickListener = this;
        // Runs the layout again at once, so the new button gets its slot when a size is already
        // known.
        this.layoutChildren(this.viewWidth, this.viewHeight);
    }

    public void setDividerVisible(boolean flag){
        this.divider.setVisibility(flag ? VISIBLE : GONE);
    }
    public void setInsets(float x, float y){
        this.insetX = x;
        this.insetY = y;
        this.layoutChildren(this.viewWidth, this.viewHeight);
    }
    //按钮的高度占比
    public void setBtnHScl(float scal){
        this.buttonScale = scal;
    }
    public void setImgSel(float scal){
        this.selScale = scal;
        this.layoutChildren(this.viewWidth, this.viewHeight);
    }
    //尺寸变化
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >=  0 && params.height >= 0){
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            this.layoutChildren(this.viewWidth, this.viewHeight);
        }
    }

    //设置标题文本
    public void setText(String txt){
        this.titleText.setText(txt);
    }
    //标题占比
    public void setTscl(float scal){
        // Only stores the ratio; the title font size changes at the next layout pass.
        this.textScale = scal;
    }
    //设置选中项
    public void setSelItem(lxHTextBtn btn){
        // Selecting the current button again does nothing and fires no callback. Passing null
        // while a button is selected unchecks every button and notifies with null.
        if (this.selectedButton == btn) return;
        this.selectedButton = btn;
        for (lxHTextBtn btn_item : this.buttons){
            btn_item.setChecked(btn_item == btn);
        }
        if (this.listener != null) this.listener.onSelect(this, btn);
    }
    /**
     * Selects by mode without notifying the listener. If several buttons share the mode, the last
     * one is kept. If none match, all are unchecked and nothing stays selected.
     */
    public void setSelItem(int mode){
        this.selectedButton = null;
        for (lxHTextBtn btn_item : this.buttons){
            btn_item.setChecked(btn_item.mode == mode);
            if (btn_item.isChecked()) this.selectedButton = btn_item;
        }
    }

}
