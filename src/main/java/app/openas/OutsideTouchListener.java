package app.openas;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.activity.OpenAsDlg;

public class OutsideTouchListener implements View.OnTouchListener {

    public final OpenAsDlg activity;
    public final View panelView;

    public OutsideTouchListener(OpenAsDlg activity) {
        this.activity = activity;
        // The sheet is the sliding panel, the second child of sup_sliding; the content must be set.
        this.panelView = ((ViewGroup) activity.findViewById(R.id.sup_sliding)).getChildAt(1);
    }

    /**
     * A touch above the sheet closes the chooser with the slide-out.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            panelView.getLocationOnScreen(location);
            if (event.getRawY() < location[1]) {
                activity.finishWithAnimation(true);
            }
        }

        return false;
    }
}
