/*
 * A list row with a title and a subtitle stacked in two equal halves and a thin divider line at
 * the midpoint. Clicks reaching onClick from the two text views are reported to listener as part 0
 * for the title and 1 for the subtitle. setLayoutParams sizes every child from the given width and
 * height, indented by margin on each side.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxHelpItView extends FrameLayout implements View.OnClickListener {

    private final static String TAG="lxVTextBtn";
    public interface HelpItemClickListener{
        void onItemClick(lxHelpItView view, int part);
    }

    private Context ownerContext = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private FrameLayout divider = null;
    public HelpItemClickListener listener = null;
    private float margin=0f;

    private void initViews(Context context){
        ownerContext = context;
        // The row passes itself as the last argument for both labels; onClick maps the view it
        // receives back to a part.
        titleView = ViewUtil.addTextView(ownerContext, this, null, 0xff343434, 0xffffffff, this);
        subtitleView = ViewUtil.addTextView(ownerContext, this, null, 0xff343434, 0xffffffff, this);
        divider = ViewUtil.addColorLayout(ownerContext, this, 0x30333333);
        setBackgroundColor(0xfff7f7f7);
    }

    public lxHelpItView(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setTexts(String text1, String text2){
        titleView.setText(text1);
        subtitleView.setText(text2);
    }

    @Override
    public void onClick(View v) {
        int part = -1;
        if (v==titleView) part = 0;
        else if (v==subtitleView) part = 1;
        // Any other view gives part -1 and is not reported.
        if (part!=-1 && listener!=null) listener.onItemClick(this, part);
    }
    public void setIdn(float margin){
        // Read only by setLayoutParams, so it must be set before the layout params to take effect.
        this.margin = margin;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float W = params.width, H = params.height;
        // Unlike the sibling views this requires both sizes to be positive. With width 400, height
        // 120 and margin 20: each text view is 360 by 60, the subtitle and the 1-pixel divider
        // start at y 60, and the text is 18 px.
        if (W>0 && H>0){
            ViewUtil.setViewFrame(margin, 0, W-2f*margin, H/2f, titleView);
            ViewUtil.setViewFrame(margin, H/2f, W-2f*margin, H/2f, subtitleView);
            ViewUtil.setViewFrame(margin, H/2f, W-2f*margin, 1f, divider);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, H/2f*0.3f);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, H/2f*0.3f);
        }
    }
}
