/*
 * Robolectric tests that drive MainActivity through its solAC JavaScript bridge and check the
 * javascript: URL the WebView loads last, along with started intents, dialogs, files and the
 * firmware HTTP ports. Each test builds a fresh activity, calls bridge or activity methods, then
 * idles the main looper so posted loadUrl calls run before asserting. Static Const fields carry
 * state between activities, so they are reset before each test.
 */
package com.lg.solar.ac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.lg.solar.ac.utils.HttpServerUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String INTRO = "file:///android_asset/page/intro.html";
	private static final String AGREEMENT = "file:///android_asset/page/firstAgreement.html";

	/**
	 * Without this reset, an agreement from one test would make later tests open the intro page.
	 */
	@Before
	public void newProcess() {
		Const.isAgree = false;
		Const.systemTime = false;
		Const.currentWifiState = 0;
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WebView web(MainActivity a) {
		return a.findViewById(R.id.mainWebView);
	}

	/**
	 * The bridge object registered with the WebView under the name solAC.
	 */
	private static SolarACJS solAC(MainActivity a) {
		return (SolarACJS) shadowOf(web(a)).getJavascriptInterface("solAC");
	}

	/** 메인 스레드의 일을 끝낸 뒤 웹뷰가 마지막으로 연 주소 */
	private static String page(MainActivity a) {
		// callJS posts loadUrl to the handler, so without idling the last URL would still be the
		// earlier one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	@Test
	public void agreementIsAskedUntilAgreed() {
		MainActivity a = start();
		assertEquals(AGREEMENT, page(a));
		solAC(a).setLicenseAgree("agreed");
		assertEquals("javascript:agreed()", page(a));
		// The intro page still opens after the static flag is cleared, so the agreement is
		// expected to outlive it.
		Const.isAgree = false;
		assertEquals(INTRO, page(start()));
	}

	@Test
	public void loadCompleteReportsWifiAndSavedSystemTime() {
		MainActivity a = start();
		solAC(a).onLoadComplete();
		// The last argument follows setSystemTime, 0 before and 1 after; the first is false while
		// no Wi-Fi network is connected.
		assertEquals("javascript:wifiCheckCallback('false','Wi-Fi not connected','Connect to the gateway Wi-Fi network and try again.','0')", page(a));
		solAC(a).setSystemTime(true);
		solAC(a).onLoadComplete();
		assertEquals("javascript:wifiCheckCallback('false','Wi-Fi not connected','Connect to the gateway Wi-Fi network and try again.','1')", page(a));
		// The connected network is set before b starts, and the saved system time still gives 1.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity b = start();
		solAC(b).onLoadComplete();
		assertEquals("javascript:wifiCheckCallback('true','','','1')", page(b));
	}

	@Test
	public void backKeyExitAndOutsideScreens() {
		MainActivity a = start();
		a.onBackPressed();
		assertEquals("javascript:ac.onKeyBack()", page(a));
		solAC(a).exitApp();
		page(a);
		assertTrue(a.isFinishing());
		MainActivity b = start();
		// Opening Wi-Fi settings also finishes the activity, while the app store link is opened
		// with the market scheme.
		solAC(b).openWifiSetting();
		page(b);
		assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(b.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
		solAC(b).openAppStore();
		page(b);
		assertEquals("market://details?id=com.example.gallery.lite", shadowOf(b.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void barcodeResultReachesPage() {
		MainActivity a = start();
		solAC(a).barcodeScan("scanned");
		page(a);
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AC'01"));
		// The quote in the scan result arrives escaped by callJS.
		assertEquals("javascript:scanned('AC\\'01')", page(a));
	}

	@Test
	public void macAddressesExportThenImport() {
		MainActivity a = start();
		// Before any export, import calls the callback with no arguments.
		solAC(a).importMACAddress("macs");
		assertEquals("javascript:macs()", page(a));
		solAC(a).exportMACAddress("00:11:22:33:44:55");
		assertEquals("javascript:exportMacAddressCallback('true')", page(a));
		solAC(a).importMACAddress("macs");
		assertEquals("javascript:macs('00:11:22:33:44:55')", page(a));
	}

	@Test
	public void progressShowsAndHides() {
		MainActivity a = start();
		a.showProgress();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Data Loading...", shadowOf(dialog).getMessage());
		a.hideProgress();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void wifiStateReachesPage() {
		MainActivity a = start();
		int[] states = {WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLING,
				WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_UNKNOWN};
		// Enabled and enabling show 1 and the rest show 0, so ENABLING, which STATUS maps to 3,
		// still shows 1.
		String[] shown = {"1", "0", "1", "0", "0"};
		for (int i = 0; i < states.length; i++) {
			a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, states[i]));
			String call = "javascript:ac.onWifiStatusChanged('" + shown[i] + "')";
			assertEquals(call, page(a));
			// Clearing the URL shows that getCurrentWifiStatus makes its own call with the last
			// stored state, rather than leaving the broadcast's URL in place.
			web(a).loadUrl("about:blank");
			solAC(a).getCurrentWifiStatus();
			assertEquals(call, page(a));
		}
	}

	@Test
	public void wifiDisconnectTurnsWifiOff() {
		MainActivity a = start();
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned on first so the assertion shows that wifiDisconnect turned it off.
		wifi.setWifiEnabled(true);
		a.wifiDisconnect();
		assertFalse(wifi.isWifiEnabled());
	}

	private static byte[] get(int port) throws Exception {
		// Reads the whole response body from the local firmware port.
		return new URL("http://127.0.0.1:" + port + "/").openStream().readAllBytes();
	}

	/** close() 는 기다리던 accept() 가 끝나야 포트를 놓으므로 잠시 다시 시도한다 */
	private static void assertRefused(int port) throws Exception {
		// Up to 20 tries 50 ms apart, about one second, before the port counts as still open.
		for (int i = 0; i < 20; i++) {
			try {
				get(port);
				Thread.sleep(50);
			} catch (IOException e) {
				return;
			}
		}
		fail("port " + port + " still open");
	}

	@Test
	public void gatewayFirmwareServedUntilStopped() throws Exception {
		MainActivity a = start();
		byte[] file = a.getAssets().open("gwfirmware.bz2").readAllBytes();
		solAC(a).getGWFirmwareInfo("gw");
		assertEquals("javascript:gw('" + HttpServerUtil.getIPAddress(true) + "','" + file.length + "')", page(a));
		// Two fetches show the server keeps accepting after answering one client.
		assertArrayEquals(file, get(HttpServerUtil.GW_PORT));
		assertArrayEquals(file, get(HttpServerUtil.GW_PORT));
		solAC(a).stopGWFWThread();
		page(a);
		assertRefused(HttpServerUtil.GW_PORT);
		// Starting again after a stop opens the port anew, and the final stop frees it for later
		// tests.
		solAC(a).getGWFirmwareInfo("gw");
		page(a);
		assertArrayEquals(file, get(HttpServerUtil.GW_PORT));
		solAC(a).stopGWFWThread();
		page(a);
	}

	@Test
	public void micomFirmwareServedUntilStopped() throws Exception {
		MainActivity a = start();
		byte[] file = a.getAssets().open("acfirmware.hex").readAllBytes();
		// MICOM firmware uses MIC_PORT, so it can run alongside the gateway server.
		solAC(a).getMICFirmwareInfo("mic");
		assertEquals("javascript:mic('" + HttpServerUtil.getIPAddress(true) + "','" + file.length + "')", page(a));
		assertArrayEquals(file, get(HttpServerUtil.MIC_PORT));
		solAC(a).stopMICFWThread();
		page(a);
		assertRefused(HttpServerUtil.MIC_PORT);
	}

	@Test
	public void emailSendWritesListAndOpensMail() throws Exception {
		MainActivity a = start();
		// Entries are split on ^ into lines below a fixed header row, and the mail intent sits
		// inside the chooser's EXTRA_INTENT.
		solAC(a).emailSend("events.csv", "d1,id1,ev1^d2,id2,ev2", "someone@example.com", "sent");
		assertEquals("javascript:sent()", page(a));
		File f = new File(Environment.getExternalStorageDirectory(), "events.csv");
		assertEquals("Date,AC Module ID,Event\nd1,id1,ev1\nd2,id2,ev2", new String(Files.readAllBytes(f.toPath())));
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("someone@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Uri.fromFile(f), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emailSendRefusesNameOutsideStorage() {
		MainActivity a = start();
		// A name leading out of external storage is refused: no callback runs, so the page stays
		// on the agreement, no mail app opens and no file is written in the parent directory.
		solAC(a).emailSend("../x.csv", "d1,id1,ev1", "someone@example.com", "sent");
		assertEquals(AGREEMENT, page(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "x.csv").exists());
	}
}
