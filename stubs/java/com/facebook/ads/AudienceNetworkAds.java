// Stand-in for the Audience Network SDK entry point: there is no ad service here, so nothing initialises.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
