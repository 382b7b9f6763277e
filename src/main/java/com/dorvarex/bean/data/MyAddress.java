/*
 * Parcelable address with longitude and latitude kept as strings, written and read back in the
 * order address, longitude, latitude.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MyAddress implements Parcelable {

	public String address;
	
	// 经度
	public String longitude;
	
	// 纬度
	public String latitude;
	
	
	public static Creator<MyAddress> getCreator() {
        return CREATOR;
    }
    /**
     * Android locates this field by the exact name CREATOR.
     */
    public static final Parcelable.Creator<MyAddress> CREATOR = new Creator<MyAddress>() {
        public MyAddress[] newArray(int size) {
            return new MyAddress[size];
        }

        public MyAddress createFromParcel(Parcel source) {
            return new MyAddress(source);
        }
    };

    /**
     * Private, so outside code obtains instances only through CREATOR; readString returns null for
     * any field written as null.
     */
    private MyAddress(Parcel in) {
        this.address = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
    }
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.address);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
	}
}
