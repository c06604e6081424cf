/*
 * An id-and-name pair parcelled for Android components; BigLingYuBean extends it.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LingYuBean implements Parcelable {
	public String name;
	public String id;

	public LingYuBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is written before name, and the protected Parcel constructor reads them in that
		// order; subclasses call that constructor before reading their own data.
		dest.writeString(id);
		dest.writeString(name);

	}

	public static final Parcelable.Creator<LingYuBean> CREATOR = new Parcelable.Creator<LingYuBean>() {
		@Override
		public LingYuBean createFromParcel(Parcel source) {
			return new LingYuBean(source);
		}

		@Override
		public LingYuBean[] newArray(int size) {
			return new LingYuBean[size];
		}
	};

	protected LingYuBean(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
	}
}
