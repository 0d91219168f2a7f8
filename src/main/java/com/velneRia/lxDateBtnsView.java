/*
 * Lays out four equal text buttons side by side for day, week, month and year, and reports the one
 * the user taps through OnTabSelectedListener. The constructors only create the buttons. Sizes,
 * text size and the rounded frame come from setLayoutParams, which needs an explicit width and
 * height in pixels. A tap only notifies the listener with an index 0 to 3, and the highlight moves
 * only when setSel is called. setLayoutParams and refreshTheme both reapply the last index passed
 * to setSel.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mjx.becozy.R;

import androidx.annotation.AttrRes;
import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

/**
* lxDateBtnsView是一个用来按 天 / 周 / 月 / {@code 年} 的方式排版的按钮组，用于在绘制图表的时候选择显示范围。
 */
@SuppressWarnings({"unused"})
public class lxDateBtnsView extends FrameLayout implements View.OnClickListener {
    private static final String logTag = "lxDateBtnsView";
    // Kept so refreshTheme and setSel can reload colour resources after construction.
    private Context context = null;
    private TextView dayButton = null;
    private TextView weekButton = null;
    private TextView monthButton = null;
    private TextView yearButton = null;

    public lxDateBtnsView(@NonNull Context context) {
        super(context);
        this.initViews(context);
    }

    public lxDateBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public lxDateBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // All four buttons share one text colour, and refreshTheme reads the same resource again
        // to apply a theme change.
        int textColor = ColorUtil.getColor(context, R.color.lxDateBtnsViewTxtColor);
        // Buttons are added in the order day, week, month, year. onClick compares the clicked view
        // to these fields by identity, so its indices follow the same order as setSel's.
        this.dayButton = ViewUtil.addTextView(this.context, this, this.context.getString(R.string.ActChart_day), textColor, 0, this);
        this.weekButton = ViewUtil.addTextView(this.context, this, this.context.getString(R.string.ActChart_week), textColor, 0, this);
        this.monthButton = ViewUtil.addTextView(this.context, this, this.context.getString(R.string.ActChart_month), textColor, 0, this);
        this.yearButton = ViewUtil.addTextView(this.context, this, this.context.getString(R.string.ActChart_year), textColor, 0, this);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(lxDateBtnsView sender, int tabIndex);
    }

    // Public, so create or a caller can set it; while it is null, taps do nothing.
    public OnTabSelectedListener listener = null;
    // Full height in pixels from the last explicit layout. It stays 0 until then, which gives the
    // outer frame square corners.
    private float viewHeight = 0.0f;
    // Button height, which is the view height minus 2px above and 2px below; setSel halves it to
    // get the corner radius of the end buttons.
    private float innerHeight = 0.0f;

    // With a null viewGroup the view is returned unattached, so the caller must add it and give it
    // layout parameters.
    public static lxDateBtnsView create(Context context, ViewGroup viewGroup, OnTabSelectedListener listener) {
        lxDateBtnsView view = new lxDateBtnsView(context);
        view.listener = listener;
        if (viewGroup != null) {
            viewGroup.addView(view);
        }
        return view;
    }

    // Recolours the text, frame and highlight from the current theme resources without touching
    // the layout, and keeps the selected index.
    public void refreshTheme() {
        final int textColor = ColorUtil.getColor(this.context, R.color.lxDateBtnsViewTxtColor);
        this.dayButton.setTextColor(textColor);
        this.weekButton.setTextColor(textColor);
        this.monthButton.setTextColor(textColor);
        this.yearButton.setTextColor(textColor);
        LxUtil.setRoundedBackground(ColorUtil.getColor(this.context, R.color.lxDateBtnsViewBrColor), 0, 0, this.viewHeight * 0.5f, this);
        this.setSel(this.selectedIndex);
    }

    @Override
    public void onClick(View view) {
        // -1 marks a view that is not one of the four buttons, and such a view is never reported.
        int indx = -1;
        if (view == this.dayButton) indx = 0;
        else if (view == this.weekButton) indx = 1;
        else if (view == this.monthButton) indx = 2;
        else if (view == this.yearButton) indx = 3;

        if (this.listener != null && indx != -1) {
            this.listener.onTabSelected(this, indx);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only an explicit pixel size lays out the
        // buttons; any other size leaves their old frames in place.
        if (params.width >= 0 && params.height >= 0) {
            final float w = params.width;
            final float h = params.height;
            // Each slot is a quarter of the width left after a 2px margin, and each button is 2px
            // narrower than its slot, which leaves 2px gaps. Example: width 402 and height 44 give
            // bw 100 and bh 40, with buttons at x 2, 102, 202 and 302, each 98 wide, the last
            // ending at 400.
            final float bw = (w - 2.0f) / 4.0f;
            final float bh = h - 4.0f;
            final float x2 = bw + 2.0f;
            final float w2 = bw - 2.0f;
            final float x3 = bw + x2;
            final float x4 = bw + x3;

            this.viewHeight = h;
            this.innerHeight = bh;
            ViewUtil.setFrame(2.0f, 2.0f, w2, bh, this.dayButton);
            ViewUtil.setFrame(x2, 2.0f, w2, bh, this.weekButton);
            ViewUtil.setFrame(x3, 2.0f, w2, bh, this.monthButton);
            ViewUtil.setFrame(x4, 2.0f, w2, bh, this.yearButton);

            // Text is sized in raw pixels to 45% of the button height, which is 18px in the
            // example above.
            final float textSize = bh * 0.45f;
            this.dayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.weekButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The frame radius is half the full height, 22px in the example, so both ends are
            // semicircles; the frame colour shows through the 2px gaps around the buttons.
            LxUtil.setRoundedBackground(ColorUtil.getColor(this.context, R.color.lxDateBtnsViewBrColor), 0, 0, this.viewHeight * 0.5f, this);
            // Reapplied because the corner radius of the end buttons depends on innerHeight, which
            // has just changed.
            this.setSel(this.selectedIndex);
        }
    }

    // Starts at 0, so the day button is highlighted after the first layout unless setSel is called
    // first.
    private int selectedIndex = 0;

    // Every button gets a new background on each call, so only the matching button keeps the
    // selected colour. With the 40px buttons above, r is 20.
    public void setSel(int indx) {
        this.selectedIndex = indx;
        // The inner radius is cut to whole pixels. Corner pairs run top-left, top-right,
        // bottom-right, bottom-left, so leftCorners rounds only the left end of the day button and
        // rightCorners only the right end of the year button, while the middle two stay square. An
        // index outside 0 to 3 highlights no button.
        final float r = (int)(this.innerHeight * 0.5f);
        final float[] leftCorners = new float[] { r, r, 0.0f, 0.0f, 0.0f, 0.0f, r, r };
        final float[] rightCorners = new float[] { 0.0f, 0.0f, r, r, r, r, 0.0f, 0.0f };

        final int cNormal = ColorUtil.getColor(this.context, R.color.lxDateBtnsViewBgColor);
        final int cSelected = ColorUtil.getColor(this.context, R.color.lxDateBtnsViewSelColor);
        LxUtil.setRoundedBackgroundCorners(indx == 0 ? cSelected : cNormal, 0, 0, leftCorners, this.dayButton);
        LxUtil.setRoundedBackground(indx == 1 ? cSelected : cNormal, 0, 0, 0.0f, this.weekButton);
        LxUtil.setRoundedBackground(indx == 2 ? cSelected : cNormal, 0, 0, 0.0f, this.monthButton);
        LxUtil.setRoundedBackgroundCorners(indx == 3 ? cSelected : cNormal, 0, 0, rightCorners, this.yearButton);
    }
}
