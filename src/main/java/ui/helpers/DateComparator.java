/*
 * Sorts file items by date, smaller values first unless reversed; NameComparator keeps folders
 * first and breaks ties by name.
 */
package ui.helpers;

import app.filelist.FileItem;

public class DateComparator extends NameComparator {
    public DateComparator(boolean reversed) {
        super(reversed);
    }

    @Override
    protected int compareKeys(FileItem a, FileItem b) {
        return Long.compare(a.date, b.date);
    }
}
