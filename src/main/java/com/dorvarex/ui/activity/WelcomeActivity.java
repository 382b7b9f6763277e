/*
 * Shows a full-screen splash image scaled to fill the display, records the screen size on the
 * application object, then moves on to MainTabActivity. With no network it goes straight to the
 * main screen; otherwise it chains three tasks, each started from the previous one's callback: an
 * automatic token request, the index info, and the customer info. A null token ends the chain with
 * an error toast and closes the splash without opening the main screen, while the index and
 * customer results are not checked.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.http.base.CheckNetworkAvailable;
import com.dorvarex.task.TaskGetCustomerInfo;
import com.dorvarex.task.TaskGetIndexInfo;
import com.dorvarex.task.TaskMyGetAccessTokenAuto;
import com.dorvarex.ui.view.ToastHome;
import com.lanrelix.russula.R;

public class WelcomeActivity extends Activity {
	private Context mContext;
	private ImageView imageView1;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mContext = getApplicationContext();
		// Stored both on MyApplication and in the fields used by the scaling below.
		screenWidth = ((MyApplication) mContext).screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
		screenHeight = ((MyApplication) mContext).screenHeight = dm.heightPixels;// 获取屏幕分辨率高度

		imageView1 = (ImageView) findViewById(R.id.mainwelcome);

		int bgResourceID = R.drawable.kaiji_bg;
		Bitmap inBitmap = BitmapFactory.decodeResource(getResources(),
				bgResourceID);

		// 原始背景图大小
		float bmpOriginalWidth = inBitmap.getWidth();
		float bmpOriginalHeight = inBitmap.getHeight();
		float scaleX = 0;
		float scaleY = 0;
		Matrix matrix = new Matrix();

		// Float division, since the original sizes are floats; each factor is how much the image
		// must grow to match that screen side.
		scaleX = screenWidth / bmpOriginalWidth;
		scaleY = screenHeight / bmpOriginalHeight;

		// Taking the larger factor makes the image cover the screen in both directions; e.g. an
		// 800x1280 image on a 1080x1920 screen gives scaleX 1.35 and scaleY 1.5, so 1.5 scales it
		// to 1200x1920, and the crop then starts at x=(1200-1080)/2=60 and y=0, keeping the
		// horizontal centre and the top edge.
		if (scaleY >= scaleX) {
			// 等比缩放背景图
			matrix.setScale(scaleY, scaleY);
		} else {
			// 等比缩放背景图
			matrix.setScale(scaleX, scaleX);
		}

		// 生成缩放后的背景图
		Bitmap tempBitmap = Bitmap.createBitmap(inBitmap, 0, 0,
				(int) bmpOriginalWidth, (int) bmpOriginalHeight, matrix, true);
		// 分离出屏幕大小的背景图
		Bitmap newBitmap = Bitmap.createBitmap(tempBitmap,
				(tempBitmap.getWidth() - screenWidth) / 2, 0, screenWidth,
				screenHeight);
		imageView1.setImageBitmap(newBitmap);
		// createBitmap gives back its source when the picture already fits the screen
		if (inBitmap != newBitmap) {
			inBitmap.recycle();
		}
		if (tempBitmap != newBitmap) {
			tempBitmap.recycle();
		}

		// 0 表示当前无网络连接
		if (CheckNetworkAvailable.getNetworkState(mContext) == 0) {
			Toast.makeText(mContext, "网络无连接..", Toast.LENGTH_SHORT).show();
			goToMainActivity();
		} else {
			initToken();
		}
	}

	/**
	 * Only a non-null token leads on to the index request; a null one shows the HTTP error toast
	 * and closes the splash without starting MainTabActivity.
	 */
	private void initToken() {
		TaskMyGetAccessTokenAuto taskGetAccessToken = new TaskMyGetAccessTokenAuto(
				new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener() {

					@Override
					public void onTaskGetMyAccessTokenAutoListener(
							MyAccessToken token) {
						if (null != token) {
							initIndexInfo();
						} else {
							ToastHome.errorHttp();
							WelcomeActivity.this.finish();
						}
					}
				});
		taskGetAccessToken.execute();
	}

	private void initIndexInfo() {
		TaskGetIndexInfo taskGetIndexInfo = new TaskGetIndexInfo(
				new TaskGetIndexInfo.OnTaskGetIndexInfoListener() {

					// The customer request starts only from the index callback, and the main
					// screen only from the customer callback, whatever either returns.
					@Override
					public void onTaskGetIndexInfoListener(IndexInfo indexinfo) {
						// 初始化客户信息
						TaskGetCustomerInfo taskGetCustomerInfo = new TaskGetCustomerInfo(
								new TaskGetCustomerInfo.OnTaskGetCustomerInfoListener() {

									@Override
									public void onTaskGetCustomerInfoListener(
											CustomerInfo customers) {
										WelcomeActivity.this
												.goToMainActivity();
									}
								});
						taskGetCustomerInfo.execute();
					}
				});
		taskGetIndexInfo.execute();
	}

	/**
	 * Finishing after starting the main screen removes the splash from the back stack.
	 */
	private void goToMainActivity() {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, MainTabActivity.class);
		startActivity(intent);
		WelcomeActivity.this.finish();
	}

}
