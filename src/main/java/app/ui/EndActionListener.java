/*
 * Runs the stored action from onAnimationEnd, which Animator also calls after cancel, so the
 * action runs however the animation stops.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs an action when an animation ends.
 */
public class EndActionListener extends AnimatorListenerAdapter {
    public final Runnable action;

    public EndActionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        action.run();
    }
}
