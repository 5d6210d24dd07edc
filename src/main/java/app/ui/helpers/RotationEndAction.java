package app.ui.helpers;

import android.view.View;

/**
 * Ends the turn of the sheet's expand arrow: the expanded sheet has nothing more to expand, so the
 * arrow is hidden and turned back, ready for the fade-in when the sheet is anchored again.
 */
public class RotationEndAction implements Runnable {
    public final View view;
    public final ViewRotationHelper rotationHelper;

    public RotationEndAction(View view, ViewRotationHelper rotationHelper) {
        this.view = view;
        this.rotationHelper = rotationHelper;
    }

    @Override
    public void run() {
        view.setAlpha(0);
        rotationHelper.restore();
    }
}
