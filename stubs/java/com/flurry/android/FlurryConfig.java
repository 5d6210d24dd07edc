// Stand-in for the Flurry remote config: no config is ever fetched, every fetch reports failure.
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FlurryConfig {
    private static FlurryConfig instance;
    private final List<FlurryConfigListener> listeners = new ArrayList<>();

    public static FlurryConfig getInstance() {
        if (instance == null) {
            instance = new FlurryConfig();
        }
        return instance;
    }

    public void registerListener(FlurryConfigListener listener) {
        listeners.add(listener);
    }

    // Reported later on the main thread, as the answer of a remote service would be.
    public void fetchConfig() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (FlurryConfigListener listener : new ArrayList<>(listeners)) {
                    listener.onFetchError(false);
                }
            }
        });
    }

    // Nothing was ever fetched, so there is nothing to activate.
    public void activateConfig() {
    }

    // With no fetched config every key has its default.
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
