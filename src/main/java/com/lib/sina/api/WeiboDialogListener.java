/*
 * Callbacks for the outcome of authorization: cancel, returned values, dialog error, or Weibo
 * exception.
 */
package com.lib.sina.api;

import android.os.Bundle;

public interface WeiboDialogListener {
    void onCancel();

    void onComplete(Bundle bundle);

    void onError(DialogError dialogError);

    void onWeiboException(WeiboException weiboException);
}
