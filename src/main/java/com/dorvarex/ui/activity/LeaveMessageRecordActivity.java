package com.dorvarex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.LeaveMessageInfo;
import com.dorvarex.bean.data.LeaveMessageRecords;
import com.dorvarex.task.TaskGetLeaveMessageReccord;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Lists the messages the user has left. Tapping one opens LeaveMessagesActivity, which shows that
 * message read-only; this list stays open underneath.
 */
public class LeaveMessageRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		class ViewHolder {
			TextView dateTime;
			TextView content;
		}

		public MyAdapter() {
			inflater = LayoutInflater.from(LeaveMessageRecordActivity.this);
		}

		@Override
		public int getCount() {
			// mMessageList is null until the record task finishes, so the list starts empty.
			return mMessageList != null ? mMessageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mMessageList != null ? mMessageList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.item_leave_message_rec, null);
				viewHolder = new ViewHolder();

				viewHolder.dateTime = (TextView) convertView.findViewById(R.id.lm_datetime);
				viewHolder.content = (TextView) convertView.findViewById(R.id.lm_content);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder)convertView.getTag();

			LeaveMessageInfo info = mMessageList.get(position);

			viewHolder.dateTime.setText(convertDateTime(info.ctime));
			viewHolder.content.setText(info.content);

			// Row height of 60dp, as in the booking record list
			AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, (int)(60 * getResources().getDisplayMetrics().density));
			convertView.setLayoutParams(params);

			return convertView;
		}

	}


	private List<LeaveMessageInfo> mMessageList;

	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leave_message_rec);

		initView();
		getLeaveMessageRec();
	}

	private void initView()
	{
		LinearLayout top_topbar_containerLinearLayout=(LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.leave_message_rec_title,true,false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.leave_message_rec_title,true,false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.leave_message_rec_title,true,false);
		}
		// Only the first visible top bar gets its back button wired up
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout topBar = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (topBar.getVisibility() == View.GONE)
				continue;
			ImageView backButton = (ImageView) topBar.getChildAt(0);
			View noneButton = topBar.getChildAt(1);
			TopViewUtil.processingGrandson(topBar, backButton, noneButton, "back_btn", "none_btn");
			backButton.setOnClickListener(this);
			break;
		}

		ListView mlist = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();

		mlist.setAdapter(mAdapter);
		mlist.setDividerHeight(2);
		mlist.setOnItemClickListener(this);
	}

	private void getLeaveMessageRec() {

		new TaskGetLeaveMessageReccord(new TaskGetLeaveMessageReccord.OnTaskGetLeaveMessageRecordListener() {

			@Override
			public void onFinish(LeaveMessageRecords info) {
				// The task hands over null when the request or its reply failed: the list stays as
				// it is.
				if (info == null)
					return;
				mMessageList = info.recList;
				mAdapter.notifyDataSetChanged();
			}
		}).execute();
	}


	private void closeSelf()
	{
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			closeSelf();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();
		intent.setClass(this, LeaveMessagesActivity.class);

		LeaveMessageInfo rec = mMessageList.get(position);
		// LeaveMessagesActivity reads it with getParcelableExtra under its BUNDLE_NAME.
		intent.putExtra(LeaveMessagesActivity.BUNDLE_NAME, rec);
		startActivity(intent);
	}

	/**
	 * "yyyy-MM-dd HH:mm" of an epoch-seconds ctime in the device time zone; any other text is shown
	 * as it is, and a missing one as an empty date.
	 */
	private String convertDateTime(String datetime) {
		if (datetime == null)
			return "";
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			cal.setTimeInMillis(Long.parseLong(datetime)*1000);
			return df.format(cal.getTime());
		} catch (NumberFormatException e) {
			return datetime;
		}
	}

}
