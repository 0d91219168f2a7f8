/*
 * Shows a short text tip on a rounded background with a triangular arrow on its right edge, sized
 * from the layout params it is given. setLayoutParams turns a concrete width and height into the
 * body and arrow geometry, the text size and the text view's frame, and dispatchDraw then paints
 * that shape beneath the text. show makes the tip visible and may post hideTask on the handler.
 * hide cancels any pending task before hiding, so each show restarts the timer. The tip starts
 * hidden.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxPtTipView extends FrameLayout {
    private static final String TAG = "lxPtTipView";

    /**
     * Builds the tip, applies the style and adds it to parent, which must be non-null since
     * addView is called on it. The tip stays hidden until show is called.
     */
    public static lxPtTipView create(
            @NonNull Context context,
            ViewGroup parent,
            int style, String text, int textColor, int backColor) {
        lxPtTipView tipView = new lxPtTipView(context);
        tipView.updateStyle(style, text, textColor, backColor);
        parent.addView(tipView);
        return tipView;
    }

    public static lxPtTipView createSimple(
            @NonNull Context context, ViewGroup parent, String text) {
        // White text on a translucent dark background, the same colours the fields start with.
        return create(context, parent, 0, text,
                0xffffffff, 0x80292a2c);
    }

    //控件
    private Context context = null;
    private TextView textView = null;
    //参数
    private int style = 0;
    private CharSequence text = null;
    private int textColor = 0xffffffff;
    private int backgroundColor = 0x80292a2c;
    /**
     * Posted by show to hide the tip after its delay; hide removes it so an earlier post cannot
     * fire after a later show.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Handler handler = new Handler();
    //布局数据
    private float textSize = 0;
    /**
     * Geometry in pixels, all zero until setLayoutParams receives a non-negative width and height;
     * dispatchDraw reads them on every draw.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float bodyWidth = 0;
    private float bodyHeight = 0;
    private float bodyTop = 0;
    private float bodyLeft = 0;
    private float arrowWidth = 0;
    private float arrowDepth = 0;
    //取色笔
    public final Paint paint = new Paint();
    public final Path path = new Path();

    public lxPtTipView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPtTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPtTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        this.context = context;

        //创建ui
        textView = ViewUtil.addTextView(context, this, null, -1, 0, null);

        //隐藏
        hide();
    }

    //隐藏
    public void hide() {
        handler.removeCallbacks(hideTask);
        this.setVisibility(GONE);
    }

    //绘制
    @Override
    public void dispatchDraw(Canvas canvas) {
        //绘制箭头背景
        path.reset();
        // Traces the body clockwise from its top-left corner, with a detour out to the arrow tip
        // on the right edge. With a 200 x 40 layout, arrowWidth and arrowDepth are 12 and
        // bodyWidth is 188, so the arrow runs from (188, 14) to its tip at (200, 20) and back to
        // (188, 26), filling the full width.
        path.moveTo(bodyLeft, bodyTop);
        path.lineTo(bodyLeft + bodyWidth, bodyTop);
        path.lineTo(bodyLeft + bodyWidth, bodyTop + (bodyHeight - arrowWidth) / 2f);
        path.lineTo(
                bodyLeft + bodyWidth + arrowDepth,
                bodyTop + (bodyHeight - arrowWidth) / 2f + arrowWidth / 2f
        );
        path.lineTo(
                bodyLeft + bodyWidth,
                bodyTop + (bodyHeight - arrowWidth) / 2f + arrowWidth
        );
        path.lineTo(bodyLeft + bodyWidth, bodyTop + bodyHeight);
        path.lineTo(bodyLeft, bodyTop + bodyHeight);
        path.close();
        // The corner radius is a fifth of the body height, so the arrow tip is rounded as well as
        // the four corners.
        CornerPathEffect effect = new CornerPathEffect(bodyHeight * 0.2f);
        paint.setPathEffect(effect);
        paint.setColor(backgroundColor);
        paint.setShader(null);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // The background is painted before super.dispatchDraw so the text view draws on top of it.
        canvas.drawPath(path, paint);
        //绘制子节点
        super.dispatchDraw(canvas);
    }

    //修改样式
    public void updateStyle(
            int style, CharSequence text, int textColor, int backgroundColor) {
        this.style = style;
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        // The text view takes the text and colour now; the new backgroundColor only shows at the
        // next draw, which postInvalidate requests.
        textView.setText(text);
        textView.setTextColor(textColor);
        postInvalidate();
    }

    //显示
    public void show(CharSequence text, long delayMs) {
        textView.setText(text);
        this.setVisibility(VISIBLE);
        // Any earlier timer is dropped. With delayMs of 0 or less the tip stays until hide is
        // called, and shorter positive delays are raised to 100 ms, so show(text, 30) hides after
        // 100 ms.
        handler.removeCallbacks(hideTask);
        if (delayMs > 0) {
            handler.postDelayed(hideTask, Math.max(100, delayMs));
        }
    }

    //外部接口
    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // WRAP_CONTENT and MATCH_PARENT are negative constants, so only explicit pixel sizes
        // change the geometry; otherwise the previous values stay.
        if (   params.width < 0
                || params.height < 0) {
            return;
        }
        float width = params.width;
        float height = params.height;
        viewWidth = width;
        viewHeight = height;
        arrowWidth = height * 0.3f;
        arrowDepth = height * 0.3f;
        bodyLeft = 0.f;
        bodyTop = 0.f;
        bodyWidth = width - arrowWidth;
        bodyHeight = height;
        // A positive textSize field wins; otherwise the text is a third of the height, 13.2 px for
        // a 40 px tall tip.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize > 0 ? textSize : height * 0.33f
        );
        LxUtil.setFrameLayoutParams(
                bodyLeft, bodyTop, bodyWidth, bodyHeight, textView
        );
        // The text view gets a fully transparent rounded background, so only the shape from
        // dispatchDraw shows behind the text. Horizontal padding is 15% of the body height, 6 px
        // at 40 px.
        LxUtil.setRoundedBackground(
                0x00ff0000, 0, 0, height * 0.2f, textView);
        int paddingH = (int) (bodyHeight * 0.15f);
        textView.setPadding(paddingH, 0, paddingH, 0);
    }

    public void setTextSize(float px) {
        // Changes only the text view; a later setLayoutParams with a concrete size sets the size
        // again from the textSize field or the height.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
