/*
 * Receives the TencentUser built after Tencent authorization succeeds.
 */
package com.lib.tencent.manager;

import com.lib.tencent.bean.TencentUser;

public interface OnGetTencentUserInfoListener {
    void onGetUserInfo(TencentUser tencentUser);
}
