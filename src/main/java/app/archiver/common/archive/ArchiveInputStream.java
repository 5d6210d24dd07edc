package app.archiver.common.archive;

import android.os.ParcelFileDescriptor;

/**
 * Reads an archive entry from the read end of the pipe that the native library fills. The stream
 * owns the descriptor and closes it.
 */
public class ArchiveInputStream extends ParcelFileDescriptor.AutoCloseInputStream {
    // Entry size; 0 or less when the library does not know it.
    public final long size;

    public ArchiveInputStream(int fd, long size) {
        super(ParcelFileDescriptor.adoptFd(fd));
        this.size = size;
    }
}
