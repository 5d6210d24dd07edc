package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivivex.ziparchiver.rar7z.R;

import app.filelist.SpinnerListAdapter;
import app.task.ArchiveBrowser;

/**
 * The compress options: the archive's name, format, level and password. A size spinner (id
 * icon_only), where a layout holds one, is filled by a "custom size" sub-dialog through
 * SizeInputListener.
 */
public class DialogHost extends BaseDialog implements DialogInterface.OnClickListener {
    // The formats the archiver writes; gz, bz2 and xz hold a single file.
    public static final String[] FORMATS = {"zip", "7z", "tar", "tar.gz", "tar.bz2", "tar.xz", "gz", "bz2", "xz"};

    public Dialog dialog;
    // The compress options, read when OK is pressed: the archive's name without extension, its
    // format (the archiver's -t and the extension), level 0-9 and password ("" for none).
    public String name, format, password;
    public int level;

    /** The compress options for an archive first named name; OK reports them to confirmListener. */
    public DialogHost(ArchiveBrowser manager, Context context, String name) {
        this.manager = manager;
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_compress, null, false);
        ((EditText) view.findViewById(R.id.etArchiveName)).setText(name);
        spinner(view, R.id.spFormat, FORMATS, 0);
        spinner(view, R.id.spLevel, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}, 5);
        dialog = new AlertDialog.Builder(context).setTitle(R.string.MENU_COMPRESS_TO).setView(view)
                .setPositiveButton(R.string.BTN_OK, this)
                .setNegativeButton(R.string.BTN_CANCEL, null).create();
        // the buttons and Back close it
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                unregister();
            }
        });
        register();
    }

    static void spinner(View view, int id, String[] labels, int selected) {
        Spinner spinner = view.findViewById(id);
        SpinnerListAdapter adapter = new SpinnerListAdapter(view.getContext());
        adapter.addAll(labels);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        name = ((EditText) dialog.findViewById(R.id.etArchiveName)).getText().toString().trim();
        format = FORMATS[((Spinner) dialog.findViewById(R.id.spFormat)).getSelectedItemPosition()];
        level = ((Spinner) dialog.findViewById(R.id.spLevel)).getSelectedItemPosition();
        password = ((EditText) dialog.findViewById(R.id.etArchivePassword)).getText().toString();
        if (confirmListener != null)
            confirmListener.confirm(this);
    }

    @Override
    public int getType() {
        return 5;
    }

    /** Puts a size such as "5MB" in the spinner, once, and selects it. */
    public void applySize(Context context, String size) {
        Spinner spinner = dialog.findViewById(com.google.android.gms.base.R.id.icon_only);
        SpinnerListAdapter adapter = (SpinnerListAdapter) spinner.getAdapter();
        int position = adapter.labels.indexOf(size);
        if (position < 0) {
            adapter.add(size);
            adapter.notifyDataSetChanged();
            position = adapter.labels.size() - 1;
        }
        spinner.setSelection(position);
    }
}
