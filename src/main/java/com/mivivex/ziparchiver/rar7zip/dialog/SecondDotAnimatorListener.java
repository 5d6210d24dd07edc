package com.mivivex.ziparchiver.rar7zip.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shows the second dot only while it moves; LoopAnimatorListener starts the next round.
 */
class SecondDotAnimatorListener implements Animator.AnimatorListener {
    final LoadingDialog loadingDialog;

    SecondDotAnimatorListener(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
