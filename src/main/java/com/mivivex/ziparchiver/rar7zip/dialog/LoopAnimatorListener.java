/*
 * Restarts the AnimatorSet it holds every time that set ends, so the three-dot animation that
 * LoadingDialog.animateTexts builds keeps looping; the start, cancel and repeat callbacks do
 * nothing.
 */
package com.mivivex.ziparchiver.rar7zip.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;

class LoopAnimatorListener implements Animator.AnimatorListener {
    final LoadingDialog loadingDialog;
    final AnimatorSet animatorSet;

    LoopAnimatorListener(LoadingDialog loadingDialog, AnimatorSet animatorSet) {
        this.loadingDialog = loadingDialog;
        this.animatorSet = animatorSet;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Starting again from the end callback replays every child animator from its first value,
        // including its start delay.
        animatorSet.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
