/*
 * An ImageView that plays a list of drawable resource ids as a frame animation. An AnimationThread
 * wakes about every millisecond and, once per frameDelay, posts frameTask to the view's handler.
 * frameTask then shows the next frame, reports progress to the FrameListener, and at the end
 * either wraps around (loop) or stops. The frame loaders and frameTask share the frames list as
 * their lock. setSel starts or stops playback only when enabled is true, and stopping returns the
 * view to the default image.
 */
package com.solroNia;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ViewUtil;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImgAnimation extends ImageView {
    private static final String TAG = "lxImgAnimation";

    public interface FrameListener {
        void onFrame(lxImgAnimation sender, boolean running, long dxMs, long durationMs);
    }

    private Context context = null;
    public long lastTick = 0;
    public FrameListener listener = null;

    private int defaultResId = 0;
    /**
     * While this stays false, setSel ignores calls and the thread does not restore the default
     * image when it ends.
     */
    public boolean enabled = false;
    private boolean sel = false;
    public boolean loop = false;
    private int frameIndex = 0;
    /**
     * Milliseconds between frames; both loaders clamp it to at least 1.
     */
    private long frameDelay = 50;
    private final List<Integer> frames = new ArrayList<>();
    private AnimationThread animThread = null;
    private long lastFrameTime = 0;
    /**
     * Real milliseconds since frame 0 was shown, as reported to the listener.
     */
    private long elapsed = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so frameTask
     * runs on that thread rather than on AnimationThread.
     */
    private final Handler handler = new Handler();
    // Shows the next frame; posted to the UI thread on every tick of AnimationThread.
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            synchronized (frames) {
                final long now = System.currentTimeMillis();
                // On the very first run dxMs comes out as 0 instead of the whole time since the
                // epoch.
                if (lastFrameTime == 0)
                    lastFrameTime = now;
                final long dxMs = now - lastFrameTime;
                lastFrameTime = now;
                // At the end without loop, the listener gets running=false with elapsed equal to
                // the duration: 10 frames at 50 ms gives 500 and 500. After that the thread is
                // stopped. With loop, the index wraps to 0 instead.
                if (frameIndex >= frames.size()) {
                    if (!loop) {
                        if (listener != null)
                            listener.onFrame(lxImgAnimation.this, false, frameDelay * frames.size(), frameDelay * frames.size());
                        stopAnimation();
                        return;
                    } else
                        frameIndex = 0;
                }
                // elapsed adds the measured time between runs, not frameDelay, so any delay in the
                // handler queue shows up in the reported progress.
                if (frameIndex == 0)
                    elapsed = 0;
                else
                    elapsed += dxMs;
                if (listener != null)
                    listener.onFrame(lxImgAnimation.this, true, elapsed, frameDelay * frames.size());
                // This check keeps get() in range when the list is empty; with loop set and no
                // frames, each tick only calls the listener.
                if (frames.size() > 0 && frameIndex >= 0 && frameIndex < frames.size()) {
                    setImageResource(frames.get(frameIndex));
                    frameIndex++;
                }
            }
        }
    };

    /**
     * These static accessors let AnimationThread reach the view's handler, task and default image.
     */
    private static Handler getHandler(lxImgAnimation animation) {
        return animation.handler;
    }

    private static Runnable getFrameTask(lxImgAnimation animation) {
        return animation.frameTask;
    }

    private static int getDefaultResId(lxImgAnimation animation) {
        return animation.defaultResId;
    }

    public boolean getSel() {
        return this.sel;
    }

    /**
     * Each index from beginIndex to endIndex, both inclusive, is formatted into a resource name.
     * The order is ascending when begin < end and descending otherwise, so begin == end gives one
     * name. For example, "f%02d" with 1..3 gives f01, f02, f03. Names that resolve to id 0 are
     * skipped, and frameIndex is reset, so playback restarts at the new first frame.
     */
    public void loadFrameRange(@NonNull Context context, long frameDelayMs, String format, int beginIndex, int endIndex) {
        synchronized (frames) {
            this.frameDelay = (frameDelayMs < 1) ? 1 : frameDelayMs;
            frameIndex = 0;
            frames.clear();
            if (beginIndex < endIndex) {
                for (int i = beginIndex ; i <= endIndex ; i ++) {
                    final int resId = ViewUtil.getResId(context, String.format(Locale.ENGLISH, format, i));
                    if (resId == 0)
                        continue;
                    frames.add(resId);
                }
            } else {
                for (int i = beginIndex ; i >= endIndex ; i --) {
                    final int resId = ViewUtil.getResId(context, String.format(Locale.ENGLISH, format, i));
                    if (resId == 0)
                        continue;
                    frames.add(resId);
                }
            }
        }
    }

    public void setFrames(int[] frames, long frameDelayMs) {
        // A null or empty array leaves the previous frames and delay in place.
        if (frames == null || frames.length == 0)
            return;
        synchronized (this.frames) {
            this.frameDelay = (frameDelayMs < 1) ? 1 : frameDelayMs;
            frameIndex = 0;
            this.frames.clear();
            for (int resId : frames)
                this.frames.add(resId);
        }
    }

    /**
     * The default image is shown at once and set again whenever the selection clears or the thread
     * ends while enabled.
     */
    public void setFramesWithDefault(int[] frames, long frameDelayMs, int defaultResid) {
        this.defaultResId = defaultResid;
        this.setImageResource(defaultResid);
        this.setFrames(frames, frameDelayMs);
    }

    public void startAnimation() {
        // Any running thread is stopped first, so at most one thread posts frames for this view.
        stopAnimation();
        synchronized (this) {
            if (animThread != null)
                return;
            frameIndex = 0;
            animThread = new AnimationThread();
            animThread.start();
        }
    }

    public void stopAnimation() {
        synchronized (this) {
            if (animThread != null) {
                // interrupt() makes the 1 ms sleep throw, so the loop breaks at once instead of
                // waiting for the next check of stopped.
                animThread.stopped = true;
                animThread.interrupt();
                animThread = null;
            }
        }
    }

    public void toggleSel() {
        setSel(!sel);
    }

    /**
     * Unlike setSel, this starts or stops playback whether or not enabled is set, and it leaves
     * sel unchanged.
     */
    public void setAnimer(boolean isBegin) {
        if (isBegin) {
            if (animThread == null)
                startAnimation();
        } else stopAnimation();
    }

    public void setSel(boolean sel) {
        if (!enabled)
            return;
        this.sel = sel;
        if (sel)
            startAnimation();
        else {
            stopAnimation();
            setImageResource(defaultResId);
        }
    }

    public class AnimationThread extends Thread {
        public boolean stopped = false;
        /**
         * The thread keeps its own tick time, separate from the view's public lastTick. Because it
         * starts at 0, the first frame is posted on the first wake.
         */
        private long lastTick = 0;
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(1);
                } catch (Exception ignored) {
                    break;
                }
                final long thisTick = System.currentTimeMillis();
                if ((thisTick - lastTick) >= frameDelay) {
                    lastTick = thisTick;
                    getHandler(lxImgAnimation.this).post(getFrameTask(lxImgAnimation.this));
                }
            }
            // The default image is set through the handler because this code runs on the animation
            // thread.
            if (enabled)
                lxImgAnimation.getHandler(lxImgAnimation.this).post(new Runnable() {
                    @Override
                    public void run() {
                        setImageResource(getDefaultResId(lxImgAnimation.this));
                    }
                });
        }
    }

    public lxImgAnimation(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public lxImgAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxImgAnimation(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
