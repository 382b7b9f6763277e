package com.dorvarex.society;

import android.app.Activity;

import com.dorvarex.bean.login.LoginInfoOtherPlatform;
import com.dorvarex.util.Constants;
import com.lib.qq.bean.QQuser;
import com.lib.qq.manager.QQManager;
import com.lib.qq.qqApi.OnGetQQUserInfoListener;
import com.lib.sina.bean.SinaUser;
import com.lib.sina.manager.OnGetSinaUserInfoListener;
import com.lib.sina.manager.SinaApiList;

/**
 * Signs the user in with another platform (1 Sina Weibo, 2 QQ) and hands the result to the
 * listener as a LoginInfoOtherPlatform, or null when the sign-in failed.
 */
public class DorvarexSocietyHelp {
	public static final int PLATFORM_SINA = 1;
	public static final int PLATFORM_QQ = 2;

	/** 新浪微博 app secret, registered with the key Constants.APP_KEY */
	private static final String SINA_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	/** QQ 互联 app id */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public interface OnOuathListener {
		/**
		 * user is null when the sign-in failed.
		 */
		public void onOuathListener(LoginInfoOtherPlatform user);
	}

	private OnOuathListener listener;

	public DorvarexSocietyHelp(OnOuathListener listener) {
		this.listener = listener;
	}

	/**
	 * 第三方授权
	 * @param activity 当前界面
	 * @param platform 1 新浪微博, 2 QQ
	 */
	public void ouath(Activity activity, int platform) {
		switch (platform) {
		case PLATFORM_SINA:
			// A cancelled or failed Sina sign-in is told by SinaOauthUtil itself; the listener
			// hears only of success.
			SinaApiList.Oauth(activity, Constants.APP_KEY, SINA_APP_SECRET, Constants.REDIRECT_URL, new OnGetSinaUserInfoListener() {
				@Override
				public void onGetUserInfo(SinaUser user) {
					if (user == null) {
						done(null);
						return;
					}
					done(toLoginInfo(PLATFORM_SINA, user.getOpen_id(), user.getAccess_token(), user.getExpires_in()));
				}
			});
			break;
		case PLATFORM_QQ:
			QQManager.auth(activity, QQ_APP_ID, new OnGetQQUserInfoListener() {
				@Override
				public void onGetUserInfo(QQuser user) {
					if (user == null) {
						done(null);
						return;
					}
					done(toLoginInfo(PLATFORM_QQ, user.getOpen_id(), user.getAccess_token(), user.getExpires_in()));
				}
			});
			break;
		default:
			done(null);
			break;
		}
	}

	private static LoginInfoOtherPlatform toLoginInfo(int platform, String open_id, String access_token, int expires_in) {
		LoginInfoOtherPlatform info = new LoginInfoOtherPlatform();
		info.platform = platform;
		info.open_id = open_id;
		info.access_token = access_token;
		info.expires_in = expires_in;
		return info;
	}

	private void done(LoginInfoOtherPlatform info) {
		if (listener != null) {
			listener.onOuathListener(info);
		}
	}
}
