/*
 * Builds the progress dialog for an archive operation, with Hide and Cancel buttons and a
 * keep-screen-on checkbox, and registers it with the ArchiveBrowser. The bar starts indeterminate
 * and becomes determinate on the first positive setProgress. The buttons forward to BaseDialog's
 * confirm or cancel listener and then dismiss. dismiss nulls the dialog and the views and
 * unregisters, after which setProgress and setFileName do nothing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import java.util.Locale;

import app.task.ArchiveBrowser;

public class ArchiveProgressDialog extends BaseDialog
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener
{
    public TextView nameText;
    public ProgressBar progressBar;
    public TextView percentText;
    public TextView captionText;
    /**
     * String resource shown once in the message view at construction.
     */
    public final int messageRes;
    public AlertDialog dialog;

    public ArchiveProgressDialog(ArchiveBrowser manager, Context context, int message) {
        this.manager = manager;
        this.messageRes = message;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dlg_progress, null, false);

        builder.setView(view);

        TextView tvMessage = view.findViewById(R.id.tvProgress);
        if( tvMessage != null ) {
            tvMessage.setText( context.getResources().getString(message) );
        }
        progressBar = view.findViewById(R.id.pbProgress);
        percentText = view.findViewById(android.support.v7.appcompat.R.id.select_dialog_listview);
        nameText = view.findViewById(R.id.tvProgressName);
        captionText = view.findViewById(R.id.tvProgressCaption);
        // The caption starts hidden and nothing here shows it.
        captionText.setVisibility(View.GONE);

        builder.setPositiveButton(R.string.BTN_HIDE, this);
        builder.setNegativeButton(R.string.BTN_CANCEL, this);

        builder.setOnCancelListener(this);

        dialog = builder.create();
        // Outside touches cannot close it; the back key still triggers onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener( new DialogShowListener2(this) );

        progressBar.setIndeterminate(true);

        CheckBox checkBox = view.findViewById(android.support.v7.appcompat.R.id.action_menu_divider);
        checkBox.setOnClickListener( new KeepScreenOnListener(this, checkBox) );

        // Paired with unregister in dismiss.
        register();
    }

    @Override
    public int getType() {
        // Type 2 tells this dialog apart from ProcessDialog, which reports 1.
        return 2;
    }

    @Override
    public void dismiss() {

        if( dialog != null ) {
            try {
                dialog.dismiss();
            }
            catch(Exception e) {
            }
            // Nulling dialog makes later setProgress and setFileName calls no-ops, and a second
            // dismiss skips the window.
            dialog = null;
        }

        progressBar = null;
        percentText = null;
        nameText = null;
        captionText = null;

        unregister();
    }

    public void setProgress(int progress) {

        if( dialog != null ) {
            progressBar.setProgress(progress);
            // A progress of 0 keeps the bar indeterminate.
            if( progress > 0 ) {
                progressBar.setIndeterminate(false);
            }
            percentText.setText( String.format(Locale.ENGLISH, "", progress) );

            progressBar.postInvalidate();
            percentText.postInvalidate();
        }
    }

    public void setFileName(String item) {

        if( dialog != null ) {
            nameText.setText(item);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if( cancelListener != null ) {
            cancelListener.cancel(this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if( which == AlertDialog.BUTTON_POSITIVE ) {
            if( confirmListener != null ) {
                confirmListener.confirm(this);
            }
        }
        if( which == AlertDialog.BUTTON_NEGATIVE ) {
            if( cancelListener != null ) {
                cancelListener.cancel(this);
            }
        }
        // Both buttons dismiss after their listener; Hide calls only the confirm listener, never
        // the cancel one.
        dismiss();
    }

    @Override
    public void onClick(View view) {

        // The tag must be an Integer, and only BUTTON_NEGATIVE cancels; unlike the button handler,
        // this does not dismiss.
        if( view.getTag() != null && (int)view.getTag() == AlertDialog.BUTTON_NEGATIVE ) {
            if( cancelListener != null ) {
                cancelListener.cancel(this);
            }
        }
    }
}
