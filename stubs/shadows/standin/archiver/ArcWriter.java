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
    static String typeFor(String switchType, String path) {
        if (switchType == null) {
            String lower = path.toLowerCase();
            switchType = lower.endsWith(".tar.gz") ? "tgz" : lower.endsWith(".tar.bz2") ? "tbz2" : lower.endsWith(".tar.xz") ? "txz"
                    : lower.endsWith(".jar") || lower.endsWith(".apk") ? "zip" : lower.substring(lower.lastIndexOf('.') + 1);
        }
        switch (switchType) {
            case "zip": case "7z": case "tar": case "xz": return switchType;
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
        String compressor = type.replace("tar.", "");
        if (compressor.equals("gz")) {
            GzipParameters params = new GzipParameters();
            params.setCompressionLevel(this.level);
            out = new GzipCompressorOutputStream(out, params);
        } else if (compressor.equals("bzip2")) {
            out = new BZip2CompressorOutputStream(out, Math.max(1, this.level));
        } else if (compressor.equals("xz")) {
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
            ZipParameters params = new ZipParameters();
            params.setFileNameInZip(dir ? name + "/" : name);
            params.setLastModifiedFileTime(mtime);
            params.setCompressionMethod(level == 0 || dir ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
            params.setCompressionLevel(CompressionLevel.values()[level]);
            params.setEntrySize(dir ? 0 : size);
            if (encrypt && !dir) {
                params.setEncryptFiles(true);
                params.setEncryptionMethod(aes ? EncryptionMethod.AES : EncryptionMethod.ZIP_STANDARD);
                params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            }
            zip.putNextEntry(params);
            if (!dir) data.copyTo(zip);
            zip.closeEntry();
        } else if (sevenZ != null) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(name);
            entry.setDirectory(dir);
            entry.setLastModifiedTime(FileTime.fromMillis(mtime));
            sevenZ.putArchiveEntry(entry);
            if (!dir)
                data.copyTo(new OutputStream() {
                    @Override public void write(int b) throws IOException { sevenZ.write(b); }
                    @Override public void write(byte[] b, int offset, int length) throws IOException { sevenZ.write(b, offset, length); }
                });
            sevenZ.closeArchiveEntry();
        } else if (tar != null) {
            TarArchiveEntry entry = new TarArchiveEntry(dir ? name + "/" : name);
            entry.setSize(dir ? 0 : size);
            entry.setModTime(mtime);
            tar.putArchiveEntry(entry);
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
