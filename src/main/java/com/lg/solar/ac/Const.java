/*
 * Process-wide flags shared by the activity and the web bridge and changed at runtime.
 */
package com.lg.solar.ac;

public class Const {
	public final static String TAG = "LGSolarAC";
	public static int currentWifiState = 0;
	public static boolean systemTime = false;
	public static boolean isAgree = false;
}
