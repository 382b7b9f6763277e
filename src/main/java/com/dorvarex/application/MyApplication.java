package com.dorvarex.application;

import android.app.Application;

import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.activity.OnlineTalkActivity;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Global state of the app: screen size, the theme and home template that the index info chose,
 * and the screens and flags that the chat shares between activities.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** The main tab screen while it exists; the chat uses it to switch tabs and run on the UI thread. */
	public static MainTabActivity mainTabActivity;
	public static FragmentOnline fragmentOnline;
	/** True while the main screen is in front, false while a talk screen is. */
	public static boolean isShowing = false;
	/** The user's "notify me of new messages" switch. */
	public static boolean isNotification = true;
	public static String hospital_name = "";

	public int theme_style = 801;
	public int template_type = 1;
	public int screenWidth;
	public int screenHeight;
	/** Whether an inner web view may scroll its outer scroll view. */
	public boolean isScroll = false;

	public MyApplication() {
		// set here, not in onCreate: classes such as FragmentOnline read it in their static init
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/** Where the chosen chat background is saved. */
	public String getTalkActivityBackgroundFilePath() {
		return new File(getFilesDir(), OnlineTalkActivity.TALK_ACITIVITY_BACKGROUND_FILE_NAME).getPath();
	}
}
