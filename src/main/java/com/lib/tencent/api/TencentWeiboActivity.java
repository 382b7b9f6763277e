/*
 * onCreate takes an OAuthV2 from the intent and finishes at once with a toast if it lacks a client
 * id or redirect URI; otherwise it loads the authorize page. Both WebViewClient callbacks test
 * each address against the redirect URI and hand a match to onRedirect, which runs only once
 * because of the handled flag. onRedirect parses the token fields, fills both oAuth and a
 * TencentUser, calls the static listener and finishes. The listener must be set before the
 * activity starts.
 */
package com.lib.tencent.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lib.tencent.R;
import com.lib.tencent.bean.TencentUser;
import com.lib.tencent.config.L;
import com.lib.tencent.manager.OnGetTencentUserInfoListener;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.net.URLEncoder;

/**
 * Tencent Weibo sign-in in a web page, for when the Tencent Weibo app is missing or too old. It
 * opens the OAuth 2 authorize page for the app in the extra "oauth" (OAuthV2), reads the token
 * from the address the page redirects to, and hands a TencentUser to the listener set with
 * setOnGetTencentUserInfoListener before it finishes. A refused sign-in only shows a toast.
 */
public class TencentWeiboActivity extends Activity {
    private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";

    /**
     * Static, so it is shared by every instance and stays set after the activity finishes.
     */
    private static OnGetTencentUserInfoListener mGetUserInfoListener;

    private OAuthV2 oAuth;
    private ProgressBar progressBar;
    /**
     * Both callbacks can see the same redirect; this flag turns the second call into a no-op.
     */
    private boolean handled = false;

    public static void setOnGetTencentUserInfoListener(OnGetTencentUserInfoListener listener) {
        mGetUserInfoListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_weibo);
        this.oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar.setMax(100);
        WebView webView = (WebView) findViewById(R.id.wbvv);
        // Checked before any web setup, because authorizeUrl and isRedirect use both values.
        if (this.oAuth == null || this.oAuth.getClientId() == null || this.oAuth.getRedirectUri() == null) {
            Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hides the bar only while it is visible, so the fade runs once per page;
                // onPageStarted shows it again for the next page.
                if (newProgress >= 100 && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.startAnimation(AnimationUtils.loadAnimation(TencentWeiboActivity.this, R.anim.progressbar_fading_out));
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect address itself.
                if (isRedirect(url)) {
                    onRedirect(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Catches a redirect that reaches loading without going through
                // shouldOverrideUrlLoading, and stops that load.
                if (isRedirect(url)) {
                    view.stopLoading();
                    onRedirect(url);
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(authorizeUrl());
    }

    private String authorizeUrl() {
        try {
            // response_type=token asks for the token in the redirect address itself; both values
            // are URL-encoded.
            return AUTHORIZE_URL + "?client_id=" + URLEncoder.encode(this.oAuth.getClientId(), "UTF-8")
                    + "&response_type=token&redirect_uri=" + URLEncoder.encode(this.oAuth.getRedirectUri(), "UTF-8");
        } catch (Exception e) {
            // Wrapped as unchecked, since the encoding name is a fixed literal.
            throw new IllegalStateException(e);
        }
    }

    private boolean isRedirect(String url) {
        // A prefix match, so the redirect URI with any query or fragment appended counts.
        return url != null && url.startsWith(this.oAuth.getRedirectUri());
    }

    /**
     * The redirect carries access_token, expires_in, openid and openkey after '#' (or '?'), or
     * an error instead of the token.
     */
    private void onRedirect(String url) {
        if (this.handled) {
            return;
        }
        this.handled = true;
        // '#' is tried first, then '?'; e.g. redirect#access_token=abc&expires_in=3600 gives
        // access_token "abc" and expires_in "3600".
        int start = url.indexOf('#');
        if (start < 0) {
            start = url.indexOf('?');
        }
        Bundle values = new Bundle();
        if (start >= 0) {
            for (String pair : url.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs with no '=' or an empty key; values are stored without URL
                // decoding.
                if (eq > 0) {
                    values.putString(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String accessToken = values.getString("access_token");
        L.d(this, "redirect " + (accessToken != null ? "with token" : "without token"));
        // An error redirect or an empty token ends here; the listener is not called.
        if (accessToken == null || accessToken.length() == 0) {
            Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        long expiresIn = 0;
        try {
            // A missing expires_in also lands in the catch, since parseLong throws
            // NumberFormatException on null.
            expiresIn = Long.parseLong(values.getString("expires_in"));
        } catch (NumberFormatException e) {
            // left 0: the token is taken as already run out
        }
        // oAuth gets the same values as the user, with the expiry stored as text.
        this.oAuth.setAccessToken(accessToken);
        this.oAuth.setExpiresIn(String.valueOf(expiresIn));
        this.oAuth.setOpenid(values.getString("openid"));
        this.oAuth.setOpenkey(values.getString("openkey"));
        TencentUser user = new TencentUser();
        user.setAccess_token(accessToken);
        user.setExpires_in(expiresIn);
        user.setOpen_id(values.getString("openid"));
        user.setOpen_key(values.getString("openkey"));
        // With no listener set, the token is dropped but the activity still finishes.
        if (mGetUserInfoListener != null) {
            mGetUserInfoListener.onGetUserInfo(user);
        }
        finish();
    }
}
