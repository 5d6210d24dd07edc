package app.filelist;

public interface ListItemInfo
{
    boolean isSelected();

    boolean isArchive();

    byte getKind();
}
