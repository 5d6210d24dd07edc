// Stand-in for the Google Mobile Ads SDK initialisation status (only used as a parameter type).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
