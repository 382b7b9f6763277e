/*
 * Shows one editable text field, filled from the launching intent, and returns the edited text to
 * the caller when the right top-bar button is pressed; the left button closes without a result.
 * onCreate reads the title resource id and the value from the intent before initView, because
 * initView needs both to build the top bar and fill the field.
 */
package com.dorvarex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvarex.application.MyApplication;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.widget.ClearableEditText;
import com.lanrelix.russula.R;

public class MyAccountListItemActivity extends BaseActivity implements
		View.OnClickListener {
	// 需要编辑的信息的标题
	private int resTitleID = 0;
	// 需要编辑的信息的内容
	private String strValue = "";
	// 信息输入框
	private ClearableEditText cet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_list_item);
		// Default title, kept when there is no intent or it lacks the extra.
		resTitleID = R.string.myinfo_title;
		Intent it = getIntent();
		if (it != null) {
			resTitleID = it.getIntExtra("edit_info_title_resource_string_id",
					R.string.myinfo_title);
			// The caller reads the edited text back under this same key, from the result intent
			// that saveInfo sets.
			strValue = it.getStringExtra("edit_info_value");
		}
		initView();
	}

	private void initView() {
		// TopBar
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, resTitleID, true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, resTitleID, true, true);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, resTitleID, true, true);
		}
		// Only the first visible top-bar child gets the click listeners. Its child 0 must be an
		// ImageView and child 1 the right button, or the casts and lookups fail.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout r = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (r.getVisibility() == View.GONE) {
				continue;
			} else {
				ImageView img_left = (ImageView) r.getChildAt(0);
				View button_right = r.getChildAt(1);
				TopViewUtil
						.processingGrandson(r, img_left, button_right,"back_btn","save_btn");
				img_left.setOnClickListener(this);
				button_right.setOnClickListener(this);
				break;
			}
		}

		// 输入框
		cet = (ClearableEditText) findViewById(R.id.editinfo_text);
		cet.setText(strValue);

		// 将输入光标移动到文字末尾
		int position = strValue.length();
		cet.setSelection(position);
	}

	// 退出编辑界面
	private void closeSelf() {
		finish();
	}

	// 保存结果
	private void saveInfo() {
		String value = cet.getEditableText().toString();
		Intent it = new Intent();
		it.putExtra("edit_info_value", value);
		// RESULT_OK marks a save. closeSelf finishes without setting a result, so the caller sees
		// the default cancel result.
		setResult(RESULT_OK, it);
		finish();
	}

	// 响应按钮点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			closeSelf();
			break;
		case R.id.right_btn:
			saveInfo();
			break;
		default:
			break;
		}
	}
}
