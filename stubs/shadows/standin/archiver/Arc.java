// Stand-in for the native archiver library: one archive on disk, read with commons-compress, zip4j and junrar.
package standin.archiver;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.PasswordRequiredException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An archive opened for reading. The format is told by the content: zip (jar, apk), 7z, rar, tar,
 * and gz / bzip2 / xz holding a tar ("tar.gz"...) or a single file ("gz"...).
 */
final class Arc {
    static final class Entry {
        String name;
        long size;
        long mtime; // ms
        boolean dir, encrypted, aes;
    }

    /** Writes an entry's data to out (without closing it). */
    interface Data {
        void copyTo(OutputStream out) throws IOException;
    }

    interface Visitor {
        void visit(Entry e, Data d) throws IOException;
    }

    /** A password is needed and none was given (missing), or the one given is wrong. */
    static final class PasswordException extends IOException {
        final boolean missing;

        PasswordException(boolean missing) {
            super(missing ? "Password required" : "Wrong password");
            this.missing = missing;
        }
    }

    final File file;
    final String type;
    final String password;
    final List<Entry> entries = new ArrayList<>();
    String comment;
    volatile boolean cancelled;

    private Arc(File file, String type, String password) {
        this.file = file;
        this.type = type;
        this.password = password;
    }

    static Arc open(String path, String password) throws IOException {
        File f = new File(path);
        String type = detect(f);
        if (type == null) throw new IOException("Cannot open the file as archive: " + path);
        Arc a = new Arc(f, type, password == null || password.isEmpty() ? null : password);
        a.list();
        return a;
    }

    private static String detect(File f) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            String c = null;
            try {
                c = CompressorStreamFactory.detect(in);
            } catch (CompressorException ignored) {
            }
            if ("gz".equals(c) || "bzip2".equals(c) || "xz".equals(c)) {
                InputStream u = new BufferedInputStream(decompress(c, in));
                return "tar".equals(kind(u)) ? "tar." + c : c;
            }
            return kind(in);
        }
    }

    private static String kind(InputStream in) throws IOException {
        try {
            String a = ArchiveStreamFactory.detect(in);
            return a.equals("zip") || a.equals("jar") ? "zip" : a.equals("7z") || a.equals("tar") ? a : null;
        } catch (ArchiveException e) {
            in.reset();
            byte[] sig = in.readNBytes(7);
            return new String(sig, StandardCharsets.ISO_8859_1).startsWith("Rar!\u001a\u0007") ? "rar" : null;
        }
    }

    private static InputStream decompress(String c, InputStream in) throws IOException {
        try {
            return new CompressorStreamFactory(true).createCompressorInputStream(c, in);
        } catch (CompressorException e) {
            throw new IOException(e);
        }
    }

    private void add(String name, long size, long mtime, boolean dir, boolean encrypted, boolean aes) {
        Entry e = new Entry();
        e.name = trim(name.replace('\\', '/'));
        e.size = size;
        e.mtime = mtime;
        e.dir = dir;
        e.encrypted = encrypted;
        e.aes = aes;
        entries.add(e);
    }

    static String trim(String name) {
        int b = 0, e = name.length();
        while (b < e && name.charAt(b) == '/') b++;
        while (e > b && name.charAt(e - 1) == '/') e--;
        return name.substring(b, e);
    }

    private void list() throws IOException {
        switch (type) {
            case "zip":
                try (ZipFile z = zip()) {
                    comment = z.getComment();
                    for (FileHeader h : z.getFileHeaders())
                        add(h.getFileName(), h.getUncompressedSize(), h.getLastModifiedTimeEpoch(), h.isDirectory(),
                                h.isEncrypted(), h.getEncryptionMethod() == EncryptionMethod.AES);
                    // A wrong password shows when the first encrypted entry is opened.
                    for (FileHeader h : z.getFileHeaders())
                        if (password != null && h.isEncrypted()) {
                            try {
                                z.getInputStream(h).close();
                            } catch (IOException e) {
                                throw new PasswordException(false);
                            }
                            break;
                        }
                }
                break;
            case "7z":
                try (SevenZFile z = sevenZ()) {
                    // getNextEntry, unlike getEntries, tells each entry's coders (AES when encrypted).
                    for (SevenZArchiveEntry e; (e = z.getNextEntry()) != null; )
                        if (!e.isAntiItem())
                            add(e.getName(), e.getSize(), e.getHasLastModifiedDate() ? e.getLastModifiedDate().getTime() : 0,
                                    e.isDirectory(), encrypted(e), true);
                }
                break;
            case "rar":
                try (Archive r = rar()) {
                    for (com.github.junrar.rarfile.FileHeader h : r.getFileHeaders())
                        add(h.getFileName(), h.isDirectory() ? 0 : h.getFullUnpackSize(),
                                h.getMTime() != null ? h.getMTime().getTime() : 0, h.isDirectory(), h.isEncrypted(), true);
                }
                break;
            default:
                // Streams are listed by reading them through; a single file's size is counted.
                each((e, d) -> {
                    if (!type.contains("tar")) {
                        long[] n = {0};
                        d.copyTo(new OutputStream() {
                            @Override public void write(int b) { n[0]++; }
                            @Override public void write(byte[] b, int o, int l) { n[0] += l; }
                        });
                        e.size = n[0];
                    }
                    entries.add(e);
                });
        }
    }

    private static boolean encrypted(SevenZArchiveEntry e) {
        if (e.getContentMethods() != null)
            for (SevenZMethodConfiguration m : e.getContentMethods())
                if (m.getMethod() == SevenZMethod.AES256SHA256) return true;
        return false;
    }

    /** Whether an entry picked by names ("" or none = all) is encrypted. */
    boolean encrypted(List<String> names) {
        for (Entry e : entries)
            if (e.encrypted && picked(e.name, names)) return true;
        return false;
    }

    /** A name picks itself and, as a folder, everything below it. */
    static boolean picked(String name, List<String> names) {
        if (names == null || names.isEmpty()) return true;
        for (String n : names)
            if (name.equals(n) || name.startsWith(n + "/")) return true;
        return false;
    }

    private ZipFile zip() {
        return new ZipFile(file, password == null ? null : password.toCharArray());
    }

    private SevenZFile sevenZ() throws IOException {
        SevenZFile.Builder b = SevenZFile.builder().setFile(file);
        if (password != null) b.setPassword(password);
        try {
            return b.get();
        } catch (PasswordRequiredException e) {
            throw new PasswordException(true);
        } catch (IOException e) {
            // With encrypted headers a wrong password looks like damage; without a password it asks.
            if (password != null)
                try {
                    SevenZFile.builder().setFile(file).get().close();
                } catch (PasswordRequiredException p) {
                    throw new PasswordException(false);
                } catch (IOException ignored) {
                }
            throw e;
        }
    }

    private Archive rar() throws IOException {
        try {
            return new Archive(file, password);
        } catch (RarException e) {
            throw new IOException(e);
        }
    }

    /** Visits every entry in order with its data. */
    void each(Visitor v) throws IOException {
        switch (type) {
            case "zip":
                try (ZipFile z = zip()) {
                    List<FileHeader> hs = z.getFileHeaders();
                    for (int i = 0; i < hs.size(); i++) {
                        FileHeader h = hs.get(i);
                        v.visit(entries.get(i), out -> {
                            try (InputStream in = z.getInputStream(h)) {
                                copy(in, out);
                            }
                        });
                    }
                }
                break;
            case "7z":
                try (SevenZFile z = sevenZ()) {
                    int i = 0;
                    byte[] buf = new byte[65536];
                    for (SevenZArchiveEntry s; (s = z.getNextEntry()) != null; ) {
                        if (s.isAntiItem()) continue;
                        v.visit(entries.get(i++), out -> {
                            for (int n; (n = z.read(buf)) > 0; ) out.write(buf, 0, n);
                        });
                    }
                }
                break;
            case "rar":
                try (Archive r = rar()) {
                    List<com.github.junrar.rarfile.FileHeader> hs = r.getFileHeaders();
                    for (int i = 0; i < hs.size(); i++) {
                        com.github.junrar.rarfile.FileHeader h = hs.get(i);
                        v.visit(entries.get(i), out -> {
                            try {
                                r.extractFile(h, out);
                            } catch (RarException e) {
                                // A stop or a write failure of out comes back as the cause.
                                throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e);
                            }
                        });
                    }
                }
                break;
            default:
                try (InputStream in = new FileInputStream(file)) {
                    InputStream u = type.equals("tar") ? in : decompress(type.replace("tar.", ""), new BufferedInputStream(in));
                    if (type.contains("tar")) {
                        TarArchiveInputStream t = new TarArchiveInputStream(u);
                        int i = 0;
                        for (TarArchiveEntry te; (te = t.getNextEntry()) != null; ) {
                            if (!te.isFile() && !te.isDirectory()) continue;
                            v.visit(entry(i++, te.getName(), te.getSize(), te.getModTime().getTime(), te.isDirectory()),
                                    out -> copy(t, out));
                        }
                    } else {
                        String name = file.getName();
                        int dot = name.lastIndexOf('.');
                        v.visit(entry(0, dot > 0 ? name.substring(0, dot) : name, -1, file.lastModified(), false),
                                out -> copy(u, out));
                    }
                }
        }
    }

    // The listed entry once the listing is done, else a new one for the listing.
    private Entry entry(int i, String name, long size, long mtime, boolean dir) {
        if (i < entries.size()) return entries.get(i);
        Entry e = new Entry();
        e.name = trim(name);
        e.size = size;
        e.mtime = mtime;
        e.dir = dir;
        return e;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
