package com.lib.tencent.bean;

/**
 * A user signed in with Tencent Weibo: token, its lifetime in seconds, open id and open key.
 */
public class TencentUser {
    private String access_token;
    private long expires_in;
    private String open_id;
    private String open_key;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getOpen_key() {
        return open_key;
    }

    public void setOpen_key(String open_key) {
        this.open_key = open_key;
    }
}
