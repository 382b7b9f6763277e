package com.lib.sina.api;

import java.util.ArrayList;

/**
 * The fields of a request, in the order they were added, and an optional picture for
 * statuses/upload.
 */
public class WeiboParameters {
    private ArrayList<String> mKeys = new ArrayList<String>();
    private ArrayList<String> mValues = new ArrayList<String>();
    private byte[] mPic;

    public void add(String key, String value) {
        this.mKeys.add(key);
        this.mValues.add(value);
    }

    public void addpic(byte[] image) {
        this.mPic = image;
    }

    /**
     * The value last added under key, or null.
     */
    public String getValue(String key) {
        int i = this.mKeys.lastIndexOf(key);
        return i < 0 ? null : this.mValues.get(i);
    }

    public byte[] getPic() {
        return this.mPic;
    }
}
