/*
 * Once the owning MessageDialog is shown, reads its dialog field at that moment and passes it to
 * BaseDialog.tintWindow.
 */
package app.dialog;

import android.content.DialogInterface;

public class MessageDialogShowListener implements DialogInterface.OnShowListener
{
    public final MessageDialog dialog;

    public MessageDialogShowListener(MessageDialog owner)
    {
        dialog = owner;
    }

    @Override
    public void onShow(DialogInterface dlg)
    {
        BaseDialog.tintWindow(dialog.dialog);
    }
}
