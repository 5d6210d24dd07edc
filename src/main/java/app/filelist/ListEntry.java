/*
 * Holds a label, an optional icon, a numeric id and a checked flag for one list row.
 */
package app.filelist;

import android.graphics.drawable.Drawable;

public class ListEntry
{
    public final String label;
    public final int id;
    public final Drawable icon;
    public boolean checked;

    /**
     * An entry made without an id gets -1, and checked keeps its default of false.
     */
    public ListEntry(String p_label, Drawable p_icon)
    {
        label = p_label;
        icon  = p_icon;
        id    = -1;
    }

    public ListEntry(int p_id, String p_label, Drawable p_icon)
    {
        label = p_label;
        icon  = p_icon;
        id    = p_id;
        checked = false;
    }

    public ListEntry(int p_id, String p_label, Drawable p_icon, boolean p_checked)
    {
        label   = p_label;
        icon    = p_icon;
        id      = p_id;
        checked = p_checked;
    }
}
