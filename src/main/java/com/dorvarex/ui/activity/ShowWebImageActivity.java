/*
 * Shows a full-screen zoomable image from the URL given in the "image" intent extra. onCreate
 * starts a worker thread that downloads and decodes the image, then posts the Bitmap through the
 * handler so that setImageBitmap runs on the thread that created the activity.
 */
package com.dorvarex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvarex.ui.view.ZoomableImageView;
import com.lanrelix.russula.R;

import java.io.InputStream;
import java.net.URL;

public class ShowWebImageActivity extends BaseActivity
{
	private String imagePath = null;
	private ZoomableImageView imageView = null;
	/**
	 * Created as a field during construction, so it is bound to the main thread's looper. It
	 * ignores msg.what and treats msg.obj as a Bitmap.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			imageView.setImageBitmap((Bitmap) msg.obj,ShowWebImageActivity.this);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		imagePath = getIntent().getStringExtra("image");
		imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
		try
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						URL imgUrl = new URL(imagePath);
						// Any failure here, such as a bad URL or a drawable that is not a
						// BitmapDrawable, is only printed, and the image view stays empty.
						Drawable drawable = Drawable.createFromStream(imgUrl.openStream(), "src");
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (bitmap != null)
						{
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = bitmap;
							message.sendToTarget();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
