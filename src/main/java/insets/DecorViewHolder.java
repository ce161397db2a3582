/*
 * Holds a window's decor view for the system bar controllers.
 */
package insets;

import android.view.View;

public final class DecorViewHolder {

    public final View decorView;

    public DecorViewHolder(View decorView) {
        this.decorView = decorView;
    }
}
