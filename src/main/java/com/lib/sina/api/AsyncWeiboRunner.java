/*
 * Runs a Weibo API request on a new background thread with the wrapped Weibo's current access
 * token, then reports the response text or the WeiboException to a listener.
 */
package com.lib.sina.api;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
    private Weibo mWeibo;

    public interface RequestListener {
        void onComplete(String str);

        void onError(WeiboException weiboException);

        void onIOException(IOException iOException);
    }

    public AsyncWeiboRunner(Weibo weibo) {
        this.mWeibo = weibo;
    }

    public void request(final Context context, final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String resp = AsyncWeiboRunner.this.mWeibo.request(context, url, params, httpMethod, AsyncWeiboRunner.this.mWeibo.getAccessToken());
                    // Listener callbacks run on the worker thread, not the caller's thread, so any
                    // UI work must be posted back.
                    listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }
}
