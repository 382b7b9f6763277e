/*
 * Downloads the list of talk backgrounds, caches it and reports it to a listener. doInBackground
 * converts the reply's "result" value into a list of TalkBg inside a new TalkBgInfo.
 * onPostExecute, running on the UI thread, saves a non-null result through CacheTalkBgInfo and
 * then calls the listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.TalkBg;
import com.dorvarex.bean.data.TalkBgInfo;
import com.dorvarex.cache.CacheTalkBgInfo;
import com.dorvarex.http.HttpGetTalkBg;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetTalkBgList extends AsyncTask<Void, Void, TalkBgInfo> {

	public interface OnTaskGetTalkBgListListener {
		public void onFinish(TalkBgInfo info);
	}
	
	private OnTaskGetTalkBgListListener listener;
	
	public TaskGetTalkBgList(OnTaskGetTalkBgListListener listener){
		this.listener = listener;
	}
	
	@Override
	protected TalkBgInfo doInBackground(Void... params) {
		MyHttpBack back = HttpGetTalkBg.getTalkBg();
		if(back.getStatus() == HttpBackForm.SUCCESS){
			String backValue = back.getValue();
			try {
				JSONObject json = new JSONObject(backValue);
				// Without a "result" key the method returns null, so nothing is cached.
				if(json.has("result")){
					String resultJson = json.getString("result");
					TalkBgInfo info = new TalkBgInfo();
					JsonUtil<TalkBg> util = new JsonUtil<TalkBg>();
					List<TalkBg> bg = util.json2List(resultJson, TalkBg.class.getName());
					info.talkBg = bg;
					return info;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(TalkBgInfo info) {
		if(listener != null){
			// Caching sits inside the listener check: with a null listener the fetched info is
			// discarded. A null info is not cached but is still passed to the listener.
			if(info != null){
				CacheTalkBgInfo cache = new CacheTalkBgInfo();
				cache.setTalkBgInfo(info);
			}
			listener.onFinish(info);
		}
	}
}
