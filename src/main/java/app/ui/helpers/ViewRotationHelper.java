package app.ui.helpers;

import android.view.View;

/**
 * Remembers a view's rotation before it is animated, so that it can be put back.
 */
public class ViewRotationHelper {
    public final View view;
    public final float rotation;

    public ViewRotationHelper(View view) {
        this.view = view;
        this.rotation = view.getRotation();
    }

    public void restore() {
        view.setRotation(rotation);
    }
}
