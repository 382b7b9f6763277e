package com.dorvarex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvarex.application.MyApplication;
import com.dorvarex.ui.bitmapfun.ImageGridActivity;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.util.bitmapfun.Utils;
import com.lanrelix.russula.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 设置聊天背景画面
 *
 */
public class ConversationSettingActivity extends BaseActivity implements View.OnClickListener {

	/** 选择照片后的Activity请求 **/
	public static final int REQUEST_CODE_CHOOSE_FROM_ALBUM = 1;

	/** 照相后的Activity请求 **/
	public static final int REQUEST_CODE_TAKE_CAPTURE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_setting);
		initView();
	}

	/**
	 * 初始化widget
	 * @return void
	 */
	private void initView() {
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		if(MyApplication.getInstance().theme_style==803){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.cs_title, true, false);
		}else if(MyApplication.getInstance().theme_style==802){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.cs_title, true, false);
		}else{
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.cs_title, true, false);
		}
		// Only the first visible top bar is wired up: child 0 must be the back ImageView and child
		// 1 the view beside it.
		for(int k=0;k<top_topbar_containerLinearLayout.getChildCount();k++){
			RelativeLayout top_top_topbarRelativeLayout = (RelativeLayout)top_topbar_containerLinearLayout.getChildAt(k);
			if(top_top_topbarRelativeLayout.getVisibility()==View.GONE){
				continue;
			}
			ImageView left_btn = (ImageView)top_top_topbarRelativeLayout.getChildAt(0);
			View v = top_top_topbarRelativeLayout.getChildAt(1);
			TopViewUtil.processingGrandson(top_top_topbarRelativeLayout, left_btn, v, "back_btn", "none_btn");
			left_btn.setOnClickListener(this);
			break;
		}
		
		// 从相册中选取照片
		RelativeLayout cs_choose_from_album = (RelativeLayout) findViewById(R.id.cs_choose_from_album);
		cs_choose_from_album.setOnClickListener(this);
		
		// 从云端选取照片
		RelativeLayout cs_choose_from_download = (RelativeLayout) findViewById(R.id.cs_choose_from_download);
		cs_choose_from_download.setOnClickListener(this);
		
		// 手机拍照
		RelativeLayout cs_capture = (RelativeLayout) findViewById(R.id.cs_capture);
		cs_capture.setOnClickListener(this);
	}

	/**
	 * 销毁Activity
	 * @return void
	 */
	private void closeSelf() {
		finish();
	}

	/**
	 * Button 的点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 从云端选取照片
		case R.id.cs_choose_from_download:
			Intent intent = new Intent(this, ImageGridActivity.class);
			// Request code 0 matches neither branch in onActivityResult, so this result is not
			// saved here.
			this.startActivityForResult(intent, 0);
			break;

		// 选择照片
		case R.id.cs_choose_from_album:
			Intent innerIntent = new Intent("android.intent.action.PICK",
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			innerIntent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(innerIntent, null);
			this.startActivityForResult(wrapperIntent, REQUEST_CODE_CHOOSE_FROM_ALBUM);
			break;

		// 相机拍照
		case R.id.cs_capture:
			getCapturePhoto();
			break;
		// 左上角的退出事件
		case R.id.left_btn:
			closeSelf();
			break;
		}

	}

	/**
	 * 获取拍照事件
	 * 
	 * @return void
	 */
	private void getCapturePhoto() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(intent, REQUEST_CODE_TAKE_CAPTURE);
	}

	/**
	 * onActivityResult的返回
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are skipped; super is still called.
		if (resultCode == RESULT_OK && data != null) {
			Uri imageFileUri = data.getData();
			if (imageFileUri == null) {
				// With no Uri in the result, the bitmap in the "data" extra (the small picture a
				// camera app returns) is inserted into MediaStore so both branches below can
				// reopen it by Uri. When that insert fails (null), there is no picture to save.
				Bitmap bitmap = data.getParcelableExtra("data");
				String insertedUri = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null);
				imageFileUri = insertedUri == null ? null : Uri.parse(insertedUri);
			}

			// 从图库选取照片
			if (imageFileUri != null && requestCode == REQUEST_CODE_CHOOSE_FROM_ALBUM) {
				saveCaptureFile(imageFileUri);
			}

			// 照相返回
			else if (imageFileUri != null && requestCode == REQUEST_CODE_TAKE_CAPTURE) {
				saveCaptureFile(imageFileUri);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 缩放图片存入到缓存文件
	 * 
	 * @param imageFileUri
	 *            Uri
	 * @return void
	 */
	private void saveCaptureFile(Uri imageFileUri) {
		try {
			// 这里引入屏幕宽高是为了生成一个和屏幕大小相当的图片
			Display display = getWindowManager().getDefaultDisplay();
			int dw = display.getWidth();
			int dh = display.getHeight();
			BitmapFactory.Options op = new BitmapFactory.Options();
			// First pass reads only the width and height into op; no pixels are allocated.
			op.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(imageFileUri)) {
				BitmapFactory.decodeStream(in, null, op);
			}
			// Example: a 3000x4000 image on a 1080x1920 screen gives wRatio ceil(2.78)=3 and
			// hRatio ceil(2.08)=3, so inSampleSize becomes 3.
			int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
			int hRatio = (int) Math.ceil(op.outHeight / (float) dh);

			// 如果设定的宽和高都小于指定的宽和高，这里会将inSampleSize设置成1，依然会加载原图，很浪费资源。
			if (wRatio > 1 && hRatio > 1) {
				if (wRatio > hRatio) {
					op.inSampleSize = wRatio;
				} else {
					op.inSampleSize = hRatio;
				}
			}
			
			// Turned off so this pass decodes pixels. The stream is opened again because the
			// bounds pass consumed the first one; each is closed after its decode.
			op.inJustDecodeBounds = false;
			Bitmap pic;
			try (InputStream in = getContentResolver().openInputStream(imageFileUri)) {
				pic = BitmapFactory.decodeStream(in, null, op);
			}

			String path = MyApplication.getInstance().getTalkActivityBackgroundFilePath();
			// Writes to one fixed path, so each new picture replaces the previous background.
			Utils.saveBitmapToFile(pic, path);

			// Frees the pixel memory as soon as the file is written (a picture that could not be
			// decoded is null, and nothing was written).
			if (pic != null && !pic.isRecycled()) {
				pic.recycle();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
