/*
 * Shows a half-transparent overlay with a round countdown label in its centre. show() makes it
 * visible, stores a timeout listener and starts a CountdownThread that polls the clock and posts
 * the remaining milliseconds to the label about every 100 ms. When the time runs out, the thread
 * posts onTimeout and then hide() to the UI thread. hide() clears the listener, hides the view and
 * stops the thread, and init() calls it so the view starts hidden.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import unnamed.ViewUtil;

public class lxStopTimsView extends FrameLayout {
    private static final String TAG = "lxStopTimsView";

    /**
     * Runs off the UI thread, so each view or listener access is wrapped in post() and runs on the
     * view's thread instead.
     */
    public class CountdownThread extends Thread {
        public boolean cancelled = false;
        private int durationMs = 0;

        public CountdownThread(int duration){
            this.durationMs = duration;
        }

        @Override
        public void run() {
            // The start time is taken on the first pass after a 5 ms sleep. Because lastUpdate
            // starts at 0, that first pass publishes the full remaining time at once.
            long start = 0;
            long lastUpdate = 0;

            while (cancelled == false){
                try{
                    // Polls every 5 ms; an interrupt from stopTimer ends the loop here, and the
                    // cancelled flag is checked before each pass.
                    Thread.sleep(5);
                }
                catch (InterruptedException e){
                    break;
                }
                long current = System.currentTimeMillis();
                if (start == 0){
                    start = current;
                }
                // Example: durationMs 3000 with 1200 ms elapsed gives 1800, which the label shows
                // as "1800", a count in milliseconds.
                long remaining = this.durationMs - (current - start);
                if (remaining <= 0){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the task runs on the UI thread, so a
                            // hide() that ran earlier leaves nothing to call.
                            if (getTimeoutListener(lxStopTimsView.this) != null){
                                getTimeoutListener(lxStopTimsView.this).onTimeout(lxStopTimsView.this);
                            }
                            hide();
                        }
                    });
                    break;
                }
                else {
                    // Limits label updates to about ten per second, even though the clock is
                    // sampled every 5 ms.
                    if (current - lastUpdate > 100){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                getCountdownText(lxStopTimsView.this).setText(remaining + "");
                            }
                        });
                        lastUpdate = current;
                    }
                }
            }
        }
    }
    public interface OnTimeoutListener{
        void onTimeout(lxStopTimsView timsView);
    }

    private Context context = null;
    private TextView countdownText = null;
    private OnTimeoutListener timeoutListener = null;
    private boolean visible = false;
    private CountdownThread timer = null;

    public lxStopTimsView(Context context) {
        super(context);
        init(context);
    }
    public lxStopTimsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxStopTimsView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    //开始/停止计时器
    private void startTimer(int duration){
        // A second show() while a timer runs keeps the old countdown and ignores the new duration;
        // a zero or negative duration shows the overlay with no countdown and no timeout.
        if (this.timer != null || duration <= 0){
            return;
        }
        this.timer = new CountdownThread(duration);
        this.timer.start();
    }
    private void stopTimer(){
        if (this.timer != null){
            // Sets the flag and interrupts, so the loop stops whether it is sleeping or between
            // sleeps; clearing the reference lets startTimer create a fresh thread.
            this.timer.cancelled = true;
            this.timer.interrupt();
            this.timer = null;
        }
    }

    public void init(Context context){
        this.setBackgroundColor(0x80000000);
        this.context = context;

        this.countdownText = ViewUtil.createTextView(context, this, null, 0xFFFFFFFF, 0,  null);
        // Being clickable, the overlay consumes touches so they do not reach the views beneath it.
        this.setClickable(true);
        this.hide();
    }
    //隐藏
    public void hide(){
        this.timeoutListener = null;
        this.setVisibility(GONE);
        this.visible = false;
        this.stopTimer();
    }
    //是否显示
    public boolean isVisible() {return this.visible;}
    //展示并启动倒计时
    public void show(int duration, OnTimeoutListener listener){
        this.setVisibility(VISIBLE);
        this.visible = true;
        this.timeoutListener = listener;
        this.startTimer(duration);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;
        if (width <= 0 || height <= 0) return;

        // Example: 300x500 gives a side of 180, placed at (60, 160); a radius of 90 makes the
        // label a circle, with 72 px text.
        float side = Math.min(width, height);
        side *= 0.6F;

        ViewUtil.layoutView((width - side) / 2, (height - side) / 2, side, side, this.countdownText);
        LxUtil.setRoundedBackground(0x30999999, (int)(side * 0.03F), 0xffff0000, side / 2, this.countdownText);

        this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, side * 0.4F);
    }

    //视图与回调获取器
    public static TextView getCountdownText(lxStopTimsView timsView){
        return timsView.countdownText;
    }
    public static OnTimeoutListener getTimeoutListener(lxStopTimsView timsView){
        return timsView.timeoutListener;
    }
}
