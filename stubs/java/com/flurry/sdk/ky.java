// Stand-in for the project's ad pacing store kept under an SDK package name: values kept in SharedPreferences.
package com.flurry.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class ky {
    private static ky instance;
    private final SharedPreferences preferences;

    private ky(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ad_pacing", Context.MODE_PRIVATE);
    }

    public static ky a(Context context) {
        if (instance == null) {
            instance = new ky(context);
        }
        return instance;
    }

    // When the remote config was last activated.
    public void j(long time) {
        preferences.edit().putLong("config_time", time).apply();
    }

    // When an ad was last shown.
    public void b(long time) {
        preferences.edit().putLong("shown_time", time).apply();
    }

    public void f(String updateUrl) {
        preferences.edit().putString("update_url", updateUrl).apply();
    }

    public void p(int timeout) {
        preferences.edit().putInt("timeout", timeout).apply();
    }

    public void q(int frequency) {
        preferences.edit().putInt("frequency", frequency).apply();
    }

    // How many ads have been shown.
    public int g() {
        return preferences.getInt("shown_count", 0);
    }

    public void e(int count) {
        preferences.edit().putInt("shown_count", count).apply();
    }
}
