/*
 * Runs the user tab fragments against Backend. host mounts a fragment in a FragmentActivity as
 * MainTabActivity holds its tabs, fresh gives each registration an unused name, and type fills a
 * text box. Registration runs through UserRegisterActivity, whose result is fed back to the host;
 * logging out is checked through CacheUserLoginInfo, CacheUserInfo and CacheMyAccessToken, with
 * LoginTest.userOf telling whether a token belongs to a user. Caches and backend accounts carry
 * state across calls, so tests start Backend and log in or register anew.
 */
package com.dorvarex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.application.MyApplication;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.http.HttpRegister;
import com.dorvarex.ui.activity.AboutCompanyActivity;
import com.dorvarex.ui.activity.BookingRecordActivity;
import com.dorvarex.ui.activity.ConversationSettingActivity;
import com.dorvarex.ui.activity.LeaveMessageRecordActivity;
import com.dorvarex.ui.activity.LoginTest;
import com.dorvarex.ui.activity.MyFavoriteActivity;
import com.dorvarex.ui.activity.MyInfoActivityTest;
import com.dorvarex.ui.activity.PowerDescActivity;
import com.dorvarex.ui.activity.UserRegisterActivity;
import com.dorvarex.util.MD5Util;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The user tab: register, log out, its entries, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FragmentUserTest {

	/** A screen holding the fragment, as MainTabActivity holds its tabs. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views can be found right after this
		// returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	static String fresh() {
		// The UUID's first hyphen sits at index 8, so substring(0, 8) keeps eight hex digits; with
		// the prefix the name is nine characters, for example u1a2b3c4d.
		return "u" + UUID.randomUUID().toString().substring(0, 8);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerWithAnAlbumAvatarLogsTheUserIn() throws Exception {
		Backend.start();
		FragmentActivity host = host(new FragmentUser());
		// Logged out, the container starts the register screen; its intent is kept to hand the
		// result back later.
		host.findViewById(R.id.user_login_container).performClick();
		Intent toRegister = shadowOf(host).getNextStartedActivity();
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, toRegister).setup().get();

		// the avatar: album, then crop
		register.findViewById(R.id.ur_upload_avatar).performClick();
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup is an action sheet; its second entry's button picks from the album.
		sheet.findViewById(R.id.action_second).findViewById(R.id.action_sheet_button).performClick();
		Intent album = shadowOf(register).getNextStartedActivity();
		// The album's content URI triggers a crop request, whose CROP intent sits inside the
		// started intent under EXTRA_INTENT.
		shadowOf(register).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(register).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", ((Intent) crop.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The crop result carries a 300 by 300 bitmap as data, which becomes the avatar sent with
		// the registration.
		shadowOf(register).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

		String name = fresh();
		type(register, R.id.ur_nick_name, name);
		type(register, R.id.ur_password, "pw1");
		type(register, R.id.ur_confirm_password, "pw1");
		register.findViewById(R.id.ur_commit).performClick();
		// Finishing marks that the asynchronous register and login completed.
		Backend.waitFor(register::isFinishing);

		// The stored password is the MD5 of name plus password, the same form the next test sends
		// through HttpRegister.register.
		assertEquals(MD5Util.EncoderByMd5(name + "pw1"), new CacheUserLoginInfo().getUserLoginInfo().normalInfo.password);
		assertEquals(name, new CacheUserInfo().getUserInfo().uname);
		assertNotEquals("", new CacheUserInfo().getUserInfo().avatar.photo_small);
		// Handing RESULT_OK back to the host makes the tab switch to the logged-in view checked
		// below.
		shadowOf(host).receiveResult(toRegister, Activity.RESULT_OK, null);
		assertEquals(name, ((TextView) host.findViewById(R.id.user_info_nickname)).getText().toString());
		assertEquals(View.VISIBLE, host.findViewById(R.id.user_logout).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.user_login).getVisibility());
	}

	@Test
	public void registerRefusesAnEmptyNameOrPasswordAndATakenName() throws Exception {
		Backend.start();
		UserRegisterActivity register = Robolectric.setupActivity(UserRegisterActivity.class);
		// The checks run in order: an empty name is refused first, then an empty password once a
		// name is typed.
		register.findViewById(R.id.ur_commit).performClick();
		assertEquals(register.getString(R.string.ur_empty_nick_name), ShadowToast.getTextOfLatestToast());
		type(register, R.id.ur_nick_name, fresh());
		register.findViewById(R.id.ur_commit).performClick();
		assertEquals(register.getString(R.string.ur_empty_password), ShadowToast.getTextOfLatestToast());

		String name = fresh();
		// Registering the name directly with another password makes it taken, so the screen's own
		// attempt must fail.
		HttpRegister.register(name, MD5Util.EncoderByMd5(name + "x"));
		type(register, R.id.ur_nick_name, name);
		type(register, R.id.ur_password, "pw");
		type(register, R.id.ur_confirm_password, "pw");
		register.findViewById(R.id.ur_commit).performClick();
		String failed = register.getString(R.string.ur_register_fail);
		Backend.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// A failed registration leaves no normal login in the cache.
		assertNull(new CacheUserLoginInfo().getUserLoginInfo().normalInfo);
	}

	/** Logs a user in, opens the tab, logs out: the caches hold a guest token only. */
	private static void logOut(Fragment tab) throws Exception {
		Backend.start();
		MyInfoActivityTest.logIn();
		FragmentActivity host = host(tab);
		// After logIn the tab must show the logged-in state before logout is tapped.
		assertEquals(View.VISIBLE, host.findViewById(R.id.user_avatar).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.user_login).getVisibility());
		host.findViewById(R.id.user_logout).performClick();
		// Logout clears the caches asynchronously; the login entry reappearing marks the end.
		Backend.waitFor(() -> host.findViewById(R.id.user_login).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.findViewById(R.id.user_logout).getVisibility());
		assertNull(new CacheUserLoginInfo().getUserLoginInfo().normalInfo);
		assertNull(new CacheUserInfo().getUserInfo().uname);
		// A token remains, but it belongs to no user, so it is a guest token.
		assertNull(LoginTest.userOf(new CacheMyAccessToken().getMyAccessToken().access_token));
	}

	@Test
	public void logOutLeavesAGuestToken() throws Exception {
		logOut(new FragmentUser());
	}

	@Test
	public void theSecondUserTabLogsOutToo() throws Exception {
		logOut(new FragmentUser2());
	}

	/** The user taps logout and leaves the screen before the caches are cleared: a guest token still comes. */
	@Test
	public void logOutEndsWithAGuestTokenWhenTheScreenIsGoneFirst() throws Exception {
		Backend.start();
		// Both tabs run in one loop with one Backend start, each logging in again first.
		for (Fragment tab : new Fragment[] { new FragmentUser(), new FragmentUser2() }) {
			MyInfoActivityTest.logIn();
			ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
			screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
			List<Runnable> clearing = new ArrayList<Runnable>();
			// The tasks the logout tap starts are collected instead of run, and the executor is
			// reset right after so later tasks run normally.
			ShadowPausedAsyncTask.overrideExecutor(clearing::add);
			screen.get().findViewById(R.id.user_logout).performClick();
			ShadowPausedAsyncTask.overrideExecutor(null);
			// Only after the screen is destroyed do the collected tasks run, so the guest token
			// must arrive with no screen left.
			screen.pause().stop().destroy();
			clearing.forEach(Runnable::run);
			Backend.waitFor(() -> new CacheMyAccessToken().getMyAccessToken() != null);
			assertNull(LoginTest.userOf(new CacheMyAccessToken().getMyAccessToken().access_token));
		}
	}

	@Test
	public void eachEntryOpensItsScreenAndTheSwitchSetsNotification() {
		FragmentActivity host = host(new FragmentUser());
		// Rows and screens pair by index, so both arrays must keep the same length and order.
		int[] rows = { R.id.user_booking_rec, R.id.user_leave_message, R.id.user_my_favorite, R.id.user_conversation_bg,
				R.id.about_company };
		Class<?>[] screens = { BookingRecordActivity.class, LeaveMessageRecordActivity.class, MyFavoriteActivity.class,
				ConversationSettingActivity.class, AboutCompanyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		// The first tap turns notification off and the second turns it back on, so the switch
		// starts on.
		host.findViewById(R.id.user_btn_new_msg).performClick();
		assertFalse(MyApplication.isNotification);
		host.findViewById(R.id.user_btn_new_msg).performClick();
		assertTrue(MyApplication.isNotification);
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheRatingAndTheRights() {
		AboutCompanyActivity about = Robolectric.setupActivity(AboutCompanyActivity.class);
		assertEquals("示例诊所A 1.0", ((TextView) about.findViewById(R.id.appname)).getText().toString());
		about.findViewById(R.id.go_pingfen).performClick();
		// The rating entry opens the market details page of the app's own package.
		assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.power_desc).performClick();
		Intent rights = shadowOf(about).getNextStartedActivity();
		PowerDescActivity desc = Robolectric.buildActivity(PowerDescActivity.class, rights).setup().get();
		// The rights page shows desc_15 through loadDataWithBaseURL, read back from the WebView's
		// shadow.
		assertEquals(desc.getString(R.string.desc_15),
				shadowOf((WebView) desc.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data);
	}
}
