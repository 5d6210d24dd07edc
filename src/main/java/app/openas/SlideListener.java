package app.openas;

import android.view.View;

import com.mivivex.ziparchiver.rar7z.activity.OpenAsDlg;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class SlideListener implements SlidingUpPanelLayout.PanelSlideListener {

    public final OpenAsDlg activity;

    public SlideListener(OpenAsDlg activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * A sheet dragged down out of sight closes the chooser; it is already gone, so no slide-out.
     */
    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (newState == PanelState.COLLAPSED) {
            activity.finishWithAnimation(false);
        }
    }
}
