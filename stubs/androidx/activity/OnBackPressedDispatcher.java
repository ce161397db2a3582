/*
 * Stand-in for androidx's OnBackPressedDispatcher: a back press goes to the most recently added
 * enabled callback, and finishes the activity when none is enabled.
 */
package androidx.activity;

import android.app.Activity;

import app.bridge.BackCallback;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {

    private final Activity activity;
    private final ArrayList<BackCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Activity activity) {
        this.activity = activity;
    }

    /** Adds a callback for the owner; the stand-in keeps it for the activity's whole life. */
    public void a(Object owner, BackCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        BackCallback callback = enabledCallback();
        if (callback != null) {
            callback.handleOnBackPressed();
        } else {
            activity.finish();
        }
    }

    /** A cancelled back gesture goes to the callback that a back press would reach. */
    public void onBackCancelled() {
        BackCallback callback = enabledCallback();
        if (callback != null) {
            callback.handleOnBackCancelled();
        }
    }

    private BackCallback enabledCallback() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).enabled) {
                return callbacks.get(i);
            }
        }
        return null;
    }
}
