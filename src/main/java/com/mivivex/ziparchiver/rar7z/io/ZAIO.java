package com.mivivex.ziparchiver.rar7z.io;

import android.content.ContentResolver;

/**
 * I/O state shared with the archiver for archives that are content URIs ("/uri/..." paths).
 */
public class ZAIO {
    // Opens "/uri/..." archives; set by the first provider that needs it.
    public static ContentResolver contentResolver;
    // The stream the archiver has open through contentResolver, dropped on release.
    public static Object current;
}
