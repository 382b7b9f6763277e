/*
 * Loads an article listing from a URL in the background and delivers it as a ListArticle. The task
 * must be executed with the URL as its first argument. The server reply is parsed and its "result"
 * value is converted through JsonUtil; onPostExecute passes the bean, or null, to the listener if
 * one was given.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.ListArticle;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetListOfArticle extends AsyncTask<String, Void, ListArticle> {

	public static interface OnGetListArticleListener{
		public void onGetListArticleListener(ListArticle info);
	}
	
	private OnGetListArticleListener listener;
	
	public TaskGetListOfArticle(OnGetListArticleListener listener){
		this.listener = listener;
	}
	
	@Override
	protected ListArticle doInBackground(String... params) {
		String url = params[0];
		MyHttpBack back = HttpGetArticle.getGetArticleAndCategory(url);
		// A null response, a non-success status, unparsable JSON or a missing "result" key all end
		// at the return of null below.
		if(back != null && back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				if(json.has("result")){
					String resultJson = json.getString("result");
					JsonUtil<ListArticle> util = new JsonUtil<ListArticle>();
					return util.json2Bean(resultJson, ListArticle.class.getName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ListArticle result) {
		if(listener != null){
			listener.onGetListArticleListener(result);
		}
	}
}
