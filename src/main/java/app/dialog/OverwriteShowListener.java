/*
 * Tints the owning overwrite dialog's window when it appears, using the owner's dialog field.
 */
package app.dialog;

import android.content.DialogInterface;

public class OverwriteShowListener implements DialogInterface.OnShowListener {
	public final OverwriteDialog owner;

	public OverwriteShowListener(OverwriteDialog owner){
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog){
		BaseDialog.tintWindow(owner.dialog);
	}
}
