/*
 * Shows a modal progress dialog built from an inflated layout, with a platform ProgressBar and a
 * message label, using the same box geometry as lxProgressView. setLayoutParams sizes and centres
 * the box and remembers the corner basis that updateColors reuses. show sets the text and progress
 * and makes the view visible; updateProgress sets them without changing visibility. hide makes the
 * view gone and clears the text. This class offers no close callback.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mjx.becozy.R;

import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxProgressViewOld extends FrameLayout {
    private Context context = null;
    private View rootView = null;
    private FrameLayout upgradeLayout = null;
    private ProgressBar progressBar = null;
    private TextView messageText = null;

    public int type = 0;

    /**
     * Set to the text row height by setLayoutParams; the drawn radius is a sixth of it, and 0
     * before any layout.
     */
    private float cornerRadius = 0f;

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
        setText(null);
    }

    public void updateProgress(String text, int progress) {
        setText(text);

        // Pins the value to 0..100, so 150 becomes 100.
        progress = Math.max(0, Math.min(progress, 100));
        setProgess(progress);
    }

    /**
     * setProgess pins the progress, and the view becomes visible only after text and progress are
     * set.
     */
    public void show(String text, int progress) {
        setText(text);
        setProgess(progress);
        setVisibility(VISIBLE);
    }



    public lxProgressViewOld(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxProgressViewOld(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public lxProgressViewOld(@NonNull Context context) {
        super(context);
        initViews(context);
    }




    private void initViews(@NonNull Context ctx) {
        context = ctx;

        // Attaches the inflated layout to this view; the three lookups below rely on its ids.
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_upgrade_view, this, true);
        upgradeLayout = rootView.findViewById(R.id.lxUpgradeView);
        progressBar = rootView.findViewById(R.id.lxUpgradeProBar);
        messageText = rootView.findViewById(R.id.lxUpgradeText);



        // 空的点击事件（充当 mask）
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        hide();
    }







    /**
     * 刷新背景和颜色
     */
    public void updateColors(){
        final int bgColor = ColorUtil.getColor(context, R.color.lxProgressViewBgColor);
        LxUtil.setRoundedBackground(bgColor, 1, 0xff999999, cornerRadius/6f, upgradeLayout);

        final int txtColor = ColorUtil.getColor(context, R.color.lxProgressViewTxtColor);
        messageText.setTextColor(txtColor);
    }







    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width < 0){return;}
        // A negative size (MATCH_PARENT or WRAP_CONTENT) leaves the children unplaced.
        if(params.height < 0){return;}


        final float w = params.width;
        final float h = params.height;


        // 1.对话框布局
        final float boxWidth = Math.min(0.7f * w, 700);
        // Example for a width of 1080: box 700x350, bar 560 wide, text row 175, bar height 58.3.
        final float boxHeight = boxWidth/2f;
        final float progWidth = boxWidth * 0.8f;
        final float textHeight = boxHeight/2f;
        final float progHeight = textHeight/3f;








        // 调整子控件位置
        LxUtil.setFrameLayoutParams((w-boxWidth)/2f, (h-boxHeight)/2f, boxWidth, boxHeight, upgradeLayout);
        // The bar sits just above the text row: x 70, y 175 - 58.3 - 17.5 = 99.2 in the example.
        LxUtil.setFrameLayoutParams((boxWidth-progWidth)/2f, textHeight-progHeight-textHeight*0.1f, progWidth, progHeight, progressBar);
        LxUtil.setFrameLayoutParams(0, textHeight, boxWidth, textHeight, messageText);
        // In the example the text is 35 px, with a top padding of 17 px.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight/2f * 0.4f);
        messageText.setPadding(5, (int) (textHeight*0.1f), 5, 0);




        // Gives a radius of 175 / 6 = 29.2 px in the example; updateColors reuses cornerRadius so
        // the radius is kept.
        cornerRadius = textHeight;
        LxUtil.setRoundedBackground(0xff333333, 1, 0xff999999, cornerRadius/6f, upgradeLayout);


    }








    public void setPercent(float percent){
        percent = Math.max(0f, Math.min(percent, 1f));
        // Truncates, so 0.999 becomes 99.
        final int progress = (int) (percent * 100);
        progressBar.setProgress(progress);
    }

    public void setProgess(int progress){
        progress = (progress < 0) ? 0 : Math.min(progress, 100);
        progressBar.setProgress(progress);
    }


    /**
     * 设置升级提示语。
     */
    public void setText(String text){
        messageText.setText(text);
    }






}
