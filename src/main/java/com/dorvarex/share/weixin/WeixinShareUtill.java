package com.dorvarex.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page to Weixin: to a chat (toSession true) or to moments (false), with title,
 * description and an optional thumbnail.
 */
public class WeixinShareUtill {
	/** Thumbnail side in pixels; Weixin takes thumbnails of at most 32 KB. */
	private static final int THUMB_SIZE = 120;
	private static final int THUMB_MAX_BYTES = 32 * 1024;

	public static boolean sendReq(Context context, IWXAPI api, String title, String description, Bitmap thumb, boolean toSession, String webpageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.thumbData = thumbData(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		return api.sendReq(req);
	}

	/**
	 * The picture scaled to THUMB_SIZE square, as JPEG bytes under THUMB_MAX_BYTES (lower quality
	 * until it fits).
	 */
	private static byte[] thumbData(Bitmap bitmap) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		int quality = 90;
		byte[] data;
		do {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
			data = out.toByteArray();
			quality -= 10;
		} while (data.length > THUMB_MAX_BYTES && quality > 10);
		if (scaled != bitmap) {
			scaled.recycle();
		}
		return data;
	}
}
