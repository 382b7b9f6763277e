/*
 * Shows a tab made of a theme-specific top bar and a WebView with JavaScript enabled that loads a
 * fixed remote chat page. The view is inflated and set up only on the first onCreateView. Later
 * calls detach the cached view from its old parent and return it, so the page is not reloaded.
 */
package com.dorvarex.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dorvarex.application.MyApplication;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

public class FragmentSWT extends Fragment {

	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View m_rootView = null;

		if (rootView == null) {
			m_rootView = inflater.inflate(R.layout.fragment_swt, null);
			initView(m_rootView);

			rootView = m_rootView;
		} else {
			ViewGroup parent = (ViewGroup) rootView
					.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			m_rootView = rootView;
		}

		return m_rootView;
	}

	private void initView(View rootView) {

		// 顶栏设置
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.top_topbar_containerlinearlayout);
		// Themes 803 and 802 each have their own top-bar layout; every other theme value uses the
		// default one.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, R.string.app_name_42, false, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, R.string.app_name_42, false, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, R.string.app_name_42, false, false);
		}

		WebView webView = (WebView) rootView.findViewById(R.id.webView1);
		// JavaScript is turned on before loadUrl, so it already applies to the first page that
		// loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://bft.zoosnet.net/LR/Chatpre.aspx?id=YOUR_SWT_ID&r=3g&p=3g");
	}
}
