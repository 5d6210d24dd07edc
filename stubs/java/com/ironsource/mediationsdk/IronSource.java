// Stand-in for the IronSource mediation SDK: no ad is ever filled, loads and shows report failure.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public enum AD_UNIT {INTERSTITIAL, BANNER}

    // The SDK keeps one interstitial listener for the whole process.
    private static InterstitialListener interstitialListener;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("No fill"));
            }
        });
    }

    public static void showInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError("No ad loaded"));
            }
        });
    }

    private static void post(final Runnable report) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    report.run();
                }
            }
        });
    }
}
