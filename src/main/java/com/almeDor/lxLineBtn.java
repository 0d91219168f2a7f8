/*
 * Shows a text label with a thin rounded underline under it while it is selected. setSel recolours
 * the label, shows or hides the underline and lays it out again using the width and height cached
 * by setLayoutParams, so the underline follows the current text. While the button is disabled
 * setSel ignores calls and clicks are detached; setIsEnable(true) restores the recorded listener
 * and reapplies the colours.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;
import androidx.annotation.AttrRes;

public class lxLineBtn extends FrameLayout {
	private static final String TAG = "lxVTextBtn";

	/*私有变量*/
	private Context context = null;
	private TextView label = null;
	private FrameLayout indicator = null;
	public Object tag = null;
	public int index = -1;
	private int normalColor = 0, selectedColor = 0;
	public boolean enabled = true;
	private OnClickListener clickListener = null;
	private boolean selected = false;
	private float width = 0, height = 0;

	/*构造中初始化*/
	private void init(Context context) {
		this.context = context;
		label = ViewUtil.addTextView(this.context, this, null, Color.BLACK, 0, null);
		indicator = ViewUtil.addFrameLayout(this.context, this, Color.BLACK);
		label.setBackgroundColor(Color.TRANSPARENT);
		label.setPadding(0, 0, 0, 0);
		setSel(selected);
	}

	/*布局内容*/
	private void layoutContent(float width, float height) {
		// Before the first exact-size layout, width and height are 0, so the setSel call from init
		// stops here.
		if (width <= 0 || height <= 0) {
			return;
		}
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
		// The underline is as wide as the text plus 0.2 of the height, capped at 90% of the width.
		// Example: height 50, width 200 and measured text 60 px give a text size of 20 px and an
		// underline 70x2.5 at (65, 47.5) with corner radius 1.25.
		float textWidth = height * 0.2f + LxUtil.measureTextWidth(label);
		textWidth = Math.min(textWidth, width * 0.9f);
		float indicatorHeight = 0.05f * height;
		LxUtil.setFrameLayoutParams(0, 0, width, height, label);
		LxUtil.setFrameLayoutParams((width - textWidth) / 2, height - indicatorHeight, textWidth, indicatorHeight, indicator);
		LxUtil.setRoundedBackground(selectedColor, 0, 0, indicatorHeight / 2, indicator);
	}

	/*设置颜色*/
	public void setColors(int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		setSel(selected);
	}

	/*设置颜色及文本*/
	public void setTextAndColors(String text, int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		setText(text);
		setSel(selected);
	}

	/*当前是否被选中*/
	public boolean isSel() {
		return selected;
	}

	/*设置是否可用*/
	public void setIsEnable(boolean b) {
		enabled = b;
		// When disabled, the label keeps the colour of its current selection state at 30% opacity,
		// and the listener is detached from the view but kept in clickListener for re-enabling.
		setAlpha(b ? 1f : 0.3f);
		if (b) {
			setSel(selected);
		} else {
			label.setTextColor(selected ? selectedColor : normalColor);
		}
		super.setOnClickListener(b ? clickListener : null);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (params.width >= 0 && params.height >= 0) {
			width = params.width;
			height = params.height;
			layoutContent(width, height);
		}
	}

	/*设置点击事件监听器*/
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Recorded so that setIsEnable can reattach it.
		clickListener = l;
	}

	/*设置是否被选中*/
	public void setSel(boolean b) {
		if (!enabled) return;
		selected = b;
		int textColor = selected ? selectedColor : normalColor;
		// The other colour of the pair is passed as the second colour.
		int backgroundColor = selected ? normalColor : selectedColor;
		LxUtil.setTextColorState(context, label, textColor, backgroundColor);
		indicator.setVisibility(selected ? VISIBLE : GONE);
		layoutContent(width, height);
	}

	/*设置按钮文本*/
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public lxLineBtn(@NonNull Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyleAttr 默认属性
	 */
	public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
}
