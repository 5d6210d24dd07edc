// Stand-in for the native archiver library: the NArc archive handles, served by Arc.
package standin.archiver;

import net.lingala.zip4j.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A handle is an opened archive's listing. A missing password for encrypted entries, or a wrong one
 * for encrypted names or a zip's entries, throws NArc.NArcPasswordException from the open.
 */
@Implements(className = "com.mivivex.ziparchiver.rar7z.archiver.NArc", isInAndroidSdk = false)
public class ShadowNArc {
    private static final String NARC = "com.mivivex.ziparchiver.rar7z.archiver.NArc";
    private static final Map<Long, Arc> handles = new ConcurrentHashMap<>();
    private static final AtomicLong last = new AtomicLong();

    // The format is told by the content, so the hint is not needed.
    @Implementation
    protected static long cArchiveOpen(String path, String ext, String options) {
        try {
            long handle = last.incrementAndGet();
            Arc arc = Arc.open(path, options);
            // Encrypted entries are not listed without a password.
            if (arc.password == null && arc.encrypted(null)) throw new Arc.PasswordException(true);
            handles.put(handle, arc);
            return handle;
        } catch (Arc.PasswordException e) {
            ShadowNArc.<RuntimeException>raise(NARC + "$NArcPasswordException");
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Implementation
    protected static void cClose(long id) {
        handles.remove(id);
    }

    @Implementation
    protected static void cCancel(long id) {
        Arc arc = handles.get(id);
        if (arc != null) arc.cancelled = true;
    }

    @Implementation
    protected static int cGetItemCount(long id) {
        Arc arc = handles.get(id);
        return arc == null ? 0 : arc.entries.size();
    }

    /** By index, or by path when index is negative; size -2 marks a folder, mtime in seconds. */
    @Implementation
    protected static Object cGetItem(long id, int index, String path) {
        Arc arc = handles.get(id);
        if (arc == null) return null;
        Arc.Entry entry = null;
        if (index >= 0) {
            if (index < arc.entries.size()) entry = arc.entries.get(index);
        } else if (path != null) {
            String name = Arc.trim(path);
            for (Arc.Entry candidate : arc.entries)
                if (candidate.name.equals(name)) entry = candidate;
        }
        if (entry == null) return null;
        try {
            return Class.forName(NARC + "$NArcItem").getConstructor(String.class, long.class, long.class)
                    .newInstance(entry.name, entry.dir ? -2L : entry.size, entry.mtime / 1000);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // The host hands out no raw file descriptors (no pipe, no adoptable fd), so no stream can be given.
    @Implementation
    protected static long[] cGetStream(long handle, int index, String path) {
        return null;
    }

    /** Zip only; 0 on success. */
    @Implementation
    protected static int cSetComment(long id, String comment) {
        Arc arc = handles.get(id);
        if (arc == null || arc.cancelled || !arc.type.equals("zip")) return -1;
        try (ZipFile zip = new ZipFile(arc.file)) {
            zip.setComment(comment == null ? "" : comment);
            arc.comment = comment;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // Throws the NArc exception named, as the library does through JNI.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(String name) throws T {
        try {
            throw (T) Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
