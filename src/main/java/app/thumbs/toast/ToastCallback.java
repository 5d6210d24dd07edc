package app.thumbs.toast;

import android.widget.Toast;

/** Told when a toast's window could not be added (its token was already gone). */
public interface ToastCallback {
    default void onBadTokenCaught(Toast toast) {
    }
}
