/*
 * Parcelable wrapper around a single name string, written and read back as the parcel's only
 * value.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HotWords implements Parcelable {

	public String name;

	public static Creator<HotWords> getCreator() {
		return CREATOR;
	}

	public static final Parcelable.Creator<HotWords> CREATOR = new Creator<HotWords>() {
		public HotWords[] newArray(int size) {
			return new HotWords[size];
		}

		public HotWords createFromParcel(Parcel source) {
			return new HotWords(source);
		}
	};

	/**
	 * Private, so outside code obtains instances through CREATOR rather than new HotWords().
	 */
	private HotWords(Parcel in) {
		this.name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

}
