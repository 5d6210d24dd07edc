package app.archiver.common.archive;

import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.mivivex.ziparchiver.rar7z.archiver.NArc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Random access over an entry stream {fd, size}: the pipe is read once, as far as a read needs, into
 * a buffer of at most size bytes, and reads at any offset inside it are served from there.
 */
public class RangeProxyCallback extends ProxyFileDescriptorCallback {
    private final InputStream in;
    private final long length;
    private final int cap;
    private final NArc owner;
    private byte[] buffer = new byte[0];
    private int filled;

    public RangeProxyCallback(long[] stream, int size, NArc owner) {
        in = new ArchiveInputStream((int) stream[0], stream[1]);
        length = stream[1];
        cap = size;
        this.owner = owner;
    }

    @Override
    public long onGetSize() throws ErrnoException {
        // An unknown size is learnt by reading the whole range.
        return length > 0 ? length : fill(cap);
    }

    @Override
    public int onRead(long offset, int size, byte[] data) throws ErrnoException {
        int end = fill((int) Math.min(offset + size, cap));
        if (offset >= end) {
            // The end of the entry, or a read beyond what the range may hold.
            if (end < cap || (length > 0 && length <= cap)) return 0;
            throw new ErrnoException("onRead", OsConstants.EFBIG);
        }
        int n = (int) Math.min(size, end - offset);
        System.arraycopy(buffer, (int) offset, data, 0, n);
        return n;
    }

    @Override
    public void onRelease() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
        if (owner != null) owner.close();
    }

    // Reads the pipe until target bytes are buffered or it ends; returns the bytes buffered.
    private int fill(int target) throws ErrnoException {
        try {
            while (filled < target) {
                if (buffer.length < target)
                    buffer = Arrays.copyOf(buffer, Math.min(cap, Math.max(target, buffer.length * 2)));
                int n = in.read(buffer, filled, buffer.length - filled);
                if (n < 0) break;
                filled += n;
            }
            return filled;
        } catch (IOException e) {
            throw new ErrnoException("onRead", OsConstants.EIO);
        }
    }
}
