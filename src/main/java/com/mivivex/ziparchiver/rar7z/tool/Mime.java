/*
 * Maps a file path to a MIME type string and to a small numeric type code, and provides helpers
 * that group those codes. The codes live in the static typeCodes map, which stays null until
 * initTypeCodes builds it. getTypeCode needs that map to be filled, while getMimeType treats a
 * missing map as code 0. getMimeType asks the platform MimeTypeMap first, then a fixed list of
 * archive types, and last derives a type from the code. Split volumes ending in .001 are resolved
 * through the extension before them, both for codes and for the displayed extension.
 */
package com.mivivex.ziparchiver.rar7z.tool;

import android.webkit.MimeTypeMap;

import ui.helpers.TextUtils;
import ui.helpers.UiUtils;

import java.util.HashMap;

/**
 * Detects file's extension, MIME type and its group code
 */
public class Mime
{
    // Extension -> type code
    public static HashMap<String, Byte> typeCodes;
    
    // Type code for split volumes (.001)
    public static final byte SPLIT_VOLUME_TYPE = 28; // 0x1C

    // Type codes 0 to 28, the split volume included.
    public static final int TYPE_COUNT = 29;
    
    static {
        // The load is attempted when the class is first initialized. An UnsatisfiedLinkError is
        // swallowed, so the class still loads without the native library and its Java-only methods
        // keep working.
        try {
            System.loadLibrary("mime");
        } catch (UnsatisfiedLinkError e) {}
    }
    
    /**
     * Returns null for a null or empty path, and also when no rule below matches the extension.
     */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) return null;
        
        String ext = UiUtils.getExtension(path);
        // The platform table wins whenever it knows the extension, so the branches below only
        // cover extensions it lacks.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type != null) {
            return type;
        }
        
        // These archive extensions are checked before the code table because their codes,
        // FORMAT_COMPR or FORMAT_7Z, do not lead to a specific MIME type.
        if (ext.equals("7z")) {
            type = "application/x-7z-compressed";
        } else if (ext.equals("bz2")) {
            type = "application/x-bzip2";
        } else if (ext.equals("gz")) {
            type = "application/x-gzip";
        } else if (ext.equals("xz")) {
            type = "application/x-xz";
        } else if (ext.equals("lz4")) {
            type = "application/x-lz4";
        } else if (ext.equals("zst") || ext.equals("zstd")) {
            type = "application/zstd";
        } else {
            // Code 0 means an unknown extension. It is used both when the map has not been built
            // yet and when the extension is not in it, so such paths pass every branch below and
            // the method returns null.
            byte code = 0;
            if (typeCodes != null) {
                Byte stored = typeCodes.get(ext);
                if (stored != null) {
                    code = stored;
                }
            }
            // These codes match the constants in initTypeCodes: 11 is FORMAT_TXT, 5 FORMAT_WORD, 8
            // FORMAT_EXCEL, 10 FORMAT_PPT, 9 FORMAT_PIC, 7 FORMAT_AUDIO and 14 FORMAT_VIDEO. Text,
            // image, audio and video types are built from the extension itself, so if the platform
            // map has no entry for "conf", its code 11 gives "text/conf".
            if (code == 11) {
                type = "text/" + ext;
            } else if (code == 5) {
                type = "application/msword";
            } else if (code == 8) {
                type = "application/msexcel";
            } else if (code == 10) {
                type = "application/mspowerpoint";
            } else if (code == 9) {
                type = "image/" + ext;
            } else if (code == 7) {
                type = "audio/" + ext;
            } else if (code == 14) {
                type = "video/" + ext;
            }
        }
        return type;
    }
    
    /**
     * Returns the extension; for split volumes (.x.001) and .9.png files the
     * preceding extension is included.
     **/
    public static String getVolumeExtension(String path) {
        // Only "001" and "png" cause the inner extension to be read; any other extension is
        // returned unchanged.
        String ext = UiUtils.getExtension(path);
        if ("001".equals(ext)) {
            // Stripping the last extension exposes the inner one, so a path ending in .7z.001
            // yields "7z.001".
            String base = UiUtils.stripExtension(path);
            String innerExt = UiUtils.getExtension(base);
            // When there is no inner extension, as with a bare name ending in .001, the method
            // falls through and returns just "001".
            if (!TextUtils.isEmpty(innerExt)) {
                return innerExt + "." + ext;
            }
        } else if ("png".equals(ext)) {
            String base = UiUtils.stripExtension(path);
            String innerExt = UiUtils.getExtension(base);
            // Only a literal "9" counts, so a name ending in .9.png gives "9.png", while one
            // ending in .icon.png stays "png".
            if ("9".equals(innerExt)) {
                return innerExt + "." + ext;
            }
        }
        return ext;
    }
    
    /**
     * Returns the file type code.
     */
    public static byte getTypeCode(String path) {
        // A null path gives 0, the same value as an unknown extension.
        if (path == null) return 0;
        
        String ext = UiUtils.getExtension(path);
        // typeCodes must have been filled by initTypeCodes before this call.
        Byte type = typeCodes.get(ext);
        if (type == null) return 0;
        
        // Only archive types can be split into volumes.
        if (type.byteValue() == SPLIT_VOLUME_TYPE) {
            // For a split volume, the code of the extension before .001 replaces
            // SPLIT_VOLUME_TYPE. A path ending in .zip.001 gives 18 (FORMAT_ZIP), while one ending
            // in .mp4.001 gives 0 because 14 is not an archive code. SPLIT_VOLUME_TYPE is not an
            // archive code either, so this method never returns it.
            String volumeExt = UiUtils.getExtension(UiUtils.stripExtension(path));
            type = typeCodes.get(volumeExt);
            if (type == null || !Mime.isArchiveType(type))
                return 0;
        }
        
        return type;
    }
    
    /**
     * Implemented in the "mime" library that the static block loads; the call throws
     * UnsatisfiedLinkError if that load failed.
     */
    public static native int cGetType(String path);
    
    public static boolean isApkType(byte type) {
        return type == 6 || type == 20;
    }
    
    /**
     * The four archive codes are FORMAT_COMPR (1), FORMAT_RAR (17), FORMAT_ZIP (18) and FORMAT_7Z
     * (19). getTypeCode uses this test to accept split volumes.
     */
    public static boolean isArchiveType(byte type) {
        return type == 1 || type == 17 || type == 18 || type == 19;
    }
    
    /**
     * Accepts the archive codes plus the APK (6), APKS (20), ISO (2) and MTZ (27) codes.
     */
    public static boolean isContainerType(byte type) {
        return type == 1 || type == 17 || type == 18 || type == 19
                || type == 6 || type == 20 || type == 2 || type == 27;
    }
    
    /**
     * Matches FORMAT_OBB (23), FORMAT_WIN (25), FORMAT_EBOOK (15) and -2. No entry in typeCodes
     * maps to -2.
     */
    public static boolean isSpecialType(byte type) {
        return type == -2 || type == 23 || type == 25 || type == 15;
    }
    
    /**
     * Checks only the extension and does not read typeCodes, so it works before initTypeCodes
     * runs.
     */
    public static boolean isJpeg(String path) {
        final String ext = UiUtils.getExtension(path);
        return "jpg".equals(ext) || "jpeg".equals(ext);
    }
    
    public static boolean isMtzType(byte type) {
        return type == 27;
    }
    
    /**
     * Each call assigns a fresh map to typeCodes and fills it, discarding any earlier table. The
     * FORMAT_ constants are the values that getTypeCode returns and the is*Type helpers test.
     */
    public static void initTypeCodes() {
        final byte FORMAT_7Z = 19;
        final byte FORMAT_ZIP = 18;
        final byte FORMAT_RAR = 17;
        final byte FORMAT_COMPR = 1;
        final byte FORMAT_ISO = 2;
        final byte FORMAT_ROM = 24;
        final byte FORMAT_PIC = 9;
        final byte FORMAT_WORD = 5;
        final byte FORMAT_EXCEL = 8;
        final byte FORMAT_PPT = 10;
        final byte FORMAT_APK = 6;
        final byte FORMAT_AUDIO = 7;
        final byte FORMAT_PDF = 13;
        final byte FORMAT_TXT = 11;
        final byte FORMAT_VIDEO = 14;
        final byte FORMAT_EBOOK = 15;
        final byte FORMAT_XML = 16;
        final byte FORMAT_APKS = 20;
        final byte FORMAT_LIB = 21;
        final byte FORMAT_DEX = 22;
        final byte FORMAT_OBB = 23;
        final byte FORMAT_WIN = 25;
        final byte FORMAT_FONT = 26;
        final byte FORMAT_MTZ = 27;
        
        typeCodes = new HashMap<String, Byte>();
        
        // Keys are matched exactly as written. gz, bz2, xz, lz4, zst and zstd are listed as
        // FORMAT_COMPR, but getMimeType resolves their MIME type before it reads this map.
        typeCodes.put("7z", FORMAT_7Z);
        typeCodes.put("jar", FORMAT_COMPR);
        typeCodes.put("zip", FORMAT_ZIP);
        typeCodes.put("rar", FORMAT_RAR);
        typeCodes.put("gz", FORMAT_COMPR);
        typeCodes.put("tar", FORMAT_COMPR);
        typeCodes.put("cab", FORMAT_COMPR);
        typeCodes.put("tgz", FORMAT_COMPR);
        typeCodes.put("tbz", FORMAT_COMPR);
        typeCodes.put("txz", FORMAT_COMPR);
        typeCodes.put("bz", FORMAT_COMPR);
        typeCodes.put("bz2", FORMAT_COMPR);
        typeCodes.put("xz", FORMAT_COMPR);
        typeCodes.put("arj", FORMAT_COMPR);
        typeCodes.put("lzh", FORMAT_COMPR);
        typeCodes.put("lzo", FORMAT_COMPR);
        typeCodes.put("lha", FORMAT_COMPR);
        typeCodes.put("lzx", FORMAT_COMPR);
        typeCodes.put("lzma", FORMAT_COMPR);
        typeCodes.put("xar", FORMAT_COMPR);
        typeCodes.put("bzip2", FORMAT_COMPR);
        typeCodes.put("zipx", FORMAT_ZIP);
        typeCodes.put("deb", FORMAT_COMPR);
        typeCodes.put("wim", FORMAT_COMPR);
        typeCodes.put("mslz", FORMAT_COMPR);
        typeCodes.put("lz", FORMAT_COMPR);
        typeCodes.put("tlz", FORMAT_COMPR);
        typeCodes.put("tbz2", FORMAT_COMPR);
        typeCodes.put("lz4", FORMAT_COMPR);
        typeCodes.put("egg", FORMAT_COMPR);
        typeCodes.put("alz", FORMAT_COMPR);
        typeCodes.put("zstd", FORMAT_COMPR);
        typeCodes.put("tzstd", FORMAT_COMPR);
        typeCodes.put("zst", FORMAT_COMPR);
        
        // Disk and file-system images share FORMAT_ISO. isContainerType accepts this code but
        // isArchiveType does not, so their .001 volumes get code 0.
        typeCodes.put("iso", FORMAT_ISO);
        typeCodes.put("dmg", FORMAT_ISO);
        typeCodes.put("img", FORMAT_ISO);
        typeCodes.put("cpio", FORMAT_ISO);
        typeCodes.put("cramfs", FORMAT_ISO);
        typeCodes.put("ecm", FORMAT_ISO);
        typeCodes.put("fat", FORMAT_ISO);
        typeCodes.put("hfs", FORMAT_ISO);
        typeCodes.put("squashfs", FORMAT_ISO);
        typeCodes.put("vhd", FORMAT_ISO);
        typeCodes.put("vdi", FORMAT_ISO);
        typeCodes.put("vmdk", FORMAT_ISO);
        typeCodes.put("udf", FORMAT_ISO);
        
        typeCodes.put("png", FORMAT_PIC);
        typeCodes.put("gif", FORMAT_PIC);
        typeCodes.put("jpg", FORMAT_PIC);
        typeCodes.put("jpeg", FORMAT_PIC);
        typeCodes.put("bmp", FORMAT_PIC);
        typeCodes.put("ico", FORMAT_PIC);
        typeCodes.put("jp2", FORMAT_PIC);
        typeCodes.put("pcx", FORMAT_PIC);
        typeCodes.put("tga", FORMAT_PIC);
        typeCodes.put("tiff", FORMAT_PIC);
        typeCodes.put("webp", FORMAT_PIC);
        typeCodes.put("webm", FORMAT_PIC);
        typeCodes.put("heif", FORMAT_PIC);
        typeCodes.put("heic", FORMAT_PIC);
        
        // getMimeType has no branch for code 12, so HTML-like extensions get a MIME type only from
        // the platform map.
        final byte FORMAT_HTML = 12;
        typeCodes.put("htm", FORMAT_HTML);
        typeCodes.put("html", FORMAT_HTML);
        typeCodes.put("php", FORMAT_HTML);
        typeCodes.put("mht", FORMAT_HTML);
        typeCodes.put("mhtml", FORMAT_HTML);
        typeCodes.put("doc", FORMAT_WORD);
        typeCodes.put("docm", FORMAT_WORD);
        typeCodes.put("docx", FORMAT_WORD);
        typeCodes.put("dot", FORMAT_WORD);
        typeCodes.put("dotm", FORMAT_WORD);
        typeCodes.put("dotx", FORMAT_WORD);
        typeCodes.put("rtf", FORMAT_WORD);
        typeCodes.put("odt", FORMAT_WORD);
        typeCodes.put("wps", FORMAT_WORD);
        
        typeCodes.put("xls", FORMAT_EXCEL);
        typeCodes.put("xlsx", FORMAT_EXCEL);
        typeCodes.put("xmls", FORMAT_EXCEL);
        typeCodes.put("ods", FORMAT_EXCEL);
        typeCodes.put("csv", FORMAT_EXCEL);
        
        typeCodes.put("pps", FORMAT_PPT);
        typeCodes.put("ppsx", FORMAT_PPT);
        typeCodes.put("ppt", FORMAT_PPT);
        typeCodes.put("pptm", FORMAT_PPT);
        typeCodes.put("pptx", FORMAT_PPT);
        typeCodes.put("odp", FORMAT_PPT);
        
        typeCodes.put("apk", FORMAT_APK);
        
        typeCodes.put("mp3", FORMAT_AUDIO);
        typeCodes.put("wav", FORMAT_AUDIO);
        typeCodes.put("ogg", FORMAT_AUDIO);
        typeCodes.put("midi", FORMAT_AUDIO);
        typeCodes.put("flac", FORMAT_AUDIO);
        typeCodes.put("aac", FORMAT_AUDIO);
        typeCodes.put("amr", FORMAT_AUDIO);
        typeCodes.put("wma", FORMAT_AUDIO);
        
        typeCodes.put("mpa", FORMAT_AUDIO);
        typeCodes.put("ape", FORMAT_AUDIO);
        typeCodes.put("mid", FORMAT_AUDIO);
        typeCodes.put("m4a", FORMAT_AUDIO);
        typeCodes.put("3gpp", FORMAT_AUDIO);
        typeCodes.put("awb", FORMAT_AUDIO);
        typeCodes.put("opus", FORMAT_AUDIO);
        
        typeCodes.put("pdf", FORMAT_PDF);
        
        typeCodes.put("txt", FORMAT_TXT);
        typeCodes.put("cfg", FORMAT_TXT);
        typeCodes.put("ini", FORMAT_TXT);
        typeCodes.put("log", FORMAT_TXT);
        typeCodes.put("inf", FORMAT_TXT);
        typeCodes.put("conf", FORMAT_TXT);
        
        typeCodes.put("avi", FORMAT_VIDEO);
        typeCodes.put("mpg", FORMAT_VIDEO);
        typeCodes.put("3gp", FORMAT_VIDEO);
        typeCodes.put("wmv", FORMAT_VIDEO);
        typeCodes.put("mp4", FORMAT_VIDEO);
        typeCodes.put("mkv", FORMAT_VIDEO);
        typeCodes.put("m4v", FORMAT_VIDEO);
        typeCodes.put("flv", FORMAT_VIDEO);
        typeCodes.put("mov", FORMAT_VIDEO);
        typeCodes.put("mpeg", FORMAT_VIDEO);
        
        typeCodes.put("xml", FORMAT_XML);
        typeCodes.put("json", FORMAT_XML);
        
        typeCodes.put("fb2", FORMAT_EBOOK);
        typeCodes.put("epub", FORMAT_EBOOK);
        typeCodes.put("mobi", FORMAT_EBOOK);
        typeCodes.put("prc", FORMAT_EBOOK);
        typeCodes.put("azw", FORMAT_EBOOK);
        typeCodes.put("cbz", FORMAT_EBOOK);
        typeCodes.put("cbr", FORMAT_EBOOK);
        
        // getTypeCode replaces this code with the code of the preceding archive extension.
        typeCodes.put("001", SPLIT_VOLUME_TYPE);
        typeCodes.put("apks", FORMAT_APKS);
        typeCodes.put("xapk", FORMAT_APKS);
        typeCodes.put("so", FORMAT_LIB);
        typeCodes.put("dex", FORMAT_DEX);
        typeCodes.put("vdex", FORMAT_DEX);
        typeCodes.put("obb", FORMAT_OBB);
        typeCodes.put("nes", FORMAT_ROM);
        typeCodes.put("nez", FORMAT_ROM);
        typeCodes.put("nds", FORMAT_ROM);
        typeCodes.put("fds", FORMAT_ROM);
        typeCodes.put("gen", FORMAT_ROM);
        typeCodes.put("n64", FORMAT_ROM);
        typeCodes.put("z64", FORMAT_ROM);
        typeCodes.put("gba", FORMAT_ROM);
        typeCodes.put("sfc", FORMAT_ROM);
        typeCodes.put("smc", FORMAT_ROM);
        typeCodes.put("win", FORMAT_WIN);
        typeCodes.put("win000", FORMAT_WIN);
        typeCodes.put("win001", FORMAT_WIN);
        typeCodes.put("ttf", FORMAT_FONT);
        typeCodes.put("ttc", FORMAT_FONT);
        typeCodes.put("otf", FORMAT_FONT);
        
        typeCodes.put("mtz", FORMAT_MTZ);
        typeCodes.put("hwt", FORMAT_MTZ);
    }
}
