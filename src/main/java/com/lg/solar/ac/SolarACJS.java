/*
 * Acts as the native object given to the web view. The page calls its public methods, and each one
 * posts its work as a Runnable on the inherited wbHandler, so native steps run on that handler's
 * thread in the order they were posted. Results go back through callJS as a callback name, usually
 * supplied by the page, plus string arguments. Flags set here are written both to Const and,
 * through the shared-preferences editor, to storage, so MainActivity reads them on the next start.
 * Scanning is handed to MainActivity, firmware serving to HttpServerUtil, and the e-mail and MAC
 * list files live under external storage.
 */
package com.lg.solar.ac;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.lg.solar.ac.utils.EmailUtil;
import com.lg.solar.ac.utils.HttpServerUtil;
import com.lg.solar.ac.utils.WifiUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import kr.co.umix.web.ConnectJS;

public class SolarACJS extends ConnectJS {

	String rootPackage = "com.lg.solar.ac";
	HttpServerUtil serverUtil = null;
	/**
	 * Holds this so anonymous Runnables can pass the bridge to serverUtil, because inside them
	 * this means the Runnable.
	 */
	SolarACJS THIS = null;
	MainActivity mainActivity = null;
	
	public SolarACJS(MainActivity ctx, Handler hnd, WebView wv, SharedPreferences.Editor spEditor) {
		// The base class gets the application context, while mainActivity keeps the activity
		// itself for finish and codeScan.
		super(ctx.getApplicationContext(), hnd, wv, spEditor);
		mainActivity = ctx;
		serverUtil = new HttpServerUtil();
		THIS = this;
	}
	/**
	 * Closes only MainActivity by calling finish; it does not end the process.
	 */
	public void exitApp(){
		wbHandler.post(new Runnable(){
			public void run(){
				Log.i(Const.TAG, "앱을 종료합니다.");
				mainActivity.finish();
			}
		});
	}
	public void openWifiSetting(){
		wbHandler.post(new Runnable(){
			public void run(){
				Intent intent = new Intent(Intent.ACTION_MAIN, null);

				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// An explicit component in the system settings package opens the Wi-Fi settings
				// screen directly.
				ComponentName cn = new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings");

				intent.setComponent(cn);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				// The activity finishes after settings opens, so returning from settings does not
				// resume this page.
				mainActivity.finish();
			}
		});
	}
	/**
	 * 웹뷰 로드가 완료되었을 시 실행되는 함수
	 */
	public void onLoadComplete(){
		wbHandler.post(new Runnable(){
			
			public void run(){
				Log.i(Const.TAG, "페이지 로드 완료");
				WifiUtil wifi = new WifiUtil(ctx);
				// Always calls wifiCheckCallback with four strings: "true" or "false", a title, a
				// message, and "1" or "0" for systemTime. Connected with systemTime on gives
				// {"true","","","1"}; when not connected, the title and message come from string
				// resources.
				boolean wifi_result = wifi.isWifiConnected();
				String sysTime = "0";
				if(Const.systemTime)
					sysTime = "1";
				String[] params;
				if(wifi_result){
					params = new String[] {wifi_result+"", "", "", sysTime};
					callJS("wifiCheckCallback", params);
				}else{
					String title = ctx.getString(R.string.wifi_con_fail_title);
					String msg = ctx.getString(R.string.wifi_con_fail_text);
					params = new String[] {wifi_result+"", title, msg, sysTime};
					callJS("wifiCheckCallback", params);
				}
			}
		});
	}
	
	/**
	 * 시스템 시간 사용 여부를 저장하는 함수
	 * @param sysTime 시스템 시간 사용 여부 (true, false)
	 */
	public void setSystemTime(boolean sysTime){
		wbHandler.post(new Runnable(){
			
			public void run(){
				Log.i(Const.TAG, "sysTime : " + sysTime);
				// Const holds the value for this session, and the commit stores it under
				// systemTime for the next onCreate.
				Const.systemTime = sysTime;
				sharedPrefEditor.putBoolean("systemTime", sysTime);
				sharedPrefEditor.commit();
			}
		});
	}
	
	/**
	 * 웹뷰 자바스크립트와 진짜 현재 와이파이 상태를 맞추기 위한 함수
	 */
	public void getCurrentWifiStatus(){
		wbHandler.post(new Runnable(){
			
			public void run(){
				Log.i(Const.TAG, "CHECK HERE 2");
				// Resends the last value saved by MainActivity's listener, "0" or "1", so a page
				// loaded after the broadcast can sync; it is 0 before any broadcast.
				String[] param = {Const.currentWifiState+""};
				callJS("ac.onWifiStatusChanged", param);
			}
		});
	}
	/**
	 * 바코드 스캔 함수
	 * @param callback 콜백함수
	 */
	
	public void barcodeScan(String callback){
		wbHandler.post(new Runnable(){
			
			public void run(){
				Log.i(Const.TAG, "바코드를 읽어주세요");
				// codeScan stores the callback, and the result arrives later through
				// MainActivity.onActivityResult.
				mainActivity.codeScan(callback);
			}
		});
	}
	
	/**
	 * GW firmware 위치 정보를 리턴하는 함수
	 * @param callback 콜백함수
	 */
	public void getGWFirmwareInfo(final String callback){
		wbHandler.post(new Runnable(){
			
			public void run(){
				Log.i(Const.TAG, "START --> getGWFirmwareInfo");
				String fileName = "gwfirmware.bz2";
				// The callback is not called here. It is passed to fileDemonThread along with
				// THIS, and callbackGWFirmwareInfo takes the same fileName and callback pair to
				// report back.
				serverUtil.fileDemonThread(ctx, fileName, THIS, callback);
			}
		});
	}
	public void callbackGWFirmwareInfo(String fileName, String callback){
		// Sends the value of HttpServerUtil.getIPAddress(true) and the file size as strings, for
		// example {IP, "1024"} for a 1024-byte file.
		String IP = HttpServerUtil.getIPAddress(true);
		int fileSize = serverUtil.getFileSize(ctx, fileName);
		Log.e(Const.TAG, "fileName : " + fileName + ", fileSize : " + fileSize);
		String[] params = {IP, fileSize+""};
		callJS(callback, params);
	}
	/**
	 * MICOM firmware 위치 정보를 리턴하는 함수
	 * @param callback 콜백함수
	 */
	public void getMICFirmwareInfo(final String callback){
		wbHandler.post(new Runnable(){
			
			public void run(){
				String fileName = "acfirmware.hex";
				// Unlike the GW path, the callback is called in this same Runnable, right after
				// the server call, with the IP and file size.
				serverUtil.fileDemonMICThread(ctx, fileName);
				String IP = HttpServerUtil.getIPAddress(true);
				int fileSize = serverUtil.getFileSize(ctx, fileName);
				String[] params = {IP, fileSize+""};
				callJS(callback, params);
			}
		});
		
	}
	
	/**
	 * GW firmware 전송 중단하는 함수
	 */
	public void stopGWFWThread(){
		wbHandler.post(new Runnable(){
			
			public void run(){
				// Because starts and stops are both posted to wbHandler, a stop runs after any
				// start that was posted before it.
				serverUtil.fileDemonThereadStop();
				Log.i(Const.TAG, "fileDemonThreadStop...");
			}
		});
	}
	
	/**
	 * MICOM firmware 전송 중단하는 함수
	 */
	public void stopMICFWThread(){
		wbHandler.post(new Runnable(){
			
			public void run(){
				serverUtil.fileDemonMICThereadStop();
				Log.i(Const.TAG, "fileDemonMICThreadStop...");
			}
		});
	}
	
	/**
	 * 이메일 전송 함수 
	 * @param fileName 리스트 파일 이름
	 * @param data 파일 내용
	 * @param email 이메일 주소
	 * @param callback 이메일 보내기 버튼 클릭 시 콜백
	 */
	public void emailSend(final String fileName, final String data, final String email, final String callback){
		wbHandler.post(new Runnable(){
			
			public void run(){
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				Log.i(Const.TAG, "path : " + dirPath);
				Log.i(Const.TAG, "email : " + email);
				Log.i(Const.TAG, "data : " + data);
				// Rows arrive separated by ^, so "a^b" becomes two rows written after the header
				// "Date,AC Module ID,Event".
				String[] dataLines = data.split("\\^");
				
				// fileName comes from the page. Names such as "../x" that resolve outside the
				// storage root are rejected, and then no file is written and no callback is
				// called.
				if (!isInsideDirectory(new File(dirPath), new File(dirPath + "/" + fileName))) {
					Log.e(Const.TAG, "invalid file name : " + fileName);
					return;
				}
				
				try {
					
					String filePath = dirPath + "/" + fileName;
					// FileWriter replaces any existing file with the same name.
					BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
					try {
						out.write("Date,AC Module ID,Event");
						for(String line : dataLines)
						{
							out.newLine();
							out.write(line);
						}
					} finally {
						// Closing in finally flushes the buffered rows, even when a write throws.
						out.close();
					}
				} catch (IOException e) {
					// On a write failure the method returns without sending e-mail or calling the
					// callback.
					System.out.println(e);
					return;
				}
				File f = new File(dirPath + "/" + fileName);
				
				// After the file is handed to EmailUtil, the callback is called with no arguments.
				if (f.exists())
				{
					EmailUtil.sendEmail(mainActivity, email, fileName);
					String[] params = {};
					callJS(callback, params);
				}
			}
		});
	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// Adding the separator makes the prefix test match whole directory names: with base
			// "/a/b/", "/a/bc/x" is rejected and "/a/b/x" passes.
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// Paths that cannot be resolved count as outside.
			return false;
		}
	}

	/**
	 * MAC Address Load 함수
	 * @param callback
	 */
	public void importMACAddress(final String callback){
		wbHandler.post(new Runnable(){
			
			public void run(){
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SolarAC/macaddress.txt";
				File file = new File(filePath);
				// A missing file and a read error both call the callback with no arguments, so the
				// page cannot tell them apart.
				if (!file.exists())
				{
					Log.i(Const.TAG, "파일이 없습니다.");
					String[] params = {};
					callJS(callback, params);
				}
				else
				{
					try {
						Log.i(Const.TAG, filePath);
						BufferedReader in = new BufferedReader(new FileReader(filePath));
						StringBuffer sb = new StringBuffer();
						String line;
						try {
							while ((line = in.readLine()) != null)
							{
								Log.i(Const.TAG, line);
								// Lines are joined with no separator, so a file holding "aa" and
								// "bb" on two lines arrives as "aabb".
								sb.append(line);
							}
						} finally {
							in.close();
						}
						Log.i(Const.TAG, "MAC List : " + sb.toString());
						String[] params = {sb.toString()};
						callJS(callback, params);
					} catch (IOException e) {
						e.printStackTrace();
						String[] params = {};
						callJS(callback, params);
					}
				}
			}
		});
	}
	
	public void exportMACAddress(final String macList) {
		Log.i(Const.TAG, "exportMacAddress ==>\n " + macList);
		
		wbHandler.post(new Runnable() {
	
			public void run() {
				
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SolarAC/";
				File dir = new File(dirPath);
				// mkdir creates only the SolarAC folder itself; if that fails, FileWriter throws
				// and flag becomes false.
				if(!dir.exists())
					dir.mkdir();
				Log.i(Const.TAG, "path : " + dirPath);
				boolean flag = true;
				String fileName = "macaddress.txt";
				try {
					String filePath = dirPath + fileName;
					Log.i(Const.TAG, "fileFullPath : " + filePath);
					// Overwrites the file with macList exactly as given; importMACAddress later
					// reads it back.
					BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
					try {
						out.write(macList);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					System.out.println(e);
					flag = false;
				}
				String[] params = {flag+""};
				// Unlike the other methods, the result always goes to the fixed name
				// exportMacAddressCallback, as "true" or "false".
				callJS("exportMacAddressCallback", params);
			}
		});
	}

	/**
	 * 광고 어플 Open
	 */

	public void openAppStore() {
		wbHandler.post(new Runnable() {
			
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=com.example.gallery.lite"));
				// The base class was given the application context, which is not an activity, so
				// FLAG_ACTIVITY_NEW_TASK is needed to start the view.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(i);
			}
		});
	}
	
	/**
	 * 라이센스 동의 처리 함수
	 */
	public void setLicenseAgree(final String callback){
		wbHandler.post(new Runnable() {
			
			public void run() {
				// Once committed, the next onCreate reads agree as true and opens the intro page
				// instead of the agreement page.
				Const.isAgree = true;
				sharedPrefEditor.putBoolean("agree", Const.isAgree);
				sharedPrefEditor.commit();
				String[] params = {};
				callJS(callback, params);
			}
		});
	}
}
