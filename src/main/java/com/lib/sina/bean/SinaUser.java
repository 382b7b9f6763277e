package com.lib.sina.bean;

/**
 * A user signed in with Sina Weibo: uid (as open id), token and its lifetime in seconds.
 */
public class SinaUser {
    private String open_id;
    private String access_token;
    private int expires_in;

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
