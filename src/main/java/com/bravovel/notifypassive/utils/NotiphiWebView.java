/*
 * Activity that shows the page named by the "url" intent extra in a WebView with built-in zoom
 * controls. The layout and the view id are looked up by name at runtime through getIdentifier
 * instead of generated R constants. getIdentifier returns 0 when a name is not found.
 */
package com.bravovel.notifypassive.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NotiphiWebView extends Activity {
	
	private static final String TAG =  NotiphiWebView.class.getSimpleName();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		
		setContentView(res.getIdentifier("notiphi_webview_layout", "layout", getPackageName()));
		// This lookup has to come after setContentView, or findViewById has no layout to search.
		WebView webView = (WebView)findViewById(res.getIdentifier("notiphi_web_view", "id", getPackageName()));
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);

		// Set the WebViewClient so that when the results are displayed, navigation is handled properly.
		webView.setWebViewClient(new NotiphiCallBack());
		Log.d(TAG, "Notification url = " + getIntent().getStringExtra("url"));
		// Open the given url in the WebView.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	private class NotiphiCallBack extends WebViewClient {

		/**
		 * Returning false lets this WebView load every followed link itself instead of handing it
		 * to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}
}
