/*
 * Lists booking records fetched by TaskGetBookingReccord, showing each record's time and subject,
 * and opens BookingEditActivity with the tapped record. The list is empty until the task's
 * callback stores info.recList in mBookingList and notifies the adapter. The adapter reads that
 * shared field on every call.
 */
package com.dorvarex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.bean.data.BookingRecords;
import com.dorvarex.task.TaskGetBookingReccord;
import com.lanrelix.russula.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TalkHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Intent extra key under which onItemClick passes the selected BookingRecordInfo.
	 */
	public static final String BUNDLE_NAME = "bookingrec";
	private MyAdapter mAdapter;
	/**
	 * Null until the fetch completes; getCount and getItem treat null as no records.
	 */
	private List<BookingRecordInfo> mBookingList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_rec);
		
		initView();
		getBookingRec();
	}

	private void initView()
	{
		
		ImageView backBtn=(ImageView) findViewById(R.id.left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.icon_back);
		backBtn.setOnClickListener(this);

		TextView mTextView=(TextView) findViewById(R.id.title);
		mTextView.setText(R.string.ui_talk_history);

		ListView listView = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(this);
	}

	private void getBookingRec()
	{
		TaskGetBookingReccord task = new TaskGetBookingReccord(new TaskGetBookingReccord.OnTaskGetBookingRecordListener()
		{
			@Override
			public void onFinish(BookingRecords info)
			{
				// Replaces the whole list, then notifyDataSetChanged makes the ListView call
				// getCount and getView again.
				mBookingList = info.recList;
				mAdapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}

	private void closeSelf()
	{
		this.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_btn:
			closeSelf();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
	{
		Intent intent = new Intent();
		intent.setClass(this, BookingEditActivity.class);
		// position indexes mBookingList directly, which matches getItemId returning the position.
		BookingRecordInfo rec = mBookingList.get(position);
		intent.putExtra(BUNDLE_NAME, rec);
		startActivity(intent);
	}

	private String convertDateTime(String datetime)
	{
		// Long.parseLong throws NumberFormatException for text that is not numeric. Example: "90"
		// becomes 90000 ms. Locale.CHINA fixes the formatting locale, while the time zone is the
		// Calendar default.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",	Locale.CHINA);
		// datetime holds seconds since the epoch
		cal.setTimeInMillis(Long.parseLong(datetime) * 1000);
		return df.format(cal.getTime());
	}

	class MyAdapter extends BaseAdapter
	{
		LayoutInflater inflater;

		public MyAdapter()
		{
			inflater = LayoutInflater.from(TalkHistoryActivity.this);
		}

		@Override
		public int getCount()
		{
			return (mBookingList != null ? mBookingList.size() : 0);
		}

		@Override
		public Object getItem(int position)
		{
			return (mBookingList != null ? mBookingList.get(position): null);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given, and caches its two TextViews in
			// a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_booking_rec, null);

				viewHolder = new ViewHolder();
				viewHolder.dateTime = (TextView) convertView.findViewById(R.id.br_datetime);
				viewHolder.subject = (TextView) convertView.findViewById(R.id.realname);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// medical_time must be epoch seconds in text form, because convertDateTime parses it
			// with Long.parseLong.
			BookingRecordInfo rec = mBookingList.get(position);
			viewHolder.dateTime.setText(convertDateTime(rec.medical_time));
			viewHolder.subject.setText(rec.medical_subject);
			
			return convertView;
		}

		class ViewHolder
		{
			TextView dateTime;
			TextView subject;
		}
	}
}
