package com.mivivex.ziparchiver.rar7zip.contructor;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utils {
    /**
     * Values of "type_ads" and "type_net" in the stored ad configuration (see DSha), compared
     * ignoring case. The networks are the names the listeners report.
     */
    public static final String OPEN_ADS = "open";
    public static final String FULL_ADS = "full";
    public static final String NET_ADMOB = "admob";
    public static final String NET_FAN = "fan";
    public static final String NET_IRON = "iron";

    public static boolean isNetwork(Context context) {
        return Aes.isNetworkConnected(context);
    }

    /**
     * Remote config values arrive as Base64 of UTF-8 JSON.
     */
    public static String decodeBase64(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
