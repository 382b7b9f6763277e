package com.dorvarex.ui.view;

import android.app.Activity;
import android.app.Dialog;

/** A dialog that shows the given layout in the given theme. */
public class CustomDialog extends Dialog {

	public CustomDialog(Activity activity, int layout, int theme) {
		super(activity, theme);
		setContentView(layout);
	}
}
