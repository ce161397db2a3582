/*
 * Robolectric tests of the jobs that MainActivity runs: launch, system bars, deep links,
 * downloads, back presses and the permission gate.
 */
package ai.torsalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.bridge.PermissionChromeClient;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a new instance under Robolectric's runner, so every test has its own controller
 * and its own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both light-bar appearance bits. As value and mask, the pair turns both bits on; ANDed with
     * the current appearance, it tests whether either bit is still set.
     */
    private static final int LIGHT_BARS = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    /**
     * Built but not yet created, so a test can touch the window before start() drives it through
     * setup.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(
        MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

    /**
     * Call at most once per test, because setup() runs create, start and resume on this
     * controller's single activity.
     */
    private MainActivity start() {
        return controller.setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    /**
     * newIntent hands the intent to the running activity, and idle() runs whatever it posted to
     * the main looper before the URL is read. If nothing was loaded, the result is still the
     * previous URL (or null), so callers compare by identity or against null.
     */
    private String deliver(MainActivity activity, Intent intent) {
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void launchHardensTheWebView() {
        WebView webView = webView(start());
        WebSettings settings = webView.getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowContentAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(webView.getWebChromeClient() instanceof PermissionChromeClient);
        assertNotNull(shadowOf(webView).getDownloadListener());
    }

    @Test
    public void launchClearsLightSystemBars() {
        MainActivity activity = controller.get();
        activity.getWindow().getDecorView();
        WindowInsetsController insets = activity.getWindow().getInsetsController();
        // Both bits start light, so the assertion can only pass if launch actively clears them.
        insets.setSystemBarsAppearance(LIGHT_BARS, LIGHT_BARS);
        start();
        assertEquals(0, insets.getSystemBarsAppearance() & LIGHT_BARS);
    }

    @Test
    public void deepLinkLoadsTheResolvedUrlOncePerIntent() {
        MainActivity activity = start();
        Intent intent = view("acme://open/chat/42?tab=files#msg-7");
        // Checks that the manifest routes the link to MainActivity, not only that onNewIntent
        // handles it.
        assertEquals(MainActivity.class.getName(),
            activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        String loaded = deliver(activity, intent);
        // Only the scheme and authority are replaced; the path, the query and the fragment pass
        // through unchanged.
        assertEquals("https://app.acme.example/chat/42?tab=files#msg-7", loaded);
        // Every route loads a newly built string, so the same object means nothing was loaded.
        assertSame(loaded, deliver(activity, intent));
        // A link that starts the app is loaded as well.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, view("acme://auth")).setup().get();
        // The launch intent's link may be loaded from posted work, so the looper is drained before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.acme.example/login", shadowOf(webView(started)).getLastLoadedUrl());
    }

    @Test
    public void refusedDeepLinkLoadsNothing() {
        MainActivity activity = start();
        // The refused link loads nothing, and the null result also shows that the launcher start
        // itself loaded no URL.
        assertNull(deliver(activity, view("acme://open/admin")));
    }

    @Test
    public void downloadIsQueuedWithHeadersIntoDownloads() {
        MainActivity activity = start();
        DownloadListener listener = shadowOf(webView(activity)).getDownloadListener();
        String url = "https://app.acme.example/files/7";
        // Cookies for two hosts, so the test can tell whether a request carries only the cookies
        // of its own URL.
        CookieManager.getInstance().setCookie(url, "session=abc");
        CookieManager.getInstance().setCookie("https://cdn.other.example", "tracker=1");
        // The header names the file "..report.pdf.", and the leading and trailing dots are
        // stripped from it, as sanitizeDownloadFilename does with ". ..hidden. ".
        listener.onDownloadStart(url, "agent/1", "attachment; filename=\"..report.pdf.\"",
            "application/pdf", 10);
        assertEquals("Downloading report.pdf", ShadowToast.getTextOfLatestToast());
        // An HTTPS URL on another host still passes isSafeDownloadUrl, so it is queued; the
        // plain-HTTP URL on the next line is refused.
        listener.onDownloadStart("https://cdn.other.example/a.pdf", "agent/1", null, "application/pdf", 10);
        listener.onDownloadStart("http://app.acme.example/b.pdf", "agent/1", null, "application/pdf", 10);

        ShadowDownloadManager downloads =
            shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Two requests: the app file and the CDN file. The HTTP URL never reaches the
        // DownloadManager.
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest app = shadowOf(downloads.getRequest(0));
        assertEquals("report.pdf", app.getTitle().toString());
        List<Pair<String, String>> headers = app.getRequestHeaders();
        assertTrue(headers.contains(Pair.create("User-Agent", "agent/1")));
        assertTrue(headers.contains(Pair.create("Cookie", CookieManager.getInstance().getCookie(url))));
        // The file goes into the public Downloads folder under the cleaned name, not the name from
        // the header.
        assertEquals(Uri.fromFile(new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")),
            app.getDestination());
        // The request for the other host carries no Cookie header at all, so not even that host's
        // own tracker cookie is sent.
        for (Pair<String, String> header : shadowOf(downloads.getRequest(1)).getRequestHeaders()) {
            assertFalse("Cookie".equals(header.first));
        }
    }

    @Test
    public void backPressIsTakenByTheEnabledCallback() {
        MainActivity activity = start();
        // BridgeActivity hands the press to its dispatcher, which finishes the activity only when
        // no callback is enabled. Not finishing shows that an enabled callback took the press.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionRequestsAreGatedByOrigin() {
        MainActivity activity = start();
        // With CAMERA already held, the origin alone decides the answer.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(request(activity, "https://app.acme.example").granted);
        assertTrue(request(activity, "https://other.example").denied);
        // Same host but plain HTTP, so it counts as a different origin and is denied.
        assertTrue(request(activity, "http://app.acme.example").denied);
        // None of the three requests asked for a runtime permission, because CAMERA was already
        // held.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).denyPermissions(Manifest.permission.CAMERA);
        // The origin is allowed, but CAMERA is missing. The request is denied at once and CAMERA
        // is asked for.
        FakeRequest missing = request(activity, "https://app.acme.example");
        assertTrue(missing.denied);
        assertEquals(Manifest.permission.CAMERA,
            shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Goes through the WebView's installed chrome client, so the test checks the client that
     * launch really set.
     */
    private static FakeRequest request(MainActivity activity, String origin) {
        FakeRequest request = new FakeRequest(origin);
        webView(activity).getWebChromeClient().onPermissionRequest(request);
        return request;
    }

    /** A video capture request from one origin that records its answer. */
    private static final class FakeRequest extends PermissionRequest {
        private final Uri origin;
        boolean granted;
        boolean denied;

        FakeRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            // Always video capture, which is the resource that maps to the CAMERA permission.
            return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            // The resource list is ignored; only the fact that an answer was given is kept.
            granted = true;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
