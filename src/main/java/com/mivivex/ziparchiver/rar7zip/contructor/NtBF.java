/*
 * Loads an Audience Network native banner ad and fills an app layout with it. load creates the ad
 * and a NativeAdLayout, adds that layout to the given container at once, and requests the ad. When
 * an ad arrives, the listener checks that it is still the latest request. inflateAd then builds
 * the view from native_banner_ad_layout and binds the text, an AdOptionsView and the click
 * targets. The ad, its layout and the inflated view sit in static fields, so each load replaces
 * the previous ones.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class NtBF {
    private static final String TAG = "native banner fan";
    private static NativeAdLayout nativeAdLayout;
    public static LinearLayout adView;
    public static NativeBannerAd nativeBannerAd;

    public static void load(final Activity activity, ViewGroup viewGroup, String id) {
        // Instantiate native banner ad
        nativeBannerAd = new NativeBannerAd(activity, id);
        // The container holds this layout before any ad arrives; it stays empty if loading fails,
        // since onError only logs.
        nativeAdLayout = new NativeAdLayout(activity);
        ViewGroup.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAdLayout.setLayoutParams(layoutParams);
        viewGroup.addView(nativeAdLayout);



        // Set a listener to get notified on changes or when the native ad is clicked.
        NativeAdListener nativeListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Native banner ad is loaded and ready to be displayed
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                // A later load replaces nativeBannerAd, so an older ad that finishes late is
                // dropped here rather than shown in the newer layout.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd, activity, nativeAdLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "Native ad impression logged!");
            }
        };

        // Request an ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeListener)
                        .build());
    }

    private static void inflateAd(NativeBannerAd nativeBannerAd, Context context, NativeAdLayout nativeAdLayout) {

        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(context);
        // The NativeAdLayout is passed as parent only for layout params, with attachToRoot false,
        // then the view is added explicitly. The cast requires the layout's root to be a
        // LinearLayout.
        adView = (LinearLayout) inflater.inflate(getLayout(context, "native_banner_ad_layout"), nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Create native UI using the ad metadata.
        RelativeLayout adChoicesContainer = adView.findViewById(getId(context, "ad_choices_container"));
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
        // Clearing first leaves a single options view even if the container already had children.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(getId(context, "native_ad_title"));
        TextView nativeAdSocialContext = adView.findViewById(getId(context, "native_ad_social_context"));
        TextView sponsoredLabel = adView.findViewById(getId(context, "native_ad_sponsored_label"));
        // Every view is found by a name resolved at runtime; a name missing from the resources
        // gives id 0.
        MediaView nativeAdIconView = adView.findViewById(getId(context, "native_icon_view"));
        Button nativeAdCallToAction = adView.findViewById(getId(context, "native_ad_call_to_action"));

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are clickable; the icon view is passed
        // separately as the ad's icon media view.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * getIdentifier returns 0 when the name is not found.
     */
    private static int getLayout(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "layout", packageName);
    }

    private static int getId(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "id", packageName);
    }
}
