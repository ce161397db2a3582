/*
 * Stand-in for androidx core's insets controller: kind 1 sets the light status and navigation bar
 * appearance through the window's WindowInsetsController (API 30 on); kind 0 sets the decor view's
 * system UI visibility, with the light status bar flag alone (below API 26).
 */
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import bars.SystemBarsController;
import insets.DecorViewHolder;

public class q0 extends SystemBarsController {

    private static final int LIGHT_APPEARANCE = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    private final Window window;
    private final DecorViewHolder holder;
    private final int kind;

    public q0(Window window, DecorViewHolder holder, int kind) {
        this.window = window;
        this.holder = holder;
        this.kind = kind;
    }

    /** The system UI visibility flags that make the bars light. */
    int lightFlags() {
        return View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }

    @Override
    public void applyBars() {
        if (kind == 1) {
            window.getInsetsController().setSystemBarsAppearance(lightBars ? LIGHT_APPEARANCE : 0, LIGHT_APPEARANCE);
            return;
        }
        View decorView = holder.decorView;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(lightBars ? visibility | lightFlags() : visibility & ~lightFlags());
    }
}
