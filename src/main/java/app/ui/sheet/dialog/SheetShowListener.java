/*
 * When the dialog appears with its panel already anchored, makes the async view visible and
 * clickable so that a tap expands the panel. In any other state, or without that view, nothing
 * changes.
 */
package app.ui.sheet.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.google.firebase.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class SheetShowListener implements DialogInterface.OnShowListener {

    public final BottomSheetDialog dialog;
    public final SlidingUpPanelLayout panelLayout;

    public SheetShowListener(BottomSheetDialog dialog, SlidingUpPanelLayout panelLayout) {
        this.dialog = dialog;
        this.panelLayout = panelLayout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The state is checked once per show, so a panel that becomes anchored only later does not
        // get this click handler from here.
        if (panelLayout.getPanelState() == PanelState.ANCHORED) {
            View v = this.dialog.builder.contentView.findViewById(R.id.async);
            if (null != v) {
                v.setVisibility(View.VISIBLE);
                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests the expanded state, the case that SheetPanelSlideListener
                        // handles with its rotation and action 3.
                        panelLayout.setPanelState(PanelState.EXPANDED);
                    }
                });
            }
        }
    }
}
