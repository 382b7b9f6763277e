/*
 * Parcelable record of eleven string fields, including values such as cacheTimeout and maxResults
 * that are kept as text rather than numbers. writeToParcel and the private Parcel constructor list
 * the fields in declaration order. That order must stay identical on both sides because the parcel
 * stores values by position.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCity implements Parcelable {

	public String area_id;
	public String cacheTimeout;
	public String ctime;
	public String firstResult;
	public String isCache;
	public String language;
	public String maxResults;
	public String name;
	public String orderByClause;
	public String parent_id;
	public String type;

	public static Creator<MyCity> getCreator() {
		return CREATOR;
	}

	public static final Parcelable.Creator<MyCity> CREATOR = new Creator<MyCity>() {
		public MyCity[] newArray(int size) {
			return new MyCity[size];
		}

		public MyCity createFromParcel(Parcel source) {
			return new MyCity(source);
		}
	};

	/**
	 * Private, so other classes cannot call new MyCity(); they obtain instances through CREATOR.
	 */
	private MyCity(Parcel in) {
		this.area_id = in.readString();
		this.cacheTimeout = in.readString();
		this.ctime = in.readString();
		this.firstResult = in.readString();
		this.isCache = in.readString();
		this.language = in.readString();
		this.maxResults = in.readString();
		this.name = in.readString();
		this.orderByClause = in.readString();
		this.parent_id = in.readString();
		this.type = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.area_id);
		dest.writeString(this.cacheTimeout);
		dest.writeString(this.ctime);
		dest.writeString(this.firstResult);
		dest.writeString(this.isCache);
		dest.writeString(this.language);
		dest.writeString(this.maxResults);
		dest.writeString(this.name);
		dest.writeString(this.orderByClause);
		dest.writeString(this.parent_id);
		dest.writeString(this.type);
	}

}
