/*
 * Authorizes a user with Tencent Weibo. It first tries single sign-on through the installed Weibo
 * app; when that app is missing or too old, it falls back to TencentWeiboActivity with a prepared
 * OAuthV2. startOauth must run on each attempt because it stores the listener and builds the
 * OAuthV2 that the callbacks read. On sign-on success the token fields are saved to shared storage
 * and handed to the listener as a TencentUser; on failure a toast shows the result code.
 */
package com.lib.tencent.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lib.tencent.api.TencentWeiboActivity;
import com.lib.tencent.bean.TencentUser;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class TencentOauthUtil {
    private Activity activity;
    private String key;
    private OnGetTencentUserInfoListener mGetUserInfoListener;
    private OAuthV2 oAuth;
    private String redirect_url;
    private String secret;

    public TencentOauthUtil(Activity activity, String key, String secret, String redirect_url) {
        this.activity = activity;
        this.key = key;
        this.secret = secret;
        this.redirect_url = redirect_url;
    }

    public void startOauth(OnGetTencentUserInfoListener mGetUserInfoListener) {
        this.mGetUserInfoListener = mGetUserInfoListener;
        this.oAuth = new OAuthV2(this.redirect_url);
        this.oAuth.setClientId(this.key);
        this.oAuth.setClientSecret(this.secret);
        // The app key also serves as the numeric app id, so a non-numeric key makes parseLong
        // throw before sign-on starts.
        auth(Long.parseLong(this.key), this.secret);
    }

    private void auth(long appid, String app_secret) {
        final Context context = this.activity;
        // Each of the four callbacks unregisters this activity, so a later attempt registers
        // again.
        AuthHelper.register(this.activity, appid, app_secret, new OnAuthListener() {
            @Override
            public void onWeiBoNotInstalled() {
                AuthHelper.unregister(TencentOauthUtil.this.activity);
                // For the fallback, the prepared OAuthV2 goes into the intent and the listener is
                // set statically before the activity starts.
                Intent in = new Intent(TencentOauthUtil.this.activity, TencentWeiboActivity.class);
                in.putExtra("oauth", TencentOauthUtil.this.oAuth);
                TencentWeiboActivity.setOnGetTencentUserInfoListener(TencentOauthUtil.this.mGetUserInfoListener);
                TencentOauthUtil.this.activity.startActivity(in);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(TencentOauthUtil.this.activity);
                Intent in = new Intent(TencentOauthUtil.this.activity, TencentWeiboActivity.class);
                in.putExtra("oauth", TencentOauthUtil.this.oAuth);
                TencentWeiboActivity.setOnGetTencentUserInfoListener(TencentOauthUtil.this.mGetUserInfoListener);
                TencentOauthUtil.this.activity.startActivity(in);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // Only the numeric result is shown, and the listener is not called.
                Toast.makeText(TencentOauthUtil.this.activity, "result : " + result, 1000).show();
                AuthHelper.unregister(TencentOauthUtil.this.activity);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // Token fields are stored under fixed keys before the user is built. The refresh
                // token is saved empty, and the authorize time is in seconds, for example 12345 ms
                // is stored as 12.
                Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                // The saved client id comes from the SDK config's APP_KEY property, not from
                // this.key.
                Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
                Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
                AuthHelper.unregister(TencentOauthUtil.this.activity);
                TencentUser user = new TencentUser();
                user.setAccess_token(token.accessToken);
                user.setExpires_in(token.expiresIn);
                user.setOpen_id(token.openID);
                user.setOpen_key(token.omasKey);
                TencentOauthUtil.this.mGetUserInfoListener.onGetUserInfo(user);
            }
        });
        // Sign-on starts only after register, so the callbacks above are already in place.
        AuthHelper.auth(this.activity, "");
    }
}
