/*
 * Shows an icon picked by state from a list of image resources, with an optional text label beside
 * it, and reports taps to clickListener. setLayoutParams stores a concrete size, and every change
 * to text, scale or icons re-runs layout with it. Before that size arrives, viewWidth and
 * viewHeight are -1 and layout does nothing. setState chooses the icon and the label colour, and
 * tap detection lives in onTouchEvent, acting only while clickable is true.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AnyRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class lxTextImg extends FrameLayout {
    private static final String TAG = "lxTextImg";

    //接口
    public interface ClickListener{
        void onClick(lxTextImg view);
    }

    private Context context = null;
    //控件
    private ImageView icon = null;
    private TextView label = null;
    //参数
    private final List<Integer> stateIcons = new ArrayList<>();
    /**
     * Called from onTouchEvent on a short tap; when it is null, taps only show the pressed fade.
     */
    public ClickListener clickListener = null;
    private int selectedColor = 0xffffffff;
    private int normalColor = 0xffff0000;
    private int stateIndex = 0;
    //布局数据
    private float viewWidth = -1;
    private float viewHeight = -1;
    private float iconSize = 0;
    private float labelHeight = 0;
    private float textScale = 0.28f;
    private float indicatorScale = 0;
    //点击事件数据
    public boolean clickable = false;
    /**
     * Where the last ACTION_DOWN landed, in view pixels.
     */
    private PointF touchStart = new PointF(0, 0);

    public lxTextImg(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTextImg(@NonNull Context context,
                     @Nullable AttributeSet attrs,
                     @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        //创建子控件
        icon = ViewUtil.addImageView(context, this, 0, true);
        label = ViewUtil.addTextView(
                this.context, this, "99", 0xffffffff, 0, null);
    }

    //布局
    private void layout(float width, float height) {
        //NULL
        if (   icon == null
                || label == null
                || width < 0
                || height < 0) {
            return;
        }
        // The icon is a square of the smaller side, and the label band is half as tall and
        // vertically centred. For 200 x 100, iconSize is 100 and labelHeight is 50, so the label
        // sits at y 25.
        iconSize = Math.min(width, height);
        iconSize = Math.min(viewWidth, iconSize);
        labelHeight = iconSize * 0.5f;
        LxUtil.setFrameLayoutParams(
                0,
                (height - labelHeight) / 2,
                width,
                labelHeight,
                label
        );
        // Without text the icon is centred and then moved left by half of indicatorScale times its
        // size: x 50, or 40 with a scale of 0.2.
        if (TextUtils.isEmpty(label.getText())) {
            LxUtil.setFrameLayoutParams(
                    (width - iconSize) / 2 - iconSize * indicatorScale / 2,
                    (height - iconSize) / 2,
                    iconSize,
                    iconSize,
                    icon
            );
        } else {
            // With text, the icon's left edge sits 0.7 icon sizes left of centre, at x 30 in the
            // 200 x 100 case. The label text starts at width / 2 + 0.3 * labelHeight, 115 px,
            // through its left padding, in a size of iconSize * textScale, 28 px by default.
            LxUtil.setFrameLayoutParams(
                    width / 2 - iconSize * 0.7f,
                    (height - iconSize) / 2,
                    iconSize,
                    iconSize,
                    icon
            );
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * textScale);
            LxUtil.measureTextWidth(label);
            label.setPadding(
                    (int) (width / 2 + labelHeight * 0.3f), 0, 0, 0);
        }
    }

    public String getText() {
        return label == null ? "" : label.getText().toString();
    }

    //配置控件
    public void configure(String text, int selectedColor, int normalColor, int... icons) {
        if (icon == null || label == null) {
            return;
        }
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        label.setText(text);
        label.setTextColor(selectedColor);
        stateIcons.clear();
        if (icons != null) {
            for (int icon : icons) {
                stateIcons.add(icon);
            }
        }
        // The current index is kept but clamped to the new list, and the label colour follows it,
        // so a shorter list can lower stateIndex.
        setState(stateIndex);
        // Having text or not moves the icon, as in setText.
        layout(viewWidth, viewHeight);
    }

    //使用状态图及颜色造出控件
    public void reset(int... icons) {
        if (icon == null || label == null) {
            return;
        }
        // Clears the text and returns to state 0; when icons are given, setState then sets the
        // label colour from normalColor.
        label.setText(null);
        label.setTextColor(Color.TRANSPARENT);
        stateIcons.clear();
        if (icons != null) {
            for (int icon : icons) {
                stateIcons.add(icon);
            }
        }
        setState(0);
        layout(viewWidth, viewHeight);
    }

    public int getStateIndex() {
        return stateIndex;
    }

    //拦截点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps ACTION_UP coming after ACTION_DOWN, even while
        // clickable is false.
        super.onTouchEvent(event);
        //do nothing
        if (!clickable) {
            return true;
        }
        PointF pointF = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart = pointF;
                // Half alpha is the pressed feedback; UP and CANCEL restore full alpha.
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger moved at most 25 px: down at (10, 10) and up at
                // (25, 30) is exactly 25 and still clicks.
                double distance = sqrt(
                        pow(pointF.x - touchStart.x, 2) + pow(pointF.y - touchStart.y, 2)
                );
                if (clickListener != null && distance <= 25) {
                    clickListener.onClick(this);
                }
                setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
            default:
                break;
        }

        //处理事件
        return true;
    }

    public void setIndScl(float scale) {
        // Each scale setter re-runs layout at once, which has no effect until a concrete size has
        // been set.
        indicatorScale = scale;
        layout(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (   params.width < 0
                || params.height < 0) {
            return;
        }
        viewWidth = params.width;
        viewHeight = params.height;
        layout(viewWidth, viewHeight);
    }

    //按照索引设置状态图
    public void setState(int index) {
        if (stateIcons.size() < 1) {
            return;
        }
        // Out-of-range indexes are clamped: with three icons, -1 becomes 0 and 5 becomes 2. An
        // empty list leaves stateIndex and the image unchanged. Index 0 takes normalColor for the
        // label, and any other index takes selectedColor.
        if (index < 0) {
            index = 0;
        } else if (index >= stateIcons.size()) {
            index = stateIcons.size() - 1;
        }
        stateIndex = index;
        icon.setImageResource(stateIcons.get(index));
        label.setTextColor(index == 0 ? normalColor : selectedColor);
    }

    public void setText(String text) {
        label.setText(text);
        layout(viewWidth, viewHeight);
    }

    public void setTextScl(float scale) {
        textScale = scale;
        layout(viewWidth, viewHeight);
    }
}
