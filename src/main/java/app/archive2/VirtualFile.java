/*
 * Abstract file handle over an ArchivePath location. The create factory picks a subclass from the
 * location's scheme. The abstract methods cover listing, existence, creating, renaming, moving and
 * stream I/O, while equality, display name and parent are derived from location.
 */
package app.archive2;

import ui.helpers.UiUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class VirtualFile {

    public ArchivePath location;

    abstract public boolean isDirectory();

    abstract public boolean isFile();

    public static VirtualFile create(ArchivePath source) {

        // The file and root schemes go to LocalFileEntry, storage to SafFileEntry and plugin to
        // ProviderFileEntry. Arch and any other scheme get an UnknownFileEntry, built without the
        // source.
        if (source.isFile()) {
            return new LocalFileEntry(source);
        } else if (source.isStorage()) {
            return new SafFileEntry(source);
        } else if (source.isPlugin()) {
            return new ProviderFileEntry(source);
        } else {
            return new UnknownFileEntry();
        }
    }

    public abstract boolean isRoot();

    public abstract long getLastModified();

    public abstract long getSize();

    public String getPath() {
        return location.path;
    }

    public abstract VirtualFile[] listFiles();

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract boolean childExists(String name);

    public abstract boolean rename(String name);

    public abstract boolean mkdir(String name);

    public abstract boolean mkdirs(String name);

    public abstract boolean moveTo(ArchivePath source);

    public abstract InputStream openInput() throws FileNotFoundException;

    public abstract OutputStream openOutput(long size) throws FileNotFoundException;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VirtualFile)) return false;
        // Compares the locations by their string forms; a null location here throws inside the try
        // and yields false.
        try {
            return (this.location.equals(((VirtualFile) other).location));
        } catch (Exception ex) {
            return false;
        }
    }

    public abstract ArchivePath createFile(String name);

    public String getDisplayPath() {
        return location.getDisplayPath();
    }

    public ArchivePath getParent() {
        // Uses the one-argument constructor, so host and entryId are null, the fragment is "" and
        // the scheme is whatever that constructor sets.
        return new ArchivePath(UiUtils.getParentPath(location.path));
    }

}
