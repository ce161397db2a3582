/*
 * Gates WebView permission requests by origin: only requests from https on
 * DeepLinkSanitizer.APP_HOST reach Capacitor's own handling, and every other request is denied.
 */
package app.bridge;

import ai.torsalin.app.DeepLinkSanitizer;

import android.net.Uri;
import android.webkit.PermissionRequest;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebChromeClient;

public final class PermissionChromeClient extends BridgeWebChromeClient {

    public
    PermissionChromeClient(Bridge bridge)
    {
        super(bridge);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // A null request or origin counts as untrusted; the scheme must be exactly lowercase
        // https, while the host match ignores case.
        Uri origin = request != null ? request.getOrigin() : null;
        boolean trustedOrigin =
            origin != null
                && "https".equals(origin.getScheme())
                && DeepLinkSanitizer.APP_HOST.equalsIgnoreCase(origin.getHost());

        if (!trustedOrigin) {
            if (request != null) {
                request.deny();
            }
            return;
        }

        // Trusted origin: defer to Capacitor's own permission handling.
        super.onPermissionRequest(request);
    }
}
