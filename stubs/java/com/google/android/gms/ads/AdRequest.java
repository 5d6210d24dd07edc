// Stand-in for the Google Mobile Ads SDK ad request: carries nothing, since no request is ever sent.
package com.google.android.gms.ads;

public class AdRequest {
    // The code the SDK reports when no ad could be found for the request.
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
