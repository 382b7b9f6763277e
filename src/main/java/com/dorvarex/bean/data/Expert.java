/*
 * Parcelable item with five strings, one MyPhoto and a MyPhoto list. writeToParcel and the private
 * Parcel constructor must keep the same field order, since values are read back by position.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Expert implements Parcelable
{
	public String body;
	public String id;
	public String title;
	public String time;
	public String app_id;
	public MyPhoto photo;
	public List<MyPhoto> photos;
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(body);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(app_id);
        dest.writeParcelable(photo, flags);
        dest.writeTypedList(photos);
    }

    public static Creator<Expert> getCreator() {
        return CREATOR;
    }
    public static final Parcelable.Creator<Expert> CREATOR = new Creator<Expert>() {
        public Expert[] newArray(int size) {
            return new Expert[size];
        }

        public Expert createFromParcel(Parcel source) {
            return new Expert(source);
        }
    };

    /**
     * The only constructor is private, so other classes cannot call new Expert() and get instances
     * through CREATOR instead.
     */
    private Expert(Parcel in) {
        this.body = in.readString();
        this.id = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.app_id = in.readString();
        // MyPhoto's class loader lets the parcel resolve the class name stored by writeParcelable;
        // a null photo comes back null.
        this.photo = in.readParcelable(MyPhoto.class.getClassLoader());
        this.photos = new ArrayList<MyPhoto>();
        in.readTypedList(this.photos, MyPhoto.CREATOR);
    }
}
