package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mjx.becozy.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

/**
 * Full-size dimmed overlay holding a white panel with a title, an lxInputView, and cancel and
 * confirm buttons side by side.
 */
public class lxIptWindows extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "lxIptWindows";

	/*私有变量*/
	private Callback callback = null;//回调接口
	private Context context = null;//上下文
	private FrameLayout panel = null;//背板
	private TextView title = null;//标题
	private lxInputView input = null;//输入框
	private FrameLayout topLine = null, middleLine = null;//装饰线
	private Button cancelButton = null, confirmButton = null;//取消、确定按钮
	private boolean shown = false;//是否显示中

	/*构造中初始化*/
	private void init(@NonNull Context context) {
		this.context = context;
		setBackgroundColor(0x80000000);
		panel = ViewUtil.addFrameLayout(this.context, this, Color.WHITE);
		title = ViewUtil.addTextView(this.context, panel, null, Color.BLACK, 0, null);
		input = createInput(this.context, panel);
		topLine = ViewUtil.addFrameLayout(this.context, panel, 0x40333333);
		middleLine = ViewUtil.addFrameLayout(this.context, panel, 0x40333333);//灰色线条
		cancelButton = createButton(this.context, this.context.getString(R.string.promitview_cancel), 0, panel);
		confirmButton = createButton(this.context, this.context.getString(R.string.promitview_determine), 0, panel);
		// Being clickable keeps touches on the dimmed area from reaching views behind the overlay.
		setClickable(true);
		// hide() uses the input's editor, so the input must be created before this call.
		hide();
	}

	/**
	 * 创建按钮
	 *
	 * @param context 上下文
	 * @param text    按钮文本
	 * @param flag    文本对齐，0居中，大于0靠右，小于0靠左
	 * @param parent  父窗口
	 * @return 按钮
	 */
	private Button createButton(@NonNull Context context, String text, int flag, FrameLayout parent) {
		Button button = new Button(context);
		parent.addView(button);
		// A negative flag aligns left, a positive flag aligns right, and 0 centres.
		int gravity = flag < 0 ? Gravity.CENTER_VERTICAL | Gravity.START : (flag > 0 ? Gravity.CENTER_VERTICAL | Gravity.END : Gravity.CENTER);
		button.setGravity(gravity);
		button.setText(text);
		button.setAllCaps(false);
		LxUtil.setTextColorState(context, button, Color.BLACK, 0xFF63C8E6);
		button.setPadding(0, 0, 0, 0);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * 新建输入框
	 *
	 * @param context 上下文
	 * @param parent  父窗口
	 * @return 输入框
	 */
	private lxInputView createInput(@NonNull Context context, FrameLayout parent) {
		lxInputView inputView = new lxInputView(context);
		parent.addView(inputView);
		return inputView;
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		shown = false;
		setVisibility(GONE);
		LxUtil.hideSoftInput(context, input.getEditView());
	}

	/**
	 * 显示
	 *
	 * @param title     标题
	 * @param type      输入类型
	 * @param text      默认显示文本
	 * @param hint      提示文本
	 * @param onConfirm 结果回调
	 */
	public void show(String title, lxInputView.InputType type, String text, String hint, Callback onConfirm) {
		// Each show replaces the previous callback and resets the button labels.
		callback = onConfirm;
		shown = true;
		cancelButton.setText(R.string.promitview_cancel);
		confirmButton.setText(R.string.promitview_determine);
		this.title.setText(title);
		input.setType(type, text, hint);
		setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Confirm does not hide the window, so the callback must call hide() itself. With no
		// callback, confirm does nothing.
		if (v == confirmButton && callback != null) {
			callback.onConfirm(this, input.getText());
		} else if (v == cancelButton) {
			hide();
		}
	}

	/**
	 * 当前布局改变大小
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// MATCH_PARENT and WRAP_CONTENT are negative and leave the layout as it is. Example for
		// 1000x600: panel width 420, panel height 252, title height 75.6, button row 68.04, middle
		// area 108.36, input width 336. The panel sits at (290, 98.4), raised by one title height
		// above centre.
		if (params.width < 0 || params.height < 0) return;
		float windows = Math.min(params.width, params.height) * 0.7f;
		float panelHeight = windows * 0.6f;
		float titleHeight = panelHeight * 0.3f;
		float bottomHeight = panelHeight * 0.27f;
		float centerHeight = panelHeight - titleHeight - bottomHeight;
		float inputWidth = windows * 0.8f;
		LxUtil.setFrameLayoutParams((params.width - windows) / 2, (params.height - panelHeight) / 2 - titleHeight, windows, panelHeight, panel);//背板
		LxUtil.setFrameLayoutParams(0, 0, windows, titleHeight, title);//标题
		// The input is as tall as the title and centred in the middle area: y =
		// (108.36-75.6)/2+75.6 ≈ 91.98 in the example.
		LxUtil.setFrameLayoutParams((windows - inputWidth) / 2, (centerHeight - titleHeight) / 2 + titleHeight, inputWidth, titleHeight, input);//输入框
		LxUtil.setFrameLayoutParams(0, titleHeight + centerHeight, windows, 1, topLine);//灰色线条
		LxUtil.setFrameLayoutParams(windows / 2, titleHeight + centerHeight, 1, bottomHeight, middleLine);
		LxUtil.setFrameLayoutParams(0, titleHeight + centerHeight, windows / 2, bottomHeight, cancelButton);//按钮
		LxUtil.setFrameLayoutParams(windows / 2, titleHeight + centerHeight, windows / 2, bottomHeight, confirmButton);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.35f);//标题
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.35f);//按钮
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.35f);//按钮
		// The corner radius scales with the panel, 7% of its height.
		LxUtil.setRoundedBackground(Color.WHITE, 0, 0, panelHeight * 0.07f, panel);
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 */
	public lxIptWindows(@NonNull Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 * @param attrs   属性
	 */
	public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造函数
	 *
	 * @param context      上下文
	 * @param attrs        属性
	 * @param defStyleAttr 默认属性
	 */
	public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	///*回调接口*///
	public interface Callback {
		void onConfirm(lxIptWindows windows, String content);
	}
}
