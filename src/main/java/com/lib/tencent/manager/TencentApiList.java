/*
 * Static helpers that call the Tencent Weibo open API on the calling thread with a user's stored
 * credentials. Each public method builds a new OAuthV2 from the app key and secret plus the
 * TencentUser's token, expiry, open id and open key. It then calls the API object, shuts its
 * connection down, and returns the JSON response text, or null if the call threw. Posting with an
 * image goes through a temporary file on external storage that is deleted after the upload
 * attempt.
 */
package com.lib.tencent.manager;

import android.os.Environment;

import com.lib.tencent.bean.TencentUser;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TencentApiList {
    public static String sendMessage(String key, String secret, TencentUser tencentUser, String message, byte[] imgData) {
        OAuthV2 oAuth = new OAuthV2();
        oAuth.setClientId(key);
        oAuth.setClientSecret(secret);
        oAuth.setAccessToken(tencentUser.getAccess_token());
        // Expiry is an int on the user, but OAuthV2 takes it as a string, so 7200 is passed as
        // "7200".
        oAuth.setExpiresIn(String.valueOf(tencentUser.getExpires_in()));
        oAuth.setOpenid(tencentUser.getOpen_id());
        oAuth.setOpenkey(tencentUser.getOpen_key());
        TAPI tAPI = new TAPI("2.a");
        String response = null;
        try {
            if (imgData != null) {
                // addPic is given a file path, so the bytes are written to a file first. The file
                // is deleted whether or not addPic throws; a failed write posts nothing.
                String path = createFile(imgData);
                try {
                    // The loopback address is sent as the client IP argument.
                    response = tAPI.addPic(oAuth, "json", message, "127.0.0.1", path);
                } finally {
                    delFile(path);
                }
            } else {
                response = tAPI.add(oAuth, "json", message, "127.0.0.1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success and after a caught failure, so the connection is released either way.
        tAPI.shutdownConnection();
        return response;
    }

    // Writes the image to a temporary file on external storage and returns its path; a failed
    // write throws.
    private static String createFile(byte[] imgData) throws IOException {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path is fixed, so each call overwrites the same file, and calls running at the same
        // time would share it.
        String filePath = sdPath + "/temp";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(imgData);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so sendMessage skips addPic and returns null instead of posting a missing
            // or partial file.
            throw e;
        } finally {
            if (fos != null) {
                try {
                    // Flush and close run even after a failed write; an error here is only
                    // printed, so after a good write the path is still returned.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    private static void delFile(String path) {
        File file = new File(path);
        // The existence check keeps deletion quiet when the file was never created.
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getUserInfo(String key, String secret, TencentUser tencentUser) {
        OAuthV2 oAuth = new OAuthV2();
        oAuth.setClientId(key);
        oAuth.setClientSecret(secret);
        oAuth.setAccessToken(tencentUser.getAccess_token());
        oAuth.setExpiresIn(String.valueOf(tencentUser.getExpires_in()));
        oAuth.setOpenid(tencentUser.getOpen_id());
        oAuth.setOpenkey(tencentUser.getOpen_key());
        // Uses the same API version string as sendMessage, and the same build-call-shutdown order.
        UserAPI userAPI = new UserAPI("2.a");
        String response = null;
        try {
            response = userAPI.info(oAuth, "json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        userAPI.shutdownConnection();
        return response;
    }
}
