/*
 * Maps panel state changes to dialog behavior. Collapsing dismisses the dialog. Expanding rotates
 * the async view half a turn and reports action 3, and anchoring fades that view in and reports
 * action 2. Other states and slide progress are ignored.
 */
package app.ui.sheet.dialog;

import android.view.View;

import ui.helpers.UiUtils;
import app.ui.helpers.RotationEndAction;
import app.ui.helpers.ViewRotationHelper;

import com.google.firebase.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class SheetPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {


    public final BottomSheetDialog dialog;

    public SheetPanelSlideListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (newState == PanelState.COLLAPSED) {
            // Collapsing goes through BottomSheetDialog.dismiss, so the callback hears action 1
            // rather than a panel-specific code.
            dialog.dismiss();
        } else if (newState == PanelState.EXPANDED) {
            View v = dialog.findViewById(R.id.async);
            if (null != v) {
                ViewRotationHelper helper = new ViewRotationHelper(v);
                RotationEndAction action = new RotationEndAction(v, helper);
                // The rotation to 180 degrees takes 300 ms and finishes by running
                // RotationEndAction with the same view and its ViewRotationHelper.
                v.animate().rotation(180).setDuration(300).withEndAction(action);
            }

            if (null != dialog.callback) {
                dialog.callback.handleMenuAction(dialog, 3);
            }
        } else if (newState == PanelState.ANCHORED) {
            View v = dialog.findViewById(R.id.async);
            if (null != v) {
                // The fade-in also lasts 300 ms and is skipped when the layout has no async view.
                UiUtils.fadeIn(v, 300);
            }

            if (null != dialog.callback) {
                dialog.callback.handleMenuAction(dialog, 2);
            }
        }
    }
}
