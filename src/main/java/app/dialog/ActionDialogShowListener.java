/*
 * Once the owning ProcessDialog's dialog is shown, reads its dialog field at that moment and
 * passes it to BaseDialog.tintWindow.
 */
package app.dialog;

import android.content.DialogInterface;

public class ActionDialogShowListener implements DialogInterface.OnShowListener
{
    public final ProcessDialog dialog;

    public ActionDialogShowListener(ProcessDialog owner)
    {
        dialog = owner;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        BaseDialog.tintWindow(dialog.dialog);
    }

}
