/*
 * Wraps a blocking "working" dialog for an ArchiveBrowser in one of two forms chosen by flags: a
 * horizontal indeterminate ProgressDialog without numbers, or a bottom sheet built from
 * dlg_bottom_process. Neither form can be cancelled by a touch or by the dialog itself; in the
 * ProgressDialog form, a released back key notifies BaseDialog's cancel listener. register in the
 * constructor pairs with unregister in dismiss, and onConfigChanged re-fits the sheet around the
 * navigation bar.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;
import ui.helpers.UiUtils;
import app.ui.sheet.dialog.BottomSheetDialog;

public class ProcessDialog extends BaseDialog
        implements DialogInterface.OnCancelListener, DialogInterface.OnKeyListener
{
    public Dialog dialog;
    public final String message;
    public final int flags;


    public ProcessDialog(ArchiveBrowser manager, Context context, int message, int flags) {

        // The resource overload needs a non-null context; the String overload accepts null only in
        // the ProgressDialog form, leaving dialog null so show does nothing.
        this(manager, context, context.getResources().getString(message), flags);
    }
    public ProcessDialog(ArchiveBrowser manager, Context context, String message, int flags) {
        this.manager = manager;
        this.message = message;
        this.flags = flags;

        // bit 1 of flags selects the bottom-sheet layout
        if( (flags & 1) == 0 ) {

            if( context != null ) {

                ProgressDialog dlg = new ProgressDialog(context);
                this.dialog = dlg;
                dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dlg.setIndeterminate(true);
                // Null formats hide the count and percentage text under the bar.
                dlg.setProgressNumberFormat(null);
                dlg.setProgressPercentFormat(null);
                dlg.setTitle(R.string.app_name);
                dlg.setMessage(message);

                // With cancelling off, back presses reach onKey and cannot close the dialog.
                dlg.setCancelable(false);
                dlg.setOnKeyListener(this);
                dlg.setCanceledOnTouchOutside(false);


                this.dialog.setOnShowListener(new ActionDialogShowListener(this));
            }
        }
        else {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dlg_bottom_process, null, false);

            TextView tvMessage = view.findViewById(R.id.title);
            tvMessage.setText(message);

            BottomSheetDialog.Builder builder = new BottomSheetDialog.Builder(context);
            builder.contentView = view;
            builder.cancelable = false;
            builder.contentWidth = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._104sdp);
            builder.gravity = Gravity.NO_GRAVITY;
            // The navigation bar is translucent only in phone layout; onConfigChanged updates this
            // later.
            builder.translucentNavigation = UiUtils.isPhoneLayout(context, true, null);
            builder.dimBehind = false;

            this.dialog = builder.create();
        }

        register();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void dismiss() {
        if( dialog != null ) {
            try {
                dialog.dismiss();
            }
            catch(Exception e) {
            }
            dialog = null;
        }
        unregister();
    }

    @Override
    public void onConfigChanged(Context context, Configuration newConfig) {
        // Only the bottom-sheet form is adjusted; in phone layout the nav bar goes translucent and
        // the info view gets bottom padding equal to its height, otherwise both are undone. Any
        // exception, such as a missing info view, is ignored.
        if( (flags & 1) == 0 ) return;

        try {
            Window window = dialog.getWindow();
            if( window == null ) return;

            View info = dialog.findViewById(com.google.firebase.R.id.info);

            if( UiUtils.isPhoneLayout(context, true, newConfig) ) {

                window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );

                info.setPadding(0, 0, 0, UiUtils.getNavigationBarHeight(context));
            }
            else {
                // A zero value with the mask clears only the translucent-navigation flag.
                window.setFlags(0, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                info.setPadding(0, 0, 0, 0);
            }
        }
        catch(Exception e) {
        }
    }

    public void show() {
        if( dialog != null ) {

            showSafely(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if( cancelListener != null ) {
            cancelListener.cancel(this);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Acting only on ACTION_UP fires the cancel listener once per press.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP ) {

            if( cancelListener != null ) {
                cancelListener.cancel(this);
            }
        }
        // Returning false leaves the key to default handling, which does not close a
        // non-cancelable dialog.
        return false;
    }
}
