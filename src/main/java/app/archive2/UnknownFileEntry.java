/*
 * A VirtualFile that reports its path as absent. Every check answers false, the time and size are
 * 0, the listing is empty, createFile gives null and both stream openers throw
 * FileNotFoundException. A caller therefore meets an ordinary missing file, not a null object.
 */
package app.archive2;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What VirtualFile.create gives for a scheme that has no file operations (entries inside an
 * archive): nothing exists, every change fails and no stream opens.
 */
public class UnknownFileEntry extends VirtualFile {

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public VirtualFile[] listFiles() {
        // An empty array rather than null, so a loop over the children runs zero times without a
        // null check.
        return new VirtualFile[0];
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean childExists(String name) {
        return false;
    }

    @Override
    public boolean rename(String name) {
        return false;
    }

    @Override
    public boolean mkdir(String name) {
        return false;
    }

    @Override
    public boolean mkdirs(String name) {
        return false;
    }

    @Override
    public boolean moveTo(ArchivePath source) {
        return false;
    }

    @Override
    public InputStream openInput() throws FileNotFoundException {
        // The checked exception the signature declares, so callers take their usual not-found
        // path.
        throw new FileNotFoundException();
    }

    @Override
    public OutputStream openOutput(long size) throws FileNotFoundException {
        throw new FileNotFoundException();
    }

    @Override
    public ArchivePath createFile(String name) {
        // Null, as no file can be made under this scheme.
        return null;
    }
}
