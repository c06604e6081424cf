/*
 * Bundles a count with a list of NoteItem objects and parcels both, the count first and then the
 * typed list.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotifyBean implements Parcelable {

	public int count = 0;
	public List<NoteItem> notes;

	public NotifyBean() {
	}
	protected NotifyBean(Parcel in) {
        this.count = in.readInt();
        // Reads count first to match writeToParcel, then rebuilds each entry with
        // NoteItem.CREATOR; count is kept apart from the list size.
        this.notes = in.createTypedArrayList(NoteItem.CREATOR);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeTypedList(notes);
	}

	public static final Parcelable.Creator<NotifyBean> CREATOR = new Parcelable.Creator<NotifyBean>() {

		@Override
		public NotifyBean createFromParcel(Parcel source) {
			return new NotifyBean(source);
		}

		@Override
		public NotifyBean[] newArray(int size) {
			return new NotifyBean[size];
		}
	};
}
