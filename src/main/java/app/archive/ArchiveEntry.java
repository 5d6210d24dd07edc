package app.archive;

/**
 * The two sides of an overwrite question: the incoming entry and the file already on disk.
 * Times are in seconds since the epoch.
 */
public class ArchiveEntry {
    public String name;
    public long size;
    public long modTime;
    public long existingSize;
    public long existingModTime;

    public ArchiveEntry(String name, long size, long modTime, long existingSize, long existingModTime) {
        this.name = name;
        this.size = size;
        this.modTime = modTime;
        this.existingSize = existingSize;
        this.existingModTime = existingModTime;
    }
}
