// Stand-in for the project's helpers kept under an SDK package name: clock, remote config text, screen width.
package com.flurry.sdk;

import android.content.res.Resources;

import com.mivivex.ziparchiver.rar7zip.contructor.Utils;

public class kz {
    public static long a() {
        return System.currentTimeMillis();
    }

    // Remote config text arrives Base64-encoded, as FlurryInit reads it; the key (from a blank
    // hidden table) is not applied: no keyed decoding is written.
    public static String a(String data, String key) {
        return Utils.decodeBase64(data);
    }

    public static int c() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
