// Stand-in for the Audience Network SDK settings.
package com.facebook.ads;

public class AdSettings {
    // With no ads served, test ads and real ones are equally absent.
    public static void setTestMode(boolean testMode) {
    }
}
