/*
 * Starts MainActivity under Robolectric as Android's launcher does, hands it each acme:// link of
 * -Dlinks as a new VIEW intent and prints what the WebView loaded for it. Run by name:
 * mvn -q test -Dtest=Launch -Dlinks="acme://open/chat acme://auth"
 */
package ai.torsalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(
            MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowWebView webView = shadowOf(controller.get().getBridge().getWebView());
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (link.isEmpty()) {
                continue;
            }
            String before = webView.getLastLoadedUrl();
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            shadowOf(Looper.getMainLooper()).idle();
            String loaded = webView.getLastLoadedUrl();
            // Every load is a newly built string, so an unchanged object means nothing was loaded.
            System.out.println(link + " -> " + (loaded != before ? loaded : "loaded nothing"));
        }
    }
}
