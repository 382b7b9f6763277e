/*
 * Parcelable pair of id and photo strings, written and read back in that order.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkBg implements Parcelable {
	
	public String id;
	public String photo;
	
	public static Creator<TalkBg> getCreator() {
        return CREATOR;
    }
    public static final Parcelable.Creator<TalkBg> CREATOR = new Creator<TalkBg>() {
        public TalkBg[] newArray(int size) {
            return new TalkBg[size];
        }

        public TalkBg createFromParcel(Parcel source) {
            return new TalkBg(source);
        }
    };

    /**
     * Private, so outside code obtains instances through CREATOR; a null id or photo is read back
     * as null.
     */
    private TalkBg(Parcel in) {
        this.id = in.readString();
        this.photo = in.readString();
    }
	@Override
	public int describeContents() {
		// Zero: no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
        dest.writeString(this.photo);
	}
}
