/*
 * Uploads one image file as the user's head image in the background and reports true or false to a
 * listener on the UI thread.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.http.HttpUpdateHeadImage;
import com.dorvarex.http.base.HttpBackForm;
import com.dorvarex.http.base.MyHttpBack;

import java.io.File;

public class TaskUploadAvatar extends AsyncTask<File, Void, Boolean> {
    
    
    public interface OnUploadAvatarListener {
        void onUploadAvatarFinish(boolean isSuccess);
    }

    private OnUploadAvatarListener listener;

    public TaskUploadAvatar(final OnUploadAvatarListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        // Only the first file is used; calling execute with no files throws here.
        File avatar = params[0];
        MyHttpBack back = HttpUpdateHeadImage.updateHeadImage(avatar);
        // A null response and any status other than SUCCESS both count as failure.
        if (back != null && back.getStatus() == HttpBackForm.SUCCESS) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (listener != null) {
            listener.onUploadAvatarFinish(isSuccess);
        }

    }
}
