/*
 * Tints the owning FixSdDialog's window on show, reading its dialog field at show time rather than
 * the callback argument.
 */
package app.dialog;

import android.content.DialogInterface;

public class FixSdShowListener implements DialogInterface.OnShowListener {
	public final FixSdDialog dialog;

	public FixSdShowListener (FixSdDialog _dialog) {
		super();
		dialog = _dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		BaseDialog.tintWindow(this.dialog.dialog);
	}
}
