/*
 * An image button that swaps between two image resources and, while selected, paints a vertical
 * gradient behind the image. While pressed it is dimmed, and on release it reports a tap if the
 * finger ended within 25px of where it went down and no long press fired. Holding about a second
 * without moving more than 25px lets a background thread post onLongPress to the UI thread, and
 * moving away, releasing or cancelling stops that thread. Selection changes only through setSel
 * and toggleSel, never through touches.
 */
package com.velneRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

/**
* lxImgJbBtn是一个图片按钮，可以选中与未选中，
* 且选中后有渐变效果
 */
@SuppressWarnings({"unused", "DataFlowIssue"})
public class lxImgJbBtn extends FrameLayout {
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		属性
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private final static String logTag = "lxImgJbBtn";   //调试用

    private Context 	context 		= null;
    // Fills the whole button; its frame is set in setLayoutParams.
    private ImageView 	icon			= null;
    public int 			imageIndex 		= -1;
    public OnImgBtnListener listener	= null;

    // Image resource shown while unselected; selectedImage is shown while selected.
    private int 		normalImage		= 0;
    private int 		selectedImage	= 0;
    // While selected, the gradient runs from this colour at the bottom to gradEndColor at the top.
    private int			gradStartColor  = 0xFF8FD3F4;
    private int			gradEndColor	= 0xFFD1ECFB;
    private boolean		selected        = false;
    // Stays -1 until an explicit layout; setSel derives the gradient corner radius from
    // viewHeight.
    private float       viewWidth       = -1.0f;
    private float       viewHeight      = -1.0f;
    private float       offsetX         = 0.0f;
    private float       offsetY         = 0.0f;
    // When false, every touch is consumed and ignored, so the alpha does not change either.
    public boolean      touchEnabled    = true;
    // When false, no long-press thread starts, and every release within 25px counts as a tap.
    public boolean      longPressEnabled= true;
    // Set on the UI thread when onLongPress is delivered. It suppresses the tap on the following
    // release and is cleared on the next DOWN.
    private boolean     longPressFired  = false;
    // Reference point for the 25px movement checks during MOVE and UP.
    private PointF      downPoint       = new PointF(0.0f, 0.0f);
    // At most one thread is live at a time, because startLongPress and cancelLongPress both stop
    // and drop the current one.
    private LongPressThread
            longPressThread         = null;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		构造函数
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public lxImgJbBtn(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    public lxImgJbBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public lxImgJbBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.icon = ViewUtil.addImageView(this.context, this, 0, true);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		函数
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
    * OnImgBtnListener是图片按钮的常用响应事件
    */
    public interface OnImgBtnListener {
        void onTap(lxImgJbBtn sender);

        void onLongPress(lxImgJbBtn sender);
    }

    // Images are set before the listener and before attaching; with a null viewGroup the button is
    // returned detached.
    public static lxImgJbBtn create(
            Context context, ViewGroup viewGroup,
            int normalImage, int selectedImage,
            OnImgBtnListener listener) {
        lxImgJbBtn lb = new lxImgJbBtn(context);
        lb.setImageResources(normalImage, selectedImage);
        lb.listener = listener;
        if (viewGroup != null) viewGroup.addView(lb);
        return lb;
    }

    public class LongPressThread extends Thread {
        /**
         * Set by cancelLongPress on the UI thread and read by both the polling loop and the posted
         * runnable.
         */
        public boolean cancelled = false;
        /**
         * 0 means the start time is not yet recorded.
         */
        private long startTime = 0;

        @Override
        public void run() {
            // Polls every millisecond. The first wake records the start time; after 1000ms the
            // thread posts the long press to the UI thread and ends.
            // Interrupting the sleep ends the loop at once.
            while (!this.cancelled) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    break;
                }
                long ct = System.currentTimeMillis();
                if (this.startTime == 0) this.startTime = ct;
                if (ct - this.startTime < 1000) continue;
                this.startTime = 0;
                lxImgJbBtn.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread, so a release handled before it cancels the
                        // long press, and one handled after it sees the flag and skips the tap.
                        if (cancelled) return;
                        longPressFired = true;
                        if (listener != null) {
                            listener.onLongPress(lxImgJbBtn.this);
                        }
                    }
                });
                break;
            }
        }
    }

    // Stops any earlier thread first, so each press starts a new 1000ms timer.
    private void startLongPress() {
        this.cancelLongPress();
        if (this.longPressThread == null) {
            this.longPressThread = new LongPressThread();
            this.longPressThread.start();
        }
    }

    @Override
    public void cancelLongPress() {
        // Keeps the framework's own long-press cancellation, then stops the thread; the interrupt
        // wakes its sleep so it exits at once.
        super.cancelLongPress();
        if (this.longPressThread != null) {
            this.longPressThread.cancelled = true;
            this.longPressThread.interrupt();
            // Clearing the reference lets the next press start a new thread.
            this.longPressThread = null;
        }
    }

    public void setGradientColors(int gradStartColor, int gradEndColor) {
        this.gradStartColor = gradStartColor;
        this.gradEndColor = gradEndColor;
        // Reapplies the current state, so new colours show at once if the button is selected.
        this.setSel(this.selected);
    }

    public void setImageResources(int normalImage, int selectedImage) {
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
        // Reapplies the current state, so the matching new image shows at once.
        this.setSel(this.selected);
    }

    /**
    * 读取图片是否已处于选中状态
    * @return 如果图片已处于选中状态则返回true,否则返回fasle
     */
    public boolean getSel() { return this.selected; }

    /**
    * 切换图片选中状态
    * @return 返回切换选中后的状态
     */
    public boolean toggleSel() {
        this.setSel(!this.selected);
        return this.selected;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!this.touchEnabled) return true;

        PointF p = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Reset on each press, so a long press from an earlier gesture cannot block this
                // tap.
                this.longPressFired = false;
                this.downPoint = p;
                // Half opacity marks the pressed state until UP or CANCEL.
                this.setAlpha(0.5f);
                if (this.longPressEnabled) this.startLongPress();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                double len = Math.sqrt(
                        Math.pow(p.x - this.downPoint.x, 2) +
                        Math.pow(p.y - this.downPoint.y, 2));
                // Moving more than 25px from the down point stops the long-press timer, and it
                // does not restart if the finger comes back.
                if (len > 25) this.cancelLongPress();
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.setAlpha(1.0f);
                // Cancelled before the tap check, so a long press that is posted but has not yet
                // run is dropped.
                this.cancelLongPress();
                double len = Math.sqrt(
                        Math.pow(p.x - this.downPoint.x, 2) +
                        Math.pow(p.y - this.downPoint.y, 2));
                if (this.listener != null) {
                    // Only the release point is compared, so a finger that wandered and came back
                    // within 25px still taps. Example: down at (10,10) and up at (25,30) is
                    // exactly 25px away and taps, while (26,30) does not.
                    if (len <= 25 && !this.longPressFired) {
                        this.listener.onTap(this);
                    }
                }
                break;
            }
            // CANCEL restores the look and stops the timer but never taps.
            case MotionEvent.ACTION_CANCEL: {
                this.cancelLongPress();
                this.setAlpha(1.0f);
                break;
            }
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only explicit pixel sizes update the frame; setSel then recomputes the gradient radius
        // from the new height.
        if (params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            ViewUtil.setFrame(0.0f, 0.0f, this.viewWidth, this.viewHeight, this.icon);
            this.setSel(this.selected);
        }
    }

    /**
    * 设置图片按钮的选中状态
     */
    public void setSel(boolean selected) {
        // Example: height 50 gives a gradient corner radius of 9px. An unselected button gets a
        // transparent background, so no part of the gradient remains.
        this.selected = selected;
        this.icon.setImageResource(this.selected ? this.selectedImage : this.normalImage);
        if (this.selected) {
            ViewUtil.setGradientBackground(this, GradientDrawable.Orientation.BOTTOM_TOP, this.gradStartColor, this.gradEndColor, this.viewHeight * 0.18f);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
