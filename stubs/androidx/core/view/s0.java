/*
 * Stand-in for androidx core's insets controller from API 35: the window's WindowInsetsController,
 * as q0 kind 1 writes it.
 */
package androidx.core.view;

import android.view.Window;

import insets.DecorViewHolder;

public class s0 extends q0 {

    public s0(Window window, DecorViewHolder holder, int kind) {
        super(window, holder, kind);
    }
}
