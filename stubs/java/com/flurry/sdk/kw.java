// Stand-in for the project's ad event logger kept under an SDK package name: with no analytics service, events go to the debug log.
package com.flurry.sdk;

import android.content.Context;

import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;

public class kw {
    public static void b(Context context, String event, String network, String placement) {
        DebugLogger.getInstance().logLong(event + " " + network + " " + placement);
    }
}
