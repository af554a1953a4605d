/*
 * Holds the context, handler, WebView and preferences editor for subclasses, and calls page
 * functions by loading javascript: URLs on the handler's thread.
 */
package kr.co.umix.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.WebView;

/**
 * 웹뷰 페이지와 자바 사이의 자바스크립트 브리지
 */
public class ConnectJS {

	protected Context ctx = null;
	protected Handler wbHandler = null;
	protected WebView wv = null;
	protected SharedPreferences.Editor sharedPrefEditor = null;

	public ConnectJS(Context ctx, Handler hnd, WebView wv, SharedPreferences.Editor spEditor) {
		this.ctx = ctx;
		this.wbHandler = hnd;
		this.wv = wv;
		this.sharedPrefEditor = spEditor;
	}

	/**
	 * 페이지의 자바스크립트 함수를 호출한다 (어느 스레드에서나)
	 * @param function 함수 이름
	 * @param params 문자열 인자, null 이면 인자 없이 호출
	 */
	public void callJS(String function, String[] params){
		StringBuilder script = new StringBuilder("javascript:" + function + "(");
		for(int i = 0; params != null && i < params.length; i++){
			if(i > 0)
				script.append(",");
			// Backslashes are escaped before quotes, so the added backslashes are not doubled;
			// AC'01 becomes 'AC\'01'.
			script.append("'").append(params[i].replace("\\", "\\\\").replace("'", "\\'")).append("'");
		}
		final String url = script.append(")").toString();
		// Posting lets callJS run from any thread while loadUrl runs on the thread wbHandler
		// belongs to; null params give function().
		wbHandler.post(new Runnable(){
			public void run(){
				wv.loadUrl(url);
			}
		});
	}
}
