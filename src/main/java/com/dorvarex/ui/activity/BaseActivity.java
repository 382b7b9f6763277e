package com.dorvarex.ui.activity;

import android.app.Activity;

import com.lanrelix.russula.R;

/** The screens' common base. */
public class BaseActivity extends Activity {

	/**
	 * The item layout that a category's template code (Main_data.template) shows its entries
	 * with; 0 for a code that has none of its own.
	 */
	public int getTemplateLayout(String template) {
		if (template == null) {
			return 0;
		}
		switch (template) {
		case "112":
			return R.layout.item_channel_template_112;
		case "113":
			return R.layout.item_channel_template_113;
		case "114":
			return R.layout.item_channel_template_114;
		case "115":
			return R.layout.item_channel_template_115;
		case "116":
			return R.layout.item_channel_template_116;
		case "117":
			return R.layout.item_channel_template_117;
		case "118":
			return R.layout.item_channel_template_118;
		case "124":
			return R.layout.item_channel_template_124;
		case "127":
			return R.layout.item_channel_template_127;
		case "129":
			return R.layout.item_channel_template_129_1;
		case "126":
		case "131":
			return R.layout.item_channel_expert_gridview;
		default:
			return 0;
		}
	}
}
