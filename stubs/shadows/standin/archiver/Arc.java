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
        void visit(Entry entry, Data data) throws IOException;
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
        File file = new File(path);
        String type = detect(file);
        if (type == null) throw new IOException("Cannot open the file as archive: " + path);
        Arc arc = new Arc(file, type, password == null || password.isEmpty() ? null : password);
        arc.list();
        return arc;
    }

    private static String detect(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String compressor = null;
            try {
                compressor = CompressorStreamFactory.detect(in);
            } catch (CompressorException ignored) {
            }
            if ("gz".equals(compressor) || "bzip2".equals(compressor) || "xz".equals(compressor)) {
                InputStream uncompressed = new BufferedInputStream(decompress(compressor, in));
                return "tar".equals(kind(uncompressed)) ? "tar." + compressor : compressor;
            }
            return kind(in);
        }
    }

    private static String kind(InputStream in) throws IOException {
        try {
            String format = ArchiveStreamFactory.detect(in);
            return format.equals("zip") || format.equals("jar") ? "zip" : format.equals("7z") || format.equals("tar") ? format : null;
        } catch (ArchiveException e) {
            in.reset();
            byte[] sig = in.readNBytes(7);
            return new String(sig, StandardCharsets.ISO_8859_1).startsWith("Rar!\u001a\u0007") ? "rar" : null;
        }
    }

    private static InputStream decompress(String compressor, InputStream in) throws IOException {
        try {
            return new CompressorStreamFactory(true).createCompressorInputStream(compressor, in);
        } catch (CompressorException e) {
            throw new IOException(e);
        }
    }

    private void add(String name, long size, long mtime, boolean dir, boolean encrypted, boolean aes) {
        Entry entry = new Entry();
        entry.name = trim(name.replace('\\', '/'));
        entry.size = size;
        entry.mtime = mtime;
        entry.dir = dir;
        entry.encrypted = encrypted;
        entry.aes = aes;
        entries.add(entry);
    }

    static String trim(String name) {
        int start = 0, end = name.length();
        while (start < end && name.charAt(start) == '/') start++;
        while (end > start && name.charAt(end - 1) == '/') end--;
        return name.substring(start, end);
    }

    private void list() throws IOException {
        switch (type) {
            case "zip":
                try (ZipFile zipFile = zip()) {
                    comment = zipFile.getComment();
                    for (FileHeader header : zipFile.getFileHeaders())
                        add(header.getFileName(), header.getUncompressedSize(), header.getLastModifiedTimeEpoch(), header.isDirectory(),
                                header.isEncrypted(), header.getEncryptionMethod() == EncryptionMethod.AES);
                    // A wrong password shows when the first encrypted entry is opened.
                    for (FileHeader header : zipFile.getFileHeaders())
                        if (password != null && header.isEncrypted()) {
                            try {
                                zipFile.getInputStream(header).close();
                            } catch (IOException e) {
                                throw new PasswordException(false);
                            }
                            break;
                        }
                }
                break;
            case "7z":
                try (SevenZFile sevenZFile = sevenZ()) {
                    // getNextEntry, unlike getEntries, tells each entry's coders (AES when encrypted).
                    for (SevenZArchiveEntry entry; (entry = sevenZFile.getNextEntry()) != null; )
                        if (!entry.isAntiItem())
                            add(entry.getName(), entry.getSize(), entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0,
                                    entry.isDirectory(), encrypted(entry), true);
                }
                break;
            case "rar":
                try (Archive rarFile = rar()) {
                    for (com.github.junrar.rarfile.FileHeader header : rarFile.getFileHeaders())
                        add(header.getFileName(), header.isDirectory() ? 0 : header.getFullUnpackSize(),
                                header.getMTime() != null ? header.getMTime().getTime() : 0, header.isDirectory(), header.isEncrypted(), true);
                }
                break;
            default:
                // Streams are listed by reading them through; a single file's size is counted.
                each((entry, data) -> {
                    if (!type.contains("tar")) {
                        long[] count = {0};
                        data.copyTo(new OutputStream() {
                            @Override public void write(int b) { count[0]++; }
                            @Override public void write(byte[] b, int offset, int length) { count[0] += length; }
                        });
                        entry.size = count[0];
                    }
                    entries.add(entry);
                });
        }
    }

    private static boolean encrypted(SevenZArchiveEntry entry) {
        if (entry.getContentMethods() != null)
            for (SevenZMethodConfiguration method : entry.getContentMethods())
                if (method.getMethod() == SevenZMethod.AES256SHA256) return true;
        return false;
    }

    /** Whether an entry picked by names ("" or none = all) is encrypted. */
    boolean encrypted(List<String> names) {
        for (Entry entry : entries)
            if (entry.encrypted && picked(entry.name, names)) return true;
        return false;
    }

    /** A name picks itself and, as a folder, everything below it. */
    static boolean picked(String name, List<String> names) {
        if (names == null || names.isEmpty()) return true;
        for (String wanted : names)
            if (name.equals(wanted) || name.startsWith(wanted + "/")) return true;
        return false;
    }

    private ZipFile zip() {
        return new ZipFile(file, password == null ? null : password.toCharArray());
    }

    private SevenZFile sevenZ() throws IOException {
        SevenZFile.Builder builder = SevenZFile.builder().setFile(file);
        if (password != null) builder.setPassword(password);
        try {
            return builder.get();
        } catch (PasswordRequiredException e) {
            throw new PasswordException(true);
        } catch (IOException e) {
            // With encrypted headers a wrong password looks like damage; without a password it asks.
            if (password != null)
                try {
                    SevenZFile.builder().setFile(file).get().close();
                } catch (PasswordRequiredException required) {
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
    void each(Visitor visitor) throws IOException {
        switch (type) {
            case "zip":
                try (ZipFile zipFile = zip()) {
                    List<FileHeader> headers = zipFile.getFileHeaders();
                    for (int i = 0; i < headers.size(); i++) {
                        FileHeader header = headers.get(i);
                        visitor.visit(entries.get(i), out -> {
                            try (InputStream in = zipFile.getInputStream(header)) {
                                copy(in, out);
                            }
                        });
                    }
                }
                break;
            case "7z":
                try (SevenZFile sevenZFile = sevenZ()) {
                    int i = 0;
                    byte[] buf = new byte[65536];
                    for (SevenZArchiveEntry entry; (entry = sevenZFile.getNextEntry()) != null; ) {
                        if (entry.isAntiItem()) continue;
                        visitor.visit(entries.get(i++), out -> {
                            for (int n; (n = sevenZFile.read(buf)) > 0; ) out.write(buf, 0, n);
                        });
                    }
                }
                break;
            case "rar":
                try (Archive rarFile = rar()) {
                    List<com.github.junrar.rarfile.FileHeader> headers = rarFile.getFileHeaders();
                    for (int i = 0; i < headers.size(); i++) {
                        com.github.junrar.rarfile.FileHeader header = headers.get(i);
                        visitor.visit(entries.get(i), out -> {
                            try {
                                rarFile.extractFile(header, out);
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
                    InputStream uncompressed = type.equals("tar") ? in : decompress(type.replace("tar.", ""), new BufferedInputStream(in));
                    if (type.contains("tar")) {
                        TarArchiveInputStream tarIn = new TarArchiveInputStream(uncompressed);
                        int i = 0;
                        for (TarArchiveEntry tarEntry; (tarEntry = tarIn.getNextEntry()) != null; ) {
                            if (!tarEntry.isFile() && !tarEntry.isDirectory()) continue;
                            visitor.visit(entry(i++, tarEntry.getName(), tarEntry.getSize(), tarEntry.getModTime().getTime(), tarEntry.isDirectory()),
                                    out -> copy(tarIn, out));
                        }
                    } else {
                        String name = file.getName();
                        int dot = name.lastIndexOf('.');
                        visitor.visit(entry(0, dot > 0 ? name.substring(0, dot) : name, -1, file.lastModified(), false),
                                out -> copy(uncompressed, out));
                    }
                }
        }
    }

    // The listed entry once the listing is done, else a new one for the listing.
    private Entry entry(int i, String name, long size, long mtime, boolean dir) {
        if (i < entries.size()) return entries.get(i);
        Entry entry = new Entry();
        entry.name = trim(name);
        entry.size = size;
        entry.mtime = mtime;
        entry.dir = dir;
        return entry;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
