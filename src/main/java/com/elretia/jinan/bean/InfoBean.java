/*
 * A plain item with id, picture path, title, creation time and type name, passed between Android
 * components as a Parcelable.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时节 folk
 * 
 */
public class InfoBean implements Parcelable {
	public String id;
	public String picpath;
	public String title;
	public String create_time;
	public String typename;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this fixed order and createFromParcel reads them back in the same
		// order, so adding or moving a field means changing both places.
		dest.writeString(id);
		dest.writeString(picpath);
		dest.writeString(title);
		dest.writeString(create_time);
		dest.writeString(typename);
	}

	public static final Parcelable.Creator<InfoBean> CREATOR = new Parcelable.Creator<InfoBean>() {
		@Override
		public InfoBean createFromParcel(Parcel source) {
			InfoBean bean = new InfoBean();
			bean.id = source.readString();
			bean.picpath = source.readString();
			bean.title = source.readString();
			bean.create_time = source.readString();
			bean.typename = source.readString();
			return bean;
		}

		@Override
		public InfoBean[] newArray(int size) {
			return new InfoBean[size];
		}
	};

}
