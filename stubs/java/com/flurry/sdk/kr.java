// Stand-in for the project's ad loader of one network, kept under an SDK package name: no ad is ever filled.
package com.flurry.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class kr {
    private static kr instance;

    public static kr a() {
        if (instance == null) {
            instance = new kr();
        }
        return instance;
    }

    public void a(Activity activity, ViewGroup container, String id, String label, int slot, String placement, kt callback) {
        fail(callback);
    }

    public void a(Activity activity, ViewGroup container, String id, int slot, String placement, int retries, kt callback) {
        fail(callback);
    }

    private void fail(final kt callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
    }
}
