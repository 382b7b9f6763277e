/*
 * Static helpers for Sina Weibo. Oauth starts a SinaOauthUtil authorization and forwards the
 * resulting user. sendMessage and getUserInfo put the caller's access token into a parameter set
 * and call the shared Weibo instance on the calling thread. Both return the raw response text, or
 * null when the request throws.
 */
package com.lib.sina.manager;

import android.app.Activity;
import android.content.Context;

import com.lib.sina.api.AccessToken;
import com.lib.sina.api.Weibo;
import com.lib.sina.api.WeiboParameters;
import com.lib.sina.bean.SinaUser;

public class SinaApiList {
    /**
     * Builds a new SinaOauthUtil on each call and relays its user to the caller's listener
     * unchanged.
     */
    public static void Oauth(Activity activity, String key, String secret, String redirect_url, final OnGetSinaUserInfoListener listener) {
        SinaOauthUtil sinaOauthUtil = new SinaOauthUtil(activity, key, secret, redirect_url);
        sinaOauthUtil.startOauth(new OnGetSinaUserInfoListener() {
            @Override
            public void onGetUserInfo(SinaUser user) {
                listener.onGetUserInfo(user);
            }
        });
    }

    public static String sendMessage(Context mContext, String key, String secret, String access_token, String message, byte[] imgData) {
        String back = null;
        Weibo weibo = Weibo.getInstance();
        WeiboParameters params = new WeiboParameters();
        // The AccessToken object holds the app key and secret, while the user's token is sent as
        // the access_token parameter.
        AccessToken accessToken = new AccessToken(key, secret);
        params.add("access_token", access_token);
        params.add("status", message);
        try {
            // With image bytes, the picture is attached and sent to the upload endpoint; otherwise
            // a text-only post goes to the update endpoint.
            if (imgData != null) {
                params.addpic(imgData);
                back = weibo.request(mContext, "https://upload.api.weibo.com/2/statuses/upload.json", params, "POST", accessToken);
            } else {
                back = weibo.request(mContext, "https://api.weibo.com/2/statuses/update.json", params, "POST", accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return back;
    }

    public static String getUserInfo(Context mContext, String key, String secret, String access_token, String uid) {
        String back = null;
        Weibo weibo = Weibo.getInstance();
        WeiboParameters params = new WeiboParameters();
        AccessToken accessToken = new AccessToken(key, secret);
        params.add("access_token", access_token);
        params.add("uid", uid);
        try {
            back = weibo.request(mContext, "https://api.weibo.com/2/users/show.json", params, "GET", accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return back;
    }
}
