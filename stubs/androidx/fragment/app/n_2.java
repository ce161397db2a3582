/*
 * Stand-in for androidx's runnable that tells a FragmentManager its back-stack change was cancelled.
 */
package androidx.fragment.app;

public final class n_2 implements Runnable {

    private final FragmentManager manager;

    public n_2(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.cancelledBackStackChanges++;
    }
}
