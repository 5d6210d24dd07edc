/*
 * Dismisses the dialog when a touch begins on the outside view at a Y position above the info
 * view's top edge.
 */
package app.ui.sheet.dialog;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.R;

public class OutsideTouchListener implements View.OnTouchListener {

    public final BottomSheetDialog dialog;
    public final View infoView;

    public OutsideTouchListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
        // Looked up once, when the listener is built; onCreate builds it only after
        // setContentView.
        this.infoView = dialog.findViewById(R.id.info);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getY() < infoView.getTop()) {
                dialog.dismiss();
            }
        }

        // Returns false so the touch is not consumed and still reaches other handlers.
        return false;
    }
}
