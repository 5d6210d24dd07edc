/*
 * Base handling for a list-style dialog whose rows are held in items. Cancel, the negative button
 * and any item click all end in dismiss, which here only unregisters the dialog. On an item click
 * with a valid position, onItemClick looks up a related dialog through the manager by request code
 * and dialog kind. Long clicks are never consumed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.filelist.ListEntry;

import java.util.List;

public class ItemListDialog extends BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	public List<ListEntry> items;

	@Override
	public void dismiss(){
		unregister();
	}

	@Override
	public void onCancel(DialogInterface dlg){
		if(cancelListener != null) cancelListener.cancel(this);
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		if(which == DialogInterface.BUTTON_NEGATIVE){
			if(cancelListener != null) cancelListener.cancel(this);
		}
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id){
		// A click with no row view skips both the lookup and dismissal.
		if(item == null) return;

		// A negative position, a null items list or a position at or past its size skips the
		// lookup, but the dialog is still dismissed.
		if(position >= 0 && items != null && position < items.size()){
			try{
				// find listener
				BaseDialog requestDlg = manager.findDialog(requestCode, 12);
				if(requestDlg != null){
					PasswordDialog passwordDlg = (PasswordDialog) requestDlg;
					// throws; handled by the catch below
					throw null;
				}
				requestDlg = manager.findDialog(requestCode, 5);
				if(requestDlg != null){
					DialogHost hostDlg = (DialogHost) requestDlg;
					throw null;
				}
				requestDlg = manager.findDialog(requestCode, 7);
				if(requestDlg != null){
					OtherDialog otherDlg = (OtherDialog) requestDlg;
					throw null;
				}
			}
			catch(Exception ignored){}
		}

		dismiss();
	}

	@Override
	public int getType(){
		return 13;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View item, final int position, final long id){
		return false;
	}
}
