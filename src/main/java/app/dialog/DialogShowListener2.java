/*
 * Tints the progress dialog's window through BaseDialog.tintWindow when it shows, reading
 * owner.dialog at that moment instead of the dlg argument.
 */
package app.dialog;

import android.content.DialogInterface;

public class DialogShowListener2 implements DialogInterface.OnShowListener
{
    public final ArchiveProgressDialog owner;

    public DialogShowListener2(ArchiveProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dlg)
    {
        BaseDialog.tintWindow(owner.dialog);
    }

}
