/*
 * Stand-in for androidx's FragmentManager: queues committed back-stack records, executes them onto
 * its back stack, and enables its own back callback only while that stack holds a record.
 */
package androidx.fragment.app;

import android.util.Log;

import app.bridge.BackCallback;

import java.util.ArrayList;

public class FragmentManager {

    /** The back-stack record whose transition is in flight. */
    public a_2 g;
    /** True while the record in g is being handled. */
    public boolean h;
    public final BackCallback onBackPressedCallback = new BackCallback(this);
    /** How many back-stack changes were cancelled. */
    public int cancelledBackStackChanges;
    final ArrayList<a_2> backStack = new ArrayList<>();
    final ArrayList<a_2> pending = new ArrayList<>();

    /** Whether the FragmentManager log tag is loggable at this level. */
    public static boolean m(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    /** Executes the committed records, running each one's p runnables once. */
    public void h(boolean allowStateLoss) {
        ArrayList<a_2> records = new ArrayList<>(pending);
        pending.clear();
        for (a_2 record : records) {
            if (!backStack.contains(record)) {
                backStack.add(record);
            }
            ArrayList<Runnable> runnables = record.p;
            record.p = null;
            if (runnables != null) {
                for (Runnable runnable : runnables) {
                    runnable.run();
                }
            }
        }
    }

    /** Enables the back callback only while the back stack holds a record. */
    public void k() {
        onBackPressedCallback.enabled = !backStack.isEmpty();
    }
}
