package com.mivivex.ziparchiver.rar7zip.widgets;

import android.content.Context;
import android.util.Log;

/**
 * Reports a caught exception with the code of the step that failed; there is no crash service, so
 * the report goes to the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static ErrorReporter instance;

    public static ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(Exception e, int code) {
        Log.e(TAG, "step " + code, e);
    }
}
