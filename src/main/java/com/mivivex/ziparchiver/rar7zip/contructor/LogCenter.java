/*
 * Debug output gate: log writes to logcat under Tag and toast shows a long toast, each only while
 * the static debug flag is true, which starts false.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogCenter {
    public static boolean debug = false;
    public static String Tag = "android-app";

    public static void log(String log) {
        if (debug) {
            Log.d(Tag, log);
        }
    }

    public static void toast(Context context, String msg) {
        if (debug) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
