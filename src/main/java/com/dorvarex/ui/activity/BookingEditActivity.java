/*
 * Shows a booking form that either creates a new booking or edits a record passed in through the
 * launching Intent. onCreate reads the record, builds the views, fills the form from the record if
 * there is one, and starts loading the expert list, whose callback enables the expert picker.
 * Date-time, district and expert are chosen in managed dialogs built by onCreateDialog, which
 * write the choice into their TextViews. The top bar's commit button checks that name, phone and
 * department are filled; makeReservation then sends the form text through an update or create task
 * and closes the screen on success.
 */
package com.dorvarex.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.BookingInfo;
import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.bean.data.ExpertInfo;
import com.dorvarex.cache.CacheExpertInfo;
import com.dorvarex.task.TaskGetExpertList;
import com.dorvarex.task.TaskReservation;
import com.dorvarex.task.TaskReservationUpdate;
import com.dorvarex.ui.view.ToastHome;
import com.dorvarex.util.SoftKeyboard;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BookingEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Ids passed to showDialog and matched again in onCreateDialog, so each must stay distinct.
	 */
	public static final int DIALOG_CHOOSE_DATETIME = 1;
	public static final int DIALOG_CHOOSE_DISTRICT = 2;
	public static final int DIALOG_CHOOSE_EXPERT = 3;
	
	/**
	 * Record being edited, read from the Intent extras; null means the form creates a new booking.
	 * makeReservation overwrites its fields in place before sending it.
	 */
	private BookingRecordInfo mBookingRecInfo = null;
	
	private TextView mDateTime;

	private TextView mDistrict;

	private TextView mExpert;

	private LinearLayout mDatetimeContainer;
	private LinearLayout mDistrictContainer;
	private LinearLayout mExpertContainer;
	
	private ImageView mEditBtn;
	private View mCommitBtn;
	
	private EditText mUserName;
	private EditText mAge;
	private EditText mMobilePhone;
	private EditText mDepartment;

	/**
	 * Applied to the clickable and enabled state of the pickers and text fields; every assignment
	 * in this class sets it to true.
	 */
	private boolean bEditMode = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The key is shared with BookingRecordActivity, which puts the tapped record under it.
			// This runs before initView because initView fills the form from the record.
			mBookingRecInfo = bundle.getParcelable(BookingRecordActivity.BUNDLE_NAME);
		}
		
		// Must come before initView, since every findViewById there needs this layout in place.
		setContentView(R.layout.booking);
		
		initView();
		
		// Started after initView so the callback can enable mExpertContainer, which initView
		// leaves disabled.
		loadExpertsList();
	}
	
	private void initView()
	{
	    LinearLayout top_topbar_containerLinearLayout=(LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
	    // The top bar layout is picked by the application's theme_style value; any value other
	    // than the two checked falls back to the default layout.
	    if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.booking_title,true,true);
            
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.booking_title,true,true);
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.booking_title,true,true);
        }
        // Only the first visible top bar gets its buttons wired up
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
            RelativeLayout topBar = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
            if (topBar.getVisibility() == View.GONE)
                continue;
            ImageView backButton = (ImageView) topBar.getChildAt(0);
            View commitButton = topBar.getChildAt(1);
            // Kept so makeReservation can disable the button while a task runs and the task
            // callbacks can enable it again after a failure.
            mCommitBtn = commitButton;
            TopViewUtil.processingGrandson(topBar, backButton, commitButton, "back_btn", "save_btn");
            backButton.setOnClickListener(this);
            commitButton.setOnClickListener(this);
            break;
        }
		
		
		mDatetimeContainer = (LinearLayout) findViewById(R.id.booking_datetime_container);
		mDatetimeContainer.setOnClickListener(this);
		mDatetimeContainer.setClickable(true);
		
		mDistrictContainer = (LinearLayout) findViewById(R.id.booking_district_container);
		mDistrictContainer.setOnClickListener(this);
		mDistrictContainer.setClickable(true);
		
		mExpertContainer = (LinearLayout) findViewById(R.id.booking_experts_container);
		mExpertContainer.setOnClickListener(this);
		mExpertContainer.setClickable(true);
		// Stays disabled until loadExpertsList's task reports back.
		mExpertContainer.setEnabled(false);
		
		// Defaults the date-time field to now, in the same pattern the date-time dialog parses
		// back; for an existing record it is overwritten below.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); 
		
		mDateTime = (TextView) findViewById(R.id.booking_datetime);
		mDateTime.setText(df.format(cal.getTime())); 

		mDistrict = (TextView) findViewById(R.id.booking_district);
		
		mExpert = (TextView) findViewById(R.id.booking_experts);
		
		mUserName = (EditText) findViewById(R.id.booking_name);
		mAge = (EditText) findViewById(R.id.booking_age);
		mMobilePhone = (EditText) findViewById(R.id.booking_phone_number);
		mDepartment = (EditText) findViewById(R.id.booking_department);

		// Age is not watched; each edit to name, phone or department calls updateCommitButton.
		mUserName.addTextChangedListener(mTextWatcher);
		mMobilePhone.addTextChangedListener(mTextWatcher);
		mDepartment.addTextChangedListener(mTextWatcher);
		
		bEditMode = true;
		// For an existing record the form is filled from its fields. medical_time is held as epoch
		// seconds and converted for display, while expert and district are shown as stored.
		if (mBookingRecInfo != null) {
			
			mExpertContainer.setClickable(bEditMode);
			mDistrictContainer.setClickable(bEditMode);
			mDatetimeContainer.setClickable(bEditMode);
			
			mUserName.setEnabled(bEditMode);
			mAge.setEnabled(bEditMode);
			mMobilePhone.setEnabled(bEditMode);
			mDepartment.setEnabled(bEditMode);

			mUserName.setText(mBookingRecInfo.realname);
			mAge.setText(mBookingRecInfo.age);
			mMobilePhone.setText(mBookingRecInfo.mobile_phone);
			mDepartment.setText(mBookingRecInfo.medical_subject);
			
			mExpert.setText(mBookingRecInfo.medical_doctor);
			mDistrict.setText(mBookingRecInfo.address);
			mDateTime.setText(convertDateTime(mBookingRecInfo.medical_time));
		}
	}
	
	/**
	 * Turns edit mode on, hides mEditBtn and applies the mode to the same pickers and fields as
	 * the edit branch of initView.
	 */
	private void enableEditMode() {
		bEditMode = true;
		mEditBtn.setVisibility(View.GONE);
		
		mExpertContainer.setClickable(bEditMode);
		mDistrictContainer.setClickable(bEditMode);
		mDatetimeContainer.setClickable(bEditMode);
		
		mUserName.setEnabled(bEditMode);
		mAge.setEnabled(bEditMode);
		mMobilePhone.setEnabled(bEditMode);
		mDepartment.setEnabled(bEditMode);
	}
	
	/**
	 * Takes epoch seconds as a string and multiplies by 1000 for milliseconds. For example "3600"
	 * becomes 3,600,000 ms, one hour past the epoch, formatted in the device time zone. A null or
	 * non-numeric string makes Long.parseLong throw NumberFormatException.
	 */
	private String convertDateTime(String datetime) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); 
		cal.setTimeInMillis(Long.parseLong(datetime)*1000);
		return df.format(cal.getTime());
	}
	
	private void updateCommitButton() {
		if (!mUserName.getText().toString().equals("") && !mMobilePhone.getText().toString().equals("")) {
			mDepartment.getText().toString().equals("");
		}
	}
	
	/**
	 * Shared by the three watched fields; only afterTextChanged acts, once per edit.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateCommitButton();
		}
	};
	
	/**
	 * The callback ignores the ExpertInfo it receives and only enables the expert container; the
	 * expert dialog later reads its list from CacheExpertInfo.
	 */
	private void loadExpertsList() {
		new TaskGetExpertList(new TaskGetExpertList.OnTaskGetExpertListListener() {
		
			@Override
			public void onFinish(ExpertInfo token) {		
				mExpertContainer.setEnabled(true);
			}
		}).execute();
	}
	
	/**
	 * Looks the view up again on each call and returns its current text; the id must name an
	 * EditText in this layout.
	 */
	private String getInputText(int id) {
		EditText et = (EditText)findViewById(id);
		return et.getText().toString();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	private void makeReservation() {
		
		// Off until the task ends, so a second tap sends no second booking.
		mCommitBtn.setEnabled(false);
		// An existing record is updated in place and sent through TaskReservationUpdate; otherwise
		// a new BookingInfo goes through TaskReservation.
		if (mBookingRecInfo != null) {
			mBookingRecInfo.realname = getInputText(R.id.booking_name); 
			mBookingRecInfo.age = getInputText(R.id.booking_age);
			mBookingRecInfo.medical_subject = getInputText(R.id.booking_department);
			mBookingRecInfo.medical_doctor = mExpert.getText().toString();
			mBookingRecInfo.address = mDistrict.getText().toString();
			mBookingRecInfo.mobile_phone = getInputText(R.id.booking_phone_number);
			// medical_time now holds the displayed date-time text, not the epoch seconds it held
			// when loaded.
			mBookingRecInfo.medical_time = mDateTime.getText().toString();

			new TaskReservationUpdate(new TaskReservationUpdate.OnTaskReservationListener() {
				@Override
				public void onFinish(BookingRecordInfo token) {
					// A failed update (null) keeps the form open to be committed again;
					// a success closes it with the button still off.
					if (token == null) {
						mCommitBtn.setEnabled(true);
						ToastHome.errorHttp();
						return;
					}
					Toast.makeText(BookingEditActivity.this, R.string.booking_success, Toast.LENGTH_LONG)
					.show();
					closeSelf();
				}
			}).execute(mBookingRecInfo);
		}
		
		else {
			// Department text goes into subject and the expert text into expert. Expert and
			// district carry whatever their TextViews show, even if no dialog was used.
			BookingInfo info = new BookingInfo();
			info.realname = getInputText(R.id.booking_name); 
			info.age = getInputText(R.id.booking_age);
			info.subject = getInputText(R.id.booking_department);
			info.expert = mExpert.getText().toString();
			info.address = mDistrict.getText().toString();
			info.mobile_phone = getInputText(R.id.booking_phone_number);
			info.medical_time = mDateTime.getText().toString();
			

			new TaskReservation(new TaskReservation.OnTaskReservationListener() {
				@Override
				public void onFinish(BookingRecordInfo token) {
					// Same handling as the update path: a null result re-enables commit and shows
					// an error, and any other result closes the form.
					if (token == null) {
						mCommitBtn.setEnabled(true);
						ToastHome.errorHttp();
						return;
					}
					Toast.makeText(BookingEditActivity.this, R.string.booking_success, Toast.LENGTH_LONG)
					.show();
					closeSelf();
				}
			}).execute(info);
		}
	}
	
	private void selectDateTime() {
		// showDialog builds a dialog through onCreateDialog only the first time its id is shown
		// and reuses it afterwards, so later changes to the form do not rebuild it.
		BookingEditActivity.this.showDialog(DIALOG_CHOOSE_DATETIME);	
	}
	
	private void selectDistrict()
	{
		BookingEditActivity.this.showDialog(DIALOG_CHOOSE_DISTRICT);
	}
	
	private void selectExpert() {
		showDialog(DIALOG_CHOOSE_EXPERT);
	}
	
	private void closeSelf()
	{
		// The keyboard is hidden through the name field before the activity finishes.
		SoftKeyboard.hide((EditText) findViewById(R.id.booking_name));
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booking_experts_container:
			selectExpert();
			break;
			
		case R.id.booking_district_container:
			selectDistrict();
			break;
			
		case R.id.booking_datetime_container:
			selectDateTime();
			break;
			
		case R.id.left_btn:
			closeSelf();
			break;
			
			
		// Fields are checked in the order name, phone, department. The first empty one gets a
		// toast and focus, and nothing is sent. Age, expert and district are not checked.
		case R.id.right_btn:
			mUserName = (EditText)findViewById(R.id.booking_name);
			if ("".equals(mUserName.getText().toString())) {
				Toast.makeText(this, "您的姓名未填写！", Toast.LENGTH_LONG).show();
				mUserName.requestFocus();
				return;	
			}
			mMobilePhone = (EditText)findViewById(R.id.booking_phone_number);
			if ("".equals(mMobilePhone.getText().toString())) {
				Toast.makeText(this, "您的联系方式未填写！", Toast.LENGTH_LONG).show();
				mMobilePhone.requestFocus();
				return;	
			}
			mDepartment = (EditText)findViewById(R.id.booking_department);
			if ("".equals(mDepartment.getText().toString())) {
				Toast.makeText(this, "您的意向项目未填写！", Toast.LENGTH_LONG).show();
				mDepartment.requestFocus();
				return;	
			}
			makeReservation();
			
			break;
		default:
			
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id, or when no experts are cached.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CHOOSE_DATETIME:
		{
			final AlertDialog.Builder builder;
			LayoutInflater factory = LayoutInflater.from(this);
			final View v = factory.inflate(R.layout.choose_datetime, null);
			final DatePicker dp = (DatePicker)v.findViewById(R.id.ch_date);
			final TimePicker tp = (TimePicker) v.findViewById(R.id.ch_time);
			tp.setIs24HourView(true);
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String curDateTime = (String) mDateTime.getText(); 
			try {
				// parse fills the formatter's own calendar, which is read back below to set the
				// pickers. On a ParseException the pickers keep the values they were inflated
				// with.
				df.parse(curDateTime);
				Calendar cal = df.getCalendar();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int hour =  cal.get(Calendar.HOUR_OF_DAY);
				int minutes =  cal.get(Calendar.MINUTE);
				
				dp.updateDate(year, month, day);
				tp.setCurrentHour(hour);
				tp.setCurrentMinute(minutes);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			builder = new AlertDialog.Builder(this)
			.setTitle(R.string.choose_datetime)
			.setView(v)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void
						onClick(DialogInterface dialog, int whichButton) {
							// DatePicker months are zero-based, hence the +1. The parts are not
							// zero-padded, so month index 2 is written as "3".
							mDateTime.setText(new StringBuilder().append(dp.getYear()).append("-").append((dp.getMonth()+1)).append("-").append(
									dp.getDayOfMonth())  
									.append(" ").append(tp.getCurrentHour().toString()).append(":").append(tp.getCurrentMinute().toString()));
						}
					}
			)
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
					);
			dialog = builder.create();
		}
		break;

		case DIALOG_CHOOSE_DISTRICT:
		{
			final AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this)
			.setTitle(R.string.select_district)
			.setItems(R.array.select_district_items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same array the dialog lists, so reloading it maps the tap
					// to its text.
					String [] items = getResources().getStringArray(R.array.select_district_items);
					mDistrict.setText(items[which]);
					// Recolors the district text with a color resource from a bundled SDK once a
					// choice is made.
					mDistrict.setTextColor(BookingEditActivity.this.getResources().getColor(com.sina.weibo.sdk.R.color.com_sina_weibo_sdk_blue));
				}
			});
			dialog = builder.create();
		}
		break;
	
		case DIALOG_CHOOSE_EXPERT:
		{
			final AlertDialog.Builder builder;
			
			ExpertInfo expertsInfo = new CacheExpertInfo().getExpertInfo();
			// With a null or empty cache no builder is made, so dialog stays null and no expert
			// dialog is built.
			if (expertsInfo != null && expertsInfo.expert.size() > 0) {
				final CharSequence [] experts = new CharSequence[expertsInfo.expert.size()];
				for (int i = 0; i < expertsInfo.expert.size(); i++) {
					experts[i] = expertsInfo.expert.get(i).title;
				}
				
				builder = new AlertDialog.Builder(this)
				.setTitle(R.string.select_expert)
				.setItems(experts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// experts is the array captured when the dialog was built, so which
						// indexes the titles as they were then.
						mExpert.setText(experts[which]);
						mExpert.setTextColor(BookingEditActivity.this.getResources().getColor(com.sina.weibo.sdk.R.color.com_sina_weibo_sdk_blue));
					}
				});
				dialog = builder.create();
			}

		}
		break;
		
		}
		return dialog;
	}

}
