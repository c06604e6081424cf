/*
 * A temporary holder for a user's token, lname and photo strings, passed as a Parcelable and
 * printable through toString.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户临时对象保存(token、lname、photo)
 */
public class RegisterTemptBean implements Parcelable {
	public String token;
	public String lname;
	public String photo;

	@Override
	public String toString() {
		// The output has the form token：<token>,lname:<lname>,photo:<photo>. The first separator
		// is a full-width colon, and any null field prints as null.
		return "token：" + token + ",lname:" + lname + ",photo:" + photo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order token, lname, photo must match the reads in the Parcel constructor.
		dest.writeString(token);
		dest.writeString(lname);
		dest.writeString(photo);
	}

	public RegisterTemptBean() {
	}

	protected RegisterTemptBean(Parcel in) {
		this.token = in.readString();
		this.lname = in.readString();
		this.photo = in.readString();
	}

	public static final Parcelable.Creator<RegisterTemptBean> CREATOR = new Parcelable.Creator<RegisterTemptBean>() {
		public RegisterTemptBean createFromParcel(Parcel source) {
			return new RegisterTemptBean(source);
		}

		public RegisterTemptBean[] newArray(int size) {
			return new RegisterTemptBean[size];
		}
	};

}
