// Stand-in for the Google Mobile Ads SDK ad request: carries nothing, since no request is ever sent.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
