package app.filelist;

import android.content.Context;

import app.thumbs.ThumbnailCache;

public interface SelectionAdapter
{
    /**
     * Set listener to receive selection events.
     * @param listener The selection listener.
     */
    void setListener(FileListAdapter.SelectionListener listener);

    /**
     * Set instance of thumbnail loader.
     * @param context Context to use.
     * @param loader Initialized ThumbnailCache.
     */
    void setThumbLoader(Context context, ThumbnailCache loader);

    /** Refresh list contents. */
    void refresh();

    /** Deselect all items. */
    void deselectAll();

    /**
     * Toggle n-th item selected state.
     * @param n Item to toggle.
     */
    void toggleSelection(int n);

    /** Select all items. */
    void selectAll();

    /**
     * Get indexes of all selected items.
     * @return Array of zero based indexes into file list.
     */
    int [] getSelectedPositions();

    /**
     * Sets background color of selected items.
     * @param color The new color.
     */
    void setAccentColor(int color);

    void setSelectionEnabled(boolean enabled);

    void setScrolling(boolean scrolling);

    /**
     * Select the range spanning the specified item and all selected items.
     * @param pos Item to include in the range.
     */
    void selectRange(int pos);

    /** Invert current selection. */
    void invertSelection();

    /**
     * Get selected files' total size.
     * @return Summary size of selected files.
     */
    long getSelectedSize();

    /**
     * Return selected items number.
     * @return Number of selected items.
     */
    int getSelectedCount();

    int getCount();

    /**
     * Get i-th item.
     * @param i Index to get information for.
     * @return Item's information.
     */
    ListItemInfo getItemInfo(int i);

    /**
     * Get item type.
     * @return Type ID.
     */
    byte getItemType();
}
