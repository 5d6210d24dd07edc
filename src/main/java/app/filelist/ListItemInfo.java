/*
 * The questions a list row answers: parent entry, selected, kind.
 */
package app.filelist;

public interface ListItemInfo
{
    boolean isParentEntry();

    boolean isSelected();

    byte getKind();
}
