package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Spinner;

import com.google.android.gms.base.R;

import app.filelist.SpinnerListAdapter;

/**
 * A dialog with a size spinner (id icon_only) that a "custom size" sub-dialog fills through
 * SizeInputListener.
 */
public class DialogHost extends BaseDialog {
    public Dialog dialog;

    @Override
    public int getType() {
        return 5;
    }

    /** Puts a size such as "5MB" in the spinner, once, and selects it. */
    public void applySize(Context context, String size) {
        Spinner spinner = dialog.findViewById(R.id.icon_only);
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
