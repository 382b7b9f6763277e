/*
 * Shows a catalog list screen for a search by reading the main data, top data and search word from
 * the launching intent, then building its title bar. The title is the search word followed by a
 * string resource. The application's theme_style value picks which top bar layout gets configured.
 * The back button of the first visible bar is wired to this activity, which finishes on a left_btn
 * click or on a RESULT_OK result for request code 1.
 */
package com.dorvarex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

public class ListSearchCatalogActivity extends BaseActivity
        implements View.OnClickListener {
    protected static final String org_main_dataTag = "org_main_dataTag";
    protected Main_data org_main_data;
    protected static final String org_top_dataTag = "org_top_dataTag";
    protected Top_data org_top_data;
    protected static final String org_search_wordTag = "org_search_wordTag";
    /**
     * Stays null if the intent lacks the extra, and Java string concatenation then puts the text
     * "null" at the start of the title.
     */
    protected String mWord = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cataloglist);
        Intent intent = getIntent();
        // Callers must store the extras under these same tag constants; a missing Parcelable extra
        // leaves the field null.
        org_main_data = intent.getParcelableExtra(org_main_dataTag);
        org_top_data = intent.getParcelableExtra(org_top_dataTag);
        mWord = intent.getStringExtra(org_search_wordTag);
        initView();
    }

    private void initView() {
        CacheIndexInfo util = new CacheIndexInfo();
        util.getIndexInfo();
        // 配置上面标题
        String title = mWord + getString(R.string.home_search);
        LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        // 803 selects layout_topbar_10, 802 selects layout_topbar_11, and any other value selects
        // the default layout_topbar.
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, title, true, false);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, title, true, false);
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, title, true, false);
        }
        // Each child visited is cast to RelativeLayout, so the container must hold only
        // RelativeLayouts up to the first one that is not GONE.
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
            RelativeLayout rl = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
            if (rl.getVisibility() == View.GONE) {
                continue;
            }
            // Child 0 is taken as the back ImageView and child 1 as the placeholder view.
            ImageView backBtn = (ImageView) rl.getChildAt(0);
            View noneBtn = rl.getChildAt(1);
            TopViewUtil.processingGrandson(rl, backBtn, noneBtn, "back_btn",
                    "none_btn");
            backBtn.setOnClickListener(this);
            // Stops after the first visible bar, so only one back button gets this listener.
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn: // 返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Any other request code, or a result other than RESULT_OK, leaves this screen open.
            if (requestCode == 1)
                finish();
        }
    }

}
