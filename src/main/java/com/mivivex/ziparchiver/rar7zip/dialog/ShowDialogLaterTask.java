/*
 * Shows whatever dialog LoadingDialog holds when run; showRandomDialog posts it through
 * runOnUiThread so the show happens on the UI thread.
 */
package com.mivivex.ziparchiver.rar7zip.dialog;

class ShowDialogLaterTask implements Runnable {
    final LoadingDialog loadingDialog;

    ShowDialogLaterTask(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        LoadingDialog.getProgressDialog(loadingDialog).show();
    }
}
