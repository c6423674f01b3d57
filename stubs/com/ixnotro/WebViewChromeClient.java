/*
 * Stand-in for the ad network SDK's web client: an ad service, not rebuilt. It shows the page's
 * loading progress in the window.
 */
package com.ixnotro;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {
    private final Activity activity;

    public WebViewChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.setProgress(progress * 100);
    }
}
