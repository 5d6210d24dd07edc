// Stand-in for the native archiver library: writes an archive with zip4j (zip) and commons-compress (7z, tar, gz, bzip2, xz).
package standin.archiver;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.tukaani.xz.LZMA2Options;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.attribute.FileTime;
import java.util.List;

/**
 * A new archive of one of the types Arc reads (rar aside). Entries are added in order; close
 * finishes the file.
 */
final class ArcWriter implements Closeable {
    private final String type;
    private final int level;
    private ZipOutputStream zip;
    private SevenZOutputFile sevenZ;
    private TarArchiveOutputStream tar;
    private OutputStream single;

    /** The type for a -t switch value, else for the archive's name; null when it cannot be written. */
    static String typeFor(String t, String path) {
        if (t == null) {
            String n = path.toLowerCase();
            t = n.endsWith(".tar.gz") ? "tgz" : n.endsWith(".tar.bz2") ? "tbz2" : n.endsWith(".tar.xz") ? "txz"
                    : n.endsWith(".jar") || n.endsWith(".apk") ? "zip" : n.substring(n.lastIndexOf('.') + 1);
        }
        switch (t) {
            case "zip": case "7z": case "tar": case "xz": return t;
            case "gz": case "gzip": return "gz";
            case "bz2": case "bzip2": return "bzip2";
            case "tgz": case "tar.gz": return "tar.gz";
            case "tbz": case "tbz2": case "tar.bz2": return "tar.bzip2";
            case "txz": case "tar.xz": return "tar.xz";
            default: return null;
        }
    }

    /** password encrypts the zip entries that ask for it, or a whole 7z; other types take none. */
    ArcWriter(File file, String type, int level, String password, String comment) throws IOException {
        this.type = type;
        this.level = Math.max(0, Math.min(level, 9));
        if (type.equals("zip")) {
            zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)),
                    password == null ? null : password.toCharArray());
            if (comment != null) zip.setComment(comment);
            return;
        }
        if (type.equals("7z")) {
            sevenZ = password == null ? new SevenZOutputFile(file) : new SevenZOutputFile(file, password.toCharArray());
            sevenZ.setContentMethods(List.of(this.level == 0 ? new SevenZMethodConfiguration(SevenZMethod.COPY)
                    : new SevenZMethodConfiguration(SevenZMethod.LZMA2, new LZMA2Options(this.level))));
            return;
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        String c = type.replace("tar.", "");
        if (c.equals("gz")) {
            GzipParameters p = new GzipParameters();
            p.setCompressionLevel(this.level);
            out = new GzipCompressorOutputStream(out, p);
        } else if (c.equals("bzip2")) {
            out = new BZip2CompressorOutputStream(out, Math.max(1, this.level));
        } else if (c.equals("xz")) {
            out = new XZCompressorOutputStream(out, this.level);
        }
        if (type.startsWith("tar")) {
            tar = new TarArchiveOutputStream(out, "UTF-8");
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            tar.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
        } else {
            single = out;
        }
    }

    /** Whether the type holds one file only (gz, bzip2, xz). */
    static boolean isSingle(String type) {
        return !type.equals("zip") && !type.equals("7z") && !type.startsWith("tar");
    }

    void add(String name, boolean dir, long size, long mtime, boolean encrypt, boolean aes, Arc.Data data)
            throws IOException {
        if (zip != null) {
            ZipParameters p = new ZipParameters();
            p.setFileNameInZip(dir ? name + "/" : name);
            p.setLastModifiedFileTime(mtime);
            p.setCompressionMethod(level == 0 || dir ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
            p.setCompressionLevel(CompressionLevel.values()[level]);
            p.setEntrySize(dir ? 0 : size);
            if (encrypt && !dir) {
                p.setEncryptFiles(true);
                p.setEncryptionMethod(aes ? EncryptionMethod.AES : EncryptionMethod.ZIP_STANDARD);
                p.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            }
            zip.putNextEntry(p);
            if (!dir) data.copyTo(zip);
            zip.closeEntry();
        } else if (sevenZ != null) {
            SevenZArchiveEntry e = new SevenZArchiveEntry();
            e.setName(name);
            e.setDirectory(dir);
            e.setLastModifiedTime(FileTime.fromMillis(mtime));
            sevenZ.putArchiveEntry(e);
            if (!dir)
                data.copyTo(new OutputStream() {
                    @Override public void write(int b) throws IOException { sevenZ.write(b); }
                    @Override public void write(byte[] b, int o, int l) throws IOException { sevenZ.write(b, o, l); }
                });
            sevenZ.closeArchiveEntry();
        } else if (tar != null) {
            TarArchiveEntry e = new TarArchiveEntry(dir ? name + "/" : name);
            e.setSize(dir ? 0 : size);
            e.setModTime(mtime);
            tar.putArchiveEntry(e);
            if (!dir) data.copyTo(tar);
            tar.closeArchiveEntry();
        } else {
            data.copyTo(single);
        }
    }

    @Override
    public void close() throws IOException {
        if (zip != null) zip.close();
        if (sevenZ != null) sevenZ.close();
        if (tar != null) tar.close();
        if (single != null) single.close();
    }
}
