package ui.helpers;

import app.filelist.FileItem;

/** For lists of more than 10000 items: names compare by plain case-insensitive order, no collation. */
public class NameComparatorReversed extends NameComparator {
    public NameComparatorReversed(boolean reversed) {
        super(reversed);
    }

    @Override
    protected int compareNames(FileItem a, FileItem b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}
