/*
 * Shows a title above a value in two stacked TextViews. The title takes the top three quarters of
 * the height and can carry a suffix drawn at 30% size; the value takes the bottom quarter. Both
 * font sizes and the side paddings are derived from the height whenever setLayoutParams gets
 * positive dimensions.
 */
package com.almeDor;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;
import androidx.annotation.AttrRes;

public class lxShowNbView extends FrameLayout {
    private static final String TAG = "lxVTextBtn";
    private Context context = null;
    private TextView titleView = null;
    private TextView valueView = null;

    public lxShowNbView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        this.titleView = ViewUtil.createTextView(context, this, null, 0xFF333333, 0, null);
        this.valueView = ViewUtil.createTextView(this.context, this, null, 0xFF333333, 0, null);
    }

    //设置标题
    public void setTitleWithSuffix(String title, String suffix){
        if (TextUtils.isEmpty(title)) title = "";
        if (TextUtils.isEmpty(suffix)) suffix = "";
        String txt = title + suffix;
        this.titleView.setText(txt);

        if (txt.isEmpty() || suffix.isEmpty()){
            return;
        }
        int len = txt.length();
        int start = txt.indexOf(suffix);
        int end = start + suffix.length();

        if (start > len || end > len || start == end){
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        RelativeSizeSpan span = new RelativeSizeSpan(0.3f);
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.titleView.setText(ssb);
    }
    //尺寸数值
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;
        if (width <= 0 || height <= 0) return;

        // Example: height 100 gives a title 75 px high with 52.5 px text, a value row 25 px high
        // with 17.5 px text, and padding of 8 px on both sides, taken from the value row's height.
        float offsety = height * 0.75F;
        height -= offsety;
        ViewUtil.layoutView(0, 0,       width, offsety, this.titleView);
        ViewUtil.layoutView(0, offsety, width, height,  this.valueView);

        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, offsety * 0.7F);
        this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height  * 0.7F);

        int padding = (int)(height / 3);
        this.titleView.setPadding(padding, 0, padding, 0);
        this.valueView.setPadding(padding, 0, padding, 0);
    }
    //设置值文本
    public void setText(String txt){
        this.valueView.setText(txt);
    }
}
