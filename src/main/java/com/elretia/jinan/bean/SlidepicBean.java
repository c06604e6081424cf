/*
 * An ad slide made of an image address plus a target url, parcelled as two strings.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告滚动图片
 */
public class SlidepicBean implements Parcelable {
	public String imgurl;
	public String url;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// imgurl is written first and createFromParcel reads it first; swapping either side would
		// exchange the two values.
		dest.writeString(imgurl);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<SlidepicBean> CREATOR = new Parcelable.Creator<SlidepicBean>() {
		@Override
		public SlidepicBean createFromParcel(Parcel source) {
			SlidepicBean bean = new SlidepicBean();
			bean.imgurl = source.readString();
			bean.url = source.readString();
			return bean;
		}

		@Override
		public SlidepicBean[] newArray(int size) {
			return new SlidepicBean[size];
		}
	};
}
