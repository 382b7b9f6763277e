/*
 * Signs a user in with a name and password in two asynchronous steps. First,
 * TaskGetMyAccessTokenNormal fetches a LoginInfo; only when it has a token does getUserInfo run
 * TaskGetUserInfo with that token's access_token. On success the token, user info and login info
 * are stored through the three cache classes, and the activity finishes with RESULT_OK. Any
 * failure shows user_login_failed and keeps the screen open.
 */
package com.dorvarex.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.LoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.task.TaskGetMyAccessTokenNormal;
import com.dorvarex.task.TaskGetUserInfo;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.MD5Util;
import com.dorvarex.util.SoftKeyboard;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

public class NormalLoginActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The field has the same name as its type. In calls such as WaitDialog.showDialog, the name
	 * resolves to this static field, which every instance of the activity shares.
	 */
	static WaitDialog WaitDialog = new WaitDialog();

	private String mUserName;
	private String mMD5Password;

	private TaskGetMyAccessTokenNormal.OnGetMyAccessTokenListener mGetMyAccessTokenListener = new TaskGetMyAccessTokenNormal.OnGetMyAccessTokenListener() {
		@Override
		public void onGetMyAccessTokenListener(LoginInfo loginInfo) {
			WaitDialog.hideDialog(NormalLoginActivity.this);
			// A null result, or one without a token, counts as a failed login.
			if (loginInfo == null || loginInfo.token == null) {
				Resources res = NormalLoginActivity.this.getResources();
				Toast.makeText(NormalLoginActivity.this,res.getString(R.string.user_login_failed), Toast.LENGTH_SHORT).show();
			} else {
				getUserInfo(loginInfo);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_user_login);

		initView();
	}

	private void initView() {
		Button login = (Button) findViewById(R.id.nul_login);
		login.setOnClickListener(this);

		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);

		// Each theme value picks a different top-bar layout. The two matched values also change
		// the login button's background, and the second also clears its text.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, R.string.nul_title, true, false);
			login.setBackgroundResource(R.drawable.login_press);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, R.string.nul_title, true, false);
			login.setBackgroundResource(R.drawable.denglu3);
			login.setText("");
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, R.string.nul_title, true, false);
		}

		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout r = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (r.getVisibility() == View.GONE) {
				continue;
			} else {
				ImageView img_left = (ImageView) r.getChildAt(0);
				View button_right = r.getChildAt(1);
				TopViewUtil.processingGrandson(r, img_left, button_right,
						"back_btn", "none_btn");
				// Only the back image gets a listener; the right view is left unwired, with
				// none_btn passed for it.
				img_left.setOnClickListener(this);
				break;
			}
		}
	}

	private String getInputText(int res) {
		EditText et = (EditText) findViewById(res);
		return et.getText().toString();
	}

	private String getUserName() {
		return getInputText(R.id.nul_user_name);
	}

	private String getPassword() {
		return getInputText(R.id.nul_password);
	}

	private void login() {
		String usernameStr = getUserName();
		String userpassStr = getPassword();
		Resources res = getResources();

		// An empty name is checked before an empty password, so only one message shows. Input made
		// only of spaces passes both checks.
		if (usernameStr.equals("")) {
			String msg = res.getString(R.string.nul_empty_name);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else if (userpassStr.equals("")) {
			String msg = res.getString(R.string.nul_empty_password);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else {
			String msg = res.getString(R.string.user_loging);
			WaitDialog.showDialog(this, msg, true);
			mUserName = usernameStr;
			// The username and the password are joined and passed through MD5Util.EncoderByMd5,
			// and that result is what gets sent. For example, user a and password b give the input
			// ab.
			mMD5Password = MD5Util.EncoderByMd5(usernameStr + userpassStr);
			new TaskGetMyAccessTokenNormal(mGetMyAccessTokenListener).execute(
					new String[] { mUserName, mMD5Password });
		}
	}

	/**
	 * Runs only after a token arrives. loginInfo is final so that the callback can store its token
	 * and login fields once the user info comes back.
	 */
	private void getUserInfo(final LoginInfo loginInfo) {
		String msg = getResources().getString(R.string.nul_get_user_info);
		WaitDialog.showDialog(this, msg, true);
		new TaskGetUserInfo(new TaskGetUserInfo.OnTaskGetUserInfoListener() {
			@Override
			public void onTaskGetUserInfoListener(UserInfo userInfo) {
				WaitDialog.hideDialog(NormalLoginActivity.this);
				if (userInfo != null) {
					// The caches are written only after both tasks succeed, so a failure in the
					// second step stores nothing.
					CacheMyAccessToken cacheAccessToken = new CacheMyAccessToken();
					cacheAccessToken.setMyAccessToken(loginInfo.token);
					CacheUserInfo cacheUserInfo = new CacheUserInfo();
					cacheUserInfo.setUserInfo(userInfo);
					CacheUserLoginInfo cacheUserLoginInfo = new CacheUserLoginInfo();
					cacheUserLoginInfo.setUserLoginInfo(loginInfo.login);
					setResult(RESULT_OK);
					closeSelf();
				} else {
					Toast.makeText(
							NormalLoginActivity.this,
							getResources().getString(R.string.user_login_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(new String[] { loginInfo.token.access_token });
	}

	private void closeSelf() {
		// Hides the keyboard through the name field before finishing, on both the back path and
		// the success path.
		SoftKeyboard.hide((EditText) findViewById(R.id.nul_user_name));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nul_login:
			login();
			break;

		case R.id.left_btn:
			closeSelf();
			break;
		}
	}
}
