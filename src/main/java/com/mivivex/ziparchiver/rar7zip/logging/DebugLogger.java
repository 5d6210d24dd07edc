package com.mivivex.ziparchiver.rar7zip.logging;

import android.util.Log;

public class DebugLogger {
    /**
     * Logging stays silent unless this is true.
     */
    public static boolean enabled = false;
    public static int logLevel = 0;
    private static final String TAG = "android-app";
    // Log drops what is past about 4000 characters of one line, so long texts go in pieces.
    private static final int CHUNK = 4000;
    private static DebugLogger instance;

    public static DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    public void logLong(String text) {
        if (!enabled) {
            return;
        }
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.d(TAG, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }
}
