/*
 * Collects device, SIM, network and build details into public static fields, and looks up a city
 * name from the last known network location. init must run before the fields are read; until then
 * they are null or zero, and each call overwrites them. getCity passes the cached location to
 * updateWithNewLocation, which reverse-geocodes it and returns the locality of the first address
 * found. All state is static and shared by every caller.
 */
package com.elretia.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class DeviceUtil {
	
	/**版本号*/
	public static String versionName;
	
	// ========手机信息相关
	/**
	 * 处理器架构，ARMv7 x86
	 */
	public static String cpuABI2;
	/**
	 * 设备号：imei
	 */
	public static String deviceId;
	/**
	 * 软件版本号：如4.0，4.0.1 等
	 */
	public static String deviceSoftwareVersion;
	/**
	 * 手机号:No SIM was found
	 */
	public static String line1Number;
	/**
	 * ISO 标准商号:cn
	 */
	public static String networkCountryIso;
	/**
	 * Filled from getNetworkOperator, which gives the MCC and MNC digits of the registered
	 * network, or an empty string when none.
	 */
	public static String networkOperator;
	public static String networkOperatorName;
	/**
	 * 国家码
	 */
	public static String simCountryIso;
	/**
	 * SIM卡运营商的vendor码
	 */
	public static String simOperator;
	/**
	 * 运营商的名字：中国联通
	 */
	public static String simOperatorName;
	/**
	 * SIM序列号
	 */
	public static String simSerialNumber;
	/**
	 * 返回唯一的用户ID；就是这张卡的编号神马的。。IMSI(国际移动用户识别码)
	 */
	public static String subscriberId;
	
	/** 通信基站信息  CDMA */
	public static CdmaCellLocation cdmaCellLocation;
	/**通信基站信息  GSM */
	public static GsmCellLocation gsmCellLocation;
	
	// ========系统信息相关
	

	public static int getAndroidOSVersion() {
		// Build.VERSION.SDK is the API level as text, for example "19" gives 19. A non-numeric
		// value gives 0 instead of throwing.
		int osVersion;
		try {
			osVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			osVersion = 0;
		}
		return osVersion;
	}

	public static int sdkInt;
	public static String release;
	public static String id;
	public static String host;
	public static String incremental;
	public static String sdk;
	public static String cpuABI;
	public static String fingerPrint;
	public static String codeName;
	public static String display;
	public static String board;
	public static String brand;
	public static String bootloader;
	public static String device;
	public static String hardware;
	public static String product;
	public static String model;
	public static String serial;
	public static String tags;
	public static String type;
	public static String manufacturer;
	public static String user;
	public static long time;
	public static String radio;

	public static void init(Context context) {

		// 获取getTelePhoneInfo信息
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// These telephony getters need phone-state permission; without it they throw
		// SecurityException. Nothing here catches it, so init stops and the fields that follow
		// keep their old values. SIM values may be null when no SIM is present.
		deviceId = telManager.getDeviceId();
		deviceSoftwareVersion = telManager.getDeviceSoftwareVersion();
		line1Number = telManager.getLine1Number();
		networkCountryIso = telManager.getNetworkCountryIso();
		networkOperator = telManager.getNetworkOperator();
		networkOperatorName = telManager.getNetworkOperatorName();
		simCountryIso = telManager.getSimCountryIso();
		simOperator = telManager.getSimOperator();
		simOperatorName = telManager.getSimOperatorName();
		simSerialNumber = telManager.getSimSerialNumber();
		subscriberId = telManager.getSubscriberId();
		// Each call sets at most one of the two cell location fields, depending on the radio type;
		// the other keeps its earlier value. A null cell location sets neither.
		CellLocation cellLocation = telManager.getCellLocation();
		if (cellLocation instanceof CdmaCellLocation) {
			cdmaCellLocation = (CdmaCellLocation) cellLocation;
		} else if (cellLocation instanceof GsmCellLocation) {
			gsmCellLocation = (GsmCellLocation) cellLocation;
		}
		
		// 获取设备信息
		try {
			PackageManager pm = context.getPackageManager();
			// Looking up the app's own package; if it throws NameNotFoundException, the trace is
			// printed and versionName keeps its earlier value.
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} 
		
		// These build values are fixed for the running system, but they are read only if the
		// telephony calls above did not throw.
		codeName = Build.VERSION.CODENAME;
		incremental = Build.VERSION.INCREMENTAL;
		release = Build.VERSION.RELEASE;
		sdk = Build.VERSION.SDK;
		sdkInt = Build.VERSION.SDK_INT;

		board = Build.BOARD;
		brand = Build.BRAND;
		cpuABI = Build.CPU_ABI;
		device = Build.DEVICE;
		display = Build.DISPLAY;
		fingerPrint = Build.FINGERPRINT;
		host = Build.HOST;
		id = Build.ID;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		product = Build.PRODUCT;
		tags = Build.TAGS;
		time = Build.TIME;
		type = Build.TYPE;
		user = Build.USER;
	}
	
	/**
	 * 询问位置管理
	 * @param mContext
	 * @return
	 */
	public static String getCity(Context mContext) {
		
		String cityName = null;

		try {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			String provider = LocationManager.NETWORK_PROVIDER;
			//ACCURACY_FINE使用GPS进行定位，然后权限较高
			//ACCURACY_COARSE基于网络定位
			Criteria mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(false);
			mCriteria.setCostAllowed(true);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
			// Returns the cached fix of the network provider, possibly stale or null, and requests
			// no new fix. A SecurityException from missing permission is caught below and leaves
			// the result null.
			Location location = locationManager.getLastKnownLocation(provider);
			cityName = updateWithNewLocation(location, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is null after an exception or a failed or empty geocode, and a fixed message
		// when no location is cached.
		return cityName;
	}
	
	private static String updateWithNewLocation(Location location, Context mContext) {
		String cityName = null;
		if (location != null) {
			List<Address> addList = null;   
		    Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());   //反向地址解析
		    try {   
		        double lat = location.getLatitude();    
		        double lon = location.getLongitude();    
		   
		        // Cuts each coordinate to six decimals, rounding toward zero. Example: 39.9087654
		        // becomes 39908765 and then 39.908765, and -122.4194219 becomes -122.419421. The
		        // scaled values, at most 180 million in size, fit in an int.
		        lat = (int) (lat * 1E6) / 1E6;  
		        lon = (int) (lon * 1E6) / 1E6; 
		        // A blocking lookup that asks for at most one address. An IOException is printed
		        // and leaves addList null, so the method returns null.
		        addList = geocoder.getFromLocation(lat, lon,1);     
		    } catch (IOException e) {   
		        e.printStackTrace();   
		    }  
		    if (addList != null && addList.size() >0) {
		    	Address address = addList.get(0); 
		    	// getLocality can be null when the address has no city field.
		    	cityName = address.getLocality();
		    }
 		} else {
			// A missing location yields this fixed text rather than null, so a non-null result is
			// not always a city name.
			cityName = "无法获取地理信息";
		}
		
		return cityName;
	}
	
}
