/*
 * Parcelable message record of ten strings and a File. The parcel layout differs from field
 * declaration order: pics goes fourth and uid fifth. Any edit to writeToParcel must therefore be
 * mirrored in the private Parcel constructor.
 */
package com.dorvarex.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class LeaveMessageInfo implements Parcelable
{
	public String realname;
	public String contact_info;
	public String content;
	public String message_id;
	public String visitor_id;
	public String photo;
	public String ctime;
	public String come_from;
	public String uid;
	public String parent_id;
	public File pics;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Nulls pass through writeString and come back as null from readString.
		dest.writeString(realname);
		dest.writeString(contact_info);
		dest.writeString(content);
		// writeValue stores the File through Java serialization, since File is Serializable; a
		// null File is written as a null marker and read back as null.
		dest.writeValue(pics);
		dest.writeString(uid);
		dest.writeString(visitor_id);
		dest.writeString(message_id);
		dest.writeString(photo);
		dest.writeString(ctime);
		dest.writeString(come_from);
		dest.writeString(parent_id);
	}

	public static Creator<LeaveMessageInfo> getCreator()
	{
		return CREATOR;
	}

	public static final Parcelable.Creator<LeaveMessageInfo> CREATOR = new Creator<LeaveMessageInfo>()
	{
		@Override
		public LeaveMessageInfo[] newArray(int size)
		{
			return new LeaveMessageInfo[size];
		}

		@Override
		public LeaveMessageInfo createFromParcel(Parcel source)
		{
			return new LeaveMessageInfo(source);
		}
	};

	private LeaveMessageInfo(Parcel in)
	{
		this.realname = in.readString();
		this.contact_info = in.readString();
		this.content = in.readString();
		// read in the same order writeToParcel writes
		this.pics = (File) in.readValue(File.class.getClassLoader());
		this.uid = in.readString();
		this.visitor_id = in.readString();
		this.message_id = in.readString();
		this.photo = in.readString();
		this.ctime = in.readString();
		this.come_from = in.readString();
		this.parent_id = in.readString();
	}

	/**
	 * Public no-arg constructor leaves every field null.
	 */
	public LeaveMessageInfo()
	{
		super();
	}
}
