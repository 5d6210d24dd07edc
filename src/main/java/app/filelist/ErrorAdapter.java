/*
 * Flattens a list of ArchiveResult into rows for a list view. The constructor builds all the rows
 * once, in result order, and getCount, getItem and getView read them by position. Example: result
 * A with two errors and result B with none give the rows A(-1), 0, 1, B(-1).
 */
package app.filelist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.archive.ArchiveError;
import app.archive.ArchiveResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per operation (its name, code -1) followed by one row per error of it, numbered from 0
 * within the operation.
 */
public class ErrorAdapter extends BaseAdapter {
    public static class ErrorItem {
        public final int code;
        public final String text;

        public ErrorItem(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    public final LayoutInflater inflater;
    public final List<ErrorItem> rows = new ArrayList<>();

    public ErrorAdapter(Context context, List<ArchiveResult> results) {
        inflater = LayoutInflater.from(context);
        for (ArchiveResult result : results) {
            rows.add(new ErrorItem(-1, result.name));
            // n restarts at 0 for each result, so errors are numbered per operation.
            int n = 0;
            for (ArchiveError error : result.items)
                rows.add(new ErrorItem(n++, error.message));
        }
    }

    public ErrorItem getErrorItem(int position) {
        return rows.get(position);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; a row has no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. The cast holds because simple_list_item_1's root is
        // a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        ErrorItem item = rows.get(position);
        // The same text as the copied list: the operation in bold, its errors numbered from 1.
        view.setText(item.code == -1 ? item.text : (item.code + 1) + "\t" + item.text);
        // The typeface is set on every call, since a recycled view may still carry the bold of a
        // header row.
        view.setTypeface(null, item.code == -1 ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
