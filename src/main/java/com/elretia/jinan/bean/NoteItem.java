/*
 * One note made of id, rad, content, title and addtime strings, all parcelled as strings in a
 * fixed order.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteItem implements Parcelable {
	public String id, rad, content, title, addtime;

	public NoteItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// rad is written before id, unlike the field declaration order. createFromParcel also
		// reads rad first, and the two orders must stay identical or values land in the wrong
		// fields.
		dest.writeString(rad);
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(title);
		dest.writeString(addtime);
	}

	public static final Parcelable.Creator<NoteItem> CREATOR = new Parcelable.Creator<NoteItem>() {

		@Override
		public NoteItem createFromParcel(Parcel source) {
			NoteItem noteItem = new NoteItem();
			noteItem.rad = source.readString();
			noteItem.id = source.readString();
			noteItem.content = source.readString();
			noteItem.title = source.readString();
			noteItem.addtime = source.readString();
			return noteItem;
		}

		@Override
		public NoteItem[] newArray(int size) {
			return new NoteItem[size];
		}
	};
}
