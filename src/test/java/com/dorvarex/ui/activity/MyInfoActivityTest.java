/*
 * Drives the profile screen end to end against the backend that Backend.start runs. logIn
 * registers a fresh user, fetches its token and fills the token, login and user-info caches as a
 * real login would. The test then opens the info screen from the user fragment and changes the
 * area through the item-edit screen, the gender through an action sheet and the avatar through
 * camera and crop. After saving, it checks the backend's record and the user cache. A second user
 * then saves once with backend.url pointing at a closed port, and again once it is restored.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.LoginInfoNormal;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.http.HttpGetMyAccessToken;
import com.dorvarex.http.HttpRegister;
import com.dorvarex.ui.fragment.FragmentUser;
import com.dorvarex.ui.fragment.FragmentUserTest;
import com.dorvarex.util.JsonUtil;
import com.dorvarex.util.MD5Util;
import com.dorvarex.widget.ClearableEditText;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.UUID;

/** My profile: a field, the gender and the avatar edited, saved to the stand-in and read back. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	/** A new user registered at the stand-in and logged in, as the login screens leave the caches. */
	public static String logIn() throws Exception {
		// The random 8-character suffix gives each call its own username, so the two logIn calls
		// in the test register two different users.
		String name = "p" + UUID.randomUUID().toString().substring(0, 8);
		// The same hashed password is registered, used for the token request and stored in the
		// login cache, so all three agree.
		String password = MD5Util.EncoderByMd5(name + "pw");
		HttpRegister.register(name, password);
		// The token response's value is JSON parsed into MyAccessToken; its access_token is cached
		// here and returned at the end.
		MyAccessToken token = new JsonUtil<MyAccessToken>().json2Bean(
				HttpGetMyAccessToken.getMyAccessTokenWithNormalLogin(name, password).getValue(), MyAccessToken.class.getName());
		new CacheMyAccessToken().setMyAccessToken(token);
		UserLoginInfo login = new UserLoginInfo();
		login.normalInfo = new LoginInfoNormal();
		login.normalInfo.username = name;
		login.normalInfo.password = password;
		new CacheUserLoginInfo().setUserLoginInfo(login);
		// The user record is fetched from the backend with the new token, so the user cache starts
		// from what the server holds.
		new CacheUserInfo().setUserInfo(LoginTest.userOf(token.access_token));
		return token.access_token;
	}

	/**
	 * Reads the most recent popup, so it only works right after a click that shows an action
	 * sheet; row is a row id such as R.id.action_first, and the button is looked up inside that
	 * row.
	 */
	static View sheetButton(int row) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(row).findViewById(R.id.action_sheet_button);
	}

	@Test
	public void editedProfileReachesTheBackendAndComesBack() throws Exception {
		// The backend must be running before logIn, which makes HTTP calls.
		Backend.start();
		String token = logIn();
		FragmentActivity host = FragmentUserTest.host(new FragmentUser());
		host.findViewById(R.id.user_login_container).performClick();
		// This intent is kept to hand the info screen's result back to the host at the end.
		Intent toInfo = shadowOf(host).getNextStartedActivity();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, toInfo).setup().get();

		// the area, in its own screen: the old value cleared with the input's button, the new one typed
		info.findViewById(R.id.myinfo_address).performClick();
		Intent toItem = shadowOf(info).getNextStartedActivity();
		// The title arrives as a string resource id; the default 0 would mean the extra is absent.
		assertEquals(R.string.myinfo_address, toItem.getIntExtra(MyInfoActivity.EDIT_INFO_TITLE_RESOURCE_STRING_ID, 0));
		// An old value is put in so the clear tap below has text to remove.
		toItem.putExtra(MyInfoActivity.EDIT_INFO_VALUE, "旧地址");
		MyAccountListItemActivity item = Robolectric.buildActivity(MyAccountListItemActivity.class, toItem).setup().get();
		ClearableEditText input = (ClearableEditText) item.findViewById(R.id.editinfo_text);
		input.requestFocus();
		// A 400 by 48 layout places the tap at (380, 24) near the right edge and in the vertical
		// middle; the empty-text check after it confirms the tap cleared the field.
		input.layout(0, 0, 400, 48);
		long now = SystemClock.uptimeMillis();
		input.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 380, 24, 0));
		assertEquals("", input.getText().toString());
		input.setText("上海");
		item.findViewById(R.id.right_btn).performClick();
		// The item screen's result code and intent are passed to the info screen by hand, as if
		// returning from it.
		shadowOf(info).receiveResult(toItem, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());

		// the gender, in place
		info.findViewById(R.id.myinfo_gender).performClick();
		// The first row of the gender sheet; the final check expects the male value.
		sheetButton(R.id.action_first).performClick();

		// a camera that gives back only its small picture, which the media store does not take: no crop
		shadowOf(info).clearNextStartedActivities();
		info.findViewById(R.id.myinfo_head_container).performClick();
		sheetButton(R.id.action_first).performClick();
		// Only a small bitmap in "data" and no Uri; the assertion after it expects no crop screen
		// to start.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
		assertNull(shadowOf(info).getNextStartedActivity());

		// the avatar, from the camera, then cropped
		info.findViewById(R.id.myinfo_head_container).performClick();
		sheetButton(R.id.action_first).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A camera result that carries a content Uri starts the crop; the crop returns a 300 by
		// 300 bitmap.
		Intent crop = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

		info.findViewById(R.id.right_btn).performClick();
		// The save runs asynchronously, so this polls until the screen finishes.
		Backend.waitFor(info::isFinishing);
		assertEquals(info.getString(R.string.info_save_success), ShadowToast.getTextOfLatestToast());
		UserInfo stored = LoginTest.userOf(token);
		assertEquals("上海", stored.area);
		assertEquals(info.getString(R.string.info_male_macro), stored.gender);
		assertNotEquals("", stored.avatar.photo_small);
		assertEquals(stored.avatar.photo_small, new CacheUserInfo().getUserInfo().avatar.photo_small);

		shadowOf(host).receiveResult(toInfo, Activity.RESULT_OK, null);
		assertEquals(stored.uname, ((TextView) host.findViewById(R.id.user_info_nickname)).getText().toString());

		// another user of the phone saves with no avatar picked: a save that fails says so and keeps the
		// screen, the next one sends no avatar of the earlier user
		String other = logIn();
		final MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		String kept = System.getProperty("backend.url");
		// Port 0 takes a free port, and closing the socket leaves nothing listening there, so the
		// save cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			// Reset so the wait below sees only a toast from this save.
			ShadowToast.reset();
			again.findViewById(R.id.right_btn).performClick();
			Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
			assertFalse(again.isFinishing());
		} finally {
			// Restored in finally so the next save and later tests reach the real backend even if
			// an assertion fails.
			System.setProperty("backend.url", kept);
		}
		again.findViewById(R.id.right_btn).performClick();
		Backend.waitFor(again::isFinishing);
		// The second user's record has an empty avatar, so nothing of the first user's picture was
		// sent.
		assertEquals("", LoginTest.userOf(other).avatar.photo_small);
	}
}
