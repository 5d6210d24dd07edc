/*
 * Shows LoadingDialog's current progress dialog; showIndeterminateDialog posts it with
 * runOnUiThread once the dialog is built.
 */
package com.mivivex.ziparchiver.rar7zip.dialog;

class ShowDialogTask implements Runnable {
    final LoadingDialog loadingDialog;

    ShowDialogTask(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        LoadingDialog.getProgressDialog(loadingDialog).show();
    }
}
