/*
 * Supplies the kind-then-extension key to NameComparator, whose compare keeps folders first,
 * applies the direction and breaks ties by name.
 */
package ui.helpers;

import app.filelist.FileItem;

/** By kind, then by extension. */
public class TypeComparator extends NameComparator {
    public TypeComparator(boolean reversed) {
        super(reversed);
    }

    @Override
    protected int compareKeys(FileItem a, FileItem b) {
        int r = Integer.compare(a.getKind(), b.getKind());
        // Extensions are compared with case-sensitive String.compareTo.
        return r != 0 ? r : UiUtils.getExtension(a.name).compareTo(UiUtils.getExtension(b.name));
    }
}
