/*
 * Back-navigation callback whose cancel behaviour depends on what built it: an activity gives kind
 * 0, where cancelling does nothing, and a FragmentManager gives kind 1, where cancelling tears
 * down the transition the manager holds in g. Every constructor chains to the boolean one, which
 * sets enabled and creates the cancellables list.
 */
package app.bridge;

import ai.torsalin.app.MainActivity;

import android.util.Log;

import androidx.activity.D_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;
import androidx.fragment.app.n_2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final
class BackCallback
{
    public D_2 callback;
    /**
     * Only 0 or 1 are set by the constructors; any other value reaches default and does nothing.
     */
    public int kind;
    /**
     * Case 1 casts this back to FragmentManager, so owner must always match kind.
     */
    public Object owner;
    public boolean enabled;
    public final CopyOnWriteArrayList cancellables;

    public
    BackCallback(
        MainActivity activity)
    {
        this(true);
        this.kind = 0;
        this.owner = activity;
    }

    public
    void handleOnBackCancelled()
    {
        switch (this.kind)
        {
            case 1:
            {
                FragmentManager fm = (FragmentManager) this.owner;
                if (FragmentManager.m(Log.DEBUG))
                {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = " + true + " fragment manager " + fm);
                }
                if (FragmentManager.m(Log.DEBUG))
                {
                    Log.d("FragmentManager", "cancelBackStackTransition for transition " + fm.g);
                }
                a_2 transition = fm.g;
                // With no transition in g, the call only logs and returns.
                if (transition != null)
                {
                    // Clears r and appends an n_2 for this manager to p, creating p on first use.
                    transition.r = false;
                    n_2 onCommit = new n_2(fm);
                    if (transition.p == null)
                    {
                        transition.p = new ArrayList<>();
                    }
                    transition.p.add(onCommit);
                    fm.g.c(true);
                    // fm.h stays true only across h(true) and k(); g is cleared last, so a second
                    // cancel finds null and returns.
                    fm.h = true;
                    fm.h(true);
                    fm.k();
                    fm.h = false;
                    fm.g = null;
                }
                return;
            }
            default:
                return;
        }
    }

    public final
    void handleOnBackPressed()
    {
    }

    public
    BackCallback(
        boolean enabled)
    {
        this.enabled = enabled;
        // Created for every constructor, so it is never null; copy-on-write lets it be iterated
        // while entries change.
        this.cancellables = new CopyOnWriteArrayList<>();
    }

    public
    BackCallback(
        FragmentManager fm)
    {
        // Unlike the activity callback, this one starts disabled.
        this(false);
        this.kind = 1;
        this.owner = fm;
    }
}
