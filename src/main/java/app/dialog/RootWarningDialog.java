/*
 * Warns about root mode with OK and Cancel buttons and a "don't show again" checkbox. When that
 * box is ticked on either button, root warnings are turned off in Settings through a weakly held
 * context. The dialog cannot be cancelled by back press or outside touch. Dismissal clears the
 * window and the context reference, then unregisters.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;
import app.settings.Settings;

import java.lang.ref.WeakReference;

public class RootWarningDialog extends BaseDialog implements DialogInterface.OnClickListener{
	public Dialog dialog;
	/**
	 * A weak reference, so this dialog does not by itself keep the context alive.
	 */
	public WeakReference<Context> contextRef;
	public RootWarningDialog(ArchiveBrowser manager, Context context){
		this.manager = manager;
		this.contextRef = new WeakReference<Context>(context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.RTW_TTL_WARNING);
		builder.setView(LayoutInflater.from(context).inflate(R.layout.dlg_root_wrn, null, false));
		builder.setPositiveButton(R.string.BTN_OK, this);
		builder.setNegativeButton(R.string.BTN_CANCEL, this);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new RootWarningShowListener(this));
		register();
	}

	@Override
	public void dismiss(){
		if(dialog != null){ dialog.dismiss(); dialog = null; }
		contextRef = null;
		unregister();
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		if(which == DialogInterface.BUTTON_POSITIVE){
			if(confirmListener != null) confirmListener.confirm(this);
		}
		if(which == DialogInterface.BUTTON_NEGATIVE){
			if(cancelListener != null) cancelListener.cancel(this);
		}

		// Uses this.dialog because the parameter shadows it. The checkbox must be read before
		// dismiss, since dismiss nulls the field.
		if(this.dialog != null){
			CheckBox dontShowCheckBox = this.dialog.findViewById(R.id.action_container);
			// Applies whichever button was pressed, Cancel included.
			if(dontShowCheckBox != null && dontShowCheckBox.isChecked()){
				Context context = contextRef.get();
				Settings.setRootWarningEnabled(context, false);
			}
		}
		dismiss();
	}

	@Override
	public int getType(){
		return 15;
	}
}
