/*
 * Keeps a chat icon floating over other windows while the main screen is in front. A task on the
 * main thread polls MyApplication.isShowing every half second, adding the view to the window
 * manager when true and removing it when false; mAdded keeps adds and removes from repeating.
 * Tapping the icon opens OnlineTalkActivity with the login state FragmentOnline holds and hides
 * the icon.
 */
package com.dorvarex.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.ui.activity.OnlineTalkActivity;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 聊天浮动图标：把首页数据中的android_chat_icon浮在应用上方，MyApplication.isShowing为true
 * （主界面在前台）时显示，否则隐藏；点一下打开在线咨询OnlineTalkActivity。
 */
public class FloatWindowService extends Service {

	/** 检查isShowing的间隔(毫秒) */
	private static final long CHECK_INTERVAL = 500;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private View mFloatView;
	private boolean mAdded = false;
	/** 系统不允许悬浮窗时不再尝试 */
	private boolean mNotAllowed = false;
	/**
	 * Created with the service on the main thread, so the checks and window changes run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mCheckTask = new Runnable() {
		@Override
		public void run() {
			if (MyApplication.isShowing) {
				showFloatView();
			} else {
				hideFloatView();
			}
			// Reschedules itself until onDestroy removes it, so the loop runs for the whole life
			// of the service.
			mHandler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		createFloatView();
		mHandler.post(mCheckTask);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheckTask);
		hideFloatView();
		super.onDestroy();
	}

	private void createFloatView() {
		mFloatView = LayoutInflater.from(this).inflate(R.layout.float_window,
				null);
		ImageView icon = (ImageView) mFloatView
				.findViewById(R.id.float_window_icon);
		// The icon URL is read from the cached index info once, here, so a later change to that
		// info shows only after the service is recreated.
		IndexInfo indexInfo = new CacheIndexInfo().getIndexInfo();
		String url = indexInfo == null ? "" : indexInfo.android_chat_icon;
		ImageUtil.setItemImageView(icon, url, R.drawable.float_window_chat,
				ImageScaleType.EXACTLY);

		mLayoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE is refused for apps from Android O on, which must use
		// TYPE_APPLICATION_OVERLAY instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		mLayoutParams.format = PixelFormat.RGBA_8888;
		// The icon never takes focus or key input, and touches outside it pass to the windows
		// beneath.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 初始位置：屏幕右侧偏下
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int size = getResources().getDimensionPixelSize(
				R.dimen.float_window_size);
		// E.g. on a 1080 × 1920 screen with a 144 px icon, x = 936 and y = 1280.
		mLayoutParams.x = Math.max(0, screenWidth - size);
		mLayoutParams.y = screenHeight * 2 / 3;

		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOnlineTalk();
			}
		});
	}

	/** 打开在线咨询，与OnlineTalkActivity.startOnlineTalkActivity传同样的登录状态 */
	private void openOnlineTalk() {
		Intent intent = new Intent(this, OnlineTalkActivity.class);
		intent.putExtra(FragmentOnline.BROADCAST_MESSAGE_LOGIN_VALUE,
				FragmentOnline.isLogin);
		intent.putExtra(FragmentOnline.BROADCAST_MESSAGE_LOGIN_CHATROOM,
				FragmentOnline.mChatRoom);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Cleared here so the next check keeps the icon hidden while the talk screen is in front.
		MyApplication.isShowing = false;
		hideFloatView();
	}

	private void showFloatView() {
		if (mAdded || mNotAllowed || mFloatView == null) {
			return;
		}
		try {
			mWindowManager.addView(mFloatView, mLayoutParams);
			mAdded = true;
		} catch (RuntimeException e) {
			// 没有悬浮窗权限
			e.printStackTrace();
			// After one refused add, the icon is not tried again until the service is recreated.
			mNotAllowed = true;
		}
	}

	private void hideFloatView() {
		if (!mAdded) {
			return;
		}
		try {
			mWindowManager.removeView(mFloatView);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Reset even if removal failed, so the next show tries a fresh add.
		mAdded = false;
	}
}
