/*
 * Shows a modal progress dialog over a dimmed full-size mask. The box holds a bar track, a fill
 * whose width shows the percent, a message and a close button. setLayoutParams computes the
 * geometry and keeps it in fields that setProgess and setPercent read, so progress set before the
 * first explicit layout draws a zero-width fill. show stores the close listener and makes the view
 * visible; hide makes it gone and clears the text. A tap on the close button reports type 0 to the
 * listener and does not hide the view.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.mjx.becozy.R;

import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxProgressView extends FrameLayout {
    private Context context = null;


    private View maskView = null;

    // 背景(圆角矩形)
    private FrameLayout boxLayout = null;



    private FrameLayout progressTrack = null;
    private FrameLayout progressFill = null;
    private TextView messageText = null;


    public int type = 0;

    public interface OnCloseListener {
        public void onClose(lxProgressView progView, int type);
    }
    /**
     * Set by show and kept after hide; the close button reads it at the moment of the tap.
     */
    private OnCloseListener listener = null;


    /**
     * 判断升级窗口是否可见
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(GONE);
        setText(null);
    }




    /**
     * 显示升级进度窗口
     * @param text 升级提示语
     * @param progress 升级百分比数值
     */
    public void updateProgress(String text, int progress) {
        setText(text);

        // Pins the value to 0..100, so 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(progress, 100));
        setProgess(progress);
    }



    /**
     * 显示升级进度窗口
     * @param text 升级提示语
     * @param progress 升级百分比数值
     * @param listener 关闭回调
     */
    public void show(String text, int progress, OnCloseListener listener) {
        // show replaces the listener on every call, null included, so a later show without a
        // listener leaves the close button reporting nothing.
        this.listener = listener;
        setText(text);
        // Not clamped here; setProgess pins the value itself.
        setProgess(progress);
        setVisibility(VISIBLE);
    }








    /**
     * Layout results kept for updateColors, setProgess and setPercent; each stays 0 until
     * setLayoutParams gets an explicit size.
     */
    private float halfBoxHeight = 0f;
    private float barLeft = 0f;
    private float barTop = 0f;
    private float barWidth = 0f;
    private float barHeight = 0f;


    private lxImg closeButton;


    public lxProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public lxProgressView(@NonNull Context context) {
        super(context);
        initViews(context);
    }




    private void initViews(@NonNull Context ctx) {
        context = ctx;


        // 1.遮罩层
        maskView = ViewUtil.createFrame(ctx, this, 0x88000000);


        // 2.对话框本体
        boxLayout = ViewUtil.createFrame(context, this, 0xff333333);



        // 3.进度条
        progressTrack = ViewUtil.createFrame(ctx, boxLayout, 0xff9d9e9d);
        // The fill is added after the track, so it draws over the track at the same left and top.
        progressFill = ViewUtil.createFrame(ctx, boxLayout, 0xff8fd3f4);



        // 4.文字框（默认半透明字体）
        messageText = ViewUtil.createTextView(ctx, boxLayout, null, 0xb2ffffff, 0xb2ffffff, 0, null);


        // Always reports type 0, whatever the public type field holds.
        closeButton = ViewUtil.createIconButton(ctx, boxLayout, false, R.mipmap.wds_close_nor, R.mipmap.wds_close_sel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){ listener.onClose(lxProgressView.this, 0); }
            }
        });


        // 5.添加空的点击事件（为了充当 mask）
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The dialog starts gone and without text until show is called.
        hide();
    }







    /**
     * 刷新背景和颜色
     */
    public void updateColors(){
        final int bgColor = ColorUtil.getColor(context, R.color.lxProgressViewBgColor);
        final int brColor = ColorUtil.getColor(context, R.color.lxProgressViewBrColor);
        // halfBoxHeight is 0 until setLayoutParams runs, so corners are square before the first
        // layout.
        LxUtil.setRoundedBackground(bgColor, 1, brColor, halfBoxHeight/6f, boxLayout);

        final int txtColor = ColorUtil.getColor(context, R.color.lxProgressViewTxtColor);
        messageText.setTextColor(txtColor); // 前景字体颜色

        // 前景进度条颜色
        final int slBgColor = ColorUtil.getColor(context, R.color.lxProgressViewSlBgColor);
        LxUtil.setRoundedBackground(slBgColor, 0, 0, barHeight/6f, progressTrack);

        final int slQjColor = ColorUtil.getColor(context, R.color.lxProgressViewSlQjColor);
        LxUtil.setRoundedBackground(slQjColor, 0, 0, barHeight/6f, progressFill);

    }







    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only explicit pixel sizes are laid out, because MATCH_PARENT and WRAP_CONTENT are
        // negative.
        if(params.width < 0){return;}
        if(params.height < 0){return;}


        final float w = params.width;
        final float h = params.height;


        // 1.对话框布局
        final float boxWidth = Math.min(0.7f * w, 700);
        // Example for 1080x1920: boxWidth min(756, 700) = 700, boxHeight 350, barWidth 560,
        // barHeight 58.3, halfBoxHeight 175, barLeft 70, barTop 175 - 58.3 - 17.5 = 99.2.
        final float boxHeight = boxWidth/2f;


        // 2.进度条参数
        final float barWidth = boxWidth * 0.8f;
        final float barHeight = boxHeight/6f;
        final float halfBoxHeight = boxHeight/2f;
        final float barLeft = (boxWidth - barWidth)/2f;
        final float barTop = halfBoxHeight - barHeight - halfBoxHeight*0.1f;



        // Stored so that later progress calls place the fill at the same spot as the track.
        this.halfBoxHeight = halfBoxHeight;
        this.barLeft = barLeft;
        this.barTop = barTop;
        this.barWidth = barWidth;
        this.barHeight = barHeight;








        // 调整子控件位置
        LxUtil.setFrameLayoutParams((w-boxWidth)/2f, (h-boxHeight)/2f, boxWidth, boxHeight, boxLayout);

        // The close button is a square whose side equals barTop, so it fills the top-right corner
        // above the bar: 99.2 px at x 600.8 in the example.
        final float closeWidth = barTop;
        LxUtil.setFrameLayoutParams(boxWidth-closeWidth, 0, closeWidth, closeWidth, closeButton);


        LxUtil.setFrameLayoutParams(barLeft, barTop, barWidth, barHeight, progressTrack);
        // The fill is reset to zero width, so any progress shown before a layout change must be
        // set again.
        LxUtil.setFrameLayoutParams(barLeft, barTop, 0, barHeight, progressFill);


        LxUtil.setFrameLayoutParams(0, halfBoxHeight, boxWidth, halfBoxHeight, messageText);
        // Text is 20% of the lower half: 35 px in the example, with a top padding of 17 px.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, halfBoxHeight/2f * 0.4f);
        messageText.setPadding(5, (int) (halfBoxHeight*0.1f), 5, 0);


        // These fixed colors replace any that updateColors set; calling updateColors afterwards
        // brings back the resource colors with the new radii.
        LxUtil.setRoundedBackground(0xff9d9e9d, 0, 0, barHeight/6f, progressTrack);
        LxUtil.setRoundedBackground(0xff8fd3f4, 0, 0, barHeight/6f, progressFill);


        LxUtil.setRoundedBackground(0xff333333, 1, 0xff999999, halfBoxHeight/6f, boxLayout);



    }







    /**
     * 升级百分比
     * @param percent 百分比数值
     */
    public void setPercent(float percent){
        // Clamped to 0..1 and then truncated to a whole percent: 0.456 gives 45, which is a 252 px
        // fill on a 560 px bar.
        percent = Math.max(0f, Math.min(percent, 1f));
        final int progress = (int) (percent * 100);
        final float progWidth = progress * 0.01f * barWidth;
        LxUtil.setFrameLayoutParams(barLeft, barTop, progWidth, barHeight, progressFill);
    }

    /**
     * 显示升级进度百分比
     */
    public void setProgess(int progress){
        // Example: 45 gives 0.45 * 560 = 252 px. Before any layout barWidth is 0, so the fill
        // stays empty.
        progress = (progress < 0) ? 0 : Math.min(progress, 100);
        final float progWidth = progress * 0.01f * barWidth;
        LxUtil.setFrameLayoutParams(barLeft, barTop, progWidth, barHeight, progressFill);
    }




    /**
     * 设置升级提示语。
     */
    public void setText(String text){
        messageText.setText(text);
    }






}
