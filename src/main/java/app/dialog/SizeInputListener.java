/*
 * Handles a dialog button press by parsing the typed integer, appending the text of the unit
 * spinner's selected item, and passing the result to host.applySize. For example, 5 with the item
 * "X" gives "5X". Nothing is applied if the number is zero or negative, if the host dialog has no
 * view with that id, or if any step throws, because every exception is dropped.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.base.R;

public class SizeInputListener implements android.content.DialogInterface.OnClickListener {
   public final DialogHost host;
   public final EditText input;
   public final Context context;
   public final Spinner unitSpinner;

   public SizeInputListener(DialogHost host, EditText input, Context context,
                                Spinner unitSpinner) {
      this.host = host;
      this.input = input;
      this.context = context;
      this.unitSpinner = unitSpinner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      try {
         int num = Integer.parseInt(input.getText().toString());
         Spinner spinner = host.dialog.findViewById(R.id.icon_only);
         if ((num > 0) && (spinner != null)) {
            String size = num + unitSpinner.getSelectedItem().toString();
            host.applySize(context, size);
         }

      } catch (Exception e) {
         // Ignore
      }
   }
}
