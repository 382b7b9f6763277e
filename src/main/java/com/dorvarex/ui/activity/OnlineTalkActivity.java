/*
 * Runs a customer-service chat screen. Messages are read from ChatProvider through an
 * AsyncQueryHandler into ChatMsgViewAdapter, which builds left or right bubbles for text, picture,
 * voice and location rows. Outgoing text goes straight to FragmentOnline.mChatClient as JSON.
 * Pictures and hold-to-talk recordings are first saved under FileCache's directory, uploaded with
 * a token from TaskGetUpToken, and then sent as JSON carrying the download URL. When the starting
 * intent says the chat is not logged in, MyBroadcastReceiver waits for a login-status broadcast
 * before the list is loaded; the flag field and the draw/mViewChatContainerLast pair carry
 * recording and playback state between touch and tap events.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ChatMsgEntity;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.BaseCache;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.cache.CacheUid;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.FileCache;
import com.dorvarex.db.ChatProvider;
import com.dorvarex.emoji.FaceConversionUtil;
import com.dorvarex.http.HttpUpLoadFile;
import com.dorvarex.photoview.SimpleSampleActivity;
import com.dorvarex.service.IConnectionStatusCallback;
import com.dorvarex.task.TaskDownloadPhoto;
import com.dorvarex.task.TaskGetCustomerInfo;
import com.dorvarex.task.TaskGetUpToken;
import com.dorvarex.task.TaskUploadFile;
import com.dorvarex.ui.fragment.FragmentAdvice;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.dorvarex.ui.view.MsgListView;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.IOSEmojiUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.SoundMeter;
import com.dorvarex.util.SystemInfo;
import com.dorvarex.util.TimeUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.util.bitmapfun.Utils;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the OnTouchListener for the message list and as the single OnClickListener for every
 * button wired in initView and setTitleBarText, so onClick dispatches on the view id.
 */
public class OnlineTalkActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener, MsgListView.IXListViewListener, IConnectionStatusCallback {

	public static final String PREFERENCES = "dorvarex.preferences";
	/**
	 * Request codes for startActivityForResult. In onActivityResult only the album and capture
	 * codes lead to saveCaptureFile, and both are handled the same way; results for the two
	 * history codes are not acted on there.
	 */
	public static final int REQUEST_CODE_CHOOSE_FROM_ALBUM = 1;
	public static final int REQUEST_CODE_TAKE_CAPTURE = 2;
	public static final int REQUEST_CODE_ADVICE_HISTORY = 3;
	public static final int REQUEST_CODE_TALK_HISTORY = 4;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so everything
	 * posted here (the volume poll and the record-hint runnables) runs on the UI thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler();
	private ListView mMsgListView;
	protected Bitmap customerAvatar;
	private boolean isShort = false;// 是否录音太短了 不足：1
	private TextView btn_rcd;// 按住说话按钮
	private View rcChat_popup;// 录音提示布局
	private LinearLayout del_re;
	private ImageView img1, sc_img1;
	private ImageView volume;// 音量图
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_tooshort;
	/**
	 * Wall-clock milliseconds at press and at release. Their difference, truncated to whole
	 * seconds, is the voice length that is checked and sent.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * File names relative to FileCache.getSDApplicationDir(). The upload callbacks read these
	 * fields again to delete the local file, so each holds the most recently started recording or
	 * saved picture.
	 */
	private String voiceName, pictureName;

	private Button msg_send, sound_btn, keyboard_sound, face_btn,
			keyboard_face, more_btn, fold_btn;
	private EditText msg_edit;
	private View vFacePager;
	/**
	 * Both start from the intent extras and are replaced when MyBroadcastReceiver gets a status
	 * broadcast; mChatRoom is only updated on a successful login.
	 */
	private boolean mIsLogin = false;
	private String mChatRoom = "";
	private MyBroadcastReceiver mReceiver = null;
	/**
	 * Set from the cached user's uid in initData and from CacheUid in setChatWindowAdapter. When
	 * the chat is already logged in at start, onCreate calls setChatWindowAdapter first, so
	 * initData's value is the one left.
	 */
	private String mWithJabberID = null;
	private UserLoginInfo userLoginInfo;
	/**
	 * Keeps exactly one of msg_send and sound_btn visible after each edit: send while the editor
	 * holds text, voice when it is empty. As a result, the send button is only offered once
	 * something has been typed.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = msg_edit.getText().length();
			if (length > 0) {
				sound_btn.setVisibility(View.GONE);
				msg_send.setVisibility(View.VISIBLE);
			} else {
				sound_btn.setVisibility(View.VISIBLE);
				msg_send.setVisibility(View.GONE);
			}
		}
	};

	public static final String TALK_ACITIVITY_BACKGROUND_FILE_NAME = "talk_background";
	/**
	 * Keys built on PREFERENCES, giving for example
	 * "dorvarex.preferences.talk.activity.background.changed".
	 */
	public static final String TALK_ACITIVITY_BACKGROUND_CHANGED = PREFERENCES
			+ ".talk.activity.background.changed";
	public static final String TALK_ACITIVITY_BACKGROUND_ID = PREFERENCES
			+ ".talk.activity.background.id";

	/**
	 * Type codes stored in the provider's type column and sent as the JSON "type" field. getView
	 * switches on them, and a row with any other value keeps whatever visibility its recycled
	 * views last had.
	 */
	public interface IMsgContextType {
		int IMCT_MSG_TEXT = 0;
		int IMCT_MSG_PICTURE = 1;
		int IMCT_MSG_SOUND = 2;
		int IMCT_MSG_LOCATION = 3;
	}

	/**
	 * Copies FragmentOnline's static login flag and chat room into the two extras onCreate reads,
	 * then clears MyApplication.isShowing. That flag is also cleared in onResume and set in
	 * onPause.
	 */
	public static void startOnlineTalkActivity(Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("broadcast_message_login_value", FragmentOnline.isLogin);
		intent.putExtra("broadcast_message_login_chatroom",
				FragmentOnline.mChatRoom);
		intent.setClass(activity, OnlineTalkActivity.class);
		activity.startActivity(intent);
		MyApplication.isShowing = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinetalk);
		// initView must run before the extras are handled, because setChatWindowAdapter needs
		// mMsgListView to exist.
		initView();

		mIsLogin = getIntent().getBooleanExtra(
				"broadcast_message_login_value", false);
		mChatRoom = getIntent().getStringExtra(
				"broadcast_message_login_chatroom");
		// When logged in, the message query starts at once. Otherwise a wait dialog is shown,
		// MyBroadcastReceiver is registered for the status action, and a FragmentOnline created by
		// reflection is asked to broadcastCustomIntent(false). In that case the list loads only
		// after a broadcast reports success, and a failure exception here is only printed.
		if (mIsLogin) {
			// get database
			setChatWindowAdapter();
		} else {
			WaitDialog.showDialog(this, "正在连接客服", true);
			IntentFilter filter = new IntentFilter(
					"broadcast_message_login_status_15");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mReceiver = new MyBroadcastReceiver();
			registerReceiver(mReceiver, filter);
			try {
				Class<FragmentOnline> fragmentOnlineClass = (Class<FragmentOnline>) Class
						.forName("com.dorvarex.ui.fragment.FragmentOnline");
				MyApplication.fragmentOnline = fragmentOnlineClass
						.newInstance();
				MyApplication.fragmentOnline.broadcastCustomIntent(mIsLogin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The cached user's uid becomes mWithJabberID, and the user's and customer's avatars are
		// downloaded. The bitmaps land in fields that getView reads, so rows drawn before a
		// download finishes show default_user_avatar until the next redraw.
		CacheUserInfo cacheUserInfo = new CacheUserInfo();
		UserInfo userInfo = cacheUserInfo.getUserInfo();

		initData(userInfo);
		getAvatar(userInfo);

		CacheCustomerInfo cacheCustomerInfo = new CacheCustomerInfo();
		CustomerInfo customerInfo = cacheCustomerInfo.getCustomerInfo();
		getCustomerAvatar(customerInfo);

		// The SoundMeter used by start and stop for recording and for the amplitude shown by
		// mPollTask.
		mSensor = new SoundMeter();
	}

	/**
	 * A single static WaitDialog shared by every instance of this activity and used both in
	 * onCreate and in MyBroadcastReceiver.
	 */
	static WaitDialog WaitDialog = new WaitDialog();

	@Override
	protected void onDestroy() {
		// The receiver is only registered when the chat was not logged in at creation. The null
		// check prevents unregisterReceiver from throwing for a receiver that was never
		// registered, and clearing the field stops a second unregister.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		// Releases a player that may still be playing a voice message, so audio does not outlive
		// the screen.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initData(UserInfo userInfo) {
		mWithJabberID = userInfo.uid;
	}

	private void initView() {
		btn_rcd = (TextView) findViewById(R.id.btn_rcd);// 录音按钮
		msg_edit = (EditText) findViewById(R.id.msg_input);
		msg_send = (Button) findViewById(R.id.msg_send);
		sound_btn = (Button) findViewById(R.id.sound_btn);
		more_btn = (Button) findViewById(R.id.more_btn);
		fold_btn = (Button) findViewById(R.id.fold_btn);
		face_btn = (Button) findViewById(R.id.face_btn);
		keyboard_face = (Button) findViewById(R.id.keyboard_face);
		keyboard_sound = (Button) findViewById(R.id.keyboard_sound);

		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		rcChat_popup = (View) findViewById(R.id.rcChat_popup);
		volume = (ImageView) findViewById(R.id.volume);

		more_layout = (LinearLayout) findViewById(R.id.more_layout);
		vFacePager = (View) findViewById(R.id.ll_facechoose);
		photo = (LinearLayout) findViewById(R.id.photo);
		camera = (LinearLayout) findViewById(R.id.camera);
		talk_record = (LinearLayout) findViewById(R.id.talk_record);
		advice_history = (LinearLayout) findViewById(R.id.advice_history);

		CacheCustomerInfo cacheCustomerInfo = new CacheCustomerInfo();
		CustomerInfo ci = cacheCustomerInfo.getCustomerInfo();
		// When the cached CustomerInfo has no company_name, TaskGetCustomerInfo fetches it and the
		// title is set in its callback. If that callback gets null, the title stays unset.
		if (ci.company_name == null) {
			loadCustomerInfo();
		} else {
			setTitleBarText(ci.company_name);
		}

		// Theme styles 803 and 802 show the three info buttons as full background images and clear
		// their icons with setImageResource(0). Every other style keeps the layout's background
		// and sets icon drawables. In all three branches the buttons route to onClick.
		if (MyApplication.getInstance().theme_style == 803) {
			LinearLayout rl = (LinearLayout) findViewById(R.id.info_phone);
			((TextView) rl.findViewById(R.id.button_text))
					.setText(R.string.online_phone);
			ImageView btnImage = ((ImageView) rl
					.findViewById(R.id.button_image));
			btnImage.setImageResource(0);
			rl.setBackgroundResource(R.drawable.dianhuaanniu2);
			rl.setOnClickListener(this);
			rl = (LinearLayout) findViewById(R.id.info_reservation);
			((TextView) rl.findViewById(R.id.button_text))
					.setText(R.string.online_reservation);
			btnImage = ((ImageView) rl.findViewById(R.id.button_image));
			btnImage.setImageResource(0);
			rl.setBackgroundResource(R.drawable.daodiananniu2);
			rl.setOnClickListener(this);
			rl = (LinearLayout) findViewById(R.id.info_location);
			((TextView) rl.findViewById(R.id.button_text))
					.setText(R.string.online_location);
			btnImage = ((ImageView) rl.findViewById(R.id.button_image));
			btnImage.setImageResource(0);
			rl.setBackgroundResource(R.drawable.dizhianniu2);
			rl.setOnClickListener(this);
		} else if (MyApplication.getInstance().theme_style == 802) {
			LinearLayout rl = (LinearLayout) findViewById(R.id.info_phone);
			((TextView) rl.findViewById(R.id.button_text))
					.setText(R.string.online_phone);
			ImageView btnImage = ((ImageView) rl
					.findViewById(R.id.button_image));
			btnImage.setImageResource(0);
			rl.setBackgroundResource(R.drawable.dianhuazixun3);
			rl.setOnClickListener(this);
			rl = (LinearLayout) findViewById(R.id.info_reservation);
			((TextView) rl.findViewById(R.id.button_text))
					.setText(R.string.online_reservation);
			btnImage = ((ImageView) rl.findViewById(R.id.button_image));
			btnImage.setImageResource(0);
			rl.setBackgroundResource(R.drawable.daodianyuyue3);
			rl.setOnClickListener(this);
			rl = (LinearLayout) findViewById(R.id.info_location);
			((TextView) rl.findViewById(R.id.button_text))
					.setText(R.string.online_location);
			btnImage = ((ImageView) rl.findViewById(R.id.button_image));
			btnImage.setImageResource(0);
			rl.setBackgroundResource(R.drawable.dizhi3);
			rl.setOnClickListener(this);
		} else {
			LinearLayout rl = (LinearLayout) findViewById(R.id.info_phone);
			TextView btnText = (TextView) rl.findViewById(R.id.button_text);
			ImageView btnImage = ((ImageView) rl
					.findViewById(R.id.button_image));
			btnText.setText(R.string.online_phone);
			btnImage.setImageResource(R.drawable.zixun_dianhua);
			rl.setOnClickListener(this);
			rl = (LinearLayout) findViewById(R.id.info_reservation);
			btnText = (TextView) rl.findViewById(R.id.button_text);
			btnImage = ((ImageView) rl.findViewById(R.id.button_image));
			btnText.setText(R.string.online_reservation);
			btnImage.setImageResource(R.drawable.zixun_daodian);
			rl.setOnClickListener(this);
			rl = (LinearLayout) findViewById(R.id.info_location);
			btnText = (TextView) rl.findViewById(R.id.button_text);
			btnImage = (ImageView) rl.findViewById(R.id.button_image);
			btnText.setText(R.string.online_location);
			btnImage.setImageResource(R.drawable.zixun_dizhi);
			rl.setOnClickListener(this);
		}

		msg_send.setOnClickListener(this);
		sound_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		fold_btn.setOnClickListener(this);
		face_btn.setOnClickListener(this);
		keyboard_face.setOnClickListener(this);
		keyboard_sound.setOnClickListener(this);
		camera.setOnClickListener(this);
		photo.setOnClickListener(this);
		talk_record.setOnClickListener(this);
		advice_history.setOnClickListener(this);
		msg_edit.addTextChangedListener(mTextWatcher);
		// Forces the keyboard up and hides the more panel. Returning false lets the EditText still
		// process the touch, so focus and cursor placement keep working.
		msg_edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(msg_edit, InputMethodManager.SHOW_FORCED);
				more_layout.setVisibility(View.GONE);
				return false;
			}
		});

		// Consumes nothing; press and release for recording are handled in the activity's
		// onTouchEvent instead.
		btn_rcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setImageResource(R.drawable.icon_back);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowManagerParams = OnlineTalkActivity.this.getWindow()
				.getAttributes();
		mMsgListView = (ListView) findViewById(R.id.msg_listView);
		mMsgListView.setOnTouchListener(this);

		// Gives the list a fixed height: screen height minus 170 dp and minus the status-bar
		// height. For example, screenHeight 1920, density 3 and a 72 px status bar give 1920 - 510
		// - 72 = 1338 px.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMsgListView
				.getLayoutParams();
		layoutParams.height = (int) (MyApplication.getInstance().screenHeight
				- 170 * getResources().getDisplayMetrics().density - SystemInfo
					.getStatusHeight(this));
		mMsgListView.setLayoutParams(layoutParams);
	}

	private void bindXMPPService() {
	}

	private void unbindXMPPService() {
	}

	/**
	 * Chooses the top-bar layout id that matches the theme style for TopViewUtil.processingView.
	 * It then wires only the first visible child's first grandson to onClick and breaks after that
	 * one. Each child is cast to RelativeLayout and its first child to ImageView, so the container
	 * must keep that shape.
	 */
	private void setTitleBarText(CharSequence text) {
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, text.toString(), true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, text.toString(), true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, text.toString(), true, false);
		}

		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			ImageView grandson0 = (ImageView) child.getChildAt(0);
			View grandson1 = child.getChildAt(1);
			TopViewUtil.processingGrandson(child, grandson0, grandson1,
					"back_btn", "none_btn");
			grandson0.setOnClickListener(this);
			break;
		}
	}

	private void loadCustomerInfo() {
		new TaskGetCustomerInfo(
				new TaskGetCustomerInfo.OnTaskGetCustomerInfoListener() {

					@Override
					public void onTaskGetCustomerInfoListener(CustomerInfo ci) {
						if (ci != null) {
							setTitleBarText(ci.company_name);
						}
					}
				}).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.isShowing = false;
		// The background is reloaded on every resume, so a new file at the stored path shows when
		// the user returns to this screen.
		refreshBackground();
	}

	private void getAvatar(final UserInfo userInfo) {
		// Skipped when the user or the avatar is null. A bitmap that arrives is stored in
		// bmpAvatar, and the list redraws only if the query has already created the adapter;
		// otherwise the first getView picks it up.
		if (userInfo != null && userInfo.avatar != null) {
			String url = userInfo.avatar.photo_small;
			new TaskDownloadPhoto(
					new TaskDownloadPhoto.OnDownloadPhotoListener() {

						@Override
						public void onDownloadPhotoFinish(Bitmap result) {
							if (result != null) {
								bmpAvatar = result;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}

					}).execute(url);
		}
	}

	private void getCustomerAvatar(final CustomerInfo customerInfo) {
		if (customerInfo != null && customerInfo.kf_avatar != null) {
			String url = customerInfo.kf_avatar;
			new TaskDownloadPhoto(
					new TaskDownloadPhoto.OnDownloadPhotoListener() {

						@Override
						public void onDownloadPhotoFinish(Bitmap result) {
							// Unlike getAvatar, this redraws the list even when the download
							// returned null, leaving the previous customerAvatar or the default in
							// place.
							if (result != null) {
								customerAvatar = result;
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}

					}).execute(url);
		}
	}

	/**
	 * Loads the saved background file. If it decodes, it is resized to the screen and laid over
	 * black in a LayerDrawable on the window, inset equally left and right; for example, a 720 px
	 * wide result on a 1080 px screen gives lR = 180. Without a bitmap, layout_main gets a fixed
	 * ARGB colour instead.
	 */
	private void refreshBackground() {
		MyApplication application = (MyApplication) getApplication();
		String fileBgName = application.getTalkActivityBackgroundFilePath();

		Bitmap bmp = Utils.loadBitmap(fileBgName);
		boolean useDefault = true;
		if (bmp != null) {

			int width = MyApplication.getInstance().screenWidth;
			int height = MyApplication.getInstance().screenHeight;

			Bitmap bmpFitCenter = Utils.resizeBitmap(bmp, width, height);
			int lR = (width - bmpFitCenter.getWidth()) / 2;
			int i = (height - bmpFitCenter.getHeight()) / 2;

			Drawable[] array = new Drawable[2];
			array[0] = new PaintDrawable(Color.BLACK);
			array[1] = new BitmapDrawable(bmpFitCenter);
			LayerDrawable ld = new LayerDrawable(array);
			ld.setLayerInset(0, 1, 1, 1, 1);
			ld.setLayerInset(1, lR, 0, lR, 0);
			getWindow().setBackgroundDrawable(ld);
			useDefault = false;
		}

		if (useDefault) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_main);
			rl.setBackgroundColor(0xC0EBECEB);
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens a chooser over ACTION_PICK for images. The chosen URI comes back to
		// onActivityResult under REQUEST_CODE_CHOOSE_FROM_ALBUM.
		case R.id.photo:
			Intent innerIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			innerIntent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(innerIntent, null);
			startActivityForResult(wrapperIntent, REQUEST_CODE_CHOOSE_FROM_ALBUM);
			break;
		case R.id.info_phone:
			FragmentAdvice.makeCall(this);
			break;
		case R.id.info_reservation:
			FragmentAdvice.startBookingActivity(this);
			break;
		case R.id.info_location:
			FragmentAdvice.goLocation(this);
			break;
		case R.id.camera:
			getCapturePhoto();
			break;
		case R.id.talk_record:
			startTalkHistoryActivity();
			break;
		case R.id.advice_history:
			startBookingRecordActivity();
			break;
		// Shows the emoji pager in text mode and hides the more panel, the record button and the
		// keyboard. face_btn is swapped for keyboard_face, and keyboard_sound for sound_btn, so
		// the input bar ends in text mode.
		case R.id.face_btn:
			more_layout.setVisibility(View.GONE);
			vFacePager.setVisibility(View.VISIBLE);
			more_btn.setVisibility(View.VISIBLE);
			fold_btn.setVisibility(View.GONE);
			btn_rcd.setVisibility(View.GONE);
			msg_edit.setVisibility(View.VISIBLE);
			msg_edit.setFocusable(true);
			msg_edit.setSelected(true);
			msg_edit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0); // 强制隐藏键盘
			sound_btn.setVisibility(View.VISIBLE);
			keyboard_sound.setVisibility(View.GONE);
			face_btn.setVisibility(View.GONE);
			keyboard_face.setVisibility(View.VISIBLE);
			break;
		// The net effect of the paired visibility calls is: pager hidden, face_btn visible,
		// keyboard_face gone. The keyboard is then toggled rather than forced open.
		case R.id.keyboard_face:
			face_btn.setVisibility(View.GONE);
			keyboard_face.setVisibility(View.VISIBLE);
			vFacePager.setVisibility(View.GONE);
			keyboard_face.setVisibility(View.GONE);
			face_btn.setVisibility(View.VISIBLE);
			InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// Hides the keyboard and the emoji pager and opens the more panel (album, camera,
		// history). more_btn is swapped for fold_btn, and face_btn is restored.
		case R.id.more_btn:
			InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0); // 强制隐藏键盘
			more_btn.setVisibility(View.GONE);
			fold_btn.setVisibility(View.VISIBLE);
			face_btn.setVisibility(View.VISIBLE);
			keyboard_face.setVisibility(View.GONE);
			more_layout.setVisibility(View.VISIBLE);
			vFacePager.setVisibility(View.GONE);
			break;
		case R.id.fold_btn:
			more_btn.setVisibility(View.VISIBLE);
			fold_btn.setVisibility(View.GONE);
			more_layout.setVisibility(View.GONE);
			break;
		// From text mode this switches to hold-to-talk: the keyboard is hidden, the record button
		// replaces the editor, and keyboard_sound replaces sound_btn. If the editor is already
		// hidden, only the editor and record button swap back.
		case R.id.sound_btn:
			if (msg_edit.getVisibility() == View.VISIBLE) {
				InputMethodManager imm4 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm4.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0); // 强制隐藏键盘
				btn_rcd.setVisibility(View.VISIBLE);
				msg_edit.setVisibility(View.GONE);
				sound_btn.setVisibility(View.GONE);
				keyboard_sound.setVisibility(View.VISIBLE);
			} else {
				btn_rcd.setVisibility(View.GONE);
				msg_edit.setVisibility(View.VISIBLE);
			}
			break;
		// Returns to text mode with the editor focused and the keyboard toggled, and puts
		// sound_btn back in place of keyboard_sound.
		case R.id.keyboard_sound:
			btn_rcd.setVisibility(View.GONE);
			msg_edit.setVisibility(View.VISIBLE);
			msg_edit.setFocusable(true);
			msg_edit.setSelected(true);
			msg_edit.requestFocus();
			InputMethodManager imm5 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm5.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			sound_btn.setVisibility(View.VISIBLE);
			keyboard_sound.setVisibility(View.GONE);
			break;
		// The editor is cleared before sending. sendTextMessage drops the text without notice when
		// FragmentOnline.mChatClient is null.
		case R.id.msg_send:
			if (msg_edit.getText().toString() != null) {
				String msg = msg_edit.getText().toString();
				msg_edit.setText("");
				sendTextMessage(IMsgContextType.IMCT_MSG_TEXT, msg);
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * No EXTRA_OUTPUT is given, so the camera app returns a small bitmap in the "data" extra,
	 * which onActivityResult stores in MediaStore to obtain a URI.
	 */
	private void getCapturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CODE_TAKE_CAPTURE);
	}

	/**
	 * Requests an upload token for "jpg", uploads the saved file, then sends the picture message
	 * with the download URL and size once the upload succeeded (else it says the sending failed)
	 * and removes the local copy.
	 */
	private void sendPictureFile(final int image_width, final int image_height) {

		// Runs in two steps. The upload starts only inside the token callback, which supplies the
		// key and token, and the downLoadUrl from that same callback is what gets sent.
		new TaskGetUpToken(new TaskGetUpToken.OnGetUpTokenListener() {
			@Override
			public void onGetUpTokenListener(String key, String token,
					final String downLoadUrl) {
				new TaskUploadFile(OnlineTalkActivity.this,
						new HttpUpLoadFile.OnUploadListener() {

							@Override
							public void onUploadListener(Boolean bool) {
								if (bool) {
									sendPictureMessage(
											IMsgContextType.IMCT_MSG_PICTURE,
											downLoadUrl, image_width, image_height);
								} else {
									Toast.makeText(OnlineTalkActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
								}
								// The local copy is deleted whether the upload succeeded or
								// failed.
								FileCache.clearSDApplicationDir(pictureName);
							}
						}).execute(key, token, FileCache.getSDApplicationDir()
						+ pictureName);
			}
		}).execute("jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled the same way. When the result carries no URI, the bitmap
		// in the "data" extra is inserted into MediaStore to get one; when that insert fails
		// (null), there is no picture to send.
		if (resultCode == RESULT_OK && data != null) {
			Uri imageFileUri = data.getData();
			if (imageFileUri == null) {
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				String inserted = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null);
				imageFileUri = inserted == null ? null : Uri.parse(inserted);
			}
			if (imageFileUri != null && requestCode == REQUEST_CODE_CHOOSE_FROM_ALBUM) {
				saveCaptureFile(imageFileUri);
			} else if (imageFileUri != null && requestCode == REQUEST_CODE_TAKE_CAPTURE) {
				saveCaptureFile(imageFileUri);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes twice: the first pass reads only the size, the second decodes subsampled. The stream
	 * is opened again because the first decode has used it up; each is closed after its decode.
	 * A picture that cannot be decoded is not sent.
	 */
	private void saveCaptureFile(Uri imageUri) {
		try {
			// The display size is the target for subsampling, so the decoded picture is at most
			// about one screen in each direction when both sides are larger.
			Display display = getWindowManager().getDefaultDisplay();
			int dw = display.getWidth();
			int dh = display.getHeight();
			/** 
			 * 获取原图并压缩
			 */
			BitmapFactory.Options op = new BitmapFactory.Options();// 创建一个位图的操作对象
			op.inJustDecodeBounds = true;// 表示只解码图片的尺寸和类型，而不是生成具体的图片
			try (InputStream in = getContentResolver().openInputStream(imageUri)) {
				BitmapFactory.decodeStream(in, null, op);
			}
			// Example: a 4000x3000 photo on a 1080x1920 display gives wRatio = ceil(3.70) = 4 and
			// hRatio = ceil(1.56) = 2. Both exceed 1, so inSampleSize becomes the larger, 4, and
			// decodes to about 1000x750. If only one ratio exceeds 1, the picture is decoded at
			// full size.
			int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
			int hRatio = (int) Math.ceil(op.outHeight / (float) dh);
			if (wRatio > 1 && hRatio > 1) {
				if (wRatio > hRatio)
					op.inSampleSize = wRatio;
				else
					op.inSampleSize = hRatio;
			}
			op.inJustDecodeBounds = false;
			Bitmap pic;
			try (InputStream in = getContentResolver().openInputStream(imageUri)) {
				pic = BitmapFactory.decodeStream(in, null, op);
			}
			if (pic == null) {
				return;
			}
			// The file name comes from the current milliseconds. The bitmap can be recycled right
			// after sendPictureFile starts, because the upload reads the saved file and is passed
			// only the width and height.
			pictureName = System.currentTimeMillis() + ".jpg";
			String path = FileCache.getSDApplicationDir() + pictureName;
			Utils.saveBitmapToFile(pic, path);
			sendPictureFile(pic.getWidth(), pic.getHeight());
			if (!pic.isRecycled()) {
				pic.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startBookingRecordActivity() {
		Intent intent = new Intent();
		intent.setClass(this, BookingRecordActivity.class);
		// Started for a result under REQUEST_CODE_ADVICE_HISTORY, which onActivityResult does not
		// act on.
		startActivityForResult(intent, REQUEST_CODE_ADVICE_HISTORY);
	}

	private void startTalkHistoryActivity() {
		Intent intent = new Intent();
		// Passes the same FragmentOnline login extras that startOnlineTalkActivity uses.
		intent.putExtra("broadcast_message_login_value", FragmentOnline.isLogin);
		intent.putExtra("broadcast_message_login_chatroom",
				FragmentOnline.mChatRoom);
		intent.setClass(this, OnlineTalkHistoryActivity.class);
		startActivityForResult(intent, REQUEST_CODE_TALK_HISTORY);
	}

	/*************************************** 录音相关 ****************************************/
	private void start(String name) {
		// Starts SoundMeter on the given file name and schedules the first volume poll. stop must
		// be called to end both.
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Removing the poll first keeps mPollTask from rescheduling itself; the volume icon is
		// then reset to its lowest frame.
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Milliseconds between amplitude reads during recording.
	 */
	private static final int POLL_INTERVAL = 300;

	// 每隔POLL_INTERVAL毫秒刷新一次音量显示
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			// Reposts itself, so polling continues every 300 ms until stop removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	// 根据分贝值来设置录音时话筒图标的上下波动
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int and mapped two values per frame: 0-1 gives amp1,
		// 2-3 amp2, and so on up to 10-11 amp6. For example, 5.8 becomes 5 and shows amp3.
		// Anything 12 or higher, or any negative value, falls to the default amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**************************************** 聊天相关 ***********************************************/
	protected ChatMsgViewAdapter adapter;// 消息视图的Adapter
	/**
	 * Used both as the query projection and as the adapter's "from" array. getView reads every
	 * column by name, so their order does not matter there.
	 */
	private static final String[] PROJECTION_FROM = new String[] { "_id", // 0
			"date", // 1
			"from_me", // 2
			"jid", // 3
			"message", // 4
			"read", // 5
			"type", // 6
			"duration", // 7
			"imagewidth", // 8
			"imageheight", // 9
			"longitude", // 10
			"latitude" // 11
	};

	private String selection;

	/**
	 * mWithJabberID is refreshed from CacheUid (a failure is only printed), and the provider is
	 * queried for this user's rows. The adapter is created when the query completes.
	 */
	private void setChatWindowAdapter() {
		try {
			CacheUid cacheUid = new CacheUid();
			mWithJabberID = cacheUid.getUid();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Limits the rows to those whose userFlag equals BaseCache.getUserFlag(), written as a
		// quoted SQL literal.
		selection = "userFlag = '" + BaseCache.getUserFlag() + "'";

		// AsyncQueryHandler runs the query off the UI thread and calls onQueryComplete on the
		// thread that created it, here the UI thread, so setting the adapter there is allowed.
		new AsyncQueryHandler(getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				adapter = new ChatMsgViewAdapter(OnlineTalkActivity.this,
						cursor, PROJECTION_FROM);
				mMsgListView.setAdapter(adapter);
				// Scrolls to the newest row, the last one in the cursor.
				mMsgListView.setSelection(adapter.getCount() - 1);
			}
		}.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM,
				selection, null, null);

	}

	/**
	 * Clears isExit. onKeyDown replaces this field with a new task for every first back press.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
		}
	};
	/**
	 * Builds every row itself in getView, so the layout id 0 and null "to" array given to
	 * SimpleCursorAdapter are never used for binding.
	 */
	class ChatMsgViewAdapter extends SimpleCursorAdapter {

		private LayoutInflater mInflater;

		private static final int DELAY_NEWMSG = 2000;

		private Context mContext;

		public ChatMsgViewAdapter(Context context, Cursor cursor,
				String[] from) {
			super(context, 0, cursor, from, null);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The cursor is moved to the row being drawn, and each field is read by column name
			// into a fresh ChatMsgEntity.
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);

			cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.getString(cursor.getColumnIndex("jid"));
			cursor.getInt(cursor.getColumnIndex("read"));
			final ChatMsgEntity entity = new ChatMsgEntity();
			entity.date = cursor.getLong(cursor.getColumnIndex("date"));
			String date = TimeUtil.getChatTime(entity.date);
			entity.content = cursor.getString(cursor.getColumnIndex("message"));
			int direction = cursor.getInt(cursor.getColumnIndex("from_me"));
			// from_me equal to 1 marks an outgoing message, which uses the right-hand layout; any
			// other value uses the left-hand one.
			entity.fromMe = (direction == 1);
			entity.type = cursor.getInt(cursor.getColumnIndex("type"));
			entity.duration = cursor.getInt(cursor.getColumnIndex("duration"));
			entity.imageWidth = cursor.getInt(cursor
					.getColumnIndex("imagewidth"));
			entity.imageHeight = cursor.getInt(cursor
					.getColumnIndex("imageheight"));
			entity.longitude = cursor.getString(cursor
					.getColumnIndex("longitude"));
			entity.latitude = cursor.getString(cursor
					.getColumnIndex("latitude"));

			Log.e("OnlineTalkActivity", "position = " + position
					+ "... from_me:" + entity.fromMe + "... entity.text:"
					+ entity.content + "... date:" + date);

			// A recycled row is reused only if it was inflated for the same side. Otherwise
			// convertView is set to null so a new row is inflated, because left and right rows use
			// different layouts.
			ViewHolder viewHolder = null;
			if (convertView != null) {
				ViewHolder vh = (ViewHolder) convertView.getTag();
				if (entity.fromMe != vh.fromMe) {
					convertView = null;
				}
			}
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ContainerProperty cp = new ContainerProperty();
				if (entity.fromMe) {
					viewHolder.fromMe = true;
					cp.isFromMe = true;
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
				} else {
					viewHolder.fromMe = false;
					cp.isFromMe = false;
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
				}

				viewHolder.ivUserHead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);

				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);

				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);

				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);

				viewHolder.ivContent = (ImageView) convertView
						.findViewById(R.id.iv_chatcontent);

				viewHolder.ivThumbnail = (ImageView) convertView
						.findViewById(R.id.iv_file_thumbnail);

				viewHolder.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);

				viewHolder.container_chatcontent = (LinearLayout) convertView
						.findViewById(R.id.container_chatcontent);

				viewHolder.file_thumbnail_container = (RelativeLayout) convertView
						.findViewById(R.id.file_thumbnail_container);

				// The ContainerProperty is stored as the tag of container_chatcontent, the view
				// the click listeners receive. startAnimation and stopAnimation read and update it
				// there.
				cp.isAnimDrawing = false;
				viewHolder.container_chatcontent.setTag(cp);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the first row shows a send time, formatted by TimeUtil.getTime. Recycled rows
			// must hide it again, hence the explicit GONE.
			if (position == 0) {
				viewHolder.tvSendTime.setText(TimeUtil.getTime(entity.date));
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvSendTime.setVisibility(View.GONE);
			}
			// Outgoing rows use the user's avatar and incoming rows the customer's; either falls
			// back to default_user_avatar until its download has filled the field.
			if (viewHolder.fromMe) {
				if (bmpAvatar != null) {
					viewHolder.ivUserHead.setImageBitmap(bmpAvatar);
				} else {
					viewHolder.ivUserHead
							.setImageResource(R.drawable.default_user_avatar);
				}

			} else {
				if (customerAvatar != null) {
					viewHolder.ivUserHead.setImageBitmap(customerAvatar);
				} else {
					viewHolder.ivUserHead
							.setImageResource(R.drawable.default_user_avatar);
				}

			}

			// Rows are recycled across message types, so each branch sets the visibility of the
			// views it depends on, and the bubble's click listener (none for a text).
			switch (entity.type) {
			case IMsgContextType.IMCT_MSG_TEXT:
				try {
					SpannableString spannableString = FaceConversionUtil
							.getInstace().getExpressionString(
									OnlineTalkActivity.this, entity.content);
					viewHolder.tvContent.setText(spannableString);
					viewHolder.tvContent.setVisibility(View.VISIBLE);
					viewHolder.ivContent.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewHolder.ivContent.setVisibility(View.GONE);
				viewHolder.file_thumbnail_container.setVisibility(View.GONE);
				viewHolder.container_chatcontent.setOnClickListener(null);
				break;
			case IMsgContextType.IMCT_MSG_PICTURE:
				viewHolder.ivContent.setVisibility(View.GONE);
				viewHolder.tvContent.setVisibility(View.GONE);
				viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
				viewHolder.tvLocation.setVisibility(View.GONE);
				viewHolder.file_thumbnail_container.setVisibility(View.VISIBLE);
				// Scales the image so it covers a 100 dp square, then crops the top-left square.
				// For example, at density 2 the target is 200 px: a 400x800 image gives scaleX 0.5
				// and scaleY 0.25, the larger 0.5 is used, the image becomes 200x400, and the top
				// 200x200 is kept.
				BitmapProcessor processor = new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap inBitmap) {
						float bgWidth = inBitmap.getWidth();
						float bgHeight = inBitmap.getHeight();
						Matrix matrix = new Matrix();
						float scaleX = 100
								* getResources().getDisplayMetrics().density
								/ bgWidth;
						float scaleY = 100
								* getResources().getDisplayMetrics().density
								/ bgHeight;
						if (scaleY >= scaleX) {
							matrix.setScale(scaleY, scaleY);
						} else {
							matrix.setScale(scaleX, scaleX);
						}
						Bitmap tempBitmap = Bitmap.createBitmap(inBitmap, 0, 0,
								(int) bgWidth, (int) bgHeight, matrix, true);
						// The input and the intermediate bitmaps are recycled once each copy is
						// made, leaving only the returned square.
						inBitmap.recycle();
						Bitmap newBitmap = Bitmap.createBitmap(tempBitmap, 0,
								0,
								(int) (100 * getResources()
										.getDisplayMetrics().density),
								(int) (100 * getResources()
										.getDisplayMetrics().density));
						tempBitmap.recycle();
						return newBitmap;
					}
				};
				// entity.content holds the picture's URL, and the cropped square is shown as the
				// thumbnail; tapping the bubble opens the full picture.
				ImageUtil.setItemImageView(viewHolder.ivThumbnail,
						entity.content, R.drawable.empty_photo,
						ImageScaleType.EXACTLY, processor);
				viewHolder.container_chatcontent
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startPhotoViewActivity(OnlineTalkActivity.this,
										entity.content);
							}
						});
				break;
			case IMsgContextType.IMCT_MSG_SOUND:
				viewHolder.ivContent.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				viewHolder.file_thumbnail_container.setVisibility(View.GONE);
				// Shows the length in seconds followed by a double quote; for example, a duration
				// of 3 shows 3".
				viewHolder.tvContent.setText(String.valueOf(entity.duration)
						+ "\"");
				viewHolder.container_chatcontent
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The animation must be toggled before playMusic, which checks
								// draw: a tap that stops the running animation leaves draw null,
								// so nothing is played.
								startAnimation(v);
								playMusic(entity.content);
							}
						});
				break;
			case IMsgContextType.IMCT_MSG_LOCATION:
				viewHolder.ivContent.setVisibility(View.GONE);
				viewHolder.tvContent.setVisibility(View.GONE);
				viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
				viewHolder.tvLocation.setVisibility(View.VISIBLE);
				viewHolder.file_thumbnail_container.setVisibility(View.VISIBLE);
				viewHolder.ivThumbnail.setImageResource(R.drawable.fasongdizhi);
				viewHolder.tvLocation.setText(entity.content);
				// The row's entity is stored as the tag of tvLocation, and the click reads it back
				// from there. It then passes latitude, longitude and content to goLocationMap.
				viewHolder.tvLocation.setTag(entity);
				viewHolder.container_chatcontent
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TextView tvLocation = (TextView) v
										.findViewById(R.id.tv_location);
								ChatMsgEntity msg = (ChatMsgEntity) tvLocation
										.getTag();
								String title = getResources()
										.getText(
												R.string.online_msg_mylocation)
										.toString();
								FragmentAdvice.goLocationMap(
										OnlineTalkActivity.this, msg.latitude,
										msg.longitude, title, msg.content);
							}
						});
				break;
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivUserHead;// 头像
			TextView tvSendTime, tvUserName;// 时间
			TextView tvContent;// 内容
			ImageView ivContent;// 内容
			ImageView ivThumbnail;// 文件略缩图
			TextView tvLocation;// 地理位置
			LinearLayout container_chatcontent;
			RelativeLayout file_thumbnail_container;
			/**
			 * Records which layout the row was inflated from; getView compares it with the next
			 * message's side before reusing the row.
			 */
			boolean fromMe;// 是否我发送的消息
		}

		/**
		 * Per-bubble state kept in the container's tag: the side, which picks left or right voice
		 * frames, and whether its play animation is running.
		 */
		class ContainerProperty {
			boolean isFromMe;
			boolean isAnimDrawing;
		}
	}

	/**************************************** 语音播放 ************************************/
	private AnimationDrawable draw = null;
	/**
	 * The bubble container whose animation was last started; both the next startAnimation and
	 * stopAnimation reset its icon. draw is the AnimationDrawable running on it, or null when none
	 * is running.
	 */
	private View mViewChatContainerLast = null;

	/**
	 * Works as a toggle. Tapping the bubble that is animating stops it and shows its static frame.
	 * Tapping another bubble first resets the last one's icon and stops its animation, then starts
	 * this bubble's animation and records it as the last one.
	 */
	private void startAnimation(View v) {
		final int right = R.drawable.voice_play_anim_right3;
		View view = v;
		ImageView ivChatContent = (ImageView) view
				.findViewById(R.id.iv_chatcontent);
		ChatMsgViewAdapter.ContainerProperty cp = (ChatMsgViewAdapter.ContainerProperty) view
				.getTag();
		if (cp != null && cp.isAnimDrawing) {
			if (draw != null && draw.isRunning()) {
				ivChatContent
						.setImageResource(!cp.isFromMe ? R.drawable.voice_play_anim_left3
								: right);
				draw.stop();
				draw = null;
				cp.isAnimDrawing = false;
				view.setTag(cp);
			}
		} else {
			ChatMsgViewAdapter.ContainerProperty cpLast = null;
			if (mViewChatContainerLast != null) {
				cpLast = (ChatMsgViewAdapter.ContainerProperty) mViewChatContainerLast
						.getTag();
				ImageView ivChatContentLast = (ImageView) mViewChatContainerLast
						.findViewById(R.id.iv_chatcontent);
				ivChatContentLast
						.setImageResource(cpLast.isFromMe ? R.drawable.voice_play_anim_right3
								: R.drawable.voice_play_anim_left3);
			}
			if (draw != null && draw.isRunning()) {
				draw.stop();
				draw = null;
				cpLast.isAnimDrawing = false;
				mViewChatContainerLast.setTag(cpLast);
				ivChatContent
						.setImageResource(!cpLast.isFromMe ? R.drawable.voice_play_anim_left3
								: right);
			}
			if (cp != null) {
				ivChatContent
						.setImageResource(cp.isFromMe ? R.drawable.voice_play_anim_right1
								: R.drawable.voice_play_anim_left1);
				ivChatContent
						.setBackgroundResource(cp.isFromMe ? R.anim.voice_play_anim_right
								: R.anim.voice_play_anim_left);
			}
			// The bubble's background is the animation set just above. Calling stop before start
			// makes it restart from the first frame.
			draw = (AnimationDrawable) ivChatContent.getBackground();
			draw.stop();
			draw.start();
			cp.isAnimDrawing = true;
			view.setTag(cp);
			mViewChatContainerLast = view;
		}
	}

	/**
	 * Called when playback completes or fails. It relies on mViewChatContainerLast having been set
	 * by startAnimation, which the click handler calls before playMusic.
	 */
	private void stopAnimation() {
		final int right = R.drawable.voice_play_anim_right3;
		View view = mViewChatContainerLast;
		ImageView ivChatContent = (ImageView) view
				.findViewById(R.id.iv_chatcontent);
		ChatMsgViewAdapter.ContainerProperty cp = (ChatMsgViewAdapter.ContainerProperty) view
				.getTag();
		if (cp != null && cp.isAnimDrawing) {
			if (draw != null && draw.isRunning()) {
				ivChatContent.setImageResource(cp.isFromMe ? right
						: R.drawable.voice_play_anim_left3);
				draw.stop();
				draw = null;
				cp.isAnimDrawing = false;
				view.setTag(cp);
			}
		}
	}

	/**
	 * Holds at most one player at a time. It is released on completion, on error, on the next tap,
	 * and in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = null;

	/**
	 * 播放音频
	 * 
	 * One player at a time: a tap first releases the one still playing, and a tap that has just
	 * stopped the playing voice's animation (draw is then null) plays nothing.
	 * 
	 * @param path
	 */
	private void playMusic(String path) {
		Log.e("xxx", "url " + path);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (draw == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// prepare() is synchronous, so start can follow directly. The completion listener is
			// attached after start and releases the player, then stops the bubble's animation.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(OnlineTalkActivity.this,
					Uri.parse(path));
			mMediaPlayer.prepare();
			Log.e("xxx", "mMediaPlayer prepare ");
			mMediaPlayer.start();
			Log.e("xxx", "mMediaPlayer start ");
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							mMediaPlayer = null;
							stopAnimation();
							Log.e("xxx", "mMediaPlayer onCompletion ");
						}
					});
		} catch (Exception e2) {
			e2.printStackTrace();
			mMediaPlayer.release();
			mMediaPlayer = null;
			stopAnimation();
		}
	}

	/**
	 * Drives hold-to-talk recording through flag: 1 means idle, 2 means recording. A press starts
	 * recording only when flag is 1 and it lands below and right of btn_rcd's top-left corner.
	 * Only the top-left corner is checked, not the button's far edges. A release while flag is 2
	 * either cancels or finishes the recording; a cancelled gesture cancels it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The positions of the record button and the cancel area are read afresh on every event,
		// in window coordinates, and then compared with the event's coordinates.
		int[] location = new int[2];
		btn_rcd.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		int[] del_location = new int[2];
		del_re.getLocationInWindow(del_location);
		int del_Y = del_location[1];
		int del_x = del_location[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(this, "没有储存卡，不能录音", Toast.LENGTH_LONG).show();
				return false;
			}
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
				Log.e("xxxx", "开始录音");
				btn_rcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				rcChat_popup.setVisibility(View.VISIBLE);
				voice_rcd_hint_loading.setVisibility(View.VISIBLE);
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				voice_rcd_hint_tooshort.setVisibility(View.GONE);
				// The loading hint is shown for 300 ms before the recording hint appears, unless a
				// too-short release has set isShort in the meantime.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!isShort) {
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
					}
				}, 300);
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				// The recording is named after its start time with an .amr extension and written
				// through SoundMeter.
				startVoiceT = System.currentTimeMillis();
				voiceName = startVoiceT + ".amr";
				start(voiceName);
				flag = 2;
			}
		} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& flag == 2) {// 松开手势时执行录制完成
			btn_rcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
			// The release counts as a cancel only when it falls inside del_re's on-screen
			// rectangle, and so does a cancelled gesture (a call, the home key). The recording is
			// then stopped and its local .amr file deleted.
			if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| (event.getY() >= del_Y
					&& event.getY() <= del_Y + del_re.getHeight()
					&& event.getX() >= del_x
					&& event.getX() <= del_x + del_re.getWidth())) {
				Log.e("xxxx", "录音取消");
				rcChat_popup.setVisibility(View.GONE);
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				stop();
				flag = 1;
				// Deletes the partial recording left by a cancelled gesture.
				File file = new File(FileCache.getSDApplicationDir() + voiceName);
				if (file.exists()) {
					file.delete();
				}
			} else {
				Log.e("xxxx", "录音完成");
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				stop();
				endVoiceT = System.currentTimeMillis();
				flag = 1;
				// The length is truncated to whole seconds, so a 1999 ms hold sends 1 and a 999 ms
				// hold gives 0 and is rejected as too short.
				final int voiceDuration = (int) ((endVoiceT - startVoiceT) / 1000);
				// A too-short recording shows its hint for 500 ms. isShort stays true until then,
				// so the 300 ms runnable posted on press does not switch to the recording hint.
				if (voiceDuration < 1) {
					isShort = true;
					voice_rcd_hint_loading.setVisibility(View.GONE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							voice_rcd_hint_tooshort.setVisibility(View.GONE);
							rcChat_popup.setVisibility(View.GONE);
							isShort = false;
						}
					}, 500);
					return false;
				}
				rcChat_popup.setVisibility(View.GONE);
				// Uses the same token-then-upload order as sendPictureFile, with "amr" as the file
				// type. The voice message carries the download URL and the length computed above.
				new TaskGetUpToken(new TaskGetUpToken.OnGetUpTokenListener() {
					@Override
					public void onGetUpTokenListener(String key, String token,
							final String downLoadUrl) {
						new TaskUploadFile(OnlineTalkActivity.this,
								new HttpUpLoadFile.OnUploadListener() {

									@Override
									public void onUploadListener(Boolean bool) {
										if (bool) {
											sendVoiceMessage(
													IMsgContextType.IMCT_MSG_SOUND,
													downLoadUrl, voiceDuration);
										} else {
											Toast.makeText(OnlineTalkActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
										}
										// The local recording is deleted after the upload whether
										// it succeeded or failed.
										FileCache.clearSDApplicationDir(voiceName);
									}
								}).execute(key, token,
								FileCache.getSDApplicationDir() + voiceName);
					}
				}).execute("amr");
			}
		}
		// Runs for every event, including moves and events while not recording. When the pointer
		// is above the record button, the cancel area is shown, and it is highlighted with an
		// animation while the pointer is inside it; otherwise the area is hidden.
		if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
			Log.e("xxxx", "按的不是录音范围内 5 ");
			Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
					R.anim.voice_rcd_cancel_small);
			Animation mBigAnimation = AnimationUtils.loadAnimation(this,
					R.anim.voice_rcd_cancel_big);
			img1.setVisibility(View.GONE);
			del_re.setVisibility(View.VISIBLE);
			del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
			if (event.getY() >= del_Y
					&& event.getY() <= del_Y + del_re.getHeight()
					&& event.getX() >= del_x
					&& event.getX() <= del_x + del_re.getWidth()) {
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
				sc_img1.startAnimation(mLitteAnimation);
				sc_img1.startAnimation(mBigAnimation);
			}
		} else {
			img1.setVisibility(View.VISIBLE);
			del_re.setVisibility(View.GONE);
			del_re.setBackgroundResource(0);
		}
		// Always returns false, so none of these events is reported as consumed.
		return false;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	private SoundMeter mSensor;
	private LinearLayout more_layout;
	private LinearLayout photo;
	private LinearLayout camera;
	private LinearLayout talk_record;
	private LinearLayout advice_history;
	/**
	 * Read and written only in onTouchEvent: a press is accepted only at 1, and a release or
	 * cancel only at 2.
	 */
	private int flag = 1;// 录音标示 1可以录音或其他 2 正在录音 中途不接受其他录音或操作
	/**
	 * The user's avatar set by getAvatar; null makes outgoing rows show default_user_avatar.
	 */
	private Bitmap bmpAvatar = null;
	private InputMethodManager mInputMethodManager;
	private WindowManager.LayoutParams mWindowManagerParams;

	/**
	 * Prints the escaped form of the argument and a fixed string to standard output.
	 */
	public static void xmain(String str) {
		String str1 = StringToUnicode(str);
		System.out.println(str1);

		String str2 = "哈哈";
		System.out.println(str2);
	}

	// 字符串到Unicode码
	public static String StringToUnicode(String str) {
		String strTest = "";
		try {
			IOSEmojiUtil.initEmojiMap();
			strTest = IOSEmojiUtil.transToAndroidemojiSB(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.out.println(strTest);
		StringBuffer strb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			strb.append("\\u").append(Integer.toHexString(str.charAt(i)));
		}
		return strb.toString();
	}

	// Unicode转字符串
	public static String UnicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			char ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	/**
	 * Reacts only to the status action. It hides the wait dialog first; success stores the chat
	 * room and loads the message list, while failure shows the dialog again and retries the login
	 * through MyApplication.fragmentOnline.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("OnlineTalkActiovity", action);
			if (action
					.equals("broadcast_message_login_status_15")) {
				WaitDialog.hideDialog(OnlineTalkActivity.this);
				mIsLogin = intent.getBooleanExtra(
						"broadcast_message_login_value", false);
				if (mIsLogin) {
					mChatRoom = intent
							.getStringExtra("broadcast_message_login_chatroom");
					setChatWindowAdapter();
				} else {
					WaitDialog.showDialog(OnlineTalkActivity.this,
							"正在连接客服", true);
					MyApplication.fragmentOnline.loginOnlineTalk();
				}
			}
		}
	}

	/**
	 * Produces for example {"content":"hi","type":0}. Nothing is sent, and no error is shown, when
	 * there is no chat client.
	 */
	private void sendTextMessage(int type, String message) {
		if (FragmentOnline.mChatClient != null) {
			// 转义用户输入，避免引号或换行破坏JSON
			String sendMessageStr = "{\"content\":" + JSONObject.quote(message) + ",\"type\":"
					+ type + "}";
			FragmentOnline.mChatClient.sendMessage(sendMessageStr);
		}
	}

	private void sendPictureMessage(int type, String message, int image_width,
			int image_height) {
		if (FragmentOnline.mChatClient != null) {
			// The URL is placed between quotes without escaping. For example, type 1 at 800x600
			// gives {"content":"<url>","image_width":800,"image_height":600,"type":1}.
			String sendMessageStr = "{\"content\":\"" + message + "\",\"image_width\":"
					+ image_width + ",\"image_height\":" + image_height + ",\"type\":"
					+ type + "}";
			FragmentOnline.mChatClient.sendMessage(sendMessageStr);
		}
	}

	private void sendVoiceMessage(int type, String message, int voice_length) {
		if (FragmentOnline.mChatClient != null) {
			// For example, a 3-second clip gives {"content":"<url>","voice_length":3,"type":2}.
			String sendMessageStr = "{\"content\":\"" + message + "\",\"voice_length\":"
					+ voice_length + ",\"type\":" + type + "}";
			FragmentOnline.mChatClient.sendMessage(sendMessageStr);
		}
	}

	/**
	 * Opens SimpleSampleActivity with the picture URL in the "path" extra.
	 */
	public static void startPhotoViewActivity(Activity activity, String url) {
		Intent intent = new Intent();
		intent.putExtra("path", url);
		intent.setClass(activity, SimpleSampleActivity.class);
		activity.startActivity(intent);
	}
	
	  /**
	   * Runs its tasks on the Timer's own background thread, which is where isExit is cleared.
	   */
	  Timer tExit = new Timer();
	  /**
	   * Static, so it is shared by every instance of this activity, and a press on one instance
	   * arms the exit for the next.
	   */
	  private static Boolean isExit = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  // The first back press closes the panels and keyboard and arms a 2 s timer that clears
	  // isExit. A second press within that time goes to super. Repeats of a held back key are
	  // consumed; every other key goes to super, so volume and the rest keep working.
	  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
		  
	   if (!isExit) {
	    isExit = true;
	  	if(more_btn != null) more_btn.setVisibility(View.VISIBLE);
		if(fold_btn != null) fold_btn.setVisibility(View.GONE);
		if(more_layout != null) more_layout.setVisibility(View.GONE);
		if(vFacePager != null) vFacePager.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0); // 强制隐藏键盘
		
	    Toast.makeText(this, "再按一次后退键退出聊天", Toast.LENGTH_SHORT).show(); 
	    // A TimerTask can be scheduled only once, and scheduling it again throws
	    // IllegalStateException, so each first press creates a new task.
	    task = null;
	    task = new TimerTask() {
	     @Override
	     public void run() {
	      isExit = false;
	     }
	    };
	    tExit.schedule(task, 2000L);
	   } else {
	    return super.onKeyDown(keyCode, event);
	   }
	  } 
	  
	  // Back-key events not handled above report consumed; any other key goes to the superclass.
	  return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(more_btn != null) more_btn.setVisibility(View.VISIBLE);
		if(fold_btn != null) fold_btn.setVisibility(View.GONE);
		if(more_layout != null) more_layout.setVisibility(View.GONE);
		if(vFacePager != null) vFacePager.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0); // 强制隐藏键盘
		return false;
	}

	  @Override
	     protected void onPause() {
			// Sets MyApplication.isShowing while this screen is paused; onResume and
			// startOnlineTalkActivity clear it.
			MyApplication.isShowing = true;
			super.onPause();
	}
}
