/*
 * Hosts the app's page in a WebView and connects it to native features. onCreate loads the saved
 * systemTime and agree flags into Const and picks the first page from the agree flag. It then
 * calls initLayout, which builds the SolarACJS bridge, starts the page and registers a Wi-Fi state
 * receiver. Native events go back to the page through solaracJS.callJS: Wi-Fi state changes, scan
 * results started by codeScan, and the back key. Const.currentWifiState is written here and read
 * by the bridge, so the page can ask for the current state again.
 */
package com.lg.solar.ac;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.lg.solar.ac.utils.WifiUtil;

import kr.co.umix.web.WebActivity;

public class MainActivity extends WebActivity { 
	
	private static final int REQUEST_CODE = 1;
	/**
	 * rootPackage is also the SharedPreferences file name, so flags the bridge saves through the
	 * editor are read back here on the next launch.
	 */
	protected String rootPackage = "com.lg.solar.ac";
	protected SolarACJS solaracJS = null;
	
	private WifiUtil wifi = null;
	
	private WifiReceiver wifiRecev = null;
	/**
	 * Static, so it outlives a single activity instance; onCreate always overwrites it before
	 * initLayout reads it.
	 */
	private static String startUrl = "page/intro.html";
	private SharedPreferences sharedPref = null;
	private SharedPreferences.Editor sharedPrefEditor = null;
	private ProgressDialog progress = null;
	/**
	 * codeScan stores the page's callback name here because onActivityResult receives only the
	 * result intent and needs this name to route the scan back.
	 */
	private String scanCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		//----- Wifi 핸들러 생성
		this.wifi = new WifiUtil(getApplicationContext());
		// The result is discarded; onLoadComplete checks connectivity again with its own WifiUtil.
		this.wifi.isWifiConnected();
		
		sharedPref = getSharedPreferences(rootPackage, Context.MODE_PRIVATE);
		sharedPrefEditor = sharedPref.edit();
		
		// A missing key and a stored false both leave systemTime false; only a saved true turns it
		// on.
		if(sharedPref.contains("systemTime")){
			if(sharedPref.getBoolean("systemTime", false)){
				Const.systemTime = true;
			}else{
				Const.systemTime = false;
			}
		}else{
			Const.systemTime = false;
		}
		
		//----- 이용동의 확인 과정
		if(sharedPref.contains("agree")){
			if(sharedPref.getBoolean("agree", false)){
				Const.isAgree = true;
			}else{
				Const.isAgree = false;
			}
		}
		
		// The bridge's setLicenseAgree saves agree as true, so later launches load the intro page.
		if(Const.isAgree)
			startUrl = "page/intro.html";
		else
			startUrl = "page/firstAgreement.html";
		
		int layoutID = R.layout.activity_main;
		int webViewID = R.id.mainWebView;
		
		//----- 웹뷰 설정 --> WifiBroadCast 설정과 jsContext 설정
		initLayout(layoutID, webViewID);
		
	}
	/**
	 * Each call creates a new dialog and keeps only the latest one in progress, so hideProgress
	 * dismisses only that one.
	 */
	public void showProgress(){
		progress = ProgressDialog.show(this, "LG Solar AC", "Data Loading...");
	}
	public void hideProgress(){
		if(progress != null)
			progress.dismiss();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registerReceiver call in initLayout.
		unregisterReceiver(wifiRecev);
	}
	/**
	 * 웹뷰 초기화 설정
	 * @param layoutID 레이아웃 아이디
	 * @param webViewId 웹뷰 아이디
	 */
	@Override
	protected void initLayout(int layoutID, int webViewId){
		// The base class setup runs before the bridge is built, and the bridge takes the inherited
		// wbHandler and wv.
		super.initLayout(layoutID, webViewId);
		
		// onCreate sets sharedPrefEditor before it calls initLayout, so the bridge gets a live
		// editor for saving flags.
		solaracJS = new SolarACJS(this, wbHandler, wv, sharedPrefEditor);
		super.initWebView(startUrl, solaracJS, "solAC");
		
		wifiRecev = new WifiReceiver(this);
		wifiRecev.setOnChangeNetworkStatusListener(wifiChangeListener);
		// Only this action is subscribed, so the receiver runs only on Wi-Fi enable-state
		// broadcasts.
		registerReceiver(wifiRecev, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	/**
	 * 자바스크립트를 호출하는 테스트 함수
	 */
	private void callJavascriptFunctionTest(){
		String[] params = {"안녕하쇼"};
		solaracJS.callJS("jsLog", params);
	}
	
	/**
	 * WIFI BroadCast 감지시 실행될 리스너
	 */
	WifiReceiver.OnChangeNetworkStatusListener wifiChangeListener = new WifiReceiver.OnChangeNetworkStatusListener() {
		// Maps receiver codes to a page value. Codes 0, 1 and 4 send "0", and 2 and 3 send "1";
		// each also saves that value in Const.currentWifiState. Codes 5 to 10 and any other code
		// are only logged, and nothing is sent. For example, status 3 calls ac.onWifiStatusChanged
		// with {"1"}.
		@Override
		public void OnChanged(int status) {
			boolean runScript = false;
			// A one-element array, so each case only fills slot 0.
			String[] params = {""};
			
			switch(status) {
			case 0:
				runScript = true;
				params[0] = "0";
				Const.currentWifiState = 0;
				Log.i("WifiReceiver", "[WifiReceiver] WIFI_STATE_DISABLED");
				break;
				
			case 2:
				runScript = true;
				params[0] = "1";
				Const.currentWifiState = 1;
				Log.i("WifiReceiver", "[WifiReceiver] WIFI_STATE_ENABLED");
				break;
				
			case 1:
				runScript = true;
				params[0] = "0";
				Const.currentWifiState = 0;
				Log.i("WifiReceiver", "[WifiReceiver] WIFI_STATE_DISABLING");
				break;
				
			case 3:
				runScript = true;
				params[0] = "1";
				Const.currentWifiState = 1;
				Log.i("WifiReceiver", "[WifiReceiver] WIFI_STATE_ENABLING");
				break;
				
			case 4:
				runScript = true;
				params[0] = "0";
				Const.currentWifiState = 0;
				Log.i("WifiReceiver", "[WifiReceiver] WIFI_STATE_UNKNOWN");
				break;
				
			case 9:
				runScript = false;
				Log.i("WifiReceiver", "[WifiReceiver] NETWORK_STATE_SUSPENDED");
				break;
				
			case 8: 
				runScript = false;
				Log.i("WifiReceiver", "[WifiReceiver] NETWORK_STATE_DISCONNECTING");
				break;
				
			case 7:
				runScript = false;
				Log.i("WifiReceiver", "[WifiReceiver] NETWORK_STATE_DISCONNECTED");
				break;
				
			case 6:
				runScript = false;
				Log.i("WifiReceiver", "[WifiReceiver] NETWORK_STATE_CONNECTING");
				break;
				
			case 5:
				runScript = false;
				Log.i("WifiReceiver", "[WifiReceiver] NETWORK_STATE_CONNECTED");
				break;
				
			case 10:
				runScript = false;
				Log.i("WifiReceiver", "[WifiReceiver] WIFI_STATE_DISABLED");
				break;
				
			default:
				runScript = false;
				break;
			}
			
			if(runScript){
				//----- 자바스크립트 함수 호출
				Log.i(Const.TAG, "CHECK HERE 1");
				solaracJS.callJS("ac.onWifiStatusChanged", params);
			}
		}
	};

	/**
	 * Request code 0 is used, and onActivityResult does not check the request code, so any result
	 * coming back is treated as a scan result.
	 */
	public void codeScan(String callback){
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		
		intent.putExtra("callback", callback);
		// The callback is saved both as an intent extra and in scanCallback; the result path reads
		// only the field.
		scanCallback = callback;
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(Const.TAG, "requestCode : " + requestCode + " , resultCode : " + resultCode);
		// Cancelled or failed scans send nothing back to the page.
		if (resultCode == RESULT_OK) {
			String contents = data.getStringExtra("SCAN_RESULT");
			String format = data.getStringExtra("SCAN_RESULT_FORMAT");
			String callback = scanCallback;
			// Falls back to ac.barcodeScanCallback when the page gave no callback name; only the
			// scanned text is passed, not the format.
			if(callback == null || callback.equals(""))
				callback = "ac.barcodeScanCallback";
			String[] params = {contents};
			solaracJS.callJS(callback, params);
		}
	}
	
	/**
	 * Turns Wi-Fi off only when the Wi-Fi network is reported available; the state broadcast that
	 * follows then reaches wifiChangeListener.
	 */
	public void wifiDisconnect(){
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		if(mWifi.isAvailable()){
			manager.setWifiEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Default back handling is never called; the page's ac.onKeyBack decides what happens, and
		// it can close the app through the bridge's exitApp.
		solaracJS.callJS("ac.onKeyBack", null);
	}
}
