package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.BookingRecordInfo;
import com.dorvarex.bean.data.BookingRecords;
import com.dorvarex.http.HttpGetBookingRecord;
import com.dorvarex.util.JsonUtil;

/**
 * Fetches the user's booking records. The listener always gets a BookingRecords; its recList is
 * null when the reply failed or had no "result".
 */
public class TaskGetBookingReccord extends AsyncTask<Void, Void, BookingRecords> {

	public interface OnTaskGetBookingRecordListener {
		public void onFinish(BookingRecords info);
	}

	private OnTaskGetBookingRecordListener listener;

	public TaskGetBookingReccord(OnTaskGetBookingRecordListener listener) {
		this.listener = listener;
	}

	@Override
	protected BookingRecords doInBackground(Void... params) {
		BookingRecords records = new BookingRecords();
		String result = JsonUtil.resultOf(HttpGetBookingRecord.getBookingRecord());
		if (result != null) {
			records.recList = new JsonUtil<BookingRecordInfo>().json2List(result,
					BookingRecordInfo.class.getName());
		}
		return records;
	}

	@Override
	protected void onPostExecute(BookingRecords records) {
		if (listener != null) {
			listener.onFinish(records);
		}
	}
}
