package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK's listener told when the user declines to install the
 * Weibo client (the service is not rebuilt here).
 */
public interface IWeiboDownloadListener {
	void onCancel();
}
