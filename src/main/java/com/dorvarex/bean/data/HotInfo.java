/*
 * Parcelable content item of fifteen strings, a MyPhoto and a MyPhoto list. writeToParcel and the
 * private Parcel constructor walk the fields in one shared order. In that order photo comes right
 * after type and photos right after id, rather than at the end. Because a Parcel has no keys,
 * moving or adding a field on only one side shifts every later value into the wrong field.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HotInfo implements Parcelable {

	public String template;
	public String body;
	public String is_comment;
	public String show_template;
	public String type;
	public MyPhoto photo;
	public String sub_title;
	public String id;
	public List<MyPhoto> photos;
	public String is_new;
	public String title;
	public String time;
	public String type_desc;
	public String share_link;
	public String detail_link;
	public String share_link_wx;
	public String app_id;
	
	/**
	 * Public no-arg constructor leaves every field null, so instances can also be built directly
	 * and filled field by field.
	 */
	public HotInfo() {
	}
	
	public static Creator<HotInfo> getCreator() {
        return CREATOR;
    }
    public static final Parcelable.Creator<HotInfo> CREATOR = new Creator<HotInfo>() {
        public HotInfo[] newArray(int size) {
            return new HotInfo[size];
        }

        public HotInfo createFromParcel(Parcel source) {
            return new HotInfo(source);
        }
    };
    private HotInfo(Parcel in) {
        this.template = in.readString();
        this.body = in.readString();
        this.is_comment = in.readString();
        this.show_template = in.readString();
        this.type = in.readString();
        this.photo = in.readParcelable(MyPhoto.class.getClassLoader());
        this.sub_title = in.readString();
        this.id = in.readString();
        // A fresh list is filled by readTypedList. When writeTypedList was given null it recorded
        // no elements, so photos comes back as an empty list, not null.
        this.photos = new ArrayList<MyPhoto>();
        in.readTypedList(this.photos, MyPhoto.CREATOR);
        this.is_new = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.type_desc = in.readString();
        this.share_link = in.readString();
        this.detail_link = in.readString();
        this.share_link_wx = in.readString();
        this.app_id = in.readString();
    }
	@Override
	public int describeContents() {
		// Zero: no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.template);
        dest.writeString(this.body);
        dest.writeString(this.is_comment);
        dest.writeString(this.show_template);
        dest.writeString(this.type);
        dest.writeParcelable(this.photo, flags);
        dest.writeString(this.sub_title);
        dest.writeString(this.id);
        dest.writeTypedList(photos);
        dest.writeString(this.is_new);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.type_desc);
        dest.writeString(this.share_link);
        dest.writeString(this.detail_link);
        dest.writeString(this.share_link_wx);
        dest.writeString(this.app_id);
	}
}
