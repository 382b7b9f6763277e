/*
 * Shows the account screen: whether a user is logged in, their nickname and avatar, and rows that
 * open booking records, leave-message records, conversation settings, favorites and company info.
 * onCreateView binds the views, applies theme and row visibility, sends every click through one
 * shared listener and calls updateMyInfo to draw the login state from the cached login info.
 * Logging out clears the login, user and token caches off the main thread, then requests a new
 * access token and redraws the screen when it arrives. A RESULT_OK return from the login or
 * my-info screens also triggers a redraw.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.task.TaskMyGetAccessTokenAuto;
import com.dorvarex.ui.activity.AboutCompanyActivity;
import com.dorvarex.ui.activity.BookingRecordActivity;
import com.dorvarex.ui.activity.ConversationSettingActivity;
import com.dorvarex.ui.activity.LeaveMessageRecordActivity;
import com.dorvarex.ui.activity.MyFavoriteActivity;
import com.dorvarex.ui.activity.MyInfoActivity;
import com.dorvarex.ui.activity.UserRegisterActivity;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FragmentUser extends Fragment
{
	// 用于跳转至FragmentLoing用于用户登录，或者跳转至注册页面用于用户注册
	public static  final int							RC_NEW_LOGIN			= 1;
	// 跳转至用户信息页面
	public static  final int							RC_MY_INFO				= 2;
	// 预约记录
	public static  final int							RC_BOOKING_REC			= 3;
	// 我的收藏
	public static  final int							RC_MY_FAVORITE			= 4;
	// 对话背景
	public static  final int							RC_CONVERSATION_SETTING	= 5;
	// 关于公司
	public static  final int							RC_ABOUT_COMPANY		= 6;
	
	// 留言记录
	public static final int								RC_LEAVE_REC 			= 7;

	/**
	 * Static, so one dialog instance is shared by every FragmentUser. The field name hides the
	 * WaitDialog type, so the showDialog and hideDialog calls below go through this instance.
	 */
	static WaitDialog									WaitDialog				= new WaitDialog();
	// 新登陆
	TextView											mNewLogin				= null;
	// 用户名称
	TextView											mNickname				= null;
	// 用户登录容器（包括用户名称和头像）
	RelativeLayout										mUserLoginContainer		= null;
	// 预约记录
	RelativeLayout										mBooking				= null;
	// 对话背景
	RelativeLayout										mConversationBg			= null;
	// 我的收藏
	RelativeLayout										mMyFavorite				= null;
	// 关于公司
	private RelativeLayout								aboutCompany;
	// 留言记录

	private RelativeLayout								user_leave_message;
	/**
	 * Row holding the new-message notification checkbox; only its visibility is managed here.
	 */
	private RelativeLayout 								user_newmsg_bg;
	// 头像
	ImageView											mAvatar					= null;
	// 退出登录
	Button												mLogOut					= null;
	// 是否以登录
	boolean												mIsLogin				= false;

	/**
	 * updateMyInfo must run after every view field is assigned, because it reads mAvatar,
	 * mNickname, mLogOut and mNewLogin.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the layout root's layout_* attributes are not applied; the
		// host attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_user, null);

		// 新登陆
		mNewLogin = (TextView) view.findViewById(R.id.user_login);

		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) view.findViewById(R.id.top_topbar_containerlinearlayout);
		// Picks the top bar layout from the app-wide theme_style value. 803 and 802 each get their
		// own bar, and 803 also recolors the login prompt. Any other value falls back to the
		// default bar.
		if (MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(top_topbar_containerLinearLayout,R.id.layout_topbar_10,R.string.user_info_title, false, false);
			mNewLogin.setTextColor(getResources().getColorStateList(R.color.title_10));
		}else if(MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,R.id.layout_topbar_11,R.string.user_info_title, false, false);
		}else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,R.id.layout_topbar,R.string.user_info_title, false, false);
		}

		// 用户容器
		mUserLoginContainer = (RelativeLayout) view
				.findViewById(R.id.user_login_container);
		// 昵称
		mNickname = (TextView) view.findViewById(R.id.user_info_nickname);
		// 头像
		mAvatar = (ImageView) view.findViewById(R.id.user_avatar);

		// 预约记录
		mBooking = (RelativeLayout) view.findViewById(R.id.user_booking_rec);
		// 留言记录
		user_leave_message = (RelativeLayout)view.findViewById(R.id.user_leave_message);
		// 对话背景

		mConversationBg = (RelativeLayout) view
				.findViewById(R.id.user_conversation_bg);
		//新消息通知
		user_newmsg_bg = (RelativeLayout)view.findViewById(R.id.user_newmsg_bg);
		CheckBox btn_new_msg = (CheckBox)view.findViewById(R.id.user_btn_new_msg);
		// Writes the checked state straight into the app-wide MyApplication.isNotification flag,
		// so any code reading that flag sees the change at once.
		btn_new_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				MyApplication.isNotification = isChecked;
			}
		});

		// 按客户端编号（本包为"15"）决定显示哪些条目
		if("15".equals("42"))
		{
			mBooking.setVisibility(View.GONE);
			mConversationBg.setVisibility(View.GONE);
			user_newmsg_bg.setVisibility(View.GONE);
			user_leave_message.setVisibility(View.GONE);
		}else if ("15".equals("32")){
			user_leave_message.setVisibility(View.VISIBLE);
			mBooking.setVisibility(View.GONE);
			mConversationBg.setVisibility(View.GONE);
			user_newmsg_bg.setVisibility(View.GONE);
		}else {
			user_leave_message.setVisibility(View.GONE);
			mBooking.setVisibility(View.VISIBLE);
			mConversationBg.setVisibility(View.VISIBLE);
			user_newmsg_bg.setVisibility(View.VISIBLE);
		}

		// 我的收藏
		mMyFavorite = (RelativeLayout) view
				.findViewById(R.id.user_my_favorite);
		// 关于公司
		aboutCompany=(RelativeLayout) view.findViewById(R.id.about_company);
		// 退出登录
		mLogOut = (Button) view.findViewById(R.id.user_logout);

		// Theme 802 gives the logout button an image background and clears its label, so the image
		// alone stands for the action.
		if(MyApplication.getInstance().theme_style == 802){
			mLogOut.setBackgroundResource(R.drawable.tuichu3);
			mLogOut.setText("");
		}

		// All rows share one listener, which tells them apart by view id.
		mUserLoginContainer.setOnClickListener(mItemClickListener);
		mBooking.setOnClickListener(mItemClickListener);
		user_leave_message.setOnClickListener(mItemClickListener);
		mConversationBg.setOnClickListener(mItemClickListener);
		mMyFavorite.setOnClickListener(mItemClickListener);
		aboutCompany.setOnClickListener(mItemClickListener);
		mLogOut.setOnClickListener(mItemClickListener);

		updateMyInfo();

		return view;
	}

	// 控件的点击事件监听类
	private View.OnClickListener mItemClickListener = new View.OnClickListener()
	{
		// The listener is a field initializer, so it exists before onCreateView registers it. The
		// about-company row is matched by its resource id directly; this gives the same result as
		// comparing with aboutCompany's id, since that view was found by that id.
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			// 用户登录容器
			if (id == mUserLoginContainer.getId())
			{
				onUserLoginContainerClick();
			}
			else if (id == mBooking.getId())
			{
				// 跳转至预约记录
				startBookingRecordActivity();
			}else if (id == user_leave_message.getId())
			{
				// 跳转至留言记录
				startLeaveMessageRecordActivity();
			}
			else if (id == mConversationBg.getId())
			{
				// 跳转至对话背景
				startConversationBgActivity();
			}
			else if (id == mMyFavorite.getId())
			{
				// 跳转至我的收藏
				startMyFavoriteActivity();
			}else if(id == R.id.about_company){
				// 跳转至关于公司
				startAboutCompanyActivity();
			}
			else if (id == mLogOut.getId())
			{
				// 退出登录
				doLogout();
			}
		}
	};

	/**
	 * Opens UserRegisterActivity for login or registration; a RESULT_OK return under RC_NEW_LOGIN
	 * makes onActivityResult redraw the login state.
	 */
	private void startLoginActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), UserRegisterActivity.class);
		startActivityForResult(intent, RC_NEW_LOGIN);
	}

	private void startBookingRecordActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), BookingRecordActivity.class);
		startActivityForResult(intent, RC_BOOKING_REC);
	}

	private void startLeaveMessageRecordActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), LeaveMessageRecordActivity.class);
		startActivityForResult(intent, RC_LEAVE_REC);

	}

	private void startConversationBgActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), ConversationSettingActivity.class);
		startActivityForResult(intent, RC_CONVERSATION_SETTING);
	}

	private void startMyFavoriteActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyFavoriteActivity.class);
		startActivityForResult(intent, RC_MY_FAVORITE);
	}

	private void startAboutCompanyActivity(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), AboutCompanyActivity.class);
		startActivityForResult(intent, RC_ABOUT_COMPANY);
	}

	/**
	 * Only this launcher also sets a fade-in/fade-out transition, applied to the activity switch
	 * just started.
	 */
	private void startMyInfoActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyInfoActivity.class);
		startActivityForResult(intent, RC_MY_INFO);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Opens the profile when logged in and the login screen otherwise, using mIsLogin as last set
	 * by updateMyInfo.
	 */
	private void onUserLoginContainerClick()
	{
		if (mIsLogin)
		{
			// 跳转至用户信息页面
			startMyInfoActivity();
		}
		else
		{
			// 跳转至登录页面
			startLoginActivity();
		}
	}
	
	/**
	 * Returns the first non-empty avatar URL, trying small, then middle, then big, and an empty
	 * string if all three are empty. For example, small "" and middle "m.jpg" gives "m.jpg"
	 * without looking at big. The cached user info, its avatar and each field reached must be
	 * non-null, since equals is called on them.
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
	 * Recomputes mIsLogin and sets every login-dependent view from it. A user counts as logged in
	 * only when the cache holds login info with a normalInfo or an otherInfo, so a record with
	 * both null is treated as logged out.
	 */
	private void updateMyInfo()
	{
		// 获得用户登录信息
		CacheUserLoginInfo cache = new CacheUserLoginInfo();
		UserLoginInfo userLoginInfo = cache.getUserLoginInfo();

		// 判断用户是否登录
		if (null != userLoginInfo
				&& (null != userLoginInfo.normalInfo || null != userLoginInfo.otherInfo))
		{
			mIsLogin = true;
		}
		else
		{
			mIsLogin = false;
		}

		// 头像
		mAvatar.setVisibility(mIsLogin ? View.VISIBLE : View.GONE);

		// 用户名称
		if (mIsLogin)
		{
			// 获得用户信息
			CacheUserInfo cacheUserInfo = new CacheUserInfo();
			// Nickname and avatar come from the user-info cache, which is separate from the
			// login-info cache used for the login check.
			UserInfo userInfo = cacheUserInfo.getUserInfo();

			mNickname.setText(userInfo.uname);
			
			// 头像
			ImageUtil.setItemImageView(mAvatar, getAvatarUrl(),
					R.drawable.default_user_avatar, ImageScaleType.EXACTLY);
		}
		else
		{
			// Logged out: blank name and the bundled default image, so nothing from a previous
			// user stays on screen.
			mNickname.setText("");
			// 默认头像
			mAvatar.setImageResource(R.drawable.default_user_avatar);
		}

		// 退出
		mLogOut.setVisibility(mIsLogin ? View.VISIBLE : View.GONE);

		// 登陆
		mNewLogin.setVisibility(mIsLogin ? View.GONE : View.VISIBLE);
	}

	/**
	 * Called after logout. When the token task reports back, it closes the wait dialog and redraws
	 * the screen, which then shows the logged-out state because the caches were already cleared.
	 */
	private void getGuestToken()
	{
		// The screen may be gone by the time logout has cleared the caches: the token is still fetched
		if (getActivity() != null)
		{
			WaitDialog.showDialog(getActivity(), getResources().getString(
					R.string.user_get_new_token), true);
		}

		TaskMyGetAccessTokenAuto task = new TaskMyGetAccessTokenAuto(
				new TaskMyGetAccessTokenAuto.OnTaskGetMyAccessTokenListener()
				{
					@Override
					public void onTaskGetMyAccessTokenAutoListener(
							MyAccessToken accessToken)
					{
						WaitDialog.hideDialog(getActivity());

						updateMyInfo();
					}
				});
		task.execute();
	}

	/**
	 * Clears the login, user and token caches on a background thread, keeping that work off the
	 * main thread. onPostExecute runs on the main thread afterwards, so the dialog is hidden and a
	 * new token is requested only once all three caches are cleared.
	 */
	private void doLogout()
	{
		WaitDialog.showDialog(getActivity(), getResources().getString(
				R.string.user_logouting), true);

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
				// The token cache is cleared along with the user data, and getGuestToken then
				// requests a replacement.
				cacheAt.clearData();

				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Hides the logout message before getGuestToken shows its own on the same shared
				// dialog.
				WaitDialog.hideDialog(getActivity());

				// 获取新的资格证
				getGuestToken();
			}
		}.execute();
	}

	/**
	 * Only RESULT_OK returns under RC_NEW_LOGIN or RC_MY_INFO redraw the login state. Cancelled
	 * returns and the other request codes are ignored, so coming back from booking, favorites and
	 * the other rows leaves the view as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case RC_NEW_LOGIN:
				case RC_MY_INFO:
				{
					updateMyInfo();
				}
				break;
			}
		}
	}
}
