/*
 * Builds the screen once in onCreate from the objects that TaskGetIndexInfo and
 * TaskGetCustomerInfo store in CacheIndexInfo and CacheCustomerInfo, and fetches nothing itself.
 * initHeadView picks the title bar for the app's theme_style and wires its back button to finish.
 * onClick answers only taps on the telephone line.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.MyAddress;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.ui.fragment.FragmentAdvice;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The clinic's card, opened from the logo at the top of the home screen: the logo, the clinic's
 * name, its telephone (tap to dial) and its addresses, from the cached index and customer info.
 */
public class HeadActivity extends BaseActivity implements View.OnClickListener {

	public static void startHeadActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, HeadActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head);

		IndexInfo indexInfo = new CacheIndexInfo().getIndexInfo();
		CustomerInfo customerInfo = new CacheCustomerInfo().getCustomerInfo();

		// One name serves both the bar title and the name line; a null company_name falls back to
		// the app's name, while an empty one is shown as it is.
		String name = customerInfo.company_name != null ? customerInfo.company_name : getString(R.string.app_name);
		initHeadView(name);

		ImageView logo = (ImageView) findViewById(R.id.head_logo);
		ImageUtil.setItemImageView(logo, indexInfo.theme_logo, R.drawable.default_hometop_bg, ImageScaleType.EXACTLY);

		TextView companyName = (TextView) findViewById(R.id.head_company_name);
		companyName.setText(name);

		TextView telephone = (TextView) findViewById(R.id.head_telephone);
		// A null or empty number hides the line and leaves it without a click listener, so onClick
		// only ever sees the telephone when there is a number.
		if (customerInfo.kf_telephone != null && !"".equals(customerInfo.kf_telephone)) {
			telephone.setText(getString(R.string.head_telephone, customerInfo.kf_telephone));
			telephone.setOnClickListener(this);
		} else {
			telephone.setVisibility(View.GONE);
		}

		TextView address = (TextView) findViewById(R.id.head_address);
		StringBuilder addresses = new StringBuilder();
		// Addresses are joined one per line, skipping null ones and putting a newline only between
		// entries: addresses "A", null, "C" give "A\nC".
		if (customerInfo.address_list != null) {
			for (MyAddress item : customerInfo.address_list) {
				if (item.address == null) {
					continue;
				}
				if (addresses.length() > 0) {
					addresses.append('\n');
				}
				addresses.append(item.address);
			}
		}
		// When the list is null, empty or holds only null addresses, the line is hidden rather
		// than showing the label with no text.
		if (addresses.length() > 0) {
			address.setText(getString(R.string.head_address, addresses.toString()));
		} else {
			address.setVisibility(View.GONE);
		}
	}

	private void initHeadView(String title) {
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		// theme_style 803 and 802 pick their own bar layouts and any other value picks the default
		// one; the title is the company name, not a string resource.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, title, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, title, true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, title, true, false);
		}
		// the back button of the bar shown
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			// Each child of the container is cast to RelativeLayout, with the left ImageView at
			// index 0 and the right view at index 1.
			RelativeLayout rl = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (rl.getVisibility() == View.GONE) {
				continue;
			}
			ImageView leftImageView = (ImageView) rl.getChildAt(0);
			TopViewUtil.processingGrandson(rl, leftImageView, rl.getChildAt(1), TopViewUtil.BACK_BTN, TopViewUtil.NONE_BTN);
			leftImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Only the first bar that is not GONE gets the back button; later bars are left as
			// they are.
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_telephone) {
			FragmentAdvice.makeCall(this);
		}
	}
}
