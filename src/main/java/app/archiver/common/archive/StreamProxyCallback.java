/*
 * Exposes an archive entry through a ProxyFileDescriptorCallback. position counts the bytes taken
 * from the current pipe. On each read, an offset behind position reopens the pipe through
 * arc.getStreamInfo(index, path), and an offset ahead of it is skipped to. The read then fills
 * data. onRelease closes the pipe, and also the archive when selfClose is set.
 */
package app.archiver.common.archive;

import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.mivivex.ziparchiver.rar7z.archiver.NArc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sequential reads over an entry stream {fd, size}. A read ahead skips forward; since a pipe cannot
 * go back, a read behind the position asks the archive for the entry again.
 */
public class StreamProxyCallback extends ProxyFileDescriptorCallback {
    private final NArc arc;
    private final int index;
    private final String path;
    private final boolean selfClose;
    private InputStream in;
    private long size;
    /**
     * Reset to 0 by open, which the constructor runs before any read.
     */
    private long position;

    public StreamProxyCallback(NArc arc, int index, String path, long[] stream, boolean selfClose) {
        this.arc = arc;
        this.index = index;
        this.path = path;
        this.selfClose = selfClose;
        open(stream);
    }

    private void open(long[] stream) {
        in = new ArchiveInputStream((int) stream[0], stream[1]);
        size = stream[1];
        position = 0;
    }

    @Override
    public long onGetSize() throws ErrnoException {
        // A size of 0 or less means unknown, and the base class answers instead.
        return size > 0 ? size : super.onGetSize();
    }

    @Override
    public int onRead(long offset, int size, byte[] data) throws ErrnoException {
        try {
            // Example: with position 4096 and offset 0, the pipe is closed, the entry is asked for
            // again and position restarts at 0, so the skip loop below reaches offset.
            if (offset < position) {
                in.close();
                long[] stream = arc.getStreamInfo(index, path);
                if (stream == null) throw new ErrnoException("onRead", OsConstants.EIO);
                open(stream);
            }
            while (position < offset) {
                long n = in.skip(offset - position);
                // skip may return 0 before the end. One read then tells the end (0 bytes returned)
                // from a stalled skip (one byte advanced).
                if (n <= 0) {
                    if (in.read() < 0) return 0;
                    n = 1;
                }
                position += n;
            }
            int done = 0;
            // A pipe read can return fewer bytes than asked, so this loops. At the end of the
            // entry it returns the short count, and 0 past the end.
            while (done < size) {
                int n = in.read(data, done, size - done);
                if (n < 0) break;
                done += n;
            }
            position += done;
            return done;
        } catch (IOException e) {
            throw new ErrnoException("onRead", OsConstants.EIO);
        }
    }

    @Override
    public void onRelease() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
        // The archive is closed only when this callback was handed ownership of it.
        if (selfClose) arc.close();
    }
}
