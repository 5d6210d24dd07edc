package com.mivivex.ziparchiver.rar7zip.dialog;

/**
 * Shows the third dot only while it moves, as the first dot's listener does.
 */
class ThirdDotAnimatorListener extends FirstDotAnimatorListener {
    ThirdDotAnimatorListener(LoadingDialog loadingDialog) {
        super(loadingDialog);
    }
}
