package com.mivivex.ziparchiver.rar7zip.dialog;

/**
 * Shows the second dot only while it moves, as the first dot's listener does.
 */
class SecondDotAnimatorListener extends FirstDotAnimatorListener {
    SecondDotAnimatorListener(LoadingDialog loadingDialog) {
        super(loadingDialog);
    }
}
