/*
 * Loads the user's booking records with a background task and shows each one as a row with its
 * date and name. onCreate builds the top bar and list, then starts the task. The task's callback
 * swaps in the returned list and tells the adapter to redraw; until then the adapter reports no
 * rows. A row's position indexes mBookingList directly, and that record is handed to the edit
 * screen as an Intent extra.
 */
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
import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.bean.data.BookingRecords;
import com.dorvarex.task.TaskGetBookingReccord;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Lists the user's booking records. Tapping one opens BookingEditActivity with that record and closes
 * this list.
 */
public class BookingRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Extra key that BookingEditActivity reads with getParcelable to find the record to edit.
	 */
	public static final String BUNDLE_NAME = "bookingrec";
	
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		class ViewHolder {
			TextView dateTime;
			TextView realName;
		}
		
		public MyAdapter() {
			inflater = LayoutInflater.from(BookingRecordActivity.this);
		}

		@Override
		public int getCount() {
			// mBookingList is null until the task returns, so the list shows no rows before then.
			return mBookingList != null ? mBookingList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mBookingList != null ? mBookingList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag saves the findViewById lookups.
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.item_booking_rec, null);
				viewHolder = new ViewHolder();
				
				viewHolder.dateTime = (TextView) convertView.findViewById(R.id.br_datetime);
				viewHolder.realName = (TextView) convertView.findViewById(R.id.realname);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder)convertView.getTag();
			
			BookingRecordInfo info = mBookingList.get(position);
			
			// medical_time is epoch seconds and is shown as a date only; the edit screen also
			// shows the time.
			viewHolder.dateTime.setText(convertDateTime(info.medical_time));
			viewHolder.realName.setText(info.realname);
		
			// Row height of 60dp
			AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, (int)(60 * getResources().getDisplayMetrics().density));
			
			convertView.setLayoutParams(params); 
			
			return convertView;
		}
		
	}

	
	/**
	 * Replaced as a whole by the task callback; read by the adapter and by onItemClick.
	 */
	private List<BookingRecordInfo> mBookingList;
	
	private MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.booking_rec);
		
		initView();
		getBookingRec();
	}
	
	private void initView()
	{
	    LinearLayout top_topbar_containerLinearLayout=(LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
	    if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.ui_ask_history,true,false);
            
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.ui_ask_history,true,false);
        } else {
            // Same theme_style choice of top bar layout as the edit screen; this bar gets a back
            // button only.
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.ui_ask_history,true,false);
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
		// Set in pixels, not dp.
		mlist.setDividerHeight(2);
		mlist.setOnItemClickListener(this);
		
	}
	
	private void getBookingRec() {
		
		new TaskGetBookingReccord(new TaskGetBookingReccord.OnTaskGetBookingRecordListener() {
		
			@Override
			public void onFinish(BookingRecords info) {		
				// Points at the returned list directly, then redraws the rows.
				mBookingList = info.recList;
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
		intent.setClass(this, BookingEditActivity.class);
		
		// Safe to index by position because the adapter's rows map one to one onto mBookingList.
		BookingRecordInfo rec = mBookingList.get(position);
		intent.putExtra(BUNDLE_NAME, rec);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same seconds-to-milliseconds conversion as the edit screen, but formats only the date; a
	 * null or non-numeric string throws NumberFormatException.
	 */
	private String convertDateTime(String datetime) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); 
		cal.setTimeInMillis(Long.parseLong(datetime)*1000);
		return df.format(cal.getTime());
	}

}
