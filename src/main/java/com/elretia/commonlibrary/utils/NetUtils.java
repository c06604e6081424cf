/*
 * Reports whether the device has a Wi-Fi or mobile data connection that is up or coming up, using
 * ConnectivityManager lookups per network type. Both methods return false only when neither type
 * is connected or connecting.
 */
package com.elretia.commonlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络判断
 * @ClassName NetUtils
 */
public class NetUtils {
	/**
	 * 网络判断
	 * 
	 * @param context
	 *           程序context
	 * @return true 网络可用
	 */
	public static boolean isWireStateNoTip(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
		// Mobile data is only queried when Wi-Fi is down, so a connected Wi-Fi returns true
		// without the mobile lookup.
		if (!wifi) {
			boolean internet = false;
			// A failing mobile lookup, such as a null NetworkInfo on a device without mobile
			// support, leaves internet false instead of propagating.
			try {
				internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.isConnectedOrConnecting();
			} catch (Exception e) {// 防止异常发生
				e.printStackTrace();
			}
			if (!(wifi | internet)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 网络连接状态
	 * 
	 * @param context
	 *            : 应用的context
	 * @return 如果当前网络不可用,返回false;否则返回true
	 */
	public static boolean isWireState(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
		boolean internet = false;
		try {
			internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		} catch (Exception e) {// 防止异常发生
			e.printStackTrace();
		}

		if (!(wifi | internet)) {
			return false;
		} else {
			return true;
		}
	}

}
