/*
 * Runs the content view's slide-in animation once, just before its first draw, and then removes
 * itself from the view tree observer.
 */
package app.ui.sheet.dialog;

import android.view.ViewTreeObserver;

import ui.helpers.UiUtils;

public class SheetPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final BottomSheetDialog dialog;

    public SheetPreDrawListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onPreDraw() {
        UiUtils.animateSlideIn(dialog.builder.contentView);
        dialog.builder.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets that pending frame draw.
        return true;
    }
}
