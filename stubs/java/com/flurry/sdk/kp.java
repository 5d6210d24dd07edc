// Stand-in for the project's ad loader of one network, kept under an SDK package name: no ad is ever filled.
package com.flurry.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.mivivex.ziparchiver.rar7zip.ads.AppSettings;

public class kp {
    private static kp instance;
    // The callback of the load in flight; b() drops it so a stopped session hears nothing.
    private kt pending;

    public static kp a() {
        if (instance == null) {
            instance = new kp();
        }
        return instance;
    }

    public void b() {
        pending = null;
    }

    public void a(Activity activity, ViewGroup container, AppSettings settings, int slot, String placement, final kt callback) {
        pending = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pending == callback) {
                    pending = null;
                    callback.a();
                }
            }
        });
    }
}
