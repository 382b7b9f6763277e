/*
 * Shows a smaller account screen with a login prompt, avatar, logout button and rows for booking,
 * conversation background and favorites. onCreateView binds the views, sends every click through
 * one listener that dispatches by view id, and draws the login state from the cached login info.
 * Logging out clears the login, user and token caches on a background thread, then fetches a new
 * access token and redraws when it arrives. A RESULT_OK return from the login screen also redraws.
 */
package com.dorvarex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.task.TaskMyGetAccessTokenAuto;
import com.dorvarex.ui.activity.UserRegisterActivity;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FragmentUser2 extends Fragment
{
	public static final int							NEW_LOGIN_RC		= 1;

	/**
	 * Static, so one dialog instance is shared by every FragmentUser2. The field name hides the
	 * WaitDialog type, so the calls below use this instance.
	 */
	static WaitDialog								WaitDialog			= new WaitDialog();

	TextView										mNewLogin			= null;
	RelativeLayout									mBooking			= null;
	RelativeLayout									mConversationBg		= null;
	RelativeLayout									mMyFavorite			= null;
	ImageView										mAvatar				= null;
	Button											mLogOut				= null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_user_2, null);

		mNewLogin = (TextView) view.findViewById(R.id.user_login);

		mAvatar = (ImageView) view.findViewById(R.id.user_avatar);

		mBooking = (RelativeLayout) view.findViewById(R.id.user_booking);

		mConversationBg = (RelativeLayout) view.findViewById(R.id.user_conversation_bg);

		mMyFavorite = (RelativeLayout) view.findViewById(R.id.user_my_favorite);

		mLogOut = (Button) view.findViewById(R.id.user_logout);

		mNewLogin.setOnClickListener(mItemClickListener);
		mBooking.setOnClickListener(mItemClickListener);
		mConversationBg.setOnClickListener(mItemClickListener);
		mMyFavorite.setOnClickListener(mItemClickListener);
		mAvatar.setOnClickListener(mItemClickListener);
		mLogOut.setOnClickListener(mItemClickListener);

		updateMyInfo();

		return view;
	}

	/**
	 * Built as a field initializer, so it exists before onCreateView registers it. Each click's id
	 * is checked against the bound views in turn.
	 */
	private View.OnClickListener	mItemClickListener	= new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														int id = v.getId();

														if (id == mNewLogin.getId())
														{
															startLoginActivity();
														}
														else if (id == mBooking.getId())
														{
															startBookingActivity();
														}
														else if (id == mConversationBg.getId())
														{
															startConversationBgActivity();
														}
														else if (id == mMyFavorite.getId())
														{
															startMyFavoriteActivity();
														}
														else if (id == mLogOut.getId())
														{
															doLogout();
														}
														else if (id == mAvatar.getId())
														{
															startMyInfoActivity();
														}
													}
												};

	/**
	 * Opens UserRegisterActivity under NEW_LOGIN_RC, the only request code onActivityResult acts
	 * on.
	 */
	private void startLoginActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), UserRegisterActivity.class);
		startActivityForResult(intent, NEW_LOGIN_RC);
	}

	private void startBookingActivity()
	{
		
	}

	private void startConversationBgActivity()
	{

	}

	private void startMyFavoriteActivity()
	{

	}

	private void startMyInfoActivity()
	{

	}
	
	/**
	 * Picks the first non-empty URL in the order small, middle, big, and returns an empty string
	 * if all are empty. For example, a small value of "s.jpg" is returned even when the others are
	 * set. Each field reached must be non-null.
	 */
	private String getAvatarUrl()
	{
		CacheUserInfo cacheUserInfo = new CacheUserInfo();
		UserInfo userInfo = cacheUserInfo.getUserInfo();
		
		if (!userInfo.avatar.photo_small.equals(""))
		{
			return userInfo.avatar.photo_small;
		}
		else if (!userInfo.avatar.photo_middle.equals(""))
		{
			return userInfo.avatar.photo_middle;
		}
		else if (!userInfo.avatar.photo_big.equals(""))
		{
			return userInfo.avatar.photo_big;
		}
		
		return "";
	}

	/**
	 * Keeps the login result in a local only and shows no nickname. Logged in means the cache
	 * holds login info with a normalInfo or an otherInfo; otherwise the default avatar is shown,
	 * logout is hidden and the login prompt is shown.
	 */
	private void updateMyInfo()
	{
		//获得用户登录信息
		CacheUserLoginInfo cache = new CacheUserLoginInfo();
		UserLoginInfo userLoginInfo = cache.getUserLoginInfo();

		//判断用户是否登录
		boolean bLogin = false;
		if (null != userLoginInfo && (null != userLoginInfo.normalInfo || null != userLoginInfo.otherInfo))
		{
			bLogin = true;
		}

		//头像
		mAvatar.setVisibility(bLogin ? View.VISIBLE : View.GONE);
		if (bLogin)
		{
			ImageUtil.setItemImageView(mAvatar, getAvatarUrl(), R.drawable.default_user_avatar, ImageScaleType.EXACTLY);
		}
		else
		{
			mAvatar.setImageResource(R.drawable.default_user_avatar);
		}

		//退出
		mLogOut.setVisibility(bLogin ? View.VISIBLE : View.GONE);

		//登陆
		mNewLogin.setVisibility(bLogin ? View.GONE : View.VISIBLE);
	}

	/**
	 * Runs after logout. When the token task calls back, it closes the dialog and redraws the now
	 * logged-out screen.
	 */
	private void getGuestToken()
	{
		// The screen may be gone by the time logout has cleared the caches: the token is still fetched
		if (getActivity() != null)
		{
			WaitDialog.showDialog(getActivity(), getResources().getString(R.string.user_get_new_token), true);
		}

		TaskMyGetAccessTokenAuto task = new TaskMyGetAccessTokenAuto(new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener()
		{
			@Override
			public void onTaskGetMyAccessTokenAutoListener(MyAccessToken accessToken)
			{
				WaitDialog.hideDialog(getActivity());

				updateMyInfo();
			}
		});
		task.execute();
	}

	/**
	 * The three caches are cleared in the background. The main-thread onPostExecute then hides the
	 * dialog and requests a new token, only after all three caches are cleared.
	 */
	private void doLogout()
	{
		WaitDialog.showDialog(getActivity(), getResources().getString(R.string.user_logouting), true);

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... p)
			{
				CacheUserLoginInfo cache = new CacheUserLoginInfo();
				cache.clearData();
				
				CacheUserInfo cacheUserInfo = new CacheUserInfo();
				cacheUserInfo.clearData();

				// 删除资格证
				CacheMyAccessToken cacheAt = new CacheMyAccessToken();
				cacheAt.clearData();

				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Hides the logout message before getGuestToken shows its own on the same shared
				// dialog.
				WaitDialog.hideDialog(getActivity());
				
				//获取新的资格证
				getGuestToken();
			}
		}.execute();
	}

	/**
	 * Only a RESULT_OK return under NEW_LOGIN_RC triggers a redraw; any other result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case NEW_LOGIN_RC:
				{
					updateMyInfo();
				}
					break;
			}
		}
	}
}
