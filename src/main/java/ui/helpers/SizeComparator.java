/*
 * Sorts file items by size, smallest first unless reversed; NameComparator keeps folders first and
 * breaks equal sizes by name.
 */
package ui.helpers;

import app.filelist.FileItem;

public class SizeComparator extends NameComparator {
    public SizeComparator(boolean reversed) {
        super(reversed);
    }

    @Override
    protected int compareKeys(FileItem a, FileItem b) {
        return Long.compare(a.size, b.size);
    }
}
