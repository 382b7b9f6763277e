package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Weixin (WeChat) SDK's entry point (the client and service are not rebuilt
 * here). The API it gives acts as an installed client that takes every share and logs what it
 * received; it makes no network call.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(appId);
	}

	private static class WXAPI implements IWXAPI {
		private final String appId;

		WXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			WXMediaMessage message = req.message;
			if (message == null) {
				return false;
			}
			String link = message.mediaObject != null ? message.mediaObject.webpageUrl : null;
			int picture = message.thumbData != null ? message.thumbData.length : 0;
			Log.i("WXAPI", "share to Weixin " + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "moments" : "chat")
					+ " (app " + appId + ", transaction " + req.transaction + "): title=" + message.title
					+ " link=" + link + " picture=" + (picture > 0 ? picture + " bytes" : "none"));
			return true;
		}
	}
}
