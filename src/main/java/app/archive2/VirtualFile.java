package app.archive2;

import ui.helpers.UiUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class VirtualFile {

    public ArchivePath location;

    abstract public boolean isLocal();

    abstract public boolean isPlugin();

    public static VirtualFile create(ArchivePath source) {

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

    public abstract long getSize();

    public abstract long getLastModified();

    public String getPath() {
        return location.path;
    }

    public abstract VirtualFile[] listFiles();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean createFile(String name);

    public abstract boolean createDirectory(String name);

    public abstract boolean delete(String name);

    public abstract boolean rename(String name);

    public abstract boolean copyFrom(ArchivePath source);

    public abstract InputStream openInput() throws FileNotFoundException;

    public abstract OutputStream openOutput(long size) throws FileNotFoundException;

    @Override
    public boolean equals(Object fd) {
        if (!(fd instanceof VirtualFile)) return false;
        try {
            return (this.location.equals(((VirtualFile) fd).location));
        } catch (Exception ex) {
            return false;
        }
    }

    public abstract ArchivePath resolve(String name);

    public String getDisplayPath() {
        return location.getDisplayPath();
    }

    public ArchivePath getParent() {
        return new ArchivePath(UiUtils.getParentPath(location.path));
    }

}
