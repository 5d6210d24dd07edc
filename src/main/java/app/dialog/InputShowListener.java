/*
 * Tints the owning favorite dialog's window when it appears, using the owner's dialog field.
 */
package app.dialog;

import android.content.DialogInterface;

public class InputShowListener implements DialogInterface.OnShowListener {
	public final AddFavoriteDialog owner;

	public InputShowListener(AddFavoriteDialog owner){
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog){
		BaseDialog.tintWindow(owner.dialog);
	}
}
