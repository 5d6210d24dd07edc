/*
 * Tints the window of the held BottomMenuDialog when shown, using that object's dialog field
 * instead of the DialogInterface passed in.
 */
package app.dialog;

import android.content.DialogInterface;

public class ObbShowListener implements DialogInterface.OnShowListener {
	public final BottomMenuDialog dialog;

	public ObbShowListener (BottomMenuDialog _dialog) {
		super();
		dialog = _dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		BaseDialog.tintWindow(this.dialog.dialog);
	}
}
