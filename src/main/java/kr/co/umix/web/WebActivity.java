/*
 * Base activity for a single-WebView screen. initLayout must run first, since it sets wv and
 * creates a Handler on the calling thread's looper; initWebView then enables JavaScript, exposes
 * the bridge and loads a page from assets.
 */
package kr.co.umix.web;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 웹뷰 하나로 HTML 페이지를 보여주는 액티비티
 */
public class WebActivity extends Activity {

	protected WebView wv = null;
	protected Handler wbHandler = null;

	/**
	 * 레이아웃을 설정하고 웹뷰와 핸들러를 준비한다
	 * @param layoutID 레이아웃 아이디
	 * @param webViewId 웹뷰 아이디
	 */
	protected void initLayout(int layoutID, int webViewId){
		setContentView(layoutID);
		wv = findViewById(webViewId);
		wbHandler = new Handler();
	}

	/**
	 * 자바스크립트 브리지를 등록하고 assets 의 시작 페이지를 연다
	 * @param url assets 안의 페이지 경로
	 * @param js 자바스크립트 브리지
	 * @param name 페이지에서 브리지를 부르는 이름
	 */
	protected void initWebView(String url, ConnectJS js, String name){
		wv.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, link navigation would leave the WebView for an outside browser.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.addJavascriptInterface(js, name);
		wv.loadUrl("file:///android_asset/" + url);
	}
}
