/*
 * Posts a status-bar notification that shows the given message as ticker and content text and
 * plays the default sound. When tapped, it opens the online talk activity in this app's package.
 */
package com.dorvarex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qiniu.R;

public class NotificationUtil {

	// 主动发布一个Notification，并启动一个activity
	public static void startNotifications(Context context, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;// 通知中所显示的icon
		String tickerText = message;// 要显示的信息
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);// 新建一个通知
		String contentTitle = "您有新消息";
		String contentText = message;
		Intent intent = new Intent();
		// The context gives the app's package, the second argument is the full class name.
		intent.setClassName(context, "com.dorvarex.ui.activity.OnlineTalkActivity");// 绑定OnlineTalkActivity的intent
		// FLAG_ONE_SHOT makes this PendingIntent usable only once; after it is sent, it is
		// cancelled.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
				intent, PendingIntent.FLAG_ONE_SHOT);// FLAG_ONE_SHOT表示此處只需要執行一次
		// 为Notification指定一些显示内容
		notification.setLatestEventInfo(context, contentTitle,
				contentText, pendingIntent);
		// Plain assignment replaces any flags already set on the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击一下之后自动清除
		notification.defaults = Notification.DEFAULT_SOUND; // 声音提示
		// The fixed id 1 means each call replaces the previous notification instead of adding
		// another one.
		notificationManager.notify(1, notification);
	}
}
