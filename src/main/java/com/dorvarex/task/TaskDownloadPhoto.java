package com.dorvarex.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Downloads the picture at the address in params[0]; null where it could not be had. */
public class TaskDownloadPhoto extends AsyncTask<String, Void, Bitmap> {

	public static interface OnDownloadPhotoListener {
		public void onDownloadPhotoFinish(Bitmap result);
	}

	private OnDownloadPhotoListener listener;

	public TaskDownloadPhoto(OnDownloadPhotoListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return ImageLoader.getInstance().loadImageSync(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (listener != null) {
			listener.onDownloadPhotoFinish(result);
		}
	}
}
