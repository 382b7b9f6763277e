/*
 * Parcelable item of fourteen strings, a MyPhoto and a MyPhoto list. writeToParcel and the private
 * Parcel constructor walk the strings in declaration order, then photo and photos last. Since
 * values are matched by position, the two methods must change together.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Top_data implements Parcelable {
	
	public String body;
	public String is_comment;
	public String share_link_wx;
	public String category_id;
	public String show_template;
	public String type;
	public String sub_title;
	public String id;
	public String title;
	public String time;
	public String is_new;
	public String show_link;
	public String type_desc;
	public String app_id;
	
	public MyPhoto photo;
	public List<MyPhoto> photos;
	
	public static Creator<Top_data> getCreator() {
        return CREATOR;
    }
    public static final Parcelable.Creator<Top_data> CREATOR = new Creator<Top_data>() {
        public Top_data[] newArray(int size) {
            return new Top_data[size];
        }

        public Top_data createFromParcel(Parcel source) {
            return new Top_data(source);
        }
    };

    private Top_data(Parcel in) {
        this.body = in.readString();
        this.is_comment = in.readString();
        this.share_link_wx = in.readString();
        this.category_id = in.readString();
        this.show_template = in.readString();
        this.type = in.readString();
        this.sub_title = in.readString();
        this.id = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.is_new = in.readString();
        this.show_link = in.readString();
        this.type_desc = in.readString();
        this.app_id = in.readString();
        // MyPhoto's class loader lets the parcel resolve the class name written by
        // writeParcelable; a null photo reads back as null.
        this.photo = in.readParcelable(MyPhoto.class.getClassLoader());
        // Always a fresh ArrayList, so photos is never null after unparcelling; a null list
        // written by writeTypedList yields an empty one.
        this.photos = new ArrayList<MyPhoto>();
        in.readTypedList(this.photos, MyPhoto.CREATOR);
    }

    /**
     * Public no-arg constructor leaves every field null.
     */
    public Top_data() {
	}
	@Override
	public int describeContents() {
		// Zero: no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.body);
        dest.writeString(this.is_comment);
        dest.writeString(this.share_link_wx);
        dest.writeString(this.category_id);
        dest.writeString(this.show_template);
        dest.writeString(this.type);
        dest.writeString(this.sub_title);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.is_new);
        dest.writeString(this.show_link);
        dest.writeString(this.type_desc);
        dest.writeString(this.app_id);
        // flags is passed on to the nested photo's own writeToParcel through writeParcelable.
        dest.writeParcelable(this.photo, flags);
        dest.writeTypedList(photos);
	}
}
