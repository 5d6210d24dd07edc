/*
 * Lists ArchiveResult errors in an AlertDialog that the constructor builds and registers with the
 * manager. OK notifies confirmListener, and any button then dismisses, which unregisters. The
 * neutral Copy button is rebound after showing by CopyButtonShowListener, reads every item back
 * from the list adapter and puts the text on the clipboard while the dialog stays open.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;

import app.task.ArchiveBrowser;
import app.archive.ArchiveResult;
import app.filelist.ErrorAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class ErrorListDialog extends BaseDialog implements DialogInterface.OnClickListener, View.OnClickListener {
   public Dialog dialog;
   /**
    * Held weakly so the wrapper kept in manager.dialogs does not keep the Context alive; copying
    * does nothing once it has been collected.
    */
   public WeakReference<Context> contextRef;

   public ErrorListDialog(ArchiveBrowser manager, Context context, List<ArchiveResult> errors) {
      this.manager = manager;
      contextRef = new WeakReference<>(context);
      AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
      dlgBuilder.setTitle(R.string.MES_END_WITH_ERROR);
      LayoutInflater inflater = LayoutInflater.from(context);
      View content = inflater.inflate(R.layout.dlg_errors, null, false);
      dlgBuilder.setView(content);
      ErrorAdapter adapter = new ErrorAdapter(context, errors);
      ListView listView = content.findViewById(R.id.lvErrors);
      listView.setAdapter(adapter);
      listView.setDividerHeight(0);
      listView.setDivider(null);
      dlgBuilder.setPositiveButton(R.string.BTN_OK, this);
      // Both buttons start on onClick(DialogInterface, int); the neutral button's listener is
      // replaced once the dialog is shown.
      dlgBuilder.setNeutralButton(R.string.BTN_COPY, this);
      dialog = dlgBuilder.create();
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnShowListener(new CopyButtonShowListener(this));
      register();
   }

   @Override
   public void dismiss() {
      if (dialog != null) {
         dialog.dismiss();
         // Clearing the field makes a repeated dismiss skip the dialog work and only unregister
         // again.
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
   public void onClick(DialogInterface dialog, int which) {
      if (which == AlertDialog.BUTTON_POSITIVE && confirmListener != null) {
         confirmListener.confirm(this);
      }
      // Every button routed here closes the dialog, but only the positive button notifies the
      // listener.
      dismiss();
   }

   @Override
   public int getType() {
      return 4;
   }

   @Override
   public void onClick(View v) {
      if (contextRef == null) return;
      Context context = contextRef.get();
      if (context == null) return;
      ClipboardManager cpManager = (ClipboardManager)
            context.getSystemService(Context.CLIPBOARD_SERVICE);
      if (cpManager == null) return;
      StringBuilder sb = new StringBuilder();
      // Reads the list back from the open dialog's window, so this needs the dialog to still
      // exist.
      ListView listView = dialog.findViewById(R.id.lvErrors);
      ErrorAdapter adapter = (ErrorAdapter) listView.getAdapter();
      int count = adapter.getCount();
      for (int i = 0; i < count; i++) {
         ErrorAdapter.ErrorItem err = adapter.getErrorItem(i);
         // Code -1 marks a heading line, preceded by a blank line unless it is first; other items
         // get a 1-based number and a tab. For example, (-1, "a.zip") then (0, "bad CRC") produce
         // "a.zip\n1\tbad CRC\n".
         if (err.code == -1) {
            if (i != 0) sb.append('\n');
            sb.append(err.text).append('\n');
         } else {
            sb.append(err.code + 1).append('\t').append(err.text).append('\n');
         }
      }
      try {
         ClipData cbData = ClipData.newPlainText("ZA Errors", sb.toString());
         if (cbData != null) cpManager.setPrimaryClip(cbData);
      } catch (SecurityException e) {
         ZApp.showToast("SecurityException");
      }
   }
}
