package ui.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Ends a fade. With a bitmap, the view has faded out: the bitmap is put in and the view fades
 * back in over the given time.
 */
public class FadeInListener extends AnimatorListenerAdapter {
    private final View view;
    private final Bitmap bitmap;
    private final int duration;

    public FadeInListener(View view) {
        this(view, null, 0);
    }

    public FadeInListener(View view, Bitmap bitmap, int duration) {
        this.view = view;
        this.bitmap = bitmap;
        this.duration = duration;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (bitmap == null) {
            view.setAlpha(1f);
            return;
        }
        ((ImageView) view).setImageBitmap(bitmap);
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }
}
