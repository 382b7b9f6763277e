/*
 * Drives the chat background through the app's screens against the test backend. The first test
 * picks a grid picture from ConversationSettingActivity, waits for the background file to fill,
 * and checks that OnlineTalkHistoryActivity then draws a layered background. It also checks that a
 * small camera bitmap does not change that file. The second test hosts ImageGridFragment alone
 * over thirty copies of one local picture and checks the tick on a cell tapped after scrolling.
 * Both tests copy the display size into MyApplication before building any screen.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.dorvarex.Backend;
import com.dorvarex.application.MyApplication;
import com.dorvarex.provider.Images;
import com.dorvarex.ui.bitmapfun.ImageGridActivity;
import com.dorvarex.ui.bitmapfun.ImageGridFragment;
import com.dorvarex.ui.fragment.FragmentUserTest;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** The chat background: a picture of the cloud grid, saved and shown behind the talk screens. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingActivityTest {

	@Test
	public void aCloudPictureBecomesTheChatBackground() throws Exception {
		Backend.start();
		DisplayMetrics screen = MyApplication.getInstance().getResources().getDisplayMetrics();
		MyApplication.getInstance().screenWidth = screen.widthPixels; // as WelcomeActivity does at the start
		MyApplication.getInstance().screenHeight = screen.heightPixels;
		ConversationSettingActivity settings = Robolectric.buildActivity(ConversationSettingActivity.class).setup().get();
		settings.findViewById(R.id.cs_choose_from_download).performClick();
		// The settings screen starts the grid for a result, so its intent is read from the
		// for-result queue and reused to build the grid with the same extras.
		Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
		ActivityController<ImageGridActivity> grid = Robolectric.buildActivity(ImageGridActivity.class, open).setup();
		GridView pictures = (GridView) grid.get().findViewById(R.id.gridView);
		Backend.waitFor(() -> pictures.getAdapter().getCount() > 0);
		// A null view with position 0 and id 0 taps the first picture, which the wait above
		// ensures exists.
		pictures.performItemClick(null, 0, 0);
		grid.pause().stop().destroy();
		File saved = new File(MyApplication.getInstance().getTalkActivityBackgroundFilePath());
		// The file is not written at once, so the test polls its length instead of reading it
		// straight away.
		Backend.waitFor(() -> saved.length() > 0);

		OnlineTalkHistoryActivity history = Robolectric.buildActivity(OnlineTalkHistoryActivity.class).setup().get();
		// A LayerDrawable behind the decor view shows the saved picture was picked up by a screen
		// built afterwards.
		assertTrue(history.getWindow().getDecorView().getBackground() instanceof LayerDrawable);

		// a camera that gives back only its small picture, which the media store does not take: the background stays
		long kept = saved.length();
		settings.findViewById(R.id.cs_capture).performClick();
		// RESULT_OK with only a 120 by 160 bitmap under "data" is the camera's small-picture form;
		// the length check below proves nothing was rewritten.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
		assertEquals(kept, saved.length());
	}

	@Test
	public void theGridFragmentMarksTheCellTappedAfterScrollingDown() throws Exception {
		// Backend.start() returns a base path; pictures under its "/files/" folder serve as local
		// image URLs.
		String files = Backend.start() + "/files/";
		DisplayMetrics screen = MyApplication.getInstance().getResources().getDisplayMetrics();
		MyApplication.getInstance().screenWidth = screen.widthPixels;
		MyApplication.getInstance().screenHeight = screen.heightPixels;
		// Thirty identical URLs make the grid taller than the screen, so it can scroll.
		String[] urls = new String[30];
		Arrays.fill(urls, files + "pic_blue.png");
		Images.setImageUrls(urls);
		GridView pictures = (GridView) FragmentUserTest.host(new ImageGridFragment()).findViewById(R.id.gridView);
		// setSelection(15) jumps to the middle, and idling the main looper lets the grid lay out
		// there.
		pictures.setSelection(urls.length / 2);
		shadowOf(Looper.getMainLooper()).idle();
		// This is the position of the second visible child; for example, if the first visible
		// position is 12, child 1 holds position 13. The assertion proves the grid really
		// scrolled, so child index and adapter position differ.
		int tapped = pictures.getFirstVisiblePosition() + 1;
		assertTrue(tapped > 1);
		pictures.performItemClick(pictures.getChildAt(1), tapped, tapped);
		// The tick is checked on the same child 1 that was passed in, so a mark drawn by adapter
		// position instead of visible index would fail.
		assertEquals(View.VISIBLE, pictures.getChildAt(1).findViewById(R.id.img_checkbox).getVisibility());
	}
}
