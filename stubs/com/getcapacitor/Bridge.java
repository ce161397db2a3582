/*
 * Stand-in for Capacitor's Bridge: the activity and the WebView that the app runs in.
 */
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

public class Bridge {

    private final Activity activity;
    private final WebView webView;

    public Bridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }
}
