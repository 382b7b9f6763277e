/*
 * Ten-field String record that Android can flatten into a Parcel and rebuild. writeToParcel and
 * the private Parcel constructor handle the fields in the same order. That order must stay matched
 * because a Parcel holds values by position, with no keys.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingRecordInfo implements Parcelable
{
	public String realname;
	public String age;
	public String mobile_phone;
	public String medical_subject;
	public String medical_doctor;
	public String address;
	public String medical_time;
	public String medical_type;
	public String record_id;
	public String visitor_id;
	
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString later returns null for it, so unset fields
        // survive the round trip.
        dest.writeString(realname);
        dest.writeString(age);
        dest.writeString(mobile_phone);
        dest.writeString(medical_subject);
        dest.writeString(medical_doctor);
        dest.writeString(address);
        dest.writeString(medical_time);
        dest.writeString(medical_type);
        dest.writeString(record_id);
        dest.writeString(visitor_id);
    }

    public static Creator<BookingRecordInfo> getCreator() {
        return CREATOR;
    }
    /**
     * Android finds this field by the exact name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Parcelable.Creator<BookingRecordInfo> CREATOR = new Creator<BookingRecordInfo>() {
        public BookingRecordInfo[] newArray(int size) {
            return new BookingRecordInfo[size];
        }

        public BookingRecordInfo createFromParcel(Parcel source) {
            return new BookingRecordInfo(source);
        }
    };

    private BookingRecordInfo(Parcel in) {
        this.realname = in.readString();
        this.age = in.readString();
        this.mobile_phone = in.readString();
        this.medical_subject = in.readString();
        this.medical_doctor = in.readString();
        this.address = in.readString();
        this.medical_time = in.readString();
        this.medical_type = in.readString();
        this.record_id = in.readString();
        this.visitor_id = in.readString();
    }
	/**
	 * Public no-arg constructor leaves all ten fields null.
	 */
	public BookingRecordInfo() {
		super();
	}
}
