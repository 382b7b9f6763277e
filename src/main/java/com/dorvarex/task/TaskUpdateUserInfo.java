/*
 * Runs a user-info update request off the UI thread and hands the parsed result back.
 * doInBackground passes its string parameters straight to HttpUpdateUserInfo and turns a
 * successful response's "result" field into a UserInfo. onPostExecute then runs on the UI thread,
 * saves a non-null result to the local cache and calls the listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.http.HttpUpdateUserInfo;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台任务处理类，负责更新用户信息等信息
 */
public class TaskUpdateUserInfo extends AsyncTask<String, Void, UserInfo> {


    public interface OnUpdateUserInfoListener {
        void onUpdateUserInfoFinish(UserInfo userInfo);
    }

    private OnUpdateUserInfoListener listener;

    public TaskUpdateUserInfo(final OnUpdateUserInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected UserInfo doInBackground(String... params) {
        MyHttpBack back = HttpUpdateUserInfo.updateUserInfo(params);
        if (back != null && back.getStatus() == HttpBackForm.SUCCESS) {
            String backValue = back.getValue();

            try {
                JSONObject json = new JSONObject(backValue);
                if (json.has("result")) {
                    String resultJson = json.getString("result");
                    return new JsonUtil<UserInfo>().json2Bean(resultJson, UserInfo.class.getName());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(UserInfo userInfo) {
        // With no listener the result is dropped, and so is the cache write; a null result skips
        // the cache but still reaches the listener.
        if (listener != null) {
            if (userInfo != null) {
                // 保存本地
                CacheUserInfo cacheUserInfo = new CacheUserInfo();
                cacheUserInfo.setUserInfo(userInfo);
            }

            listener.onUpdateUserInfoFinish(userInfo);
        }
    }
}
