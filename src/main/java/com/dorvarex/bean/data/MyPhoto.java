/*
 * Parcelable set of seven String fields nested inside Expert, HotInfo, Main_data, Top_data and
 * UserInfo. Its CREATOR is what the readTypedList calls in those parcelable classes use to rebuild
 * photo lists.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MyPhoto implements Parcelable {

	public String photo_small;
	public String photo_middle;
	public String photo_big;
	public String photo_url;
	public String photo_second;
	public String photo_last;
	public String photo_recommend;
	
	public static Creator<MyPhoto> getCreator() {
        return CREATOR;
    }
    public static final Parcelable.Creator<MyPhoto> CREATOR = new Creator<MyPhoto>() {
        public MyPhoto[] newArray(int size) {
            return new MyPhoto[size];
        }

        public MyPhoto createFromParcel(Parcel source) {
            return new MyPhoto(source);
        }
    };

    /**
     * Reads the seven strings in the order writeToParcel writes them; changing the order on one
     * side only would move each value into a neighbouring field.
     */
    private MyPhoto(Parcel in) {
        this.photo_small = in.readString();
        this.photo_middle = in.readString();
        this.photo_big = in.readString();
        this.photo_url = in.readString();
        this.photo_second = in.readString();
        this.photo_last = in.readString();
        this.photo_recommend = in.readString();
    }

    /**
     * Public no-arg constructor leaves all seven fields null.
     */
    public MyPhoto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.photo_small);
        dest.writeString(this.photo_middle);
        dest.writeString(this.photo_big);
        dest.writeString(this.photo_url);
        dest.writeString(this.photo_second);
        dest.writeString(this.photo_last);
        dest.writeString(this.photo_recommend);
	}
}
