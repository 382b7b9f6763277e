/*
 * Shows the about screen: the app icon and a name with the version, a rating row that opens the
 * store page, a row leading to the power description screen, and a themed top bar whose back image
 * closes the screen. onCreate fills the views and registers this activity as the click listener,
 * and initHeadView picks the top bar layout. onClick then dispatches on the clicked view's id.
 */
package com.dorvarex.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.util.SystemInfo;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

public class AboutCompanyActivity extends BaseActivity implements View.OnClickListener {

    private TextView appname,title;
    private RelativeLayout go_pingfen_btn;
    private RelativeLayout power_desc_btn;

    private ImageView left_btn;

    private ImageView imageView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_company);

        appname = (TextView) findViewById(R.id.appname);

        PackageManager manager = this.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        manager.queryIntentActivities(mainIntent, 0);

        imageView1 = (ImageView) findViewById(R.id.imageView1);

        // The version string is appended to whichever name the switch below chooses.
        String versionName = SystemInfo.getVersionName();

        // 按应用编号选择图标和名称
        int appicon = 0;
        // With "15" the case 15 branch runs, setting R.drawable.angel and the clinic A label
        // followed by the version. A number with no case falls to default, which only sets a
        // generic label and leaves appicon at 0.
        switch (Integer.parseInt("15")) {
            case 6:
                appicon = com.qiniu.R.drawable.ic_launcher;
                appname.setText("示例应用" + versionName);
                break;
            case 15:
                appicon = R.drawable.angel;
                appname.setText("示例诊所A " + versionName);
                break;
            case 16:
                appicon = R.drawable.gelaimei;
                appname.setText("示例诊所B " + versionName);
                break;
            case 17:
                appicon = R.drawable.shengai;
                appname.setText("示例诊所C " + versionName);
                break;
            case 19:
                appicon = R.drawable.zhongshan;
                appname.setText("示例诊所D " + versionName);
                break;
            case 22:
                appicon = R.drawable.meilianchen;
                appname.setText("示例诊所E " + versionName);
                break;
            case 26:
                appicon = R.drawable.wuyi;
                appname.setText("示例诊所F " + versionName);
                break;
            case 29:
                appicon = R.drawable.huamei;
                appname.setText("示例诊所G " + versionName);
                break;
            case 30:
                appicon = R.drawable.pifuweishi;
                appname.setText("示例诊所H " + versionName);
                break;
            case 32:
                appicon = R.drawable.chongqingyikeda;
                appname.setText("示例诊所I" + versionName);
                break;
            case 41:
                appicon = R.drawable.anping;
                appname.setText("示例诊所J " + versionName);
                break;
            case 42:
                appicon = R.drawable.chaoyangboai;
                appname.setText("示例诊所K " + versionName);
                break;
            case 43:
                appicon = R.drawable.baiyulan;
                appname.setText("示例诊所L " + versionName);
                break;
            case 44:
                appicon = R.drawable.angel;
                appname.setText("示例诊所M " + versionName);
                break;
            case 45:
                appicon = R.drawable.panjin;
                appname.setText("示例诊所N " + versionName);
                break;
            case 48:
                appicon = R.drawable.sandeyiliao;
                appname.setText("示例诊所O " + versionName);
                break;
            default:
                appname.setText("APP应用版本" + versionName);
                break;
        }

        // Sits after the switch so the chosen drawable is applied once for every case, including
        // the 0 that default leaves.
        imageView1.setImageResource(appicon);

        // Both rows send clicks to onClick, which tells them apart by view id.
        go_pingfen_btn = (RelativeLayout) findViewById(R.id.go_pingfen);

        go_pingfen_btn.setOnClickListener(this);

        power_desc_btn = (RelativeLayout) findViewById(R.id.power_desc);

        power_desc_btn.setOnClickListener(this);

        // Must follow setContentView, because initHeadView looks up the top bar container in this
        // layout.
        initHeadView();
    }

    public void initHeadView() {
        LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        // theme_style selects which of three top bar layouts TopViewUtil sets up with the about
        // title; any value other than 803 or 802 gets the default bar.
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.about_company_title, true, false);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.about_company_title, true, false);
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.about_company_title, true, false);
        }

        // Each child is cast to RelativeLayout, so the container must hold only those. Hidden bars
        // are skipped, and the loop stops at the first visible one, whose child 0 becomes the back
        // image and child 1 the right button.
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
            RelativeLayout rl = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
            if (rl.getVisibility() == View.GONE) {
                continue;
            }
            ImageView leftImageView = (ImageView) rl.getChildAt(0);
            View rightButton = rl.getChildAt(1);
            TopViewUtil.processingGrandson(rl, leftImageView, rightButton, "back_btn", "none_btn");
            // Only this image is wired in the bar; its click goes through onClick, which switches
            // on the view's id.
            leftImageView.setOnClickListener(this);
            break;
        }
    }

    private void closeSelf() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_pingfen:
                startGo_PingFenActivity();
                break;
            case R.id.power_desc:
                startPower_DescActivity();
                break;
            // Finishing the activity returns to the previous screen in the back stack.
            case R.id.left_btn:
                closeSelf();
                break;
        }
    }

    private void startPower_DescActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PowerDescActivity.class);
        startActivity(intent);
    }

    private void startGo_PingFenActivity() {
        // The market scheme combined with this app's own package name points at its store listing,
        // handled by whatever installed app accepts that URI.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AboutCompanyActivity.this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
        }
    }
}
