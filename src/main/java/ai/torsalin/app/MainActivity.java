/*
 * Capacitor host activity that, on create, sets system bar colors and contrast, tightens the
 * bridge WebView's settings, installs PermissionChromeClient and a download listener, and
 * registers a back callback. VIEW intents that start it or arrive through onNewIntent are run through
 * DeepLinkSanitizer and, when they resolve to the app host, loaded into the WebView. Downloads are
 * checked, given a stripped file name and queued with DownloadManager, with a browsable VIEW
 * intent as the fallback.
 */
package ai.torsalin.app;

import insets.DecorViewHolder;

import app.bridge.BackCallback;
import app.bridge.PermissionChromeClient;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.view.q0;
import androidx.core.view.r0;
import androidx.core.view.s0;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;

import bars.SystemBarsController;

/**
 * Android host shell for the Capacitor app.
 */
public class MainActivity extends BridgeActivity {

    /** Status and navigation bar color used below API 35. */
    private static final String NATIVE_CHROME_COLOR = "#090A0C";
    /**
     * Compared by reference, so the same intent object is never routed twice, while a new intent
     * with the same URL still is.
     */
    private Intent lastHandledDeepLinkIntent;

    private void configureSystemBars() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int chrome = Color.parseColor(NATIVE_CHROME_COLOR);
            getWindow().setStatusBarColor(chrome);
            getWindow().setNavigationBarColor(chrome);
        }

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewHolder decorViewHolder = new DecorViewHolder(decorView);

        // The branch is picked by API level; setLightBars(false) and applyBars run after whichever
        // one was chosen.
        SystemBarsController controller;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            controller = new s0(window, decorViewHolder, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            controller = new q0(window, decorViewHolder, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            controller = new r0(window, decorViewHolder, 0);
        } else {
            controller = new q0(window, decorViewHolder, 0);
        }
        controller.setLightBars(false);
        controller.applyBars();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hardenWebView reads getBridge() and returns early on null, so it must follow
        // super.onCreate.
        configureSystemBars();
        hardenWebView();
        routeDeepLinkIfPresent(getIntent());
        // Built from this activity, so the callback's kind is 0 and it starts enabled.
        getOnBackPressedDispatcher().a(this, new BackCallback(this));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent() before routing, so later reads see the newest intent.
        setIntent(intent);
        routeDeepLinkIfPresent(intent);
    }

    /**
     * Load a sanitized deep link into the WebView, once per intent.
     */
    private void routeDeepLinkIfPresent(Intent intent) {
        // Repeated intents, non-VIEW actions, intents without data and links that do not resolve
        // are all ignored.
        if (intent == null || intent == lastHandledDeepLinkIntent) {
            return;
        }
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String resolvedUrl = DeepLinkSanitizer.resolveDeepLinkUrl(data.toString());
        if (resolvedUrl == null) {
            return;
        }
        // The resolved string is parsed again with Android's Uri, and its scheme and host must
        // match exactly before the WebView gets it.
        Uri target = Uri.parse(resolvedUrl);
        if (target == null || !DeepLinkSanitizer.APP_SCHEME.equals(target.getScheme())
            || !DeepLinkSanitizer.APP_HOST.equals(target.getHost())) {
            return;
        }
        // Set before the WebView lookup, so an intent that arrives while there is no WebView is
        // dropped for good rather than retried.
        lastHandledDeepLinkIntent = intent;

        Bridge bridge = getBridge();
        android.webkit.WebView webView = bridge != null ? bridge.getWebView() : null;
        if (webView == null) {
            return;
        }
        // Posting runs loadUrl later from the view's message queue, after onNewIntent has
        // returned.
        webView.post(() -> loadUrlOnView(webView, resolvedUrl));
    }

    private static void loadUrlOnView(android.webkit.WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * Add web and native hardening without relaxing runtime Chrome permission checks.
     */
    private void hardenWebView() {
        Bridge bridge = getBridge();
        if (bridge == null) {
            return;
        }

        android.webkit.WebView webView = bridge.getWebView();
        if (webView == null) {
            return;
        }

        // ── WebSettings hardening ──
        android.webkit.WebSettings settings = webView.getSettings();
        // Block file:// and content:// access
        settings.setAllowFileAccess(false);
        // Content URIs are blocked alongside file access.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Disable geolocation
        settings.setGeolocationEnabled(false);
        // Disable mixed content
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // ── Chrome client permission hardening ──
        webView.setWebChromeClient(new PermissionChromeClient(bridge));

        // ── Download handler ──
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
            handleFileDownload(url, userAgent, contentDisposition, mimeType));
    }

    /**
     * Handle file downloads from the WebView through the system DownloadManager,
     * falling back to a browsable VIEW intent.
     */
    private void handleFileDownload(String url, String userAgent, String contentDisposition, String mimeType) {
        // Any https URL with a host passes here; the stricter app-host check below only decides
        // whether cookies are sent.
        if (!DeepLinkSanitizer.isSafeDownloadUrl(url)) {
            return;
        }

        Uri downloadUri = Uri.parse(url);
        // The name guessed from the URL, Content-Disposition header and MIME type is reduced to a
        // bare file name with no directory part before it is used as the destination.
        String fileName = DeepLinkSanitizer.sanitizeDownloadFilename(
            android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType)
        );

        try {
            // Use the system DownloadManager
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // A missing service or any exception falls through to the VIEW intent below.
            if (dm != null) {
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                // Set MIME type when known
                if (mimeType != null && !mimeType.trim().isEmpty()) {
                    request.setMimeType(mimeType);
                }

                // Forward the user agent; cookies only for the app's own URLs
                if (userAgent != null && !userAgent.trim().isEmpty()) {
                    request.addRequestHeader("User-Agent", userAgent);
                }
                // The cookie header is added only for app-host URLs; downloads from other https
                // hosts carry no cookies.
                if (DeepLinkSanitizer.isVerifiedAppUrl(url)) {
                    String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
                    if (cookie != null && !cookie.isEmpty()) {
                        request.addRequestHeader("Cookie", cookie);
                    }
                }

                // UI: Show in notification center with the sanitized file name
                request.setTitle(fileName);
                request.setDescription("Downloading from Acme");
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                );

                // Save to the public Downloads folder
                request.setDestinationInExternalPublicDir(
                    android.os.Environment.DIRECTORY_DOWNLOADS,
                    fileName
                );

                dm.enqueue(request);
                android.widget.Toast.makeText(
                    this,
                    "Downloading " + fileName,
                    android.widget.Toast.LENGTH_SHORT
                ).show();
                // Returning here skips the fallback, which runs only when the DownloadManager path
                // did not finish.
                return;
            }
        } catch (Exception ignored) {
        }

        // Hands the URL to another app; with no handler, the download is dropped without notice.
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(viewIntent);
        } catch (ActivityNotFoundException ignored) {
            // No handler for this URL.
        }
    }
}
