package ui.helpers;

import java.text.Collator;
import java.util.Comparator;

import app.filelist.FileItem;

/**
 * Folders first, then by the sort key (the name here), in the chosen direction; equal keys fall
 * back to the name.
 */
public class NameComparator implements Comparator<FileItem> {
    private final boolean reversed;
    private final Collator collator = Collator.getInstance();

    public NameComparator(boolean reversed) {
        this.reversed = reversed;
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    public int compare(FileItem a, FileItem b) {
        if (a.isFolderLike() != b.isFolderLike())
            return a.isFolderLike() ? -1 : 1;
        int r = compareKeys(a, b);
        if (r == 0)
            r = compareNames(a, b);
        return reversed ? -r : r;
    }

    protected int compareKeys(FileItem a, FileItem b) {
        return 0;
    }

    protected int compareNames(FileItem a, FileItem b) {
        return collator.compare(a.name, b.name);
    }
}
