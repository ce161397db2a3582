/*
 * Stand-in for androidx's back-stack record: committed once, then executed by its FragmentManager.
 */
package androidx.fragment.app;

import java.util.ArrayList;

public class a_2 {

    private final FragmentManager manager;
    /** Whether the record is committed. */
    public boolean r;
    /** Runnables run once the record executes. */
    public ArrayList<Runnable> p;

    public a_2(FragmentManager manager) {
        this.manager = manager;
    }

    /** Commits the record, queueing it on its manager. */
    public void c(boolean allowStateLoss) {
        if (r) {
            throw new IllegalStateException("commit already called");
        }
        r = true;
        manager.pending.add(this);
    }
}
