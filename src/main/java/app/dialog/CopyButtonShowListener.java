/*
 * Runs when an ErrorListDialog appears: it tints the window and gives the neutral button the
 * owner's View.OnClickListener, so pressing Copy runs the copy handler and does not close the
 * dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public class CopyButtonShowListener implements DialogInterface.OnShowListener {
   public final ErrorListDialog owner;

   public CopyButtonShowListener(ErrorListDialog owner) {
      this.owner = owner;
   }

   @Override
   public void onShow(DialogInterface dialog) {
      BaseDialog.tintWindow(owner.dialog);

      AlertDialog alertDialog = (AlertDialog) dialog;
      Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
      if (btn != null) {
         btn.setOnClickListener(owner);
      }
   }
}
