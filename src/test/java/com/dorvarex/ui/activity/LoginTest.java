/*
 * Tests name-and-password login and two third-party logins from UserRegisterActivity against the
 * test backend. The two helpers run TaskGetUserInfo and TaskMyGetAccessTokenAuto and block on
 * Backend.waitFor until their listeners fire. The helpers let the tests check the backend's own
 * record, and that a start with a cleared token logs the same user in again. The name-and-password
 * test registers a fresh name, then tries a wrong password and a cut-off network. It ends with a
 * working login that finishes both screens.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.http.HttpRegister;
import com.dorvarex.task.TaskGetUserInfo;
import com.dorvarex.task.TaskMyGetAccessTokenAuto;
import com.dorvarex.util.MD5Util;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Logging in: by name and password, Sina Weibo and QQ, and again at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The user's profile as the stand-in has it for the token (null when refused). */
	public static UserInfo userOf(String token) throws Exception {
		// The listener runs on a callback, so results pass through AtomicReferences. The done flag
		// is what waitFor polls.
		final AtomicReference<UserInfo> user = new AtomicReference<UserInfo>();
		final AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
		new TaskGetUserInfo(new TaskGetUserInfo.OnTaskGetUserInfoListener() {
			@Override
			public void onTaskGetUserInfoListener(UserInfo u) {
				user.set(u);
				done.set(true);
			}
		}).execute(token);
		Backend.waitFor(done::get);
		return user.get();
	}

	/** Runs the start's token task with the kept login and returns the kept token. */
	static String tokenAtNextStart() throws Exception {
		// The token cache is cleared first so the token read afterwards comes from this task run,
		// not from an earlier login.
		new CacheMyAccessToken().clearData();
		final AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
		new TaskMyGetAccessTokenAuto(new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener() {
			@Override
			public void onTaskGetMyAccessTokenAutoListener(MyAccessToken token) {
				done.set(true);
			}
		}).execute();
		Backend.waitFor(done::get);
		return new CacheMyAccessToken().getMyAccessToken().access_token;
	}

	@Test
	public void nameAndPasswordLogin() throws Exception {
		Backend.start();
		// "n" plus eight characters of a random UUID keeps each run's registration from colliding
		// with an earlier one.
		String name = "n" + UUID.randomUUID().toString().substring(0, 8);
		// The stored password is the MD5 of the name followed by "secret"; the form below types
		// only "secret" and later succeeds with it.
		assertEquals(0, HttpRegister.register(name, MD5Util.EncoderByMd5(name + "secret")).getStatus());
		UserRegisterActivity register = Robolectric.setupActivity(UserRegisterActivity.class);
		register.findViewById(R.id.ur_login).performClick();
		// The login screen is built from the intent the register screen started, so its result can
		// be fed back to it later.
		Intent toLogin = shadowOf(register).getNextStartedActivity();
		NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class, toLogin).setup().get();

		((EditText) login.findViewById(R.id.nul_user_name)).setText(name);
		((EditText) login.findViewById(R.id.nul_password)).setText("wrong");
		login.findViewById(R.id.nul_login).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A failed login must leave no name-and-password login cached.
		assertNull(new CacheUserLoginInfo().getUserLoginInfo().normalInfo);

		// with no network (so no backend either) it says so and fails alike
		((EditText) login.findViewById(R.id.nul_password)).setText("secret");
		// Both the connectivity shadow and the backend URL are cut, so neither the network check
		// nor the request can succeed.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String kept = System.getProperty("backend.url");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			// Clearing the toast record makes showedToast below see only toasts from this click.
			ShadowToast.reset();
			login.findViewById(R.id.nul_login).performClick();
			Backend.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.user_login_failed)));
			assertTrue(ShadowToast.showedToast("网络无连接.."));
			assertFalse(login.isFinishing());
		} finally {
			System.setProperty("backend.url", kept);
			Backend.start(); // the network again
		}

		// The password field still holds "secret", now with the backend restarted.
		login.findViewById(R.id.nul_login).performClick();
		Backend.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(name, new CacheUserInfo().getUserInfo().uname);
		assertEquals(name, new CacheUserLoginInfo().getUserLoginInfo().normalInfo.username);
		// Feeding RESULT_OK back to the register screen makes it finish too.
		shadowOf(register).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertTrue(register.isFinishing());

		// the next start logs in again with the kept name and password
		assertEquals(name, userOf(tokenAtNextStart()).uname);
	}

	/**
	 * The button's login finishes the register screen with RESULT_OK. The cached user name must be
	 * the prefix plus the cached open_id, both in the local cache and from the backend. The same
	 * name must come back for the current token and for a token from a simulated next start.
	 */
	private static void thirdPartyLogin(int button, String prefix) throws Exception {
		Backend.start();
		UserRegisterActivity register = Robolectric.setupActivity(UserRegisterActivity.class);
		register.findViewById(button).performClick();
		Backend.waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		String open_id = new CacheUserLoginInfo().getUserLoginInfo().otherInfo.open_id;
		assertEquals(prefix + open_id, new CacheUserInfo().getUserInfo().uname);
		assertEquals(prefix + open_id, userOf(new CacheMyAccessToken().getMyAccessToken().access_token).uname);
		assertEquals(prefix + open_id, userOf(tokenAtNextStart()).uname);
	}

	@Test
	public void sinaLogin() throws Exception {
		thirdPartyLogin(R.id.ur_sina_account_login, "sina_");
	}

	@Test
	public void qqLogin() throws Exception {
		thirdPartyLogin(R.id.ur_qq_account_login, "qq_");
	}
}
