// Stand-in for the project's ad loader of one network, kept under an SDK package name: no ad is ever filled.
package com.flurry.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class kq {
    private static kq instance;
    // The callback of the load in flight; b() drops it so a stopped session hears nothing.
    private kt pending;

    public static kq a() {
        if (instance == null) {
            instance = new kq();
        }
        return instance;
    }

    public void b() {
        pending = null;
    }

    public void a(Activity activity, ViewGroup container, String id, String label, int slot, String placement, kt callback) {
        fail(callback);
    }

    public void a(Activity activity, ViewGroup container, String id, int slot, String placement, int retries, kt callback) {
        fail(callback);
    }

    private void fail(final kt callback) {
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
