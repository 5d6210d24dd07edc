/*
 * Builds a dialog for naming a favorite for an archive path and picking its folder icon from a
 * spinner. The constructor inflates the layout, fills the icon list, wires the OK, Cancel and
 * back-press handlers, and registers the dialog with the base dialog. Every exit goes through
 * onClick or onCancel. These copy the edited label and icon into the public fields, tell the
 * confirm or cancel listener, and then dismiss, which unregisters the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;
import app.archive2.ArchivePath;
import app.filelist.IconListAdapter;
import app.filelist.ListEntry;
import app.icons.FileIconCache;
import app.settings.Settings;

public class AddFavoriteDialog extends BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener{
	public String title;
	public final ArchivePath item;
	/**
	 * inputText and iconIndex hold the user's label and icon; saveInputs refreshes them from the
	 * views, so they are current whenever a listener runs.
	 */
	public String inputText;
	public int iconIndex;
	public Dialog dialog;

	public AddFavoriteDialog(ArchiveBrowser manager, Context context, int iconIndex, String title, ArchivePath item){
		this.manager = manager;
		this.title = title;
		if(title == null || title.length() <= 0){
			this.title = context.getString(R.string.ADDF_TTL_ADD_FAVORITE);
		}
		// inputText takes the caller's title, not the fallback, so a null or empty title shows the
		// fallback in the title bar but leaves the label field empty.
		this.inputText = title;
		this.item = item;
		this.iconIndex = iconIndex;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(this.title);
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_add_favorite, null, false);
		builder.setView(view);

		IconListAdapter adapter = new IconListAdapter(context);
		Resources res = context.getResources();
		Resources.Theme theme = context.getResources().newTheme();
		theme.applyStyle(Settings.themeResId, true);
		// Builds 14 entries for folder icon indices -2 through 11, so spinner position equals icon
		// index plus 2.
		for(int i=-2; i<=11; i++){
			ListEntry entry = new ListEntry("", res.getDrawable(FileIconCache.getFolderIconId(i), theme));
			adapter.entries.add(entry);
		}
		// Any index outside -2..11 falls back to 11, the last entry; for example, 20 becomes 11
		// (position 13), while 5 stays at position 7.
		if(this.iconIndex + 2 < 0 || this.iconIndex + 2 > 13) this.iconIndex = 11;

		TextView tvPath = view.findViewById(R.id.text2);
		tvPath.setText(tvPath.getText().toString().replace("%1", this.item.getFullPath()));
		EditText editLabel = view.findViewById(R.id.adjust_height);
		editLabel.setText(inputText);
		Spinner dropIcon = view.findViewById(R.id.icon);
		dropIcon.setAdapter(adapter);
		dropIcon.setSelection(this.iconIndex + 2);

		builder.setPositiveButton(R.string.BTN_OK, this);
		builder.setNegativeButton(R.string.BTN_CANCEL, this);
		builder.setOnCancelListener(this);
		dialog = builder.create();
		dialog.setOnShowListener(new InputShowListener(this));
		register();
	}

	@Override
	public void dismiss(){
		saveInputs(); // must be called before dismissing dlg!

		// Nulling dialog turns later saveInputs and showDialog calls into no-ops.
		if(dialog != null){ dialog.dismiss(); dialog = null; }
		unregister();
	}

	public final void saveInputs(){
		if(dialog == null) return;
		EditText editLabel = dialog.findViewById(R.id.adjust_height);
		inputText = editLabel.getText().toString();

		Spinner dropIcon = dialog.findViewById(R.id.icon);
		// Undoes the +2 offset: position 7 gives icon index 5.
		iconIndex = dropIcon.getSelectedItemPosition() - 2;
	}

	public void showDialog(){ if(dialog != null) BaseDialog.showSafely(dialog); }

	@Override
	public void onCancel(DialogInterface dlg){
		if(cancelListener != null) cancelListener.cancel(this);
		dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		// Saved before notifying, so a confirm listener reads the edited label and icon.
		saveInputs();

		if(which == DialogInterface.BUTTON_POSITIVE){
			if(confirmListener != null) confirmListener.confirm(this);
		}
		if(which == DialogInterface.BUTTON_NEGATIVE){
			if(cancelListener != null) cancelListener.cancel(this);
		}
		dismiss();
	}

	@Override
	public int getType(){
		return 11;
	}
}
