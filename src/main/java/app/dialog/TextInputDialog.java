/*
 * Shows a message above an edit field in an AlertDialog that buildDialog creates; each constructor
 * then registers the wrapper with the manager. The first two constructors always add Cancel and
 * keep the field editable. The third omits Cancel for any nonzero negativeButton and can make the
 * field read-only. The field's content is copied into text before listener callbacks and again in
 * dismiss, which closes and unregisters the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.base.R;
import com.mivivex.ziparchiver.rar7z.widget.ExEditText;

import app.task.ArchiveBrowser;

public class TextInputDialog extends BaseDialog
      implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
   public Dialog dialog;
   /**
    * Holds the last captured field content; it stays empty until a button press or dismiss reads
    * the field.
    */
   public String text;

   public TextInputDialog(ArchiveBrowser manager, Context context, int title, int message) {
      this.manager = manager;
      text = "";
      buildDialog(context, context.getString(title), context.getString(message), 0, true);
      register();
   }

   public TextInputDialog(ArchiveBrowser manager, Context context, String title, int message) {
      this.manager = manager;
      text = "";
      buildDialog(context, title, context.getString(message), 0, true);
      register();
   }

   public TextInputDialog(ArchiveBrowser manager, Context context, String title, String message, int negativeButton, boolean editable) {
      this.manager = manager;
      text = "";
      buildDialog(context, title, message, negativeButton, editable);
      register();
   }

   @Override
   public void dismiss() {
      if (dialog != null) {
         EditText et = dialog.findViewById(R.id.adjust_height);
         if (et != null) {
            text = et.getText().toString();
         }
         dialog.dismiss();
         dialog = null;
      }
      unregister();
   }

   @SuppressLint("InflateParams")
   public final void buildDialog(Context context, String title, String message, int negativeButton, boolean editable) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(title);
      LayoutInflater inflater = LayoutInflater.from(context);
      View content = inflater.inflate(com.mivivex.ziparchiver.rar7z.R.layout.dlg_enter_text, null, false);
      builder.setView(content);
      TextView messageView = content.findViewById(com.mivivex.ziparchiver.rar7z.R.id.tvText);
      messageView.setText(message);
      builder.setPositiveButton(com.mivivex.ziparchiver.rar7z.R.string.BTN_OK, this);
      // Only zero adds Cancel; a nonzero value just removes the button and is never used as a
      // label.
      if (negativeButton == 0) {
         builder.setNegativeButton(com.mivivex.ziparchiver.rar7z.R.string.BTN_CANCEL, this);
      }
      builder.setOnCancelListener(this);
      ExEditText editText = content.findViewById(R.id.adjust_height);
      // Removing the key listener stops typing, so a read-only field can only show text given
      // through setText.
      if (!editable)
         editText.setKeyListener(null);
      editText.showKeyboardOnLayout = !editText.requestFocusAndShowKeyboard();
      dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {
            // Uses the outer field because the callback's own parameter named dialog hides it.
            tintWindow(TextInputDialog.this.dialog);
         }
      });
   }

   /**
    * Has no effect before the dialog is built or after dismiss. text must be non-null, and the
    * cursor is placed at its end; for example, "abc" puts the selection at 3.
    */
   public void setText(String text) {
      if (dialog != null) {
         EditText etText = dialog.findViewById(R.id.adjust_height);
         etText.setText(text);
         etText.setSelection(text.length());
      }
   }

   public void show() {
      if (dialog != null) {
         showSafely(dialog);
      }
   }

   public void onCancel(DialogInterface dialog) {
      if (cancelListener != null) {
         cancelListener.cancel(this);
      }
      dismiss();
   }

   /**
    * Captures the field before notifying, so confirm and cancel listeners read the current text.
    */
   public void onClick(DialogInterface dialog, int which) {
      if (this.dialog != null) {
         EditText et = this.dialog.findViewById(R.id.adjust_height);
         if (et != null) {
            text = et.getText().toString();
         }
      }
      if (which == DialogInterface.BUTTON_POSITIVE && confirmListener != null) {
         confirmListener.confirm(this);
      }
      if (which == DialogInterface.BUTTON_NEGATIVE && cancelListener != null) {
         cancelListener.cancel(this);
      }
      dismiss();
   }

   public int getType() {
      return 3;
   }
}
