/*
 * Posts a share through the SDK's async request API, optionally uploading a picture first and
 * attaching its returned URL. sendMessageWithPic shows a progress dialog and sends the upload. On
 * ret 0, its BaseApiListener calls sendMessage, which reuses that dialog and adds the recorded
 * large_url as images. The share request's listener has no follow-up, so its reply closes the
 * dialog and shows a toast. The dialog, activity and photo URL are instance fields shared by both
 * steps, so one instance serves one chain.
 */
package com.lib.qq.qqApi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.lib.qq.bean.QQuser;
import com.lib.qq.config.L;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeApi_qq {

	/**
	 * Set while a request chain runs; cleared when the last step or a failing step finishes.
	 */
	private Dialog      mProgressDialog;
	private Activity    activity;	
	/**
	 * Filled from a reply's large_url; stays null for a text-only post.
	 */
	private String      qqzonePhotoUrl;

	/**
	 * Next step to run after a request succeeds.
	 */
	private interface Listener {
		public void callback();
	};
	
	/**
	 * 发送消息 
	 * @param activity
	 * @param qQuser
	 * @param app_id
	 * @param msg
	 */
	public void sendMessage(final Activity activity, final QQuser qQuser, final String app_id, final String msg) {
		L.e(this, " sendMessage ");
		this.activity  = activity;
		
		// When reached from the upload callback, the dialog already showing is kept rather than a
		// second one opened.
		if(this.mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.show();
		} 
		
		Tencent mTencent = Tencent.createInstance(app_id, activity.getApplicationContext());
		mTencent.setOpenId(qQuser.getOpen_id());
		// The expiry passed here is the absolute value QQManager stored, as a decimal string.
		mTencent.setAccessToken(qQuser.getAccess_token(), "" + qQuser.getExpires_in());
		
		Bundle params = new Bundle();
		// title	分享的标题
		params.putString("title", " ");
		// url      这条分享消息被好友点击后的跳转URL
		params.putString("url", "http://www.share-demo.example/");
		// comment	用户的的评论
		params.putString("comment", msg);
		// summary	分享内容的摘要
		params.putString("summary", " ");
		// type     分享内容的类型
		params.putString("type",    "4");
		params.putString("playurl", "http://www.share-demo.example/");
		// images   分享内容的预览图, 使用上传后得到的图片地址
		if(this.qqzonePhotoUrl != null){ 
			params.putString("images",  this.qqzonePhotoUrl);
		}
		
		// The share's listener has no next step, so any reply ends the chain.
		mTencent.requestAsync("share/add_share", params,
				"POST", new BaseApiListener(null), null);
	}
	
	public void sendMessageWithPic(final Activity activity, final QQuser qQuser, final String app_id, final String msg, byte[] pic) {
		L.e(this, " sendMessageWithPic ");
		this.activity  = activity;

		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.show();
		
		Tencent mTencent = Tencent.createInstance(app_id, activity.getApplicationContext());
		mTencent.setOpenId(qQuser.getOpen_id());
		mTencent.setAccessToken(qQuser.getAccess_token(), qQuser.getExpires_in() + "");
		
		Bundle params = new Bundle();
		params.putByteArray("picture", pic);
		params.putString("photodesc", "示例应用");
		params.putString("title", System.currentTimeMillis() + ".png");
		params.putString("x", "0-360");
		params.putString("y", "0-360");
		
		// 先上传图片, 成功后再发送分享
		mTencent.requestAsync("photo/upload_pic", params,
				"POST", new BaseApiListener(new Listener() {
					@Override
					public void callback() {
						sendMessage(activity, qQuser, app_id, msg);
					}
				}), null);
	}
	

	/**
	 * Turns each SDK outcome into one hideProgress call. Every exception callback reports plain
	 * failure, and only a reply with ret 0 counts as success.
	 */
	private class BaseApiListener implements IRequestListener {
		private Listener listener;
		
		public BaseApiListener(Listener listener) {
			this.listener = listener;
		}
		
		/**
		 * Posts to the UI thread, since dialogs and toasts must be touched there whatever thread
		 * the callback arrives on.
		 */
		private void hideProgress(final String msg) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the final request in a chain, or a failed step, closes the dialog. A
					// chained step that succeeded passes control to its callback and shows no toast.
					if(listener == null || !"发送成功".equals(msg)) {
						if(mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					} else {
						listener.callback();
					}
				}
			});
		}
		
		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
			
		}

		protected void doComplete(JSONObject response, Object state) {
			
			L.e(this, "response " + response);
			
			if(response != null) {
				// Runs before ret is checked, so a large_url is kept even when the request failed.
				json2ImageInfo(response);
				
				try {
					// getString coerces a numeric ret, so 0 reads as "0". A missing ret throws, is
					// swallowed, and ends in the generic failure.
					String ret = response.getString("ret");
					if(ret != null) {
						if(ret.equals("0")) {
							hideProgress("发送成功");
							return;
						} else if(ret.equals("-111")) {
							hideProgress("失败，发送频繁");
							return;
						}
					}
				} catch (Exception e) {
					
				}
			}
			
			// Reached for a null reply, any other ret code or a parse error.
			hideProgress("发送失败");
		}

		@Override
		public void onIOException(IOException e, Object state) {
			hideProgress("发送失败");
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			hideProgress("发送失败");
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			hideProgress("发送失败");
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0,Object arg1) {
			hideProgress("发送失败");
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0,Object arg1) {
			hideProgress("发送失败");
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			hideProgress("发送失败");
		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			hideProgress("发送失败");
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) { 
			hideProgress("发送失败");
		}
	}
	
	/**
	 * Keeps the previous URL when large_url is absent, so a later share on the same instance
	 * reuses it.
	 */
	private void json2ImageInfo(JSONObject json) {
		try {
			if(json.has("large_url")) {
				this.qqzonePhotoUrl = json.getString("large_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		L.e(this, " qqzonePhotoUrl " + qqzonePhotoUrl);
	}
}
