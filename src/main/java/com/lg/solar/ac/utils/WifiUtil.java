/*
 * Reports whether the Wi-Fi network, as seen by ConnectivityManager, is currently connected.
 */
package com.lg.solar.ac.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtil {

	private Context ctx = null;

	public WifiUtil(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 와이파이 네트워크에 연결되어 있는지 확인하는 함수
	 */
	public boolean isWifiConnected(){
		ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null info, as on a device without Wi-Fi, counts as not connected.
		return mWifi != null && mWifi.isConnected();
	}
}
