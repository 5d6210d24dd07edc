/*
 * Collects a password in an AlertDialog that the constructor builds and registers with the
 * manager. The typed text is copied into password when a button is pressed and again in dismiss,
 * so listeners can read it during their callbacks. OK calls confirmListener; Cancel and a back-key
 * cancel call cancelListener. Every one of these paths ends in dismiss, which closes the dialog
 * and unregisters it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.widget.EditPassword;

import app.task.ArchiveBrowser;

public class PasswordDialog extends BaseDialog
      implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {
   public Dialog dialog;
   public String password;

   public PasswordDialog(ArchiveBrowser manager, Context context) {
      this.manager = manager;
      password = "";
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.PWD_TTL_PASSWORD);
      LayoutInflater inflater = LayoutInflater.from(context);
      View content = inflater.inflate(R.layout.dlg_enter_pwd, null, false);
      builder.setView(content);
      EditPassword editText = content.findViewById(com.google.android.gms.base.R.id.adjust_height);
      // Caps the typed password at 256 characters.
      editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
      editText.showKeyboardOnLayout = !editText.requestFocusAndShowKeyboard();
      builder.setPositiveButton(R.string.BTN_OK, this);
      builder.setNegativeButton(R.string.BTN_CANCEL, this);
      // Because touches outside do not cancel the dialog, this fires for cancels such as the back
      // key, not for outside taps.
      builder.setOnCancelListener(this);
      dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnShowListener(new DialogShowListener(this));
      register();
   }

   @Override
   public void dismiss() {
      if (dialog != null) {
         EditText et = dialog.findViewById(com.google.android.gms.base.R.id.adjust_height);
         if (et != null) {
            password = et.getText().toString();
         }
         dialog.dismiss();
         dialog = null;
      }
      unregister();
   }

   public void show() {
      if (dialog != null) {
         showSafely(dialog);
      }
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      if (cancelListener != null) {
         cancelListener.cancel(this);
      }
      dismiss();
   }

   @Override
   public void onClick(View v) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Captures the text before the callbacks run, so listeners see the value typed so far.
      if (this.dialog != null) {
         EditText et = this.dialog.findViewById(com.google.android.gms.base.R.id.adjust_height);
         if (et != null) {
            password = et.getText().toString();
         }
      }
      if (which == DialogInterface.BUTTON_POSITIVE && confirmListener != null) {
         confirmListener.confirm(this);
      }
      // The Cancel button reports through cancelListener here, matching what onCancel does for a
      // back-key cancel.
      if (which == DialogInterface.BUTTON_NEGATIVE && cancelListener != null) {
         cancelListener.cancel(this);
      }
      dismiss();
   }

   @Override
   public int getType() {
      return 12;
   }
}
