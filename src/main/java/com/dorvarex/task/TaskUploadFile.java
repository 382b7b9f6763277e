/*
 * Starts an upload of one file through HttpUpLoadFile on a background thread; its progress and
 * outcome reach the caller only through the supplied listener.
 */
package com.dorvarex.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvarex.http.HttpUpLoadFile;

public class TaskUploadFile extends AsyncTask<String, Void, Boolean>{

    private Context context;
    private HttpUpLoadFile.OnUploadListener listener;

    public TaskUploadFile(final Context context, final HttpUpLoadFile.OnUploadListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected Boolean  doInBackground(String ...params) {

        // Params must be key, token and file path in that order, and at least three are required;
        // the task's own result is always null.
        String key = params[0];
        String token = params[1];
        String filePath = params[2];

        HttpUpLoadFile.doUpload(context, key, token, filePath, listener);

        return null;
    }
}
