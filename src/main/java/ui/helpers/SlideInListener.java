package ui.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Leaves the view in its laid-out place when the slide ends or is cut short. */
public class SlideInListener extends AnimatorListenerAdapter {
    private final View view;

    public SlideInListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setTranslationY(0);
    }
}
