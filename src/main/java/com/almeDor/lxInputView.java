/*
 * Builds an input field from an inflated layout that holds an EditText, a password-visibility
 * icon, a clear icon and a short vertical divider. setType picks the keyboard class and which
 * icons show, and one shared click listener either clears the text or flips password visibility.
 * setLayoutParams, given an exact pixel size, places every child by hand and sets iconSize. It
 * then calls setType again with the stored inputType, text and hint, because the editor's right
 * padding depends on iconSize, which stays 0 until the first sized layout.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mjx.becozy.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AttrRes;

public class lxInputView extends FrameLayout {
	private static final String TAG = "lxInputView";

	/*私有变量*/
	private View root = null;//布局根
	/**
	 * Read by the click listener to choose the next state; within this class only setPwdEditState
	 * writes it.
	 */
	public boolean passwordVisible = false;
	private Context context = null;//上下文
	private EditText editor = null;//输入框
	private ImageView passwordToggle = null;//显示隐藏
	private ImageView clearButton = null;//清除
	private View divider = null;//分隔线
	private InputType inputType = InputType.TEXT;
	/**
	 * Side of each square icon in pixels, equal to the editor height; 0 until setLayoutParams gets
	 * a non-negative size.
	 */
	private float iconSize = 0;
	private Size size = null;
	/**
	 * The clear and password icons are told apart by view id. The clear branch empties the editor
	 * but leaves the stored text field, which a later layout pass writes back. The password branch
	 * acts only in PASW mode.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			if (viewId == R.id.lgInputViewCroImg) {
				if (editor == null) return;
				editor.setText("");
			} else if (viewId == R.id.lgInputViewPwdImg) {
				if (editor == null) return;
				if (inputType == InputType.PASW) {
					setPwdEditState(!passwordVisible);
				}
			}
		}
	};
	/**
	 * Last values given through setType or setText, kept so setLayoutParams can re-run setType;
	 * typing in the editor does not update them.
	 */
	private String text = "", hint = "";

	/*构造函数，初始化*/
	private void init(Context context) {
		this.context = context;
		// With attachToRoot true the returned root is this FrameLayout itself, so the lookups
		// below search the inflated children.
		root = LayoutInflater.from(this.context).inflate(R.layout.lg_input_view, this, true);
		editor = root.findViewById(R.id.lgInputViewEdit);
		passwordToggle = root.findViewById(R.id.lgInputViewPwdImg);
		clearButton = root.findViewById(R.id.lgInputViewCroImg);
		divider = root.findViewById(R.id.lgInputViewLine);

		passwordToggle.setVisibility(View.GONE);
		passwordToggle.setClickable(true);
		passwordToggle.setOnClickListener(clickListener);

		clearButton.setVisibility(View.GONE);
		clearButton.setClickable(true);
		clearButton.setOnClickListener(clickListener);

		divider.setVisibility(View.GONE);
	}

	/*设置子组件布局参数*/
	private static void setChildBounds(float x, float y, float width, float height, View view) {
		// Float bounds are truncated to int, and the left and top margins place the child's
		// top-left corner at (x, y).
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
		params.setMargins((int) x, (int) y, 0, 0);
		view.setLayoutParams(params);
	}

	/**
	 * 设置编辑框状态
	 *
	 * @param visible true则输入密码可见，false反之
	 */
	private void setPwdEditState(boolean visible) {
		passwordVisible = visible;
		if (visible) {
			editor.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordToggle.setBackgroundResource(R.mipmap.set_eye_open);
		} else {
			editor.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordToggle.setBackgroundResource(R.mipmap.set_eye_close);
		}
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 */
	public lxInputView(@NonNull Context context) {
		super(context);
		init(context);
	}

	/**
	 * 清除editor的text
	 */
	public void clearText() {
		// Unlike the clear icon, this also resets the stored text, so a later layout pass keeps
		// the field empty.
		if (editor != null) {
			editor.setText("");
			text = "";
		}
	}

	/**
	 * 对输入框类型进行设置
	 *
	 * @param inputType 输入类型，包括InputType.TEXT,InputType.EMAIL,InputType.NUMBER,InputType.PHONE,InputType.PASW,InputType.PASWVIS
	 * @param content   默认显示
	 * @param hint      提示
	 */
	public void setType(InputType inputType, String content, String hint) {
		// Null content or hint is shown as empty but kept as null in the fields. The right padding
		// leaves room for two icons in PASW (toggle plus clear) and one otherwise, e.g. 160 px or
		// 80 px when iconSize is 80.
		this.inputType = inputType;
		text = content;
		this.hint = hint;
		editor.setText(content == null ? "" : content);
		editor.setHint(hint == null ? "" : hint);
		editor.setPadding(10, 0, (int) (iconSize * (this.inputType == InputType.PASW ? 2 : 1)), 0);
		if (this.inputType == InputType.TEXT) {
			editor.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			divider.setVisibility(View.GONE);
			passwordToggle.setVisibility(GONE);
		} else if (this.inputType == InputType.EMAIL) {
			editor.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			divider.setVisibility(View.GONE);
			passwordToggle.setVisibility(GONE);
		} else if (this.inputType == InputType.NUMBER) {
			editor.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			divider.setVisibility(View.GONE);
			passwordToggle.setVisibility(GONE);
		} else if (this.inputType == InputType.PHONE) {
			editor.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			divider.setVisibility(View.GONE);
			passwordToggle.setVisibility(GONE);
		} else if (this.inputType == InputType.PASWVIS) {
			editor.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			divider.setVisibility(View.GONE);
			passwordToggle.setVisibility(GONE);
		} else if (this.inputType == InputType.PASW) {
			// Password mode always starts hidden, so any repeat call, including the one from
			// setLayoutParams, hides the text again.
			divider.setVisibility(View.VISIBLE);
			passwordToggle.setVisibility(VISIBLE);
			clearButton.setVisibility(VISIBLE);
			setPwdEditState(false);
		}
	}

	/**
	 * @return 获取EditText（editor）
	 */
	public EditText getEditView() {
		return editor;
	}

	/**
	 * 获取编辑框文本，同InputView.getEditView().getText().toString()
	 *
	 * @return 编辑框文本
	 */
	public String getText() {
		if (editor != null) {
			return editor.getText().toString();
		} else {
			return "";
		}
	}

	public void setIptBackgroundColor(int color) {
		editor.setBackgroundColor(color);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// MATCH_PARENT and WRAP_CONTENT are negative, so only exact pixel sizes trigger the manual
		// layout; the Size object is created once and reused.
		if (params.width >= 0 && params.height >= 0) {
			if (size == null) {
				size = new Size(params.width, params.height);
			} else {
				size.set(params.width, params.height);
			}
			if (size.width < 0 || size.height < 0 || root == null) {
				return;
			}
			// Example for 400x100: margin 10, inner size 380x80, divider 48 high, iconSize 80. The
			// editor sits at (10,10), the clear icon at (310,10), the toggle at (230,10) and the
			// divider at (309,26) 2x48, straddling the border between the two icons; the text size
			// is 32 px.
			float space = size.height * 0.1f;
			float height = size.height - space * 2;
			float width = size.width - space * 2;
			float dividerHeight = height * 0.6f;
			iconSize = height;
			space = (size.width - width) / 2f;
			float yf = (size.height - height) / 2f;
			setChildBounds(space, yf, width, height, editor);
			space = space + width - height;
			setChildBounds(space, yf, height, height, clearButton);
			setChildBounds(space - height, yf, height, height, passwordToggle);
			space = space - 1;
			yf = (size.height - dividerHeight) / 2;
			setChildBounds(space, yf, 2, dividerHeight, divider);
			editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.5f);
			// Re-applied so the padding uses the new iconSize; this also writes the stored text
			// back into the editor.
			setType(inputType, text, hint);
		}
	}

	/*设置editor的text*/
	public void setText(String text) {
		if (editor != null) {
			editor.setText(text);
			this.text = text;
		}
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 * @param attrs   属性
	 */
	public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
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
	public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * 输入子组件类型
	 */
	public enum InputType {
		/**
		 * PASW shows the toggle and starts hidden; PASWVIS shows password text openly with no
		 * toggle.
		 */
		TEXT, EMAIL, NUMBER, PHONE, PASW, PASWVIS
	}

	/*组件尺寸*/
	public class Size {
		public float width = 0f, height = 0f;

		public Size() {
		}

		public void set(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public Size(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}
}
