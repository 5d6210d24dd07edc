/*
 * Holds one listed entry: path, size, modification time in milliseconds, mode, owner, group and
 * symlink details.
 */
package app.shell;

/**
 * A directory entry returned by FileLister.
 */
public class FileEntry {
    public String path;
    public long size;
    public long modified;
    public int mode;
    public String owner;
    public String group;
    public boolean isDirectory;
    public boolean isSymlink;
    public String linkTarget;
}
