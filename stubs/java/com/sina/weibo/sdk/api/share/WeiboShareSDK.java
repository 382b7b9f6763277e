package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo share SDK's entry point (the Weibo client and service are not
 * rebuilt here). The API it gives acts as an installed client that takes every share and logs
 * what it received; it makes no network call.
 */
public class WeiboShareSDK {
	/** Extras of an answer the client hands back to the app in an Intent. */
	public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
	public static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";

	/** The client's API level: it takes messages of text and picture. */
	private static final int CLIENT_SUPPORT_API = 10351;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private final String appKey;

		ShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return CLIENT_SUPPORT_API;
		}

		@Override
		public boolean checkEnvironment(boolean showDownloadDialog) {
			return true;
		}

		@Override
		public boolean registerApp() {
			return appKey != null && appKey.length() > 0;
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			// the client is there, so nothing is ever offered for download
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			WeiboMultiMessage message = request.multiMessage;
			String text = (message != null && message.textObject != null) ? message.textObject.text : null;
			int picture = (message != null && message.imageObject != null && message.imageObject.imageData != null)
					? message.imageObject.imageData.length : 0;
			Log.i("WeiboShareSDK", "share to Sina Weibo (app " + appKey + ", transaction " + request.transaction
					+ "): text=" + text + " picture=" + (picture > 0 ? picture + " bytes" : "none"));
			return true;
		}
	}
}
