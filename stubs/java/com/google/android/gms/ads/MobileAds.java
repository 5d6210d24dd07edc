// Stand-in for the Google Mobile Ads SDK entry point: there is no ad service here, so nothing initialises.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    // No service to start: the listener is kept by nobody and never hears completion.
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
