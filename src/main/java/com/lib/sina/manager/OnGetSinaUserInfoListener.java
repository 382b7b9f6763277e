/*
 * Receives the SinaUser built after Sina authorization succeeds.
 */
package com.lib.sina.manager;

import com.lib.sina.bean.SinaUser;

public interface OnGetSinaUserInfoListener {
    void onGetUserInfo(SinaUser sinaUser);
}
