/*
 * Picks, loads and shows full-screen ads using per-slot settings read from DSha. Each slot, splash
 * or full, holds a shown switch, an ad type, a network (admob, fan or iron) and an ad id. A caller
 * loads first and shows later: each load method keeps its ad in a field, and the matching show
 * method reads it back. Outcomes reach a FullAdsListener tagged with the network name. A show-ads
 * flag in DSha, cleared by onPause and set by onResume, gates every show path.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.mivivex.ziparchiver.rar7zip.h.ZipFile;

public class ZipManager {
    /**
     * Created by the first getInstance call and returned to every later one; the load and show
     * methods rely on this one instance keeping the loaded ads in its fields.
     */
    private static ZipManager zipManager;
    /**
     * Set once the splash load gets past its guard in loadAndShow; it both blocks a second splash
     * load on this instance and tells the 15-second timer in loadAdsSplash that a load began.
     */
    private boolean isLoaderSplash = false;

    public static ZipManager getInstance() {
        if (zipManager == null) {
            zipManager = new ZipManager();
        }
        return zipManager;
    }

    /**
     * Clears the show-ads flag; a load that finishes while it is clear stays loaded but is not
     * shown, since each show path reads the flag first.
     */
    public static void onPause(Activity activity) {
        DSha.getInstance(activity).setShowAds(false);
    }

    /**
     * Sets the show-ads flag again so later show calls and auto-shows can display.
     */
    public static void onResume(final Activity activity) {
        DSha.getInstance(activity).setShowAds(true);
    }

    /**
     * Validates the IronSource integration, then initializes the SDK with the key for both
     * interstitial and banner units; any exception is printed and swallowed, so callers get no
     * signal from here.
     */
    public static void initIron(final Activity activity, final String key) {
        try {
            IntegrationHelper.validateIntegration(activity);
            IronSource.init(activity,key, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.init(activity, key, IronSource.AD_UNIT.BANNER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Splash entry point: FlurryInit.init gets a listener whose success and error branches both
     * call loadAndShow, so the splash load goes ahead whichever way that init ends.
     */
    public void loadAdsSplash(final Activity activity, String key, final FullAdsListener fullAdsListener) {
        try {
            FlurryInit.init(activity, key, new FlurryListener() {
                @Override
                public void onSuccess() {
                    loadAndShow(activity, fullAdsListener);
                }

                @Override
                public void onError(String e) {
                    loadAndShow(activity, fullAdsListener);
                }
            });
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, such as the main thread. After 15000 ms, if loadAndShow has still not
            // set isLoaderSplash, the listener gets onError with "delay".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoaderSplash) {
                        fullAdsListener.onError("delay", "delay_error");
                    }
                }
            }, 15000);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if setup throws synchronously, in which case the timer may not have
            // been posted.
            fullAdsListener.onError("error_listener", "try catch");
        }
    }

    /**
     * Runs the splash load at most once per instance: the guard needs isLoaderSplash false and a
     * network connection, and sets the flag before any load starts, so a second call, such as from
     * the other FlurryListener branch, falls through to onError. Every load started here shows its
     * ad as soon as it loads, subject to the show-ads flag.
     */
    private void loadAndShow(final Activity activity, final FullAdsListener fullAdsListener) {
        try {
            LogCenter.log("start loaded ads ___");
            if (!isLoaderSplash && Utils.isNetwork(activity)) {
                isLoaderSplash = true;
                Fbas fbas = DSha.getInstance(activity).getFullOb();
                if (fbas != null) {
                    // The splash only supports AdMob for open ads; full ads may use AdMob, FAN or
                    // IronSource. A started load returns here and reports through its own
                    // callbacks; a disabled config, or a type or network matching none of these,
                    // falls through to onError below.
                    ObA adConfig = fbas.getSplash();
                    if (adConfig.isIs_show()) {
                        if (adConfig.getType_ads().equalsIgnoreCase(Utils.OPEN_ADS)) {
                            if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_ADMOB)) {
                                loadOpenAds(activity, fullAdsListener, adConfig.getId());
                                return;
                            }
                        } else if (adConfig.getType_ads().equalsIgnoreCase(Utils.FULL_ADS)) {
                            if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_ADMOB)) {
                                loadAdmob(activity, fullAdsListener, adConfig.getId(), true);
                                return;
                            } else if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_FAN)) {
                                loadFan(activity, fullAdsListener, adConfig.getId(), true);
                                return;
                            } else if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_IRON)) {
                                loadIron(activity,fullAdsListener, adConfig.getId(), true);
                                return;
                            }
                        }
                    }
                }
            }
            // Single failure exit for a failed guard, a null config, a hidden splash slot or an
            // unmatched type or network.
            fullAdsListener.onError("error_listener", "load and show roai");
        } catch (Exception e) {
            e.printStackTrace();
            fullAdsListener.onError("error_listener", e.toString());
        }
    }

    /**
     * Preloads the full-ad slot from getFull_xen without showing it, for a later showAds call.
     * Only the full-ads type is accepted; when offline, with a null or hidden config, or with no
     * matching network, the listener receives no callback, and exceptions are only printed.
     */
    public void loadAds(final Activity activity, final FullAdsListener fullAdsListener) {
        try {
            if (Utils.isNetwork(activity)) {
                Fbas fbas = DSha.getInstance(activity).getFullOb();
                if (fbas != null) {
                    ObA adConfig = fbas.getFull_xen();
                    if (adConfig.isIs_show() && adConfig.getType_ads().equalsIgnoreCase(Utils.FULL_ADS)) {
                        if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_ADMOB)) {
                            loadAdmob(activity, fullAdsListener, adConfig.getId(), false);
                        } else if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_FAN)) {
                            loadFan(activity, fullAdsListener, adConfig.getId(), false);
                        } else if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_IRON)) {
                            loadIron(activity, fullAdsListener, adConfig.getId(), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows what the last loadAds loaded, choosing the network from the same getFull_xen config,
     * so both calls must see the same settings. The admob and fan helpers do nothing when their ad
     * is absent or not loaded.
     */
    public void showAds(Activity activity) {
        Fbas fbas = DSha.getInstance(activity).getFullOb();
        if (fbas != null) {
            ObA adConfig = fbas.getFull_xen();
            if (adConfig.isIs_show() && adConfig.getType_ads().equalsIgnoreCase(Utils.FULL_ADS)) {
                if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_ADMOB)) {
                    showAdmob(activity);
                } else if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_FAN)) {
                    showFB(activity);
                } else if (adConfig.getType_net().equalsIgnoreCase(Utils.NET_IRON)) {
                    showIron(activity);
                }
            }
        }
    }

    /**
     * Audience Network interstitial from the last loadFan call; replaced on each load and read by
     * showFB.
     */
    private InterstitialAd interstitialAdFb;

    /**
     * Loads an app-open ad for the splash and shows it as soon as it arrives. MobileAds.initialize
     * starts with an empty callback, and the load does not wait for it to finish.
     */
    private void loadOpenAds(final Activity activity, final FullAdsListener fullAdsListener, String id) {
        LogCenter.log("loadOpenAds :"+id);
        MobileAds.initialize(
                activity,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
        // Drops any previous open ad so showOpenAds can only see the one this load returns.
        appOpenAd = null;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                fullAdsListener.onLoaded("admob");
                appOpenAd = ad;
                LogCenter.log("onAppOpenAdLoaded :openads");
                // Shown right away only while the show-ads flag is set; otherwise the ad stays in
                // appOpenAd, and no other method in this class calls showOpenAds.
                if(DSha.getInstance(activity).getShowAds()){
                    showOpenAds(activity, fullAdsListener);
                }
            }
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                fullAdsListener.onError("admob",loadAdError.getMessage());
                LogCenter.log("onAppOpenAdFailedToLoad :openads"+loadAdError.getMessage());
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        // Loads with the application context and portrait orientation; the result arrives in
        // loadCallback.
        AppOpenAd.load(
                activity.getApplicationContext(), id, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Callback of the most recent open-ad load; reassigned by each loadOpenAds.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Loaded open ad: null until onAppOpenAdLoaded runs, and cleared at the start of each load.
     */
    private AppOpenAd appOpenAd = null;

    /**
     * Maps the open ad's full-screen events to onDisplay, onDismiss and onError tagged admob; with
     * no stored ad or a null activity it does nothing and reports nothing.
     */
    private void showOpenAds(final Activity activity, final FullAdsListener fullAdsListener) {
        if (appOpenAd != null) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            fullAdsListener.onDismiss("admob");
                            LogCenter.log("onAdDismissedFullScreenContent :openads");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            fullAdsListener.onError("admob",adError.getMessage());
                            LogCenter.log("onAdFailedToShowFullScreenContent :openads");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            fullAdsListener.onDisplay("admob");
                            LogCenter.log("onAdShowedFullScreenContent :openads");
                        }
                    };

            if (activity != null) {
                appOpenAd.show(activity, fullScreenContentCallback);
            }
        }
    }
    /**
     * Loads a Google interstitial into mInterstitialAd. With autoShow true (the splash) it shows
     * as soon as it loads; with false (loadAds) it waits for showAdmob.
     */
    private  void loadAdmob(final Activity activity, final FullAdsListener fullAdsListener, String id, final boolean autoShow) {
        LogCenter.log("loadAdmob :"+id);
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // A fresh instance on each call replaces the previous ad, so only the latest load can be
        // shown.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(id);

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogCenter.log("onAdClosed :admob");
                fullAdsListener.onDismiss("admob");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                LogCenter.log("onAdFailedToLoad :admob " + error);
                fullAdsListener.onError("admob", "error " + error);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogCenter.log("onAdLoaded :admob");
                fullAdsListener.onLoaded("admob");
                // Auto-show needs the ad loaded, the show-ads flag set and autoShow true; if the
                // flag is clear, the ad stays loaded for a later showAdmob.
                if (mInterstitialAd.isLoaded() && DSha.getInstance(activity).getShowAds() && autoShow) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            // The listener's onDisplay comes from the ad opening, not from the impression.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                fullAdsListener.onDisplay("admob");
            }
        });
    }

    /**
     * Latest Google interstitial, created by loadAdmob and shown by showAdmob or by auto-show.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Shows only when an ad exists, has finished loading and the show-ads flag is set; otherwise
     * it returns without any callback.
     */
    private  void showAdmob(Activity activity) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && DSha.getInstance(activity).getShowAds()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Loads an Audience Network interstitial, with autoShow meaning the same as in loadAdmob;
     * events reach the listener tagged fan.
     */
    private void loadFan(final Activity activity, final FullAdsListener fullAdsListener, String id, final boolean autoShow) {
        LogCenter.log("loadFan :"+id);
        AudienceNetworkAds.initialize(activity);
        // When LogCenter.debug is true, test mode is turned on for these requests.
        if (LogCenter.debug) {
            AdSettings.setTestMode(true);
        }
        interstitialAdFb = new com.facebook.ads.InterstitialAd(activity, id);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                fullAdsListener.onDisplay("fan");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fullAdsListener.onDismiss("fan");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // The listener gets only the code, e.g. code 7 gives "error :7"; the message goes
                // only to the log.
                LogCenter.log("loadFan :fan " + adError.getErrorMessage() + "//" + adError.getErrorCode());
                fullAdsListener.onError("fan", "error :" + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fullAdsListener.onLoaded("fan");
                // showFB still checks the show-ads flag, so an auto-show while paused leaves the
                // ad loaded.
                if (autoShow) {
                    showFB(activity);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The listener is bound through the load config built here, not set on the ad object.
        interstitialAdFb.loadAd(interstitialAdFb.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build());
    }

    /**
     * Shows only when an ad exists, has loaded and the show-ads flag is set; otherwise it returns
     * silently.
     */
    private void showFB(Activity activity) {
        if (interstitialAdFb != null && interstitialAdFb.isAdLoaded() && DSha.getInstance(activity).getShowAds()) {
            interstitialAdFb.show();
        }
    }

    /**
     * Needs no instance state because the IronSource interstitial is held by the SDK; only the
     * show-ads flag is checked here, not whether an ad is ready.
     */
    private static void showIron(Activity context) {
        if (DSha.getInstance(context).getShowAds()) {
            IronSource.showInterstitial();
        } else {
            LogCenter.log("activity not runinig iron");
        }
    }

    /**
     * Initializes IronSource with the slot id as its key on every load, then installs a
     * process-wide interstitial listener and starts loading. A later load replaces that listener,
     * so only the latest FullAdsListener gets IronSource events.
     */
    private void loadIron(final Activity activity, final FullAdsListener fullAdsListener, String id, final boolean autoShow) {
        LogCenter.log("loadIron :"+id);
        initIron(activity, id);
        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                fullAdsListener.onLoaded("iron");
                if (autoShow) {
                    showIron(activity);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                fullAdsListener.onError("iron", ironSourceError.getErrorMessage());
            }

            @Override
            public void onInterstitialAdOpened() {
                fullAdsListener.onDisplay("iron");
            }

            @Override
            public void onInterstitialAdClicked() {

            }

            @Override
            public void onInterstitialAdClosed() {
                fullAdsListener.onDismiss("iron");
            }

            // Show success and show failure are not passed on; display and close reach the
            // listener through onInterstitialAdOpened and onInterstitialAdClosed.
            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            }
        };
        IronSource.setInterstitialListener(interstitialListener);
        IronSource.loadInterstitial();
    }


    /**
     * Fills viewGroup with a native ad picked by the NtOb type: "admob" goes to NtA and "fan" to
     * NtBF. Any other type does nothing, and exceptions, such as those from a null config, are
     * printed and swallowed.
     */
    public void loadNt(final Activity activity, final ViewGroup viewGroup) {
        try {
            NtOb ad = DSha.getInstance(activity).getNtOb();
            if (ad.getType().equalsIgnoreCase("admob")) {
                NtA.load(activity, viewGroup, ad.getId());
            } else if (ad.getType().equalsIgnoreCase("fan")) {
                NtBF.load(activity, viewGroup, ad.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static counterpart of loadNt with the same dispatch, callable without the singleton.
     */
    public static void showNtView(Activity activity, ViewGroup viewGroup) {
        try {
            NtOb ad = DSha.getInstance(activity).getNtOb();
            if (ad.getType().equalsIgnoreCase("admob")) {
                NtA.load(activity, viewGroup, ad.getId());
            } else if (ad.getType().equalsIgnoreCase("fan")) {
                NtBF.load(activity, viewGroup, ad.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves a view from its id resource name at run time, e.g. "ad_container" goes through
     * getIdentifier to the generated id in this package. An unknown name gives 0, and the view
     * found, if any, goes to showNtView.
     */
    public static void showNtID(Activity activity, String id) {
        try {
            ViewGroup viewGroup = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            showNtView(activity, viewGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the ad networks through ZipFile.initAdNetworks, then fetches the messaging token
     * asynchronously. The token is only written to the debug log; a failure is logged as a warning
     * and otherwise ignored.
     */
    public static void init(Activity activity) {
        ZipFile.initAdNetworks(activity);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAGGG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Log.d("TAGGG", token);
                    }
                });
    }
}
