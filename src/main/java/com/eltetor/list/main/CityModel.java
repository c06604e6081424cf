/*
 * Carries one city row between the DAO, the list and the calling activity. It is Parcelable so
 * CityList can return it in an Intent. writeToParcel and CREATOR must handle the five strings in
 * the same order: city, cid, pid, province, nameSort.
 */
package com.eltetor.list.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * citys 表的一行：城市名、拼音首字母、省份、省份 id、城市 id
 */
public class CityModel implements Parcelable {
    /**
     * CityList uses the first character of nameSort as the section letter.
     */
    public String city, cid, pid, province, nameSort;

    public CityModel() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel; changing only one side shifts every
        // later field.
        dest.writeString(city);
        dest.writeString(cid);
        dest.writeString(pid);
        dest.writeString(province);
        dest.writeString(nameSort);
    }

    public static final Parcelable.Creator<CityModel> CREATOR = new Parcelable.Creator<CityModel>() {

        @Override
        public CityModel createFromParcel(Parcel source) {
            // Uses the empty constructor and fills the fields directly, in the write order.
            CityModel model = new CityModel();
            model.city = source.readString();
            model.cid = source.readString();
            model.pid = source.readString();
            model.province = source.readString();
            model.nameSort = source.readString();
            return model;
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };
}
