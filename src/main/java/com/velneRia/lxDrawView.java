/*
 * Draws a filled bubble shape: a rounded body with a narrower tab hanging below it at the left,
 * centre or right, and curved fillets where the tab meets the body. The view starts hidden.
 * setArrow sets the size and tab position and shows the view, and setLayoutParams then fixes the
 * width, height and tab offset, so setArrow must be called first. The shape is rebuilt and filled
 * in the current theme colour on every draw, and child views are drawn above it.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mjx.becozy.R;

import androidx.annotation.AttrRes;
import unnamed.ColorUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
* lxDrawView是一个用来绘制的View，可以画一些基础的图形用来修饰遮罩之类的基础功能
*
 */
@SuppressWarnings({"unused", "DataFlowIssue"})
public class lxDrawView extends FrameLayout {
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		字段
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private final static String 	logTag	= "lxDrawView";     //调试使用

    // Kept to look up the fill colour on every draw.
    private Context         		context			= null;
    // Corner radii for both rounded rectangles, stored as four x/y pairs, all set to arrowSize by
    // setArrow.
    private final float[]        radii           = new float[8];
    // 0 puts the tab at the left edge, 1 in the centre and 2 at the right edge. Any other value
    // leaves arrowOffsetX unchanged and adds no fillet.
    private int		        		arrowType		= 0;
    // How far the tab reaches below the body, and also the tab's width.
    private float   		        radius   		= 0.0f;
    // 18% of radius. It is the corner and fillet radius, and the tab reaches 2 x arrowSize up into
    // the body.
    private float					arrowSize		= 0.0f;
    // Left edge of the tab, derived in setLayoutParams from arrowType, radius and viewWidth.
    private float			        arrowOffsetX    = 0.0f;
    private float 					viewWidth		= 0.0f;
    private float					viewHeight		= 0.0f;
    private RectF			        rect			= new RectF();
    public final Paint 				paint			= new Paint();
    public final Path 				path			= new Path();
    // Scratch fillet origins that are written and read only inside dispatchDraw.
    private float					arcX			= 0.0f;
    private float					arcY			= 0.0f;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		构造函数
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public lxDrawView(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    public lxDrawView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public lxDrawView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    // Hidden until setArrow is called, so getIndx reports -1 for a newly made view.
    private void initView(Context context) {
        this.context = context;
        this.hide();
    }

    public static lxDrawView create(Context context, ViewGroup viewGroup) {
        lxDrawView lv = new lxDrawView(context);
        if (viewGroup != null) viewGroup.addView(lv);
        return lv;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *\
    |*		函数
    \* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void hide() {
        this.setVisibility(View.GONE);
    }

    // Must come before setLayoutParams, because that is where the tab offset is computed from the
    // type and radius. Example: r 60 gives arrowSize 10.8, so every corner rounds by 10.8px.
    public void setArrow(float r, int indx) {
        this.radius = r;
        this.arrowType = indx;
        this.arrowSize = r * 0.18f;
        for (int i = 0; i < this.radii.length; i++) {
            this.radii[i] = this.arrowSize;
        }
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The path is rebuilt from scratch each frame, so field changes show on the next draw.
        this.path.reset();
        // The body spans the full width and stops radius above the bottom, which leaves room for
        // the tab.
        this.path.addRoundRect(0.0f, 0.0f, this.viewWidth, this.viewHeight - this.radius, this.radii, Path.Direction.CCW);
        // The tab is radius wide and starts 2 x arrowSize inside the body, so the two shapes join
        // without a gap; it runs down to the bottom edge.
        this.path.addRoundRect(
                this.arrowOffsetX,
                this.viewHeight - this.radius - this.arrowSize * 2.0f,
                this.arrowOffsetX + this.radius,
                this.viewHeight,
                this.radii,
                Path.Direction.CCW);

        // Left tab: a single fillet just right of the tab, where the tab's right edge at x radius
        // meets the body's bottom.
        if (this.arrowType == 0) {
            this.path.moveTo(this.radius, this.viewHeight - this.radius);
            this.arcX = this.radius;
            this.arcY = this.viewHeight - this.radius;
            // Quarter arc from 180 to 270 degrees in a square of side 2 x arrowSize. Together with
            // the move above, the filled area is the concave corner between tab and body.
            this.path.arcTo(
                    this.radius,
                    this.viewHeight - this.radius,
                    this.radius + this.arrowSize * 2.0f,
                    this.viewHeight - this.radius + this.arrowSize * 2.0f,
                    180.0f, 90.0f, false);
        } else if (this.arrowType == 1) {
            // Centre tab: two fillets. The left one ends at the tab's left edge, (viewWidth -
            // radius) / 2, and the right one starts at the tab's right edge, radius further on.
            this.path.moveTo(
                    (this.viewWidth - this.radius) / 2.0f,
                    this.viewHeight - this.radius);
            this.arcX = (this.viewWidth - this.radius) / 2.0f - this.arrowSize * 2.0f;
            this.arcY = this.viewHeight - this.radius;
            this.path.arcTo(
                    this.arcX,
                    this.arcY,
                    this.arcX + this.arrowSize * 2.0f,
                    this.arcY + this.arrowSize * 2.0f,
                    270.0f, 90.0f, false
            );
            this.path.moveTo(
                    (this.viewWidth - this.radius) / 2.0f + this.radius,
                    this.viewHeight - this.radius);
            this.arcX = (this.viewWidth - this.radius) / 2.0f + this.radius;
            this.arcY = this.viewHeight - this.radius;
            this.path.arcTo(
                    this.arcX,
                    this.arcY,
                    this.arcX + this.arrowSize * 2.0f,
                    this.arcY + this.arrowSize * 2.0f,
                    180.0f, 90.0f, false
            );
        } else if (this.arrowType == 2) {
            // Right tab: a single fillet just left of the tab's left edge at viewWidth - radius.
            this.path.moveTo(
                    this.viewWidth - this.radius,
                    this.viewHeight - this.radius);
            this.arcX = this.viewWidth - this.radius - this.arrowSize * 2.0f;
            this.arcY = this.viewHeight - this.radius;
            this.path.arcTo(
                    this.arcX,
                    this.arcY,
                    this.arcX + this.arrowSize * 2.0f,
                    this.arcY + this.arrowSize * 2.0f,
                    270.0f, 90.0f, false
            );
        }
        this.paint.setStrokeWidth(0.0f);
        // The colour is reloaded on every draw, so a theme change shows after refresh with no
        // other update.
        this.paint.setColor(ColorUtil.getColor(this.context, R.color.funViewBgColor));
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.path, this.paint);
        // Called after the shape is drawn, so child views appear on top of it.
        super.dispatchDraw(canvas);
    }

    // postInvalidate may be called from any thread, and the redraw runs later on the UI thread.
    public void refresh() {
        this.postInvalidate();
    }

    public int getIndx() {
        // Any visibility other than VISIBLE, including INVISIBLE, reports -1.
        return this.getVisibility() == View.VISIBLE ? this.arrowType : -1;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as MATCH_PARENT skip the update and keep the last explicit size.
        if (params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            if (this.arrowType == 0) {
                this.arrowOffsetX = 0;
            } else if (this.arrowType == 1) {
                // Centres the tab. Width 300 and radius 60 give an offset of 120, so the tab spans
                // 120 to 180.
                this.arrowOffsetX = (this.viewWidth - this.radius) / 2.0f;
            } else if (this.arrowType == 2) {
                // Aligns the tab to the right edge; with the same numbers it spans 240 to 300.
                this.arrowOffsetX = this.viewWidth - this.radius;
            }
        }
    }
}
