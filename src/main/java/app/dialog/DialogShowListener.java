/*
 * Tints the owning PasswordDialog's window each time it is shown, using the shared BaseDialog
 * helper.
 */
package app.dialog;

import android.content.DialogInterface;

public class DialogShowListener implements DialogInterface.OnShowListener {
   public final PasswordDialog owner;

   public DialogShowListener(PasswordDialog owner) {
      this.owner = owner;
   }

   @Override
   public void onShow(DialogInterface dialog) {
      BaseDialog.tintWindow(owner.dialog);
   }
}
