/*
 * Static entry point that logs in, keeps the credentials in a private SharedPreferences file and
 * reads them back to post or to check validity. auth wraps the caller's listener so the result is
 * saved before it is forwarded. sendMessage and checkUserInfoValid rebuild a QQuser from storage
 * on each call. The stored expiry is an absolute time in epoch seconds, not the relative lifetime
 * the login returns.
 */
package com.lib.qq.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lib.qq.bean.QQuser;
import com.lib.qq.qqApi.OnGetQQUserInfoListener;

/**
 * qq 使用管理类
 */
public class QQManager {
	
	/**
	 * 发送信息到QQ空间 
	 * @param activity 当前界面
	 * @param app_id  应用id
	 * @param msg     信息息
	 * @param pic     图片
	 */
	public static void sendMessage(Activity activity, String app_id, String msg, byte[] pic) {
		// If nothing is saved, this user has empty ids and expiry 0.
		QQuser qQuser = getQQuser(activity);
		QQApiList qqApiList = QQApiList.getQQApiList(activity);
		qqApiList.sendMessage(qQuser, app_id, msg, pic);
	}
	
	/**
	 * 删除QQ授权信息
	 * @param activity
	 */
	public static void delQQ(Activity activity) {
		setQQuser(activity, null);
	}
	
	/**
	 * 检测QQ信息是否可用 
	 * @param activity
	 * @return true 可用 ,false不可用
	 */
	public static boolean checkUserInfoValid(Activity activity) {
		QQuser qQuser = getQQuser(activity);
		int now = (int) (System.currentTimeMillis() / 1000);
		// Both sides are epoch seconds. An empty open id means no saved login. With >=, a stored
		// 1007776000 is already invalid when now is 1007776000.
		if (qQuser.getOpen_id().equals("") || now >= qQuser.getExpires_in()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 使用授权框
	 * @param activity
	 * @param app_id  app id
	 * @param outListener 监听 升终调用回调的结果
	 */
	public static void auth(final Activity activity, String app_id, final OnGetQQUserInfoListener outListener) {
		QQApiList qqApiList = QQApiList.getQQApiList(activity);
		
		OnGetQQUserInfoListener innerListener = new OnGetQQUserInfoListener() {
			@Override
			public void onGetUserInfo(QQuser user) {
				// 保存 sp 
				setQQuser(activity, user);
				outListener.onGetUserInfo(user);
			}
		};
		qqApiList.authorize(app_id, innerListener);
	}
	
	private static final String saveQQInfoTag = "saveQQInfoTag";
	private static final String open_idTag = "open_idTag";
	private static final String access_tokenTag = "access_tokenTag";
	private static final String expires_inTag = "expires_inTag";
	
	private static void setQQuser(Context context, QQuser user) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(saveQQInfoTag, Context.MODE_PRIVATE);
		
		if(user == null) {
			// Clears every key in this preferences file.
			sharedPreferences.edit().clear().commit();
		} else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(open_idTag, user.getOpen_id());
			editor.putString(access_tokenTag, user.getAccess_token());
			// Converts the lifetime to a deadline: expires_in 7776000 saved at 1000000000 s stores
			// 1007776000. The int cast holds only while the sum fits in Integer.MAX_VALUE.
			editor.putInt(expires_inTag, (int) (user.getExpires_in() + (System.currentTimeMillis() / 1000)));
			editor.commit();
		}
	}
	
	private static QQuser getQQuser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(saveQQInfoTag, Context.MODE_PRIVATE);
		
		QQuser user = new QQuser();
		String open_id = sharedPreferences.getString(open_idTag, "");
		String access_token = sharedPreferences.getString(access_tokenTag, "");
		int expires_in = sharedPreferences.getInt(expires_inTag, 0);
		
		user.setOpen_id(open_id);
		user.setAccess_token(access_token);
		user.setExpires_in(expires_in);
		return user;
	}
	
}
