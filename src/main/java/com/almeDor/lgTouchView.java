/*
 * Turns horizontal drags across a frame into a value between minValue and maxValue and reports
 * each step to a listener. touchState records the gesture phase: 1 for down, 2 for move, 3 for up,
 * 0 for any other action. Down stores the start x and the laid-out width; each move shifts the
 * value by the drag distance as a fraction of that width, then clamps it.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mjx.becozy.R;

public class lgTouchView extends FrameLayout {

    public interface OnTouchChangeListener {
        void onValueChanged(float value, int state);
    }

    public OnTouchChangeListener listener = null;
    public boolean touchEnabled = true;
    public int touchState = 0;
    public float maxValue = 1.0f;
    public float minValue = 0f;
    public float value = 0f;

    private float viewWidth = 0f;
    private float viewHeight = 0f;
    private FrameLayout touchLayout = null;
    private float lastX = 0f;

    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchLayout = LayoutInflater.from(context).inflate(R.layout.view_touch, this, true).findViewById(R.id.View_TouchLayout);
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // When disabled the event is still consumed, but value and touchState stay as they were
        // and nothing is reported.
        if (!touchEnabled) return true;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchState = 3;
                break;
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastX = x;
                // The laid-out width, which MATCH_PARENT or WRAP_CONTENT params do not give.
                viewWidth = getWidth();
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                // Shift the value by the horizontal drag distance, relative to the view width.
                value = minValue + (((value - minValue)/(maxValue - minValue)) * viewWidth + (x - lastX)) / viewWidth * (maxValue - minValue);
                // Example: with minValue 0, maxValue 1, value 0.5 and width 200, a 20-pixel drag
                // right gives (0.5*200 + 20)/200 = 0.6; the checks below then keep it inside the
                // range.
                if (value < minValue) {
                    value = minValue;
                } else if (value > maxValue) {
                    value = maxValue;
                }
                lastX = x;
                break;
            default:
                touchState = 0;
        }
        // Actions that set state 0 are not reported.
        if (listener != null && touchState > 0) {
            listener.onValueChanged(value, touchState);
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit sizes are stored
        // here.
        if (params.width >= 0 && params.height >= 0) {
            viewWidth = params.width;
            viewHeight = params.height;
        }
    }

}
