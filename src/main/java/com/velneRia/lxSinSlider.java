/*
 * Draws three layered sine waves, each a filled area under its curve shaded by a vertical
 * gradient, clipped to a circle as tall as the view and centred in it. setLayoutParams turns a
 * concrete size into each wave's amplitude, wavelength and baseline, and setStColor recolours
 * them. While animation is on, a TickThread calls tickListener about every 50 ms on its own
 * thread, which turns each wave's angle and requests a redraw. The waves list is the shared state:
 * ticks, layout, recolouring and drawing all lock on it, so a frame never sees a wave
 * half-updated.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static java.lang.Math.PI;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

public class lxSinSlider extends FrameLayout {
    private static final String TAG = "lxSinSlider";

    private Context context = null;

    private float height = -1;
    private float width = -1;
    private int color = 0xff3293d5;
    /**
     * Drawn in list order, so the opaque third wave paints over the two translucent ones; the
     * tick, layout and colour code all use the fixed indexes 0 to 2.
     */
    private final List<Wave> waves = new ArrayList<Wave>(){
        {
            add(new Wave(0x993293d5, 0x99ffffff));
            add(new Wave(0x803293d5, 0x80ffffff));
            add(new Wave(0xff3293d5, 0xffffffff));
        }
    };

    private final Path clipPath = new Path();
    private final Path wavePath = new Path();
    private final Paint paint = new Paint();

    private TickListener tickListener = new TickListener() {
        @Override
        public void onTick() {
            synchronized (waves) {
                // The waves turn by different degrees per tick so they drift against each other;
                // at 9 degrees a tick the first wave completes a cycle in 40 ticks, about 2 s at
                // 50 ms.
                waves.get(0).advancePhase(9f);
                waves.get(1).advancePhase(7f);
                waves.get(2).advancePhase(12f);
            }
            // Runs on the tick thread, so it uses postInvalidate rather than invalidate.
            postInvalidate();
        }
    };
    private TickThread animator = null;
    /**
     * The last setAnim value. A detach stops the thread and the next attach starts it again.
     */
    private boolean animOn = false;

    public lxSinSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSinSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSinSlider(
            @NonNull Context context, @Nullable AttributeSet attrs, @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A width of 0 would give a step of 0 below, so nothing is drawn without a width.
        if (width <= 0 || height < 0) {
            return;
        }
        //绘制波浪图
        synchronized (waves) {
            for (Wave wave : waves) {
                // Fifty steps across the width give 51 samples; the 0.001 slack keeps float
                // rounding from dropping the sample at x = width.
                float step = width / 50f;
                float x;
                wavePath.reset();
                // Starting and ending on the bottom edge closes the curve into a filled area below
                // it.
                wavePath.moveTo(0, height);
                for (x = 0; x <= width + 0.001f; x += step) {
                    wavePath.lineTo(x, wave.valueAt(x));
                }
                wavePath.lineTo(width, height);
                wavePath.close();
                // The gradient runs from the wave's getTop() down to the bottom edge, and CLAMP
                // keeps colorStart above that line.
                paint.setShader(new LinearGradient(
                        0,
                        wave.getTop(),
                        0,
                        height,
                        wave.colorStart,
                        wave.colorEnd,
                        Shader.TileMode.CLAMP
                ));
                paint.setAntiAlias(true);
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL);
                clipPath.reset();
                // A circle of radius height / 2 at the centre, so a view wider than it is tall
                // shows a centred disc with the sides cut off.
                clipPath.addCircle(
                        width / 2f,
                        height / 2f,
                        height / 2f,
                        Path.Direction.CCW
                );
                canvas.clipPath(clipPath);
                canvas.drawPath(wavePath, paint);
            }
        }
    }

    //动画
    public void setAnim(boolean enable) {
        // animOn records the request even when a thread already runs, and a second enable does not
        // start another thread.
        animOn = enable;
        if (enable) {
            if (animator == null) {
                animator = new TickThread(50, tickListener);
                animator.start();
            }
        } else {
            if (animator != null) {
                // Clearing running ends the loop at its next check, and interrupt breaks the
                // current sleep so the thread stops promptly; dropping the reference lets the next
                // enable start a fresh thread.
                animator.running = false;
                animator.interrupt();
                animator = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animOn) {
            setAnim(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // setAnim(false) also clears animOn, so the request is saved here and restored afterwards.
        boolean on = animOn;
        setAnim(false);
        animOn = on;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (   params.width < 0
                || params.height < 0) {
            return;
        }
        width = params.width;
        height = params.height;
        //设置参数
        // The tick thread turns the same waves, so they are set under its lock.
        synchronized (waves) {
            // Sizes scale with the view. For a 400 x 400 view the first wave gets amplitude 9.37
            // and wavelength 749.4 px, so its frequency is 2π / 749.4 ≈ 0.00838 rad per px, and
            // offset 290.4; its curve then lies between y 271.7 and 290.4. configure also resets
            // the animation angle to 0.
            waves.get(0).configure(
                    height * 0.023419203F,
                    Wave.wavelengthToFrequency(width * 1.8735363F),
                    0f,
                    height * 0.7259953F
            );
            waves.get(1).configure(
                    height * 0.014051522F,
                    Wave.wavelengthToFrequency(width * 1.4332553F),
                    0f,
                    height * 0.71428573F
            );
            waves.get(2).configure(
                    height * 0.016393442F,
                    Wave.wavelengthToFrequency(width * 1.3348947F),
                    0f,
                    height * 0.73770493F
            );
        }
    }

    public void setStColor(int color) {
        synchronized (waves) {
            // Each wave keeps its own alpha and takes the new RGB, while colorEnd stays as it was:
            // 0xff112233 gives 0x99112233, 0x80112233 and 0xff112233.
            waves.get(0).colorStart = (color & 0x00ffffff) | 0x99000000;
            waves.get(1).colorStart = (color & 0x00ffffff) | 0x80000000;
            waves.get(2).colorStart = (color & 0x00ffffff) | 0xff000000;
        }
        postInvalidate();
    }


    //线程
    public static class TickThread extends Thread {
        public boolean running = true;
        public long intervalMs = 0;

        private TickListener listener = null;

        public TickThread(long intervalMs, TickListener listener) {
            this.intervalMs = intervalMs;
            this.listener = listener;
        }

        @Override
        public void run() {
            // lastTime starts at 0, so the first tick fires on the first pass.
            long lastTime = 0;
            while (running) {
                try {
                    // Polls every 2 ms and fires once at least intervalMs has passed since the
                    // last tick, so ticks come at intervalMs or a few ms later. An interrupt
                    // during the sleep ends the loop.
                    Thread.sleep(2);
                } catch (Exception ignored) {
                    break;
                }
                long time = System.currentTimeMillis();
                if (time - lastTime >= intervalMs) {
                    if (listener != null) {
                        // onTick runs on this thread, not the UI thread.
                        listener.onTick();
                    }
                    lastTime = time;
                }
            }
        }
    }

    public interface TickListener{
        //体位产生一次时间中断
        void onTick();
    }

    //波形
    public static class Wave {
        public int colorStart = 0xff3293d5;
        public int colorEnd = 0xffffffff;
        private float amplitude = 20.0f;
        private double frequency = 2 * PI;
        private float phase = 0f;
        private float offset = 0f;
        private float angle = 0f;

        public Wave(int colorStart, int colorEnd) {
            this.colorStart = colorStart;
            this.colorEnd = colorEnd;
        }

        public static float wavelengthToFrequency(float waveLength) {
            float frequency;
            // A wavelength near zero would divide by zero, so a fixed 100 is returned instead; a
            // wavelength of 628.3 gives about 0.01.
            if (Math.abs(waveLength) < 0.0001f) {
                frequency = 100f;
            } else {
                frequency = (float) (2.0f * PI / waveLength);
            }
            return frequency;
        }

        //获取波形浮动区域最大值
        public float getTop() {
            // valueAt spans offset - 2 * amplitude to offset, and this returns offset + amplitude
            // as the start of the fill gradient.
            return offset + amplitude;
        }

        //获得x轴坐标(所在横轴的)对应波形的值
        public float valueAt(float x) {
            // phase and angle are in degrees and are converted to radians; with both at 0, x = 0
            // gives offset - amplitude, the middle of the range.
            return (float) (amplitude * sin(
                    frequency * x + toRadians(phase + angle)
            ) + offset - amplitude);
        }

        public void configure(
                float amplitude, double frequency, float phase, float offset) {
            this.amplitude = amplitude;
            this.frequency = frequency;
            this.phase = phase;
            this.offset = offset;
            angle = 0f;
        }

        //推进波形发生变化
        public void advancePhase(float deltaAngle) {
            //增加相位
            angle += deltaAngle;
            //变换范围
            if (angle > 360f) {
                // One wrap per call keeps the angle within 360 degrees either way for steps
                // smaller than 360: 355 plus 9 gives 364, stored as 4.
                angle -= 360f;
            } else if (angle < -360f) {
                angle += 360f;
            }
        }

        public void setAmplitude(float amplitude) {
            this.amplitude = amplitude;
        }

        public void setPhase(float phase) {
            this.phase = phase;
        }

        public void setOffset(float offset) {
            this.offset = offset;
        }

        public void setFrequency(double frequency) {
            this.frequency = frequency;
        }
    }
}
