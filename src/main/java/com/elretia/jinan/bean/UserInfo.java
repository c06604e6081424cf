/*
 * Holds one user's record, stored by ORMLite in the "user" table and passed between Android
 * components as a Parcelable. Each column name is a public constant, so the @DatabaseField
 * annotations and any outside query use the same string. Because every field sets useGetSet,
 * ORMLite reads and writes values through the getters and setters, not by direct field access.
 * writeToParcel and CREATOR.createFromParcel form a pair: they must handle the same fields in the
 * same order with the same types, or every value after the first mismatch is read into the wrong
 * field.
 */
package com.elretia.jinan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "user")
public class UserInfo implements Parcelable {

    /**
     * Rebuilds a UserInfo by reading values in exactly the order writeToParcel writes them; a
     * field added to one side must be added at the same position on the other.
     */
    public static final Creator<UserInfo> CREATOR=new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            UserInfo userInfo=new UserInfo();
            userInfo.setLname(source.readString());
            userInfo.setToken(source.readString());
            userInfo.setData(source.readString());
            userInfo.setPhoto(source.readString());
            userInfo.setStatus(source.readInt());
            // setUname stores into the umail field, the same field writeToParcel writes at this
            // position, so the values line up.
            userInfo.setUname(source.readString());
            userInfo.setBirthday(source.readString());
            userInfo.setCity(source.readString());
            userInfo.setPhone(source.readString());
            userInfo.setZhuliname(source.readString());
            userInfo.setZhuliphone(source.readString());
            userInfo.setProvince(source.readString());
            userInfo.setVerstatus(source.readInt());
            userInfo.setThrid_token(source.readString());
            userInfo.setThrid_type(source.readString());
            // Restores the generated database key, so a parcelled copy can still be used to update
            // or delete the original row.
            userInfo.setP_id(source.readLong());
            userInfo.setPassword(source.readString());
            // The long is the epoch-millisecond value from logintime.getTime(), so the same
            // instant comes back as a new Date.
            userInfo.setLogintime(new Date(source.readLong()));
            userInfo.setLingyu(source.readString());
            userInfo.setLingyu2(source.readString());
            userInfo.setLingyu3(source.readString());
            userInfo.setParentlingyu(source.readString());
            userInfo.setParentlingyu2(source.readString());
            userInfo.setParentlingyu3(source.readString());
            userInfo.setUid(source.readString());

            return userInfo;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Column names used by the annotations below. The constant names differ from the field names
     * in places: _p_id is "pkey", _UserName is "lname" and _Uname is "uname", which backs the
     * umail field.
     */
    public final static String _token="token";
    public final static String _p_id="pkey";
    public final static String _UserName="lname";
    public final static String _data="data";
    public final static String _userPhoto="photo";
    public final static String _password="pword";
    public final static String _birthday="Birthday";
    public final static String _phone="phone";
    public final static String _province="province";
    public final static String _incity="city";
    public final static String _u_id="uid";
    public final static String _logintime="logintime";

    public final static String _thrid_token="thrid_token";
    public final static String _thrid_type="thrid_type";

    public final static String _status="status";
    public final static String _verstatus="verstatus";
    public final static String _assistant="zhuliname";
    public final static String _assist_phone="zhuliphone";
    public final static String _Uname="uname";

    public final static String _lingyu="lingyu";
    public final static String _lingyu2="lingyu2";
    public final static String _lingyu3="lingyu3";
    public final static String _parentlingyu="parentlingyu";
    public final static String _parentlingyu2="parentlingyu2";
    public final static String _parentlingyu3="parentlingyu3";

    /**
     * The six lingyu columns are plain nullable strings with no extra ORMLite options.
     */
    @DatabaseField(columnName = _lingyu,useGetSet = true)
    private String lingyu;
    @DatabaseField(columnName = _lingyu2,useGetSet = true)
    private String lingyu2;
    @DatabaseField(columnName = _lingyu3,useGetSet = true)
    private String lingyu3;

    @DatabaseField(columnName = _parentlingyu,useGetSet = true)
    private String parentlingyu;
    @DatabaseField(columnName = _parentlingyu2,useGetSet = true)
    private String parentlingyu2;
    @DatabaseField(columnName = _parentlingyu3,useGetSet = true)
    private String parentlingyu3;

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    @DatabaseField(columnName = UserInfo._UserName,useGetSet = true)
    private String lname;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @DatabaseField(columnName = UserInfo._token,useGetSet = true)
    private String token;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @DatabaseField(columnName = UserInfo._userPhoto,useGetSet = true)
    private String photo;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @DatabaseField(columnName = UserInfo._data,useGetSet = true)
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The int columns set DataType.INTEGER explicitly. Because a primitive int is used, an unset
     * value is read back as 0, not null.
     */
    @DatabaseField(columnName = UserInfo._status,dataType = DataType.INTEGER,useGetSet = true)
    private int status;

    public String getLingyu() {
        return lingyu;
    }

    public void setLingyu(String lingyu) {
        this.lingyu = lingyu;
    }

    public String getLingyu2() {
        return lingyu2;
    }

    public void setLingyu2(String lingyu2) {
        this.lingyu2 = lingyu2;
    }

    public String getLingyu3() {
        return lingyu3;
    }

    public void setLingyu3(String lingyu3) {
        this.lingyu3 = lingyu3;
    }

    public String getParentlingyu() {
        return parentlingyu;
    }

    public void setParentlingyu(String parentlingyu) {
        this.parentlingyu = parentlingyu;
    }

    public String getParentlingyu2() {
        return parentlingyu2;
    }

    public void setParentlingyu2(String parentlingyu2) {
        this.parentlingyu2 = parentlingyu2;
    }

    public String getParentlingyu3() {
        return parentlingyu3;
    }

    public void setParentlingyu3(String parentlingyu3) {
        this.parentlingyu3 = parentlingyu3;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @DatabaseField(columnName = UserInfo._u_id,useGetSet = true)
    private String uid;


    /**
     * The field is named umail but is stored in column "uname". getUname/setUname and
     * getUmail/setUmail both read and write this one field.
     */
    @DatabaseField(columnName = _Uname,useGetSet = true)
    private String umail;


    public String getUname() {
        return umail;
    }

    public void setUname(String uname) {
        this.umail = uname;
    }


    public int getVerstatus() {
        return verstatus;
    }

    public void setVerstatus(int verstatus) {
        this.verstatus = verstatus;
    }

    @DatabaseField(columnName = _verstatus,dataType = DataType.INTEGER,useGetSet = true)
    private int verstatus;


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @DatabaseField(columnName = _province,useGetSet = true)
    private String province;


    public String getZhuliphone() {
        return zhuliphone;
    }

    public void setZhuliphone(String zhuliphone) {
        this.zhuliphone = zhuliphone;
    }

    @DatabaseField(columnName = _assist_phone,useGetSet = true)
    private String zhuliphone;

    public String getZhuliname() {
        return zhuliname;
    }

    public void setZhuliname(String zhuliname) {
        this.zhuliname = zhuliname;
    }

    @DatabaseField(columnName = _assistant,useGetSet = true)
    private String zhuliname;


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @DatabaseField(columnName = _incity,useGetSet = true)
    private String city;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @DatabaseField(columnName = _birthday,useGetSet = true)
    private String birthday;

    public long getP_id() {
        return p_id;
    }

    public void setP_id(long p_id) {
        this.p_id = p_id;
    }

    /**
     * generatedId makes ORMLite assign the key when the row is created and write it back through
     * setP_id. The 0 default marks an object that has not been saved yet.
     */
    @DatabaseField(canBeNull = false, columnName = _p_id, generatedId = true,useGetSet = true)
    private long p_id=0;

    public String getThrid_token() {
        return thrid_token;
    }

    public void setThrid_token(String thrid_token) {
        this.thrid_token = thrid_token;
    }

    public String getThrid_type() {
        return thrid_type;
    }

    public void setThrid_type(String thrid_type) {
        this.thrid_type = thrid_type;
    }

    @DatabaseField(columnName = _thrid_token,useGetSet = true)
    private String thrid_token;
    @DatabaseField(columnName = _thrid_type,useGetSet = true)
    private String thrid_type;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @DatabaseField(columnName = _phone,useGetSet = true)
    private String phone;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @DatabaseField(columnName = _password,useGetSet = true)
    private String password;




    public Date getLogintime() {
        return logintime;
    }

    public void setLogintime(Date logintime) {
        this.logintime = logintime;
    }

    /**
     * Defaults to the moment the object is built and is stored as a DATE column. writeToParcel
     * calls getTime() on it, so it has to be non-null when the object is parcelled.
     */
    @DatabaseField(columnName = _logintime, dataType = DataType.DATE,useGetSet = true)
    private Date logintime=new Date();


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order that createFromParcel reads. Parcel.writeString accepts
     * null and readString returns it as null, so unset string fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lname);
        dest.writeString(token);
        dest.writeString(data);
        dest.writeString(photo);
        dest.writeInt(status);
        dest.writeString(umail);
        dest.writeString(birthday);
        dest.writeString(city);
        dest.writeString(phone);
        dest.writeString(zhuliname);
        dest.writeString(zhuliphone);
        dest.writeString(province);
        dest.writeInt(verstatus);
        dest.writeString(thrid_token);
        dest.writeString(thrid_type);
        dest.writeLong(p_id);
        dest.writeString(password);
        // Stored as epoch milliseconds; createFromParcel wraps the value back into a Date.
        dest.writeLong(logintime.getTime());

        dest.writeString(lingyu);
        dest.writeString(lingyu2);
        dest.writeString(lingyu3);
        dest.writeString(parentlingyu);
        dest.writeString(parentlingyu2);
        dest.writeString(parentlingyu3);
        dest.writeString(uid);
    }


    /**
     * Returns the same field as getUname; both names expose one value.
     */
    public String getUmail() {
        return umail;
    }

    public void setUmail(String umail) {
        this.umail = umail;
    }
}
