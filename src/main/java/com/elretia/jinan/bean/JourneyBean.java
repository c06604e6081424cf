/*
 * Models one journey entry that is both an ORMLite table row and an Android Parcelable. The static
 * string constants name the database columns, and each annotated private field maps to one of
 * them. Because useGetSet is set, ORMLite reads and writes each field through its matching getter
 * and setter, so every column needs a public get/set pair with those names. The same fields are
 * flattened into a Parcel in one fixed order by writeToParcel and rebuilt by CREATOR, which
 * assigns the private fields directly. tempId, issync and userEmail are stored next to the
 * journey's own data as cache markers.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * 行程对象
 */
public class JourneyBean implements Parcelable {
	public final static String _ID = "id";
	public final static String _userEmail = "userEmail";
	public final static String _tempId = "tempId";
	public final static String _IsSync = "issync";
	public final static String _title = "title";
	public final static String _city = "city";
	/**
	 * The cat field is stored under the column named "cat", even though this constant is called
	 * _j_image_type.
	 */
	public final static String _j_image_type = "cat";
	public final static String _type = "type";
	public final static String _start_time = "start_time";
	public final static String _end_time = "end_time";
	public final static String _clock = "clock";
	public final static String _remarks = "remarks";
	public final static String _contact1_type = "contact1_type";
	public final static String _contact1_name = "contact1_name";
	public final static String _contact1_company = "contact1_company";
	public final static String _contact1_tel = "contact1_tel";
	public final static String _contact2_type = "contact2_type";
	public final static String _contact2_name = "contact2_name";
	public final static String _contact2_company = "contact2_company";
	public final static String _contact2_tel = "contact2_tel";
	public final static String _travel1_type = "travel1_type";
	public final static String _travel1 = "travel1";
	public final static String _travel2_type = "travel2_type";
	public final static String _travel2 = "travel2";

	/**
	 * Primary key column. id = true makes ORMLite treat this string as the row identifier, so two
	 * journeys with the same id map to one row.
	 */
	@DatabaseField(columnName = _ID, dataType = DataType.STRING, id = true, useGetSet = true)
	private String id;
	/**
	 * Columns with no explicit dataType let ORMLite infer the type from the Java field, which here
	 * is String.
	 */
	@DatabaseField(columnName = _title, useGetSet = true)
	private String title;
	@DatabaseField(columnName = _city, useGetSet = true)
	private String city;
	/**
	 * Starts at -1 until setType, a database load or a Parcel read replaces it.
	 */
	@DatabaseField(columnName = _type, dataType = DataType.INTEGER, useGetSet = true)
	private int type = -1;
	@DatabaseField(columnName = _start_time, useGetSet = true)
	private String start_time;
	@DatabaseField(columnName = _end_time, useGetSet = true)
	private String end_time;
	@DatabaseField(columnName = _clock, useGetSet = true)
	private String clock;
	@DatabaseField(columnName = _remarks, useGetSet = true)
	private String remarks;
	@DatabaseField(columnName = _contact1_type, useGetSet = true)
	private String contact1_type;
	@DatabaseField(columnName = _contact1_name, useGetSet = true)
	private String contact1_name;
	@DatabaseField(columnName = _contact1_company, useGetSet = true)
	private String contact1_company;
	@DatabaseField(columnName = _contact1_tel, useGetSet = true)
	private String contact1_tel;
	@DatabaseField(columnName = _contact2_type, useGetSet = true)
	private String contact2_type;
	@DatabaseField(columnName = _contact2_name, useGetSet = true)
	private String contact2_name;
	@DatabaseField(columnName = _contact2_company, useGetSet = true)
	private String contact2_company;
	@DatabaseField(columnName = _contact2_tel, useGetSet = true)
	private String contact2_tel;
	@DatabaseField(columnName = _travel1_type, useGetSet = true)
	private String travel1_type;
	@DatabaseField(columnName = _travel1, useGetSet = true)
	private String travel1;
	@DatabaseField(columnName = _travel2_type, useGetSet = true)
	private String travel2_type;
	@DatabaseField(columnName = _travel2, useGetSet = true)
	private String travel2;
	/**
	 * Mapped to the column "cat" through _j_image_type, and parcelled just before issync.
	 */
	@DatabaseField(columnName = _j_image_type, useGetSet = true)
	private String cat;

	// 数据库缓存信息标记
	@DatabaseField(columnName = _tempId, useGetSet = true)
	private String tempId;
	/**
	 * Starts at -1 like type; it is stored with DataType.INTEGER and parcelled as an int.
	 */
	@DatabaseField(columnName = _IsSync, dataType = DataType.INTEGER, useGetSet = true)
	private int issync = -1;
	@DatabaseField(columnName = _userEmail, useGetSet = true)
	private String userEmail;

	/**
	 * The getters and setters below are how ORMLite reaches every column, because useGetSet is
	 * set; their names must keep matching the field names.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Changing id changes which database row this bean maps to, since id is the primary key.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getClock() {
		return clock;
	}

	public void setClock(String clock) {
		this.clock = clock;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getContact1_type() {
		return contact1_type;
	}

	public void setContact1_type(String contact1_type) {
		this.contact1_type = contact1_type;
	}

	public String getContact1_name() {
		return contact1_name;
	}

	public void setContact1_name(String contact1_name) {
		this.contact1_name = contact1_name;
	}

	public String getContact1_company() {
		return contact1_company;
	}

	public void setContact1_company(String contact1_company) {
		this.contact1_company = contact1_company;
	}

	public String getContact1_tel() {
		return contact1_tel;
	}

	public void setContact1_tel(String contact1_tel) {
		this.contact1_tel = contact1_tel;
	}

	public String getContact2_type() {
		return contact2_type;
	}

	public void setContact2_type(String contact2_type) {
		this.contact2_type = contact2_type;
	}

	public String getContact2_name() {
		return contact2_name;
	}

	public void setContact2_name(String contact2_name) {
		this.contact2_name = contact2_name;
	}

	public String getContact2_company() {
		return contact2_company;
	}

	public void setContact2_company(String contact2_company) {
		this.contact2_company = contact2_company;
	}

	public String getContact2_tel() {
		return contact2_tel;
	}

	public void setContact2_tel(String contact2_tel) {
		this.contact2_tel = contact2_tel;
	}

	public String getTravel1_type() {
		return travel1_type;
	}

	public void setTravel1_type(String travel1_type) {
		this.travel1_type = travel1_type;
	}

	public String getTravel1() {
		return travel1;
	}

	public void setTravel1(String travel1) {
		this.travel1 = travel1;
	}

	public String getTravel2_type() {
		return travel2_type;
	}

	public void setTravel2_type(String travel2_type) {
		this.travel2_type = travel2_type;
	}

	public String getTravel2() {
		return travel2;
	}

	public void setTravel2(String travel2) {
		this.travel2 = travel2;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public int getIssync() {
		return issync;
	}

	public void setIssync(int issync) {
		this.issync = issync;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: id, title, city, type, the two times, clock, remarks,
		// both contacts, both travel pairs, cat, then issync, tempId and userEmail. It differs
		// from the field declaration order at the end, so createFromParcel must follow this list
		// exactly.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(city);
		// type and issync are the only ints written here; because they go out with writeInt, the
		// reader must call readInt at the same positions.
		dest.writeInt(type);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeString(clock);
		dest.writeString(remarks);
		dest.writeString(contact1_type);
		dest.writeString(contact1_name);
		dest.writeString(contact1_company);
		dest.writeString(contact1_tel);
		dest.writeString(contact2_type);
		dest.writeString(contact2_name);
		dest.writeString(contact2_company);
		dest.writeString(contact2_tel);
		dest.writeString(travel1_type);
		dest.writeString(travel1);
		dest.writeString(travel2_type);
		dest.writeString(travel2);
		dest.writeString(cat);
		// issync comes before tempId here even though tempId is declared first; the reader must
		// stay in step with this.
		dest.writeInt(issync);
		dest.writeString(tempId);
		dest.writeString(userEmail);
	}

	/**
	 * Rebuilds a bean by reading the Parcel in the exact order writeToParcel used, assigning the
	 * private fields directly instead of through setters.
	 */
	public static final Parcelable.Creator<JourneyBean> CREATOR = new Parcelable.Creator<JourneyBean>() {
		@Override
		public JourneyBean createFromParcel(Parcel source) {
			// The new bean starts with type and issync at -1, but readInt overwrites both below,
			// so those defaults never survive a parcel round trip.
			JourneyBean mBean = new JourneyBean();
			mBean.id = source.readString();
			mBean.title = source.readString();
			mBean.city = source.readString();
			mBean.type = source.readInt();
			mBean.start_time = source.readString();
			mBean.end_time = source.readString();
			mBean.clock = source.readString();
			mBean.remarks = source.readString();
			mBean.contact1_type = source.readString();
			mBean.contact1_name = source.readString();
			mBean.contact1_company = source.readString();
			mBean.contact1_tel = source.readString();
			mBean.contact2_type = source.readString();
			mBean.contact2_name = source.readString();
			mBean.contact2_company = source.readString();
			mBean.contact2_tel = source.readString();
			mBean.travel1_type = source.readString();
			mBean.travel1 = source.readString();
			mBean.travel2_type = source.readString();
			mBean.travel2 = source.readString();
			mBean.cat = source.readString();
			// Reads issync before tempId to mirror the write side.
			mBean.issync = source.readInt();
			mBean.tempId = source.readString();
			mBean.userEmail = source.readString();
			return mBean;
		}

		@Override
		public JourneyBean[] newArray(int size) {
			return new JourneyBean[size];
		}
	};
}
