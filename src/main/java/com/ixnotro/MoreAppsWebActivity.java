/*
 * Shows a web page in a WebView with JavaScript enabled, passing the SDK key as a query parameter,
 * and displays window progress through a WebViewChromeClient.
 */
package com.ixnotro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.ixnotro.data.ApiKeys;

public class MoreAppsWebActivity extends Activity {
	
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		        
		// Android requires window features to be requested before setContentView, or it throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(Layouts.more_apps_web);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		final String sdkKey = ApiKeys.getSdkKey(getApplicationContext());	
		
		webView = (WebView)findViewById(Ids.web_view);          
        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.adnetwork.example/api/profile?key="+ sdkKey);
        webView.setWebChromeClient(new WebViewChromeClient(this));
   
	}
}
