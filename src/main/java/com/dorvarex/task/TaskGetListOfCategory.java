/*
 * Loads one page of a category listing in the background and delivers it as a ListCategory.
 * execute takes three strings in order, URL, page and count, which go unchanged to
 * HttpGetArticle.getGetGeneralArticleAndCategory. The reply's "result" value is converted through
 * JsonUtil, and onPostExecute forwards the bean, or null on failure, to the listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetListOfCategory extends AsyncTask<String, Void, ListCategory> {

	public static interface OnGetListOfCategoryListener{
		public void onGetListOfCategoryListener(ListCategory listCategory);
	}
	
	private OnGetListOfCategoryListener listener;
	
	public TaskGetListOfCategory(OnGetListOfCategoryListener listener){
		this.listener = listener;
	}
	
	@Override
	protected ListCategory doInBackground(String... params) {
		// Fewer than three arguments throws ArrayIndexOutOfBoundsException on the worker thread,
		// so callers must pass all of them, e.g. execute(url, "1", "10").
		String url = params[0];
		String page = params[1];
		String count = params[2];
		MyHttpBack back = HttpGetArticle.getGetGeneralArticleAndCategory(url,page,count);
		if(back != null && back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				if(json.has("result")){
					String resultJson = json.getString("result");
					JsonUtil<ListCategory> util = new JsonUtil<ListCategory>();
					return util.json2Bean(resultJson, ListCategory.class.getName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ListCategory result) {
		if(listener != null){
			listener.onGetListOfCategoryListener(result);
		}
	}
}
