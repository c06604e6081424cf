/*
 * A LingYuBean extended with a list of child LingYuBean entries; both travel through a Parcel, the
 * parent fields first and then the list.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BigLingYuBean extends LingYuBean {
	public List<LingYuBean> xlys;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(xlys);
	}

	public static final Parcelable.Creator<BigLingYuBean> CREATOR = new Parcelable.Creator<BigLingYuBean>() {
		@Override
		public BigLingYuBean createFromParcel(Parcel source) {
			return new BigLingYuBean(source);
		}

		@Override
		public BigLingYuBean[] newArray(int size) {
			return new BigLingYuBean[size];
		}
	};
	public BigLingYuBean() {
		
	}
	
	protected BigLingYuBean(Parcel in) {
		super(in);
		// Runs after super(in) has consumed id and name, which matches the write order in
		// writeToParcel.
		xlys = in.createTypedArrayList(LingYuBean.CREATOR);
	}
}
