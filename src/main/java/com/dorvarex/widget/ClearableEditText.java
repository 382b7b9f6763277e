/*
 * Keeps the clear button in the right compound slot only while the field has focus and text,
 * checking again at construction, on focus change and on text change. The drawable is fetched once
 * in init and given its intrinsic bounds there, because setCompoundDrawables uses bounds exactly
 * as set. A touch that ends over the button's area empties the text before normal touch handling
 * runs.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanrelix.russula.R;

/**
 * 带清除按钮的输入框：输入框获得焦点且有内容时，右侧显示清除按钮，点击按钮清空内容。
 * The button is the right compound drawable (the one the layout gives, else users_clear_input).
 */
public class ClearableEditText extends EditText {

	// 清除按钮
	private Drawable mClearDrawable;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.users_clear_input);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(hasFocus() && length() > 0);
	}

	/** 显示或隐藏清除按钮 */
	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// The call is skipped when the slot already holds the wanted drawable, and the left, top
		// and bottom drawables are kept as they are.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在清除按钮上时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area is the button's width just inside the right padding, across the full
			// height; for example, width 480, padding 10 and icon 40 accept x from 430 to 470.
			int left = getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth();
			if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (mClearDrawable != null) {
			setClearIconVisible(focused && length() > 0);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 构造过程中 TextView 就会调用本方法，那时按钮还没准备好
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}
}
