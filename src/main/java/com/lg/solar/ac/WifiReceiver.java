/*
 * Turns Wi-Fi state broadcasts into a listener call: onReceive reads the WifiManager state and
 * passes the matching STATUS code to the listener, which must be set before the first broadcast
 * arrives.
 */
package com.lg.solar.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {

	/** WifiManager 의 상태 (DISABLING 0, DISABLED 1, ENABLING 2, ENABLED 3, UNKNOWN 4) 를 리스너의 코드로 바꾼다 */
	private static final int[] STATUS = {1, 0, 3, 2, 4};

	private OnChangeNetworkStatusListener listener = null;

	public interface OnChangeNetworkStatusListener {
		void OnChanged(int status);
	}

	public WifiReceiver(Context ctx) {
	}

	public void setOnChangeNetworkStatusListener(OnChangeNetworkStatusListener listener){
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		// A missing extra counts as UNKNOWN (4), giving 4; ENABLED (3) gives STATUS[3] = 2.
		listener.OnChanged(STATUS[state]);
	}
}
