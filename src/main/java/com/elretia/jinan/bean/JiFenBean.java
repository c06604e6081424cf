/*
 * One row of the list named in its doc comment, holding a long jdate and three strings; it goes
 * through a Parcel via writeToParcel and the Parcel constructor.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 积分列表
 * 
 */
public class JiFenBean implements Parcelable {
	public long jdate;
	public String name;
	public String numb;
	public String jifen;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// jdate goes first as a long, so the Parcel constructor must call readLong before it reads
		// the three strings, or every value shifts.
		dest.writeLong(jdate);
		dest.writeString(name);
		dest.writeString(numb);
		dest.writeString(jifen);
	}

	public JiFenBean() {
	}

	protected JiFenBean(Parcel in) {
		this.jdate = in.readLong();
		this.name = in.readString();
		this.numb = in.readString();
		this.jifen = in.readString();
	}

	public static final Parcelable.Creator<JiFenBean> CREATOR = new Parcelable.Creator<JiFenBean>() {
		public JiFenBean createFromParcel(Parcel source) {
			return new JiFenBean(source);
		}

		public JiFenBean[] newArray(int size) {
			return new JiFenBean[size];
		}
	};

}
