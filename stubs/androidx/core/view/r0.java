/*
 * Stand-in for androidx core's insets controller from API 26: the light status and navigation bar
 * flags of the decor view's system UI visibility.
 */
package androidx.core.view;

import android.view.View;
import android.view.Window;

import insets.DecorViewHolder;

public class r0 extends q0 {

    public r0(Window window, DecorViewHolder holder, int kind) {
        super(window, holder, kind);
    }

    @Override
    int lightFlags() {
        return super.lightFlags() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    }
}
