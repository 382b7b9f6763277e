/*
 * onCreate reads the "path" extra and starts TaskDownloadPhoto on it; when the download ends, the
 * listener either shows the bitmap and hides the hint, or leaves the hint showing with a failure
 * message.
 */
package com.dorvarex.photoview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.task.TaskDownloadPhoto;
import com.dorvarex.ui.view.ZoomableImageView;
import com.lanrelix.russula.R;

/**
 * 查看聊天中的图片：extra "path"为图片地址，由TaskDownloadPhoto下载，在ZoomableImageView中适应屏幕居中显示，可缩放、拖动。
 */
public class SimpleSampleActivity extends Activity {

	private ZoomableImageView mImageView;
	private TextView mHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_sample);
		mImageView = (ZoomableImageView) findViewById(R.id.iv_photo);
		mHint = (TextView) findViewById(R.id.tv_photo_hint);

		String path = getIntent().getStringExtra("path");
		new TaskDownloadPhoto(new TaskDownloadPhoto.OnDownloadPhotoListener() {
			@Override
			public void onDownloadPhotoFinish(Bitmap result) {
				// The download can end after the screen is closing, and its views are then left as
				// they are.
				if (isFinishing()) {
					return;
				}
				if (result == null) {
					// The hint stays visible so that it shows the failure.
					mHint.setText(R.string.photo_load_failed);
					return;
				}
				mImageView.setImageBitmap(result, SimpleSampleActivity.this);
				mHint.setVisibility(View.GONE);
			}
		}).execute(path);
	}
}
