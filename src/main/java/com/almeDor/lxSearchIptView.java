/*
 * Builds a search bar from four children stacked in one FrameLayout: a rounded grey background, a
 * left icon button, a single-line text field and a text-only cancel button on the right. Every
 * text edit, and every touch-down on the field, reports the current query through
 * OnSearchListener. The cancel button clears the text, reports onCancel and hides the soft
 * keyboard. The children get no size until setLayoutParams receives a non-negative width and
 * height, and it derives font sizes, positions and corner radius mostly from the height.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mjx.becozy.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxSearchIptView extends FrameLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    private static final String TAG = "lxSearchIptView";
    public interface OnSearchListener {
        //输入内容变化
        void onQueryChanged(lxSearchIptView iptView, String query);
        //button取消 按钮被点击
        void onCancel(lxSearchIptView iptView);
    }

    private Context context = null;
    private FrameLayout container = null; //背景视图(占位
    private Button searchIcon = null;   //首个图标（占位
    private EditText input = null;      //中间输入框
    private Button cancelButton = null; //取消按钮

    /**
     * Public and nullable; each callback path checks it first, so a null listener just suppresses
     * notifications.
     */
    public OnSearchListener listener = null; //搜索查询回调
    public lxSearchIptView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Shared by all three constructors. Children are added in drawing order, so the background
     * container goes first and stays beneath the icon, input and cancel button added after it.
     */
    private void init(@NonNull Context context){
        this.context = context;
        this.setBackgroundColor(Color.TRANSPARENT);

        //背景
        this.addView(this.container = new FrameLayout(context));
        //左侧图标
        this.addView(this.searchIcon = new Button(context));
        this.searchIcon.setAllCaps(false);
        this.searchIcon.setBackgroundResource(R.mipmap.searchicon_nor);
        this.searchIcon.setPadding(0, 0, 0, 0);
        //输入框
        this.addView(this.input = new EditText(context));
        this.input.setBackground(null);
        this.input.setTextColor(0xFF000000);
        this.input.setHintTextColor(0xFF949494);
        this.input.setHint(this.context.getString(R.string.SearchIpt_search));
        this.input.setMaxLines(1);
        this.input.setInputType(InputType.TYPE_CLASS_TEXT);
        this.input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The cursor starts hidden and is shown only while the field has focus, through the focus
        // listener below.
        this.input.setCursorVisible(false);
        //监听光标显示
        this.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lxSearchIptView.this.input.setCursorVisible(hasFocus);
            }
        });
        //输入变化及触摸回调
        this.input.addTextChangedListener(this);
        this.input.setOnTouchListener(this);

        //取消按钮
        this.addView(this.cancelButton = new Button(context));
        this.cancelButton.setAllCaps(false);
        this.cancelButton.setBackgroundColor(Color.TRANSPARENT);
        this.cancelButton.setPadding(0, 0, 0, 0);
        this.cancelButton.setTextColor(0xFF62C8E5);
        this.cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
        this.cancelButton.setOnClickListener(this);
    }
    //内容变化回调
    @Override
    public void afterTextChanged(Editable s) {
        // Also runs when the cancel button clears the field, so the listener gets an empty query
        // just before onCancel.
        if (this.listener != null){
            this.listener.onQueryChanged(this, s.toString());
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    //刷新界面文字语言
    public void refreshTexts(){
        this.input.setHint(this.context.getString(R.string.SearchIpt_search));
        this.cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
    }
    //button点击
    @Override
    public void onClick(View v) {
        if (v == this.cancelButton){
            // The text is cleared before onCancel, so the listener already sees an empty field
            // when it is told about the cancel.
            this.input.setText(null);
            if (this.listener != null){
                this.listener.onCancel(this);
            }
            LxUtil.hideSoftInput(this.context, this.input);
        }
    }
    //input点击
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled: it re-sends the unchanged query so the listener can react
        // to a tap on the field even when no text changes.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                if (this.listener != null){
                    this.listener.onQueryChanged(this, this.input.getText().toString());
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still handles focus, cursor
        // placement and the keyboard.
        return false;
    }
    //尺寸变化
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) skip the layout and leave
        // the children where they were.
        if (params.width >= 0 && params.height >= 0){
            float width = params.width;
            float height = params.height;
            this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.45F);
            this.input.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.45F);

            // The cancel area takes 20% of the width or the caption width plus 30% of the height,
            // whichever is larger. Example: width 400, height 40, caption 50 px: max(80, 62) = 80,
            // so contwidth = 320; the icon is 40x40 at x 0, the input runs from x 40 for 280 px,
            // and the cancel button fills x 320 to 400.
            float contwidth = Math.max(width  * 0.2F, LxUtil.measureTextWidth(this.cancelButton) + height * 0.3F);
            contwidth = width - contwidth;

            LxUtil.setFrameLayoutParams(0,       0, contwidth, height, this.container);
            LxUtil.setFrameLayoutParams(0,       0, height,    height, this.searchIcon);
            LxUtil.setFrameLayoutParams(height,  0, contwidth - height, height, this.input);
            LxUtil.setFrameLayoutParams(contwidth, 0,  width - contwidth,  height, this.cancelButton);

            // The corner radius is 23% of the height, e.g. 9.2 px for a 40 px bar.
            LxUtil.setRoundedBackground(0xFFDDDDDD, 0, 0, height * 0.23F, this.container);

            // The side padding is 20% of the height, e.g. 8 px at 40 px high.
            int space = (int)(height * 0.2F);
            this.input.setPadding(space, 0, space , 0);
        }
    }

    public static EditText getEditText(lxSearchIptView iptView) {return iptView.input;}
}
