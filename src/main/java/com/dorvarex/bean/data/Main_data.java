/*
 * Parcelable item of twenty strings, a MyPhoto and a MyPhoto list, plus a nested interface holding
 * one constant. writeToParcel writes the strings first, then photo, then photos. The private
 * Parcel constructor reads them back in exactly that sequence. Because a Parcel has no keys, a
 * field added or moved on one side only shifts every later value.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Main_data implements Parcelable {

	public String uid;
	public String template;
	public String detail_link;
	public String share_link;
	public String share_link_wx;
	public String body;
	public String link;
	public String name;
	public String title;
	public String sub_title;
	public String subname;
	public String category_id;
	public String type;
	public String type_desc;
	public String time;
	public String next_template;
	public String is_last;
	public String current_dir;
	public String app_id;
	public String show_type;
	public MyPhoto photo;
	public List<MyPhoto> photos;

	public static Creator<Main_data> getCreator() {
		return CREATOR;
	}

	public static final Parcelable.Creator<Main_data> CREATOR = new Creator<Main_data>() {
		public Main_data[] newArray(int size) {
			return new Main_data[size];
		}

		public Main_data createFromParcel(Parcel source) {
			return new Main_data(source);
		}
	};

	/**
	 * Reads by position; readString yields null wherever null was written.
	 */
	private Main_data(Parcel in) {
		this.uid = in.readString();
		this.template = in.readString();
		this.detail_link = in.readString();
		this.share_link = in.readString();
		this.share_link_wx = in.readString();
		this.body = in.readString();
		this.link = in.readString();
		this.name = in.readString();
		this.title = in.readString();
		this.sub_title = in.readString();
		this.subname = in.readString();
		this.category_id = in.readString();
		this.type = in.readString();
		this.type_desc = in.readString();
		this.time = in.readString();
		this.next_template = in.readString();
		this.is_last = in.readString();
		this.current_dir = in.readString();
		this.app_id = in.readString();
		this.show_type = in.readString();
		// MyPhoto's class loader lets the parcel find the class whose name writeParcelable
		// recorded; a null photo is read back as null.
		this.photo = in.readParcelable(MyPhoto.class.getClassLoader());
		// photos is always a new ArrayList here, so after a round trip it is never null, even if
		// it was null when written.
		this.photos = new ArrayList<MyPhoto>();
		in.readTypedList(this.photos, MyPhoto.CREATOR);
	}

	/**
	 * Public no-arg constructor leaves every field null.
	 */
	public Main_data() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
        dest.writeString(this.template);
        dest.writeString(this.detail_link);
        dest.writeString(this.share_link);
        dest.writeString(this.share_link_wx);
        dest.writeString(this.body);
        dest.writeString(this.link);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.sub_title);
        dest.writeString(this.subname);
        dest.writeString(this.category_id);
        dest.writeString(this.type);
        dest.writeString(this.type_desc);
        dest.writeString(this.time);
        dest.writeString(this.next_template);
        dest.writeString(this.is_last);
        dest.writeString(this.current_dir);
        dest.writeString(this.app_id);
        dest.writeString(this.show_type);
        dest.writeParcelable(this.photo, flags);
        dest.writeTypedList(photos);
	}

	public interface MAIN_DATA_LAYER {
		/**
		 * Interface fields are implicitly public static final, and this one is a compile-time
		 * constant. Classes using it copy the value when compiled and must be rebuilt if it
		 * changes.
		 */
		int LIST_ONE_ITME_GO_ARTICLE = 9;

	}
}
