/*
 * Asks whether an archive entry should replace an existing file of the same name, showing size and
 * modification time for both. Replace reports through confirmListener, while Skip and Cancel both
 * report through cancelListener. The "apply to all" checkbox state is copied into applyToAll
 * before any listener runs and before the window is dismissed, so it can be read afterwards. The
 * dialog cannot be cancelled by back press or outside touch, so every exit goes through one of the
 * three buttons.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;
import app.archive.ArchiveEntry;
import ui.helpers.TextUtils;

import java.util.Date;

public class OverwriteDialog extends BaseDialog implements DialogInterface.OnClickListener{
	/**
	 * applyToAll mirrors the checkbox. cancelled marks the neutral Cancel button as distinct from
	 * Skip.
	 */
	public boolean applyToAll;
	public boolean cancelled;
	public Dialog dialog;
	public final ArchiveEntry info;

	public OverwriteDialog(ArchiveBrowser manager, Context context, ArchiveEntry info) {
		this.manager = manager;
		this.info = info;
		applyToAll = false;
		cancelled = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.OVERW_TTL_ASK_OVERWRITE));
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_ask_overwrite, null, false);
		builder.setView(view);

		TextView tvText = view.findViewById(R.id.tvText);
		// The %1 placeholder in the message is replaced by the entry's name.
		tvText.setText(context.getString(R.string.OVERW_TEXT).replace("%1", info.name));
		// First block describes the incoming entry's own size and time.
		TextView tvImportInfo = view.findViewById(R.id.tvScrFileDesc);
		tvImportInfo.setText(
				TextUtils.formatSize(info.size, 0, context.getString(R.string.FINFO_SIZE)) + "\n"
				+context.getString(R.string.FINFO_LAST_MOD) + ' '
				+android.text.format.DateFormat.getDateFormat(context).format(new Date(info.modTime * 1000L)) + ' '
				+android.text.format.DateFormat.getTimeFormat(context).format(new Date(info.modTime * 1000L))
		);
		// Second block uses the existing* fields, describing the file already present.
		TextView tvFileInfo = view.findViewById(R.id.notification_background);
		tvFileInfo.setText(
				TextUtils.formatSize(info.existingSize, 0, context.getString(R.string.FINFO_SIZE)) + "\n"
				+context.getString(R.string.FINFO_LAST_MOD) + ' '
				+android.text.format.DateFormat.getDateFormat(context).format(new Date(info.existingModTime * 1000L)) + ' '
				+android.text.format.DateFormat.getTimeFormat(context).format(new Date(info.existingModTime * 1000L))
		);
		CheckBox checker = view.findViewById(R.id.action_text);
		checker.setChecked(applyToAll);

		builder.setPositiveButton(R.string.BTN_REPLACE, this);
		builder.setNegativeButton(R.string.BTN_SKIP, this);
		builder.setNeutralButton(R.string.BTN_CANCEL, this);
		// With the dialog not cancellable, the only exits are the three buttons.
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new OverwriteShowListener(this));
		register();
	}

	@Override
	public void dismiss(){
		saveCheckState(); // must be called before dismissing dlg!

		if(dialog != null){ dialog.dismiss(); dialog = null; }
		unregister();
	}

	/**
	 * While the window is up, this reads the live checkbox. After dismissal, or if the view is
	 * missing, it returns the last saved value.
	 */
	public boolean isApplyToAllChecked(){
		if(dialog == null) return applyToAll;
		CheckBox checker = dialog.findViewById(R.id.action_text);
		if(checker == null) return applyToAll;
		return checker.isChecked();
	}

	public final void saveCheckState(){
		if(dialog == null) return;
		CheckBox checker = dialog.findViewById(R.id.action_text);
		// Only called while dialog is non-null, so the layout's checkbox is looked up in a live
		// window.
		applyToAll = checker.isChecked();
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		saveCheckState(); // must be called before dismissing dlg!

		if(which == DialogInterface.BUTTON_POSITIVE){
			if(confirmListener != null) confirmListener.confirm(this);
		}
		if(which == DialogInterface.BUTTON_NEGATIVE){
			if(cancelListener != null) cancelListener.cancel(this);
		}
		// Cancel also reports through cancelListener, with cancelled set so the listener can tell it
		// from Skip. Without a listener, cancelled stays false.
		if(which == DialogInterface.BUTTON_NEUTRAL){
			if(cancelListener != null){
				this.cancelled = true;
				cancelListener.cancel(this);
			}
		}
		dismiss();
	}

	@Override
	public int getType() {
		return 9;
	}

}
