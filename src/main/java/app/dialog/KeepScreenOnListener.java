/*
 * Mirrors the checkbox onto the progress dialog's window on each click: checked adds
 * FLAG_KEEP_SCREEN_ON and unchecked clears it.
 */
package app.dialog;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

public class KeepScreenOnListener implements View.OnClickListener
{
    public final ArchiveProgressDialog owner;
    public final CheckBox checkBox;

    public KeepScreenOnListener(ArchiveProgressDialog owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {

        // After dismiss owner.dialog is null, so clicks do nothing; the flag lasts only as long as
        // that window.
        if( owner.dialog != null && owner.dialog.getWindow() != null ) {
            if( checkBox.isChecked() ) {
                owner.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else {
                owner.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
