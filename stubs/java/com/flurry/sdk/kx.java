// Stand-in for the project's ad event tracker kept under an SDK package name: with no analytics service, events go to the debug log.
package com.flurry.sdk;

import android.content.Context;

import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;

public class kx {
    private static kx instance;

    public static kx a(Context context) {
        if (instance == null) {
            instance = new kx();
        }
        return instance;
    }

    public void a(String category, String action, String label, String network) {
        DebugLogger.getInstance().logLong(category + " " + action + " " + label + " " + network);
    }
}
