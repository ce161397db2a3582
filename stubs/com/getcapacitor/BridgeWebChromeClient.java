/*
 * Stand-in for Capacitor's BridgeWebChromeClient: grants a WebView permission request when the app
 * holds the Android permissions its resources need, else asks the user for them and denies it.
 */
package com.getcapacitor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.ArrayList;

public class BridgeWebChromeClient extends WebChromeClient {

    private static final int PERMISSION_REQUEST_CODE = 9536;

    private final Bridge bridge;

    public BridgeWebChromeClient(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ArrayList<String> missing = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = null;
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permission = Manifest.permission.CAMERA;
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permission = Manifest.permission.RECORD_AUDIO;
            }
            if (permission != null
                && bridge.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            request.grant(request.getResources());
        } else {
            bridge.getActivity().requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            // Unlike Capacitor, which waits for the user's answer and then grants or denies, this
            // stub denies at once.
            request.deny();
        }
    }
}
