/*
 * Tints the owning root warning dialog's window when it appears, using the owner's dialog field.
 */
package app.dialog;

import android.content.DialogInterface;

public class RootWarningShowListener implements DialogInterface.OnShowListener {
	public final RootWarningDialog owner;

	public RootWarningShowListener(RootWarningDialog owner){
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog){
		BaseDialog.tintWindow(owner.dialog);
	}
}
