/*
 * Requests one native ad for the given unit id and, when it arrives, fills a layout resolved by
 * name through Aes with its headline, body, advertiser and call to action, then appends that view
 * to the container. load builds the loader and sends the request; inflateAd runs only from the
 * loaded callback, and a failed load is just logged.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads an AdMob native ad into a given container, shown in the same layout as NtBF's.
 */
public class NtA {
    private static final String TAG = "native admob";

    public static void load(final Activity activity, final ViewGroup viewGroup, String id) {
        AdLoader adLoader = new AdLoader.Builder(activity, id)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        inflateAd(ad, activity, viewGroup);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        Log.e(TAG, "Native ad failed to load: " + error);
                    }
                })
                .build();
        // Each call sends its own request, so calling load twice on one container can append two
        // ad views.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Added only once an ad has loaded, so a failed load leaves the container as it was.
     */
    private static void inflateAd(UnifiedNativeAd ad, Activity activity, ViewGroup viewGroup) {
        // attachToRoot is false so the container's layout params apply without adding the view
        // yet; addView below adds it exactly once.
        View adView = LayoutInflater.from(activity).inflate(Aes.getIdLayout(activity, "native_banner_ad_layout"), viewGroup, false);
        ((TextView) adView.findViewById(Aes.findViewId(activity, "native_ad_title"))).setText(ad.getHeadline());
        ((TextView) adView.findViewById(Aes.findViewId(activity, "native_ad_social_context"))).setText(ad.getBody());
        ((TextView) adView.findViewById(Aes.findViewId(activity, "native_ad_sponsored_label"))).setText(ad.getAdvertiser());
        Button callToAction = adView.findViewById(Aes.findViewId(activity, "native_ad_call_to_action"));
        callToAction.setText(ad.getCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call-to-action text.
        callToAction.setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);
        viewGroup.addView(adView);
    }
}
