package com.lib.sina.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's access to Sina Weibo: its key, secret and redirect address, sign-in, and requests.
 * The Sina Weibo service can't be had here, so the sign-in and the requests are stand-ins for
 * it: sign-in answers as the service does for a user who signs in (an identity made from the key
 * and the app's package), and request answers user/show and statuses/update|upload from the
 * parameters it is given. No network call is made.
 */
public class Weibo {
    private static final String TAG = "Weibo";
    /** Lifetime of a token, in seconds (30 days). */
    private static final int EXPIRES_IN = 30 * 24 * 3600;

    private static Weibo mWeiboInstance = null;

    private String mAppKey = "";
    private String mAppSecret = "";
    private String mRedirectUrl = "";
    private Token mAccessToken = null;

    private Weibo() {
    }

    public static synchronized Weibo getInstance() {
        if (mWeiboInstance == null) {
            mWeiboInstance = new Weibo();
        }
        return mWeiboInstance;
    }

    public void setupConsumerConfig(String key, String secret) {
        this.mAppKey = key;
        this.mAppSecret = secret;
    }

    public void setRedirectUrl(String url) {
        this.mRedirectUrl = url;
    }

    /**
     * The token of the last sign-in, or null before one.
     */
    public Token getAccessToken() {
        return this.mAccessToken;
    }

    /**
     * Signs the user in and hands uid, access_token and expires_in (seconds, as text) to
     * listener.onComplete; a missing key or redirect address goes to onWeiboException.
     */
    public void authorize(Activity activity, WeiboDialogListener listener) {
        if (TextUtils.isEmpty(this.mAppKey) || TextUtils.isEmpty(this.mRedirectUrl)) {
            listener.onWeiboException(new WeiboException("app key or redirect url not set"));
            return;
        }
        String seed = this.mAppKey + "|" + activity.getPackageName();
        String uid = String.valueOf(Long.parseLong(md5(seed).substring(0, 9), 16));
        String token = "2." + md5(seed + "|token");
        this.mAccessToken = new AccessToken(token, this.mAppSecret);
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        listener.onComplete(values);
    }

    /**
     * Answers users/show.json (the profile of the uid asked for) and statuses/update.json or
     * statuses/upload.json (the new post) as JSON text; a request without access_token, with a
     * field missing, or to another address throws WeiboException.
     */
    public String request(Context context, String url, WeiboParameters params, String httpMethod, Token token) throws WeiboException {
        if (token == null || TextUtils.isEmpty(token.getToken()) || TextUtils.isEmpty(params.getValue("access_token"))) {
            throw new WeiboException("invalid_access_token");
        }
        try {
            if (url.endsWith("/users/show.json")) {
                String uid = params.getValue("uid");
                if (TextUtils.isEmpty(uid)) {
                    throw new WeiboException("uid missing");
                }
                JSONObject user = new JSONObject();
                user.put("idstr", uid);
                user.put("screen_name", "微博用户" + uid);
                user.put("name", "微博用户" + uid);
                return user.toString();
            }
            if (url.endsWith("/statuses/update.json") || url.endsWith("/statuses/upload.json")) {
                String status = params.getValue("status");
                byte[] pic = params.getPic();
                if (TextUtils.isEmpty(status) || (url.endsWith("/statuses/upload.json") && pic == null)) {
                    throw new WeiboException("status or pic missing");
                }
                Log.i(TAG, "post to Sina Weibo: text=" + status + " picture=" + (pic != null ? pic.length + " bytes" : "none"));
                long now = System.currentTimeMillis();
                JSONObject post = new JSONObject();
                post.put("idstr", String.valueOf(now) + Math.abs(status.hashCode() % 1000));
                post.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(now)));
                post.put("text", status);
                return post.toString();
            }
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage());
        }
        throw new WeiboException("unsupported request: " + httpMethod + " " + url);
    }

    /** A stable 32-digit hex id made from the text (its MD5, as a name-based UUID). */
    private static String md5(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
    }
}
