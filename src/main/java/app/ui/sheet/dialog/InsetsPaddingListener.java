/*
 * Pads the given content view by the bottom system-window inset and gives that inset to the panel
 * with a fixed color argument. It then consumes the insets so they are not passed on.
 */
package app.ui.sheet.dialog;

import android.view.View;
import android.view.WindowInsets;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {

    public final View contentView;
    public final SlidingUpPanelLayout panelLayout;

    public InsetsPaddingListener(BottomSheetDialog dialog, View contentView, SlidingUpPanelLayout panelLayout) {
        this.contentView = contentView;
        this.panelLayout = panelLayout;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // A zero bottom inset changes nothing but is still consumed. A positive inset also sets
        // the left, top and right padding to 0.
        int insetBottom = insets.getSystemWindowInsetBottom();
        if (insetBottom > 0) {
            contentView.setPadding(0, 0, 0, insetBottom);
            panelLayout.setBottomInset(insetBottom, 0x66000000);
        }
        return insets.consumeSystemWindowInsets();
    }
}
