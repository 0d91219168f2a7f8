/*
 * Lays out a row of an optional leading icon, an lxInputView and a 1 px bottom line, and passes
 * text, type and colour calls on to the inner input. setContent decides whether the icon is shown,
 * and setLayoutParams reads that visibility to split the width, so setContent should come before
 * the sized layout pass.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxIptView extends FrameLayout {
	private static final String TAG = "lxIptView";

	/*私有变量*/
	private Context context = null;
	private ImageView icon = null;
	private lxInputView input = null;
	private FrameLayout divider = null;

	/*构造初始化*/
	private void init(@NonNull Context context) {
		this.context = context;
		icon = new ImageView(this.context);
		addView(icon);
		input = new lxInputView(this.context);
		addView(input);
		divider = new FrameLayout(this.context);
		addView(divider);
		divider.setBackgroundColor(0x76000000);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/*清除文本内容*/
	public void clear() {
		input.clearText();
	}

	/*设置组件内容，包括按钮图片，输入类型，默认显示和提示*/
	public void setContent(int drawb, lxInputView.InputType inputType, String content, String hint) {
		icon.setImageResource(drawb);
		input.setType(inputType, content, hint);
		// A resource id of 0 hides the icon, which gives the input the full width at the next
		// layout.
		icon.setVisibility(drawb == 0 ? View.GONE : View.VISIBLE);
	}


	/**
	 * 获取输入框文本
	 *
	 * @return 输入框文本
	 */
	public String getText() {
		return input.getText();
	}

	public void setIptBackgroundColor(int color) {
		input.setIptBackgroundColor(color);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (params.width >= 0 && params.height >= 0) {
			float height = params.height;
			float width = params.width;
			width -= icon.getVisibility() == View.VISIBLE ? height * 1.1f : 0;
			float size = icon.getVisibility() == View.VISIBLE ? height * 1.1f : 0;
			LxUtil.setFrameLayoutParams(0, 0, size, height, icon);
			LxUtil.setFrameLayoutParams(size, 0, width, height, input);
			LxUtil.setFrameLayoutParams(0, height - 1, params.width, 1, divider);
		}
	}

	/*直接设置内容文本*/
	public void setText(String text) {
		input.setText(text);
	}

	/*构造函数*/
	public lxIptView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
}
