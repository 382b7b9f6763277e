/*
 * Starts FloatWindowService and runs the main looper to see what the service adds to the window
 * manager. No view appears while MyApplication.isShowing is false, one appears within a second
 * after it turns true, and tapping that view starts OnlineTalkActivity, clears the flag and
 * removes the view.
 */
package com.dorvarex.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dorvarex.application.MyApplication;
import com.dorvarex.ui.activity.OnlineTalkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The floating chat icon: shown while MyApplication.isShowing allows; a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

	/**
	 * Reads the views currently added through the application's WindowManager from its Robolectric
	 * shadow.
	 */
	private static List<View> shown() {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
	}

	@Test
	public void showsTheIconWhileAllowedAndATapOpensTheChat() throws Exception {
		MyApplication.isShowing = false;
		Robolectric.buildService(FloatWindowService.class).create();
		// Idling runs what the service posted at creation; with the flag false nothing may be
		// added.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown().size());

		MyApplication.isShowing = true; // the chat screen was left
		// Advancing the clock a second lets a delayed or repeated check on the main looper run and
		// see the changed flag.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		List<View> shown = shown();
		assertEquals(1, shown.size());
		shown.get(0).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnlineTalkActivity.class.getName(), open.getComponent().getClassName());
		// The tap itself resets the flag, so the icon does not come back while the chat is open.
		assertFalse(MyApplication.isShowing);
		assertEquals(0, shown().size());
	}
}
