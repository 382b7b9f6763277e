/*
 * Runs HttpGetArticle.getCustomerInfo on the background thread, unwraps the reply with
 * JsonUtil.resultOf and parses it into a CustomerInfo. onPostExecute then, on the UI thread,
 * stores a non-null result and hands it to the listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.util.JsonUtil;

/** Loads the clinic's own info (phone, addresses, names) into CacheCustomerInfo; null on failure. */
public class TaskGetCustomerInfo extends AsyncTask<Void, Void, CustomerInfo> {

	public static interface OnTaskGetCustomerInfoListener {
		public void onTaskGetCustomerInfoListener(CustomerInfo result);
	}

	private OnTaskGetCustomerInfoListener listener;

	public TaskGetCustomerInfo(OnTaskGetCustomerInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected CustomerInfo doInBackground(Void... params) {
		String result = JsonUtil.resultOf(HttpGetArticle.getCustomerInfo());
		return result == null ? null : new JsonUtil<CustomerInfo>().json2Bean(result, CustomerInfo.class.getName());
	}

	@Override
	protected void onPostExecute(CustomerInfo result) {
		// The cache and MyApplication.hospital_name are written only when a listener was given;
		// with a null listener the parsed result is dropped.
		if (listener != null) {
			if (result != null) {
				new CacheCustomerInfo().setCustomerInfo(result);
				// the title of the home screen's bar in template 11
				MyApplication.hospital_name = result.company_name;
			}
			listener.onTaskGetCustomerInfoListener(result);
		}
	}
}
