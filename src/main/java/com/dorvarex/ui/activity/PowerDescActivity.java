/*
 * Shows a fixed rights text from string resources in a WebView, under a top bar that has only a
 * back button. onCreate builds the bar, picks one desc_ string by an application number, and loads
 * it as plain text at a larger text size.
 */
package com.dorvarex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

/**
 * 权利说明页面
 */

public class PowerDescActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView ;
	private TextView title;
	private ImageView left_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_desc);
		
		initHeadView();
		webView = (WebView)findViewById(R.id.webView1);
		// This first value is a fallback that the switch below always overwrites.
		String desc = getResources().getString(R.string.desc_6);
		// 根据应用编号选择说明文本
		int appID = Integer.parseInt("15");
		switch(appID) {
		case 6:
		default:
			desc = getResources().getString(R.string.desc_6);
			break;
		case 15:
			desc = getResources().getString(R.string.desc_15);
			break;
		case 16:
			desc = getResources().getString(R.string.desc_16);
			break;
		case 17:
			desc = getResources().getString(R.string.desc_17);
			break;
		case 19:
			desc = getResources().getString(R.string.desc_19);
			break;
		case 22:
			desc = getResources().getString(R.string.desc_22);
			break;
		case 26:
			desc = getResources().getString(R.string.desc_26);
			break;
		case 29:
			desc = getResources().getString(R.string.desc_29);
			break;
		case 30:
			desc = getResources().getString(R.string.desc_30);
			break;
		case 32:
			desc = getResources().getString(R.string.desc_32);
			break;
		case 44:
			desc = getResources().getString(R.string.desc_44);
			break;
		case 45:
			desc = getResources().getString(R.string.desc_45);
			break;
		case 41:
			desc = getResources().getString(R.string.desc_41);
			break;
		case 42:
			desc = getResources().getString(R.string.desc_42);
			break;
		case 43:
			desc = getResources().getString(R.string.desc_43);
			break;
		case 48:
			desc = getResources().getString(R.string.desc_48);
			break;
		}
	    // A null base URL and the text/plain type make the WebView show the resource text as it
	    // is, rather than render it as HTML.
	    webView.loadDataWithBaseURL(null, desc,"text/plain", "utf-8", null);
	  	WebSettings settings = webView.getSettings();
		settings.setTextSize(WebSettings.TextSize.LARGER);
	}
	
	public void initHeadView(){
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, R.string.about_company_powerdesc, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, R.string.about_company_powerdesc, true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, R.string.about_company_powerdesc, true, false);
		}

		// Wires only the first visible top-bar child, whose child 0 must be an ImageView for the
		// cast. The right view gets no listener, since none_btn is passed for it.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout r = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (r.getVisibility() == View.GONE) {
				continue;
			} else {
				ImageView img_left = (ImageView) r.getChildAt(0);
				View button_right = r.getChildAt(1);
				TopViewUtil
						.processingGrandson(r, img_left, button_right,"back_btn","none_btn");
				img_left.setOnClickListener(this);
				break;
			}
		}
	}
	
	private void closeSelf() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored; only the left_btn case closes the page.
		switch (v.getId()) {
		case R.id.left_btn:
			closeSelf();
			break;
		}
	}
}
