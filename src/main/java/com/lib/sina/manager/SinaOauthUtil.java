/*
 * Runs Sina Weibo authorization for one activity and turns the values returned by the dialog into
 * a SinaUser for the caller. startOauth sets the stored key, secret and redirect URL on the shared
 * Weibo instance, then opens authorization. Errors show a toast, and the caller's listener is
 * called only on success.
 */
package com.lib.sina.manager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lib.sina.api.DialogError;
import com.lib.sina.api.Weibo;
import com.lib.sina.api.WeiboDialogListener;
import com.lib.sina.api.WeiboException;
import com.lib.sina.bean.SinaUser;

public class SinaOauthUtil {
    private Activity activity;
    private String key;
    private String redirect_url;
    private String secret;

    public SinaOauthUtil(Activity activity, String key, String secret, String redirect_url) {
        this.activity = activity;
        this.key = key;
        this.secret = secret;
        this.redirect_url = redirect_url;
    }

    public void startOauth(final OnGetSinaUserInfoListener mGetUserInfoListener) {
        Weibo weibo = Weibo.getInstance();
        // Key, secret and redirect URL are set on the singleton before authorize, so the dialog
        // uses this app's settings.
        weibo.setupConsumerConfig(this.key, this.secret);
        weibo.setRedirectUrl(this.redirect_url);
        weibo.authorize(this.activity, new WeiboDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                String uid = values.getString("uid");
                String access_token = values.getString("access_token");
                String expires_in = values.getString("expires_in");
                SinaUser user = new SinaUser();
                user.setAccess_token(access_token);
                // parseInt throws if expires_in is absent or not a number, for example null, and
                // the listener is then never reached.
                user.setExpires_in(Integer.parseInt(expires_in));
                user.setOpen_id(uid);
                mGetUserInfoListener.onGetUserInfo(user);
            }

            @Override
            public void onError(DialogError e) {
                Toast.makeText(SinaOauthUtil.this.activity, "授权失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(SinaOauthUtil.this.activity, "授权失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
