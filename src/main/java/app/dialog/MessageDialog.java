/*
 * Shows an alert with the app name as its title, the given message, and a button set chosen by
 * type, then registers itself. A positive button notifies confirmListener. A negative button or a
 * cancel notifies cancelListener. Every path ends in dismiss, which clears the dialog field and
 * unregisters.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;

public class MessageDialog extends BaseDialog implements DialogInterface.OnCancelListener,
                                                                 DialogInterface.OnClickListener
{
    public Dialog dialog;

    public MessageDialog(final ArchiveBrowser manager, Context context, byte type, String message)
    {
        this.manager = manager;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        // the type selects the set of buttons
        switch (type)
        {
            case 1:
            {
                builder.setPositiveButton(R.string.BTN_YES, this);
                builder.setNegativeButton(R.string.BTN_NO, this);
                break;
            }
            case 2:
            {
                builder.setPositiveButton(R.string.BTN_OK, this);
                builder.setNegativeButton(R.string.BTN_CANCEL, this);
                break;
            }
            case 3:
            {
                builder.setPositiveButton(R.string.BTN_YES, this);
                builder.setNegativeButton(R.string.BTN_CANCEL, this);
                break;
            }
            case 4:
            {
                builder.setPositiveButton(R.string.BTN_OK, this);
                break;
            }
            // Type 5 puts Cancel on the positive button, so pressing it calls confirmListener, not
            // cancelListener.
            case 5:
            {
                builder.setPositiveButton(R.string.BTN_CANCEL, this);
                break;
            }
        }
        // For types outside 1 to 5 no buttons are added, and only a cancel, reaching onCancel,
        // closes the dialog.
        builder.setOnCancelListener(this);
        dialog = builder.create();
        // A touch outside does not close it; only a button or a cancel does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new MessageDialogShowListener(this));
        register();
    }

    /**
     * A second call finds dialog null and only unregisters.
     */
    @Override
    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        unregister();
    }

    @Override
    public int getType()
    {
        return 4;
    }

    /**
     * Does nothing after dismiss, since dismiss sets dialog to null.
     */
    public void show()
    {
        if (dialog != null)
        {
          BaseDialog.showSafely(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dlg)
    {
        if (cancelListener != null) {
            cancelListener.cancel(this);
        }
        dismiss();
    }

    /**
     * Only the positive and negative ids notify a listener. Either way, dismiss follows, so each
     * button press leaves the instance unregistered.
     */
    @Override
    public void onClick(DialogInterface dlg, int id)
    {
        if (id == DialogInterface.BUTTON_POSITIVE)
        {
            if (confirmListener != null) {
                confirmListener.confirm(this);
            }
        }
        if (id == DialogInterface.BUTTON_NEGATIVE)
        {
            if (cancelListener != null) {
                cancelListener.cancel(this);
            }
        }
        dismiss();
    }

}
