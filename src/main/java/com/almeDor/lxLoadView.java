/*
 * Shows a semi-transparent gray overlay with a centred rounded box that holds a spinning icon and
 * a message, and can hide itself after a timeout. show arms a delayed runnable on the handler and
 * hide cancels it, so at most one timeout is pending. When it fires, the view is hidden first and
 * then the listener from the latest show call is told.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.becozy.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxLoadView extends FrameLayout {
	private static final String TAG = "lxLoadView";

	/*私有变量*/
	private Context context = null;
	private Listener listener = null;//回调接口
	private FrameLayout container = null;//容器
	private ImageView icon = null;//加载图标
	private TextView label = null;//提示文本
	private boolean loading = false;
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the view.
	 */
	private Handler handler = new Handler();//加载超时处理handler
	private Runnable hideRunnable = new Runnable() {
		@Override public void run() {
			lxLoadView.this.hide();
			if (listener != null) listener.onTimeout(lxLoadView.this);
		}
	};

	/*构造中初始化操作*/
	private void init(@NonNull Context context) {
		this.context = context;
		setBackgroundColor(0x80666666);
		container = new FrameLayout(this.context);
		addView(container);
		icon = new ImageView(this.context);
		container.addView(icon);
		icon.setImageResource(R.mipmap.loading_icon);
		label = new TextView(this.context);
		container.addView(label);
		label.setGravity(Gravity.CENTER);
		label.setMaxLines(6);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Clickable so that touches on the overlay are consumed instead of reaching views below.
		setClickable(true);
		// One full turn every 2000 ms at constant speed around the icon's centre, repeated without
		// end.
		RotateAnimation rotate  = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f , Animation .RELATIVE_TO_SELF, 0.5f );
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE );
		rotate.setFillAfter(true);
		rotate.setStartOffset(0);
		icon.setAnimation(rotate);
		setVisibility(View.GONE);
	}

	/**
	 * 是否加载中
	 * @return 是否加载中
	 */
	public boolean isLoading() { return loading; }

	/*隐藏*/
	public void hide() {
		loading = false;
		// Cancelling here stops an earlier timeout from hiding a later show.
		handler.removeCallbacks(hideRunnable);
		setText(null);
		setVisibility(View.GONE);
	}

	/**
	 * 显示
	 * @param text 提示文本
	 * @param timeout 超时
	 * @param onTimeout 超时回调
	 */
	public void show(String text, long timeout, Listener onTimeout) {
		loading = true;
		setText(text);
		icon.setVisibility(View.VISIBLE);
		listener = onTimeout;
		// Cancelling before posting restarts the timer on repeated show calls instead of stacking
		// them; a timeout of 0 or less leaves the overlay up until hide is called.
		handler.removeCallbacks(hideRunnable);
		if (timeout > 0) {
			handler.postDelayed(hideRunnable, timeout);
		}
		// Brought to the front so it is drawn over sibling views added after it.
		bringToFront();
		setVisibility(View.VISIBLE);
	}

	/*当前控件大小变化*/
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Example for 1000x600: box 420x294, spacing 84, icon 58.8 high at y=25.2, label 210 high,
		// side margin 16.8, text 23.52 px. MATCH_PARENT and WRAP_CONTENT are negative and leave
		// the layout as it is.
		if (params.width < 0 || params.height < 0) return;
		float windows = Math.min(params.width, params.height)* 0.7f;
		float cHeight = windows * 0.7f;
		// The box is split into a top band of height space, with the icon resting on its lower
		// edge, and a label area that takes the remaining 2.5/3.5 of the height.
		float space = cHeight / 3.5f;
		float iHeight = space * 0.7f;
		float lHeight = cHeight - space;
		float margin = space * 0.2f;
		float lWidth = windows - margin * 2;
		LxUtil.setFrameLayoutParams((params.width - windows)/2,(params.height - cHeight)/2, windows, cHeight, container);
		LxUtil.setFrameLayoutParams(margin, space - iHeight, lWidth, iHeight, icon);
		LxUtil.setFrameLayoutParams(margin, space, lWidth, lHeight, label);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.28f * space);
		LxUtil.setRoundedBackground(Color.WHITE, 0, 0, space * 0.3f, container);
	}


	/**
	 * 设置显示文本
	 * @param text 文本
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public lxLoadView(@NonNull Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyleAttr 默认属性
	 */
	public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/*超时回调接口*/
    public interface Listener {
	    void onTimeout(lxLoadView loadView);
    }
}
