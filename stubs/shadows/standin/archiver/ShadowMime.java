// Stand-in for the native mime library: Mime.cGetType, the type code of a file's content.
package standin.archiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Implements(className = "com.mivivex.ziparchiver.rar7z.tool.Mime", isInAndroidSdk = false)
public class ShadowMime {

    /** Codes of Mime.initTypeCodes: 15 EBOOK (epub), 18 ZIP, 17 RAR, 19 7Z, 1 other archive, 13 PDF, 9 PIC; 0 unknown. */
    @Implementation
    protected static int cGetType(String path) {
        byte[] head = new byte[512];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.readNBytes(head, 0, head.length);
        } catch (IOException e) {
            return 0;
        }
        String s = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (s.startsWith("PK\u0003\u0004")) return s.startsWith("mimetypeapplication/epub+zip", 30) ? 15 : 18;
        if (s.startsWith("Rar!\u001a\u0007")) return 17;
        if (s.startsWith("7z\u00bc\u00af\u0027\u001c")) return 19;
        if (s.startsWith("\u001f\u008b") || s.startsWith("BZh") || s.startsWith("\u00fd7zXZ\u0000") || s.startsWith("ustar", 257)) return 1;
        if (s.startsWith("%PDF")) return 13;
        if (s.startsWith("\u0089PNG") || s.startsWith("\u00ff\u00d8\u00ff") || s.startsWith("GIF8")) return 9;
        return 0;
    }
}
