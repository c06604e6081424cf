/*
 * A yes/no permission answer with a message, parcelled as two strings.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Permit implements Parcelable {
	public boolean permit;
	public String message;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		// The boolean travels as the text "true" or "false". createFromParcel turns it back with
		// Boolean.parseBoolean, which yields false for anything other than "true" in any letter
		// case.
		dest.writeString(Boolean.toString(permit));
	}

	public static final Parcelable.Creator<Permit> CREATOR = new Parcelable.Creator<Permit>() {
		@Override
		public Permit createFromParcel(Parcel source) {
			Permit permit = new Permit();
			permit.message = source.readString();
			permit.permit = Boolean.parseBoolean(source.readString());
			return permit;
		}

		@Override
		public Permit[] newArray(int size) {
			return new Permit[size];
		}
	};
}
