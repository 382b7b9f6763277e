/*
 * Shows the cached user's profile in labeled rows and lets each row be edited, then sends every
 * field to TaskUpdateUserInfo when the top bar's save button is tapped. Free-text rows go through
 * MyAccountListItemActivity with startActivityForResult and come back in onActivityResult. Gender,
 * marital status and avatar source use a bottom popup from showChoicePopMenu, whose buttons route
 * back into onClick, and birthday uses a date dialog. The string array ui is the shared payload:
 * initUserInfo seeds it from the cache, and refreshUserInfo overwrites it from the rows just
 * before uploadUserInfo, so the rows must hold the current values at save time.
 */
package com.dorvarex.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.task.TaskUpdateUserInfo;
import com.dorvarex.ui.view.ToastHome;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.SystemCameraUtil;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Acts as its own click listener for the top bar, every row and every popup button, so onClick
 * tells them apart by view id.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Extra keys shared with MyAccountListItemActivity; EDIT_INFO_VALUE carries the current value
	 * out and the edited value back in the result.
	 */
	public static final String EDIT_INFO_TITLE_RESOURCE_STRING_ID = "edit_info_title_resource_string_id";
	public static final String EDIT_INFO_VALUE = "edit_info_value";
	
	/**
	 * Each request code tells onActivityResult which row to update, so all codes here, including
	 * the RC_ ones, must stay distinct.
	 */
	public static final int REQUEST_INFO_UNAME = 1;
	public static final int REQUEST_INFO_GENDER = 2;
	public static final int REQUEST_INFO_AREA = 4;
	public static final int REQUEST_INFO_BIRTHDAY = 5;
	public static final int REQUEST_INFO_MARRIED = 6;
	public static final int REQUEST_INFO_TRADE = 7;
	public static final int REQUEST_INFO_HEIGHT = 8;
	public static final int REQUEST_INFO_WEIGHT = 9;
	public static final int REQUEST_INFO_BLOODTYPE = 10;
	public static final int REQUEST_INFO_PHONE = 100;
	/**
	 * A result for this code carries the cropped avatar bitmap in the "data" extra.
	 */
	public static final int RC_CROP_AVATAR = 3;
	/*修改头像*/
	public static final int RC_SELECT_AVATAR_FROM_ALBUM = 101;
	public static final int RC_SELECT_AVATAR_FROM_CAMERA = 102;
	
	private LinearLayout top_topbar_containerLinearLayout; // 顶部菜单布局
	private UserInfo userInfo;
	private ImageView ivAvatar;
	/**
	 * Created on the first popup and reused afterwards; only its content view is replaced on each
	 * show.
	 */
	private PopupWindow mpopupWindow;
	/**
	 * Non-null only after a crop result on this screen; refreshUserInfo uses it to decide whether
	 * slot 10 gets the avatar file path.
	 */
	private Bitmap mAvatarBitmap;
	private ImageView saveBtn;
	
	/*各个控件所显示的值*/
	private TextView tvValueUname;
	private TextView tvValueGender;
	private TextView tvValuePhone;
	private TextView tvValueArea;
	private TextView tvValueBirthday;
	private TextView tvValueMarried;
	private TextView tvValueTrade;
	private TextView tvValueHeight;
	private TextView tvValueWeight;
	private TextView tvValueBloodType;
	private String infoGender;
	private String infoMarry;
	/*修改用户资料*/
	private final int DATE_DIALOG = 1;
	private final int TIME_DIALOG = 2;
	/**
	 * Eleven slots in a fixed order: name, gender code, phone, area, birthday, marital status,
	 * trade, height, weight, blood type, avatar file path. initUserInfo and refreshUserInfo must
	 * write the same order.
	 */
	private String[] ui = {"","","","","","","","","","",""};
	 
	/**
	 * Receives the outcome of uploadUserInfo; a non-null UserInfo counts as success.
	 */
	private TaskUpdateUserInfo.OnUpdateUserInfoListener mUpdateUserInfoListener = 
			new TaskUpdateUserInfo.OnUpdateUserInfoListener() {
		
		@Override
		public void onUpdateUserInfoFinish(UserInfo userInfo) {
			// A failed save (null) keeps the screen and its edits, to be saved again.
			if (userInfo == null) {
				ToastHome.errorHttp();
				return;
			}
			boolean isQuit = true;
			if (isQuit) {
				// On success the caller gets RESULT_OK before the screen closes.
				setResult(RESULT_OK);
				closeSelf();
			} else {
				initView();
			}

			// finish() does not return from this method, so the success toast below still runs.
			Resources res = getResources();
			Toast.makeText(MyInfoActivity.this, 
					res.getString(R.string.info_save_success), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up any view.
		setContentView(R.layout.my_info);
		initView();
	}
	
	private void initView() {
		top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		// theme_style picks which top bar layout processingView uses; values other than 803 and
		// 802 fall through to the default layout.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10,
					R.string.myinfo_title, true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11,
					R.string.myinfo_title, true, true);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar,
					R.string.myinfo_title, true, true);
		}
		// Takes the first visible child of the top bar container, treats its child 0 as back and
		// child 1 as save, wires both to onClick and stops. If no child is visible, neither button
		// is wired.
		for(int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout rlTemp = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (rlTemp.getVisibility() != View.GONE) {
				ImageView backBtn = (ImageView) rlTemp.getChildAt(0);
				View saveView = rlTemp.getChildAt(1);
				TopViewUtil.processingGrandson(rlTemp, backBtn,saveView, 
						"back_btn", "save_btn");
				backBtn.setOnClickListener(this);
				saveView.setOnClickListener(this);
				break;
			}
		}
		
		ivAvatar = (ImageView) findViewById(R.id.myinfo_avatar);
		// userInfo must be loaded here, before initUserInfo and the row setup below read its
		// fields.
		CacheUserInfo cacheUserInfo = new CacheUserInfo();
		userInfo = cacheUserInfo.getUserInfo();
		initUserInfo();
		// An empty URL from getAvatarUrl leaves the default avatar drawable for the image loader
		// to use.
		ImageUtil.setItemImageView(ivAvatar, getAvatarUrl(userInfo), 
				R.drawable.default_user_avatar, ImageScaleType.EXACTLY);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.myinfo_head_container);
		rl.setOnClickListener(this);
		
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.myinfo_uname);
		TextView tvLabel = (TextView) rl1.findViewById(R.id.myinfo_text1);
		tvValueUname = (TextView) rl1.findViewById(R.id.myinfo_text2);
		tvLabel.setText(R.string.myinfo_uname);
		tvValueUname.setText(userInfo.uname);
		rl1.setOnClickListener(this);
		
		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.myinfo_gender);
		TextView tvLabel1 = (TextView) rl2.findViewById(R.id.myinfo_text1);
		tvValueGender = (TextView) rl2.findViewById(R.id.myinfo_text2);
		tvLabel1.setText(R.string.myinfo_gender);
		//显示时把性别代码转换为男和女
		String strGender = getGender(userInfo.gender);
		tvValueGender.setText(strGender);
		//提交时使用性别代码，保存在tag中
		String strMacro = getGenderMacro(userInfo.gender);
		tvValueGender.setTag(strMacro);
		rl2.setOnClickListener(this);
		
		RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.myinfo_phone);
		TextView tvLabel2 = (TextView) rl3.findViewById(R.id.myinfo_text1);
		tvValuePhone = (TextView) rl3.findViewById(R.id.myinfo_text2);
		tvLabel2.setText(R.string.myinfo_phone);
		tvValuePhone.setText(userInfo.telephone);
		rl3.setOnClickListener(this);
		
		RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.myinfo_address);
		TextView tvLabel3 = (TextView) rl4.findViewById(R.id.myinfo_text1);
		tvValueArea = (TextView) rl4.findViewById(R.id.myinfo_text2);
		tvLabel3.setText(R.string.myinfo_address);
		tvValueArea.setText(userInfo.area);
		rl4.setOnClickListener(this);
		
		RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.myinfo_birthday);
		TextView tvLabel4 = (TextView) rl5.findViewById(R.id.myinfo_text1);
		tvValueBirthday = (TextView) rl5.findViewById(R.id.myinfo_text2);
		tvLabel4.setText(R.string.myinfo_birthday);
		tvValueBirthday.setText(userInfo.birthday);
		rl5.setOnClickListener(this);
		
		RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.myinfo_married);
		TextView tvLabel5 = (TextView) rl6.findViewById(R.id.myinfo_text1);
		tvValueMarried = (TextView) rl6.findViewById(R.id.myinfo_text2);
		tvLabel5.setText(R.string.myinfo_married);
		tvValueMarried.setText(userInfo.is_marry);
		rl6.setOnClickListener(this);
		
		RelativeLayout rl7 = (RelativeLayout) findViewById(R.id.myinfo_job);
		TextView tvLabel6 = (TextView) rl7.findViewById(R.id.myinfo_text1);
		tvValueTrade = (TextView) rl7.findViewById(R.id.myinfo_text2);
		tvLabel6.setText(R.string.myinfo_job);
		tvValueTrade.setText(userInfo.trade);
		rl7.setOnClickListener(this);
		
		RelativeLayout rl8 = (RelativeLayout) findViewById(R.id.myinfo_height);
		TextView tvLabel7 = (TextView) rl8.findViewById(R.id.myinfo_text1);
		tvValueHeight = (TextView) rl8.findViewById(R.id.myinfo_text2);
		tvLabel7.setText(R.string.myinfo_height);
		tvValueHeight.setText(userInfo.height);
		rl8.setOnClickListener(this);
		
		RelativeLayout rl9 = (RelativeLayout) findViewById(R.id.myinfo_weight);
		TextView tvLabel8 = (TextView) rl9.findViewById(R.id.myinfo_text1);
		tvValueWeight = (TextView) rl9.findViewById(R.id.myinfo_text2);
		tvLabel8.setText(R.string.myinfo_weight);
		tvValueWeight.setText(userInfo.weight);
		rl9.setOnClickListener(this);
		
		RelativeLayout rl10 = (RelativeLayout) findViewById(R.id.myinfo_blood_type);
		TextView tvLabel9 = (TextView) rl10.findViewById(R.id.myinfo_text1);
		tvValueBloodType = (TextView) rl10.findViewById(R.id.myinfo_text2);
		tvLabel9.setText(R.string.myinfo_blood_type);
		tvValueBloodType.setText(userInfo.bloodtype);
		rl10.setOnClickListener(this);
	}
	/**
	 * Returns the first non-empty URL in order small, middle, big. With small "" and middle
	 * "m.jpg" the result is "m.jpg", and with all three empty it is "". Each field must be
	 * non-null, since equals is called on it.
	 */
	private String getAvatarUrl(UserInfo userInfo) {
		if (!userInfo.avatar.photo_small.equals("")) {
			return userInfo.avatar.photo_small;
		} else if (!userInfo.avatar.photo_middle.equals("")){
			return userInfo.avatar.photo_middle;
		} else if (!userInfo.avatar.photo_big.equals("")) {
			return userInfo.avatar.photo_big;
		} else {
			return "";
		}
	}
	
	//把性别代码转换为男和女的形式
	private String getGender(String macro) {
		String genderMale = getResources().getString(R.string.info_male_macro);
		String genderFemale = getResources().getString(R.string.info_female_macro);
		if (macro.equals(genderMale)) {
			macro = getResources().getString(R.string.info_male);
		} else if (macro.equals(genderFemale)) {
			macro = getResources().getString(R.string.info_female);
		}
		return macro;
	}
	//把男和女转换为性别代码的形式返回
	private String getGenderMacro(String gender) {
		String genderMale = getResources().getString(R.string.info_male);
		String genderFemale = getResources().getString(R.string.info_female);
		if (gender.equals(genderMale)) {
			gender = getResources().getString(R.string.info_male_macro);
		} else if (gender.equals(genderFemale)) {
			gender = getResources().getString(R.string.info_female_macro);
		}
		return gender;
	}
	/**
	 * 对返回按钮的处理
	 */
	private void closeSelf() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_btn:
			closeSelf();
			break;
		case R.id.right_btn:
			// refreshUserInfo must run first so that ui holds what the rows show, not the values
			// loaded from the cache.
			refreshUserInfo();
			uploadUserInfo();
			break;
		case R.id.myinfo_head_container:
			showChoicePopMenu(R.id.myinfo_head_container);
			break;
		case R.id.myinfo_uname:
			goToAccountListItemActivity(R.string.myinfo_uname, userInfo.uname, REQUEST_INFO_UNAME);
			break;
		case R.id.myinfo_gender:
			// Resets the pending choice to the cached value before the menu opens.
			infoGender = userInfo.gender;
			showChoicePopMenu(R.id.myinfo_gender);
			break;
		case R.id.myinfo_phone:
			goToAccountListItemActivity(R.string.myinfo_phone, userInfo.telephone, REQUEST_INFO_PHONE);
			break;
		case R.id.myinfo_address:
			goToAccountListItemActivity(R.string.myinfo_address, userInfo.area, REQUEST_INFO_AREA);
			break;
		case R.id.myinfo_birthday:
			showBirthdayPicker();
			break;
		case R.id.myinfo_married:
			infoMarry = userInfo.is_marry;
			showChoicePopMenu(R.id.myinfo_married);
			break;
		case R.id.myinfo_job:
			goToAccountListItemActivity(R.string.myinfo_job, userInfo.trade, REQUEST_INFO_TRADE);
			break;
		case R.id.myinfo_height:
			goToAccountListItemActivity(R.string.myinfo_height, userInfo.height, REQUEST_INFO_HEIGHT);
			break;
		case R.id.myinfo_weight:
			goToAccountListItemActivity(R.string.myinfo_weight, userInfo.weight, REQUEST_INFO_WEIGHT);
			break;
		case R.id.myinfo_blood_type:
			goToAccountListItemActivity(R.string.myinfo_blood_type, userInfo.bloodtype, REQUEST_INFO_BLOODTYPE);
			break;
		case R.id.action_sheet_btnCancel:
			mpopupWindow.dismiss();
			break;
		case R.id.action_sheet_button:
			// The tag is the field id set in showChoicePopMenu. The parent row tells the first
			// choice from the second, because both buttons have the same id.
			int nTag = (Integer)v.getTag();
			
			
			//点击了头像
			if (R.id.myinfo_head_container == nTag) {
				// In the avatar menu the first row means camera and the second means album; the
				// popup is dismissed before the chooser or camera starts.
				View vParent = (View) v.getParent();
				if(R.id.action_first == vParent.getId()) {
					mpopupWindow.dismiss();
					selectAvatarFromCamera();
				}
				else if(R.id.action_second == vParent.getId()) {
					mpopupWindow.dismiss();
					selectAvatarFromAlbum();
				}
			}
			//点击了性别
			else if (R.id.myinfo_gender == nTag) {
				// The text shows the label and the tag keeps the code; refreshUserInfo reads the
				// tag, so both must change together.
				View vParent = (View) v.getParent();
				if(R.id.action_first == vParent.getId()) {
					mpopupWindow.dismiss();
					infoGender = getResources().getString(R.string.info_male);
					tvValueGender.setText(infoGender);
					String maleMacro = getResources().getString(R.string.info_male_macro);
					tvValueGender.setTag(maleMacro);
				}
				else if(R.id.action_second == vParent.getId()) {
					mpopupWindow.dismiss();
					infoGender = getResources().getString(R.string.info_female);
					tvValueGender.setText(infoGender);
					String femaleMacro = getResources().getString(R.string.info_female_macro);
					tvValueGender.setTag(femaleMacro);
				}
			}
			//点击了婚否
			else if (R.id.myinfo_married == nTag) {
				// Marital status has no code, so only the row's text changes, and that text is
				// what gets sent.
				View vParent = (View) v.getParent();
				if(R.id.action_first == vParent.getId()) {
					mpopupWindow.dismiss();
					infoMarry = getResources().getString(R.string.info_married);
					tvValueMarried.setText(infoMarry);
				}
				else if(R.id.action_second == vParent.getId()) {
					mpopupWindow.dismiss();
					infoMarry = getResources().getString(R.string.info_not_married);
					tvValueMarried.setText(infoMarry);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 打开相册选择图片
	 */
	private void selectAvatarFromAlbum() {
		// The gallery pick is wrapped in a system chooser with no title; its result returns under
		// RC_SELECT_AVATAR_FROM_ALBUM.
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		innerIntent.setType("image/*"); // 查看类型.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);

		startActivityForResult(wrapperIntent, RC_SELECT_AVATAR_FROM_ALBUM);
	}
	
	private void selectAvatarFromCamera() {
		// The camera result returns under RC_SELECT_AVATAR_FROM_CAMERA and goes through the same
		// path as an album pick.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, RC_SELECT_AVATAR_FROM_CAMERA);
	}
	/**
	 * 跳转至列表项条目的功能界面，使用跳转结果来获取结果,点击了除头像其他项
	 * @param resID
	 * @param value
	 * @param requestCode
	 */
	private void goToAccountListItemActivity(int resID, String value, int requestCode) {
		// Opens the single-value editor with the row's title resource and current value;
		// requestCode later picks the row that the returned EDIT_INFO_VALUE updates.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyAccountListItemActivity.class);
		intent.putExtra(EDIT_INFO_TITLE_RESOURCE_STRING_ID, resID);
		intent.putExtra(EDIT_INFO_VALUE, value);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so every row keeps its current value.
		if (RESULT_OK == resultCode) { // 返回结果正确处理
			switch (requestCode) {
			case REQUEST_INFO_UNAME: // 用户名
				// A missing result intent leaves the row unchanged.
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValueUname.setText(value);
				}
				break;
			case RC_SELECT_AVATAR_FROM_ALBUM: // 头像相册
				// Album and camera results are both handed to SystemCameraUtil together with this
				// activity.
				SystemCameraUtil.cameraPicsProcesser(data, this, true);
				break;
			case RC_SELECT_AVATAR_FROM_CAMERA: // 头像相机
				SystemCameraUtil.cameraPicsProcesser(data, this, true);
				break;
			case RC_CROP_AVATAR:
				// Shows the cropped bitmap at once and writes it to the file whose path
				// UserRegisterActivity.getAvatarFilePath gives, which is what slot 10 sends.
				mAvatarBitmap = (Bitmap) data.getParcelableExtra("data");
				if (mAvatarBitmap != null) {
					ivAvatar.setImageBitmap(mAvatarBitmap);
					// 保存图片文件
					UserRegisterActivity.saveAvatarToFile(
							getApplicationContext(), mAvatarBitmap);
				}
				break;
			case REQUEST_INFO_PHONE: // 电话
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValuePhone.setText(value);
				}
				break;
			case REQUEST_INFO_AREA: // 地址
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValueArea.setText(value);
					// refreshUserInfo overwrites ui[3] from the row before any save, so the row
					// text is what gets sent.
					ui[3] = value;
				}
				break;
			case REQUEST_INFO_TRADE: // 职业
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValueTrade.setText(value);
				}
				break;
			case REQUEST_INFO_HEIGHT: // 身高
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValueHeight.setText(value);
				}
				break;
			case REQUEST_INFO_WEIGHT: // 体重
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValueWeight.setText(value);
				}
				break;
			case REQUEST_INFO_BLOODTYPE: // 血型
				if (data != null) {
					String value = data.getStringExtra(EDIT_INFO_VALUE);
					tvValueBloodType.setText(value);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Seeds ui from the cached profile; the raw gender value goes into slot 1, and slot 10 gets
	 * the avatar file path.
	 */
	private void initUserInfo() {
		ui[0] = userInfo.uname;
		ui[1] = userInfo.gender;
		ui[2] = userInfo.telephone;
		ui[3] = userInfo.area;
		ui[4] = userInfo.birthday;
		ui[5] = userInfo.is_marry;
		ui[6] = userInfo.trade;
		ui[7] = userInfo.height;
		ui[8] = userInfo.weight;
		ui[9] = userInfo.bloodtype;
		ui[10] = UserRegisterActivity.getAvatarFilePath(this);
	}
	/**
	 * Rebuilds ui from the rows: slot 1 comes from the gender row's tag, so a code and not a label
	 * is sent, and the other slots come from the displayed text.
	 */
	private void refreshUserInfo() {
		ui[0] = tvValueUname.getText().toString();
		ui[1] = (String) tvValueGender.getTag();
		ui[2] = tvValuePhone.getText().toString();
		ui[3] = tvValueArea.getText().toString();
		ui[4] = tvValueBirthday.getText().toString();
		ui[5] = tvValueMarried.getText().toString();
		ui[6] = tvValueTrade.getText().toString();
		ui[7] = tvValueHeight.getText().toString();
		ui[8] = tvValueWeight.getText().toString();
		ui[9] = tvValueBloodType.getText().toString();
		// The avatar file goes only with an avatar cropped on this screen, not one left from before.
		ui[10] = mAvatarBitmap != null ? UserRegisterActivity.getAvatarFilePath(this) : "";
	}
	/**
	 * Builds a new task for each save and passes the whole ui array; the reply arrives in
	 * mUpdateUserInfoListener.
	 */
	private void uploadUserInfo() {
		TaskUpdateUserInfo taskUpdateUserInfo = new TaskUpdateUserInfo(mUpdateUserInfoListener);
		taskUpdateUserInfo.execute(ui);
	}
	/**
	 * Turns on the view's drawing cache just long enough to build a bitmap from its rendered
	 * image, then turns it off again. The bytes come from getByteByBitmap, and the result is null
	 * when no bitmap was produced.
	 */
	private byte[] getDefaultIcon(ImageView iconView) {  
	       iconView.setDrawingCacheEnabled(true);  
	       Bitmap bitmap = Bitmap.createBitmap(iconView.getDrawingCache());  
	       iconView.setDrawingCacheEnabled(false);  
	       byte[] icon = null;  
	       if (bitmap != null) {  
	           icon = getByteByBitmap(bitmap);  
	       }  
	       return icon;  
	}  
	/**
	 * Encodes the bitmap as a JPEG at quality 100 into memory. A failure when closing the stream
	 * is only logged, and the bytes already taken are still returned.
	 */
	private byte[] getByteByBitmap(Bitmap bitmap) {  
	       ByteArrayOutputStream stream = new ByteArrayOutputStream();  
	       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);  
	       byte[] bt = stream.toByteArray();  
	       try {  
	          stream.close();  
	       } catch (IOException e) {  
	           e.printStackTrace();  
	       }  
	       return bt;  
	}  
	/**
	 * The activity calls onCreateDialog only the first time an id is shown and then reuses that
	 * dialog.
	 */
	private void showBirthdayPicker() {
		showDialog(DATE_DIALOG);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dg = null;
		// The picker opens on the current date.
		Calendar date=Calendar.getInstance();
		switch(id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int monthOfYear, int dayOfMonth) {
					// The picker's month is zero-based, hence the +1: picking 5 March 1990 gives
					// monthOfYear 2 and the text "1990-3-5", with no zero padding. The row is
					// updated too, because refreshUserInfo reads the birthday back from it.
					ui[4] = year + "-" + (1 + monthOfYear) + "-" + dayOfMonth;
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.myinfo_birthday);
					TextView tvValue = (TextView) rl.findViewById(R.id.myinfo_text2);
					tvValue.setText(ui[4]);
				}
			};
			dg=new DatePickerDialog(this, dateListener, date.get(Calendar.YEAR),
					date.get(Calendar.MONTH), date.get(Calendar.DATE));
			break;
		case TIME_DIALOG:
			TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {

				}
			};
			dg = new TimePickerDialog(this, timeListener,
					date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), false);
			break;
		}
		// An id matching neither case returns null.
		return dg;
	}

	/**
	 * Builds a new popup view on each call. Its two option buttons share the id
	 * action_sheet_button, and each is tagged with resID so that onClick knows which menu was
	 * used, while their parent rows tell the first option from the second. A check mark is shown
	 * on the option matching the current value; if neither matches, neither is checked.
	 */
	private void showChoicePopMenu(int resID) {
		View view = View.inflate(getApplicationContext(), R.layout.action_popup_menu, null);
		
		RelativeLayout rl_male = (RelativeLayout) view.findViewById(R.id.action_first);
		Button btnMale = (Button)rl_male.findViewById(R.id.action_sheet_button);
		
		RelativeLayout rl_female = (RelativeLayout) view.findViewById(R.id.action_second);
		Button btnFemale = (Button)rl_female.findViewById(R.id.action_sheet_button);
		
		btnMale.setTag(resID);
		btnFemale.setTag(resID);
		
		/*判断弹出不同的选择窗口*/
		//头像
		if (R.id.myinfo_head_container == resID) {
			btnMale.setText(R.string.cs_capture_label);
			btnFemale.setText(R.string.cs_choose_from_album_label);
		}
		//性别
		else if (R.id.myinfo_gender == resID) {
			btnMale.setText(R.string.info_male);
			btnFemale.setText(R.string.info_female);
			//通过TextView获得当前性别判断选择框的选择
			String maleMacro = getResources().getString(R.string.info_male_macro);
			String femaleMacro = getResources().getString(R.string.info_female_macro);
			String genderTag = (String) tvValueGender.getTag();
			// The current choice is read from the row's tag, which always holds a gender code or
			// the cached value.
			if (genderTag.equals(maleMacro)) {
				ImageView ivCheck = (ImageView) rl_male.findViewById(R.id.action_sheet_checkImg);
				ivCheck.setVisibility(View.VISIBLE);
			} else if (genderTag.equals(femaleMacro)) {
				ImageView ivCheck = (ImageView) rl_female.findViewById(R.id.action_sheet_checkImg);
				ivCheck.setVisibility(View.VISIBLE);
			}
		}
		//婚否
		else if (R.id.myinfo_married == resID) {
			btnMale.setText(R.string.info_married);
			btnFemale.setText(R.string.info_not_married);
			//通过TextView获得当前婚否判断选择框的选择
			String married = getResources().getString(R.string.info_married);
			String not_married = getResources().getString(R.string.info_not_married);
			// Marital status is compared by the row's text, since it keeps no separate code.
			String tvTextMarry = tvValueMarried.getText().toString();
			if (tvTextMarry.equals(married)) {
				ImageView ivCheck = (ImageView) rl_male.findViewById(R.id.action_sheet_checkImg);
				ivCheck.setVisibility(View.VISIBLE);
			} else if (tvTextMarry.equals(not_married)) {
				ImageView ivCheck = (ImageView) rl_female.findViewById(R.id.action_sheet_checkImg);
				ivCheck.setVisibility(View.VISIBLE);
			}
		}
		
		RelativeLayout rl_cancle = (RelativeLayout) view.findViewById(R.id.action_cancle);
		Button btnCancle = (Button)rl_cancle.findViewById(R.id.action_sheet_btnCancel);
		btnCancle.setText(R.string.info_cancel);
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		// Fades in the whole view while the button panel slides up from the bottom.
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
		
		// The window fills the screen and is focusable; it is given a background drawable so that
		// a touch outside it can dismiss it.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(view);
		// The top bar only supplies the window to attach to; the popup is placed at the bottom of
		// the screen.
		mpopupWindow.showAtLocation(top_topbar_containerLinearLayout, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();

	}
}
