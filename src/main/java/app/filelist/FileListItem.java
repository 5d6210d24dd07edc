/*
 * A FileItem that also keeps the ArchivePath its entry belongs to.
 */
package app.filelist;

import app.archive2.ArchivePath;

public class FileListItem extends FileItem
{
    public final ArchivePath file;

    public FileListItem(ArchivePath p_file, String p_path, byte p_type, long p_size, long p_date)
    {
        // FileItem takes date before size, the reverse of this constructor's order.
        super(p_path, p_type, p_date, p_size);

        file = p_file;
    }
}
