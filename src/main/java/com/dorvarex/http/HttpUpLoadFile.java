/*
 * Uploads a local file with the Qiniu SDK's IO.putFile under the given key and upload token, with
 * CRC checking turned on. The listener hears true when the SDK reports success and false when it
 * reports failure.
 */
package com.dorvarex.http;

import android.content.Context;
import android.net.Uri;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;

import org.json.JSONObject;

public class HttpUpLoadFile {
	public interface OnUploadListener {
		public void onUploadListener(Boolean flag);
	}

	public static void doUpload(Context context, String key,
			String uploadToken, String path, final OnUploadListener listener) {
		PutExtra extra = new PutExtra();
		// Optional parameters
		extra.checkCrc = 1;
		extra.params.put("x:arg", "value");// example
		IO.putFile(context, uploadToken, key, Uri.fromFile(new File(
				path)), extra, new JSONObjectRet() {
			public void onSuccess(JSONObject resp) {
				listener.onUploadListener(true);
				
			}

			public void onFailure(Exception ex) {
				listener.onUploadListener(false);
			}
		});
	}
}
