/*
 * Starts the Flurry SDK, fetches its remote config and reports the outcome to a FlurryListener.
 * When the network check passes, the static flags are reset, the agent is built, a config listener
 * is registered and a fetch begins. A fetched config is activated, and the first activation runs
 * parseConfig. parseConfig decodes the base64 flop and nat_bnner values into DSha, then calls
 * onSuccess 200 ms later. The two static flags limit parsing to once per init call and stop the
 * no-change path from reporting success again.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

public class FlurryInit {
    /**
     * isParseData limits parseConfig to one run per init. isSuccess records that success was
     * reported or claimed, so onFetchNoChange cannot call onSuccess after an activation or an
     * earlier no-change.
     */
    private static boolean isParseData = false;
    private static boolean isSuccess = false;

    public static void init(final Activity activity, String apiKey, final FlurryListener flurryListener) {
        try {
            LogCenter.log("_______________");
            if (Utils.isNetwork(activity)) {
                isParseData = false;
                isSuccess = false;
                LogCenter.log("start init flurry");
                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .withCaptureUncaughtExceptions(true)
                        .withLogLevel(Log.VERBOSE)
                        .build(activity, apiKey);
                final FlurryConfig mFlurryConfig = FlurryConfig.getInstance();

                mFlurryConfig.registerListener(new FlurryConfigListener() {
                    @Override
                    public void onFetchSuccess() {
                        // Activation leads to onActivateComplete, where the fetched values are
                        // read.
                        mFlurryConfig.activateConfig();
                    }

                    @Override
                    public void onFetchNoChange() {
                        // The config of the last fetch stays in DSha, so this reports success once.
                        LogCenter.log("onFetchNoChange Flurry");
                        if (flurryListener != null) {
                            if (!isSuccess) {
                                isSuccess = true;
                                flurryListener.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onFetchError(boolean isRetrying) {
                        LogCenter.log("onFetchError Flurry");
                        if (flurryListener != null) {
                            // Called on every fetch error, including while Flurry retries, so a
                            // listener may get onError before a later success.
                            flurryListener.onError("flurry error");
                        }
                    }

                    @Override
                    public void onActivateComplete(boolean isCache) {
                        LogCenter.log("onActivateComplete Flurry");
                        if(!isParseData){
                            parseConfig(activity, mFlurryConfig, flurryListener);
                            if (flurryListener != null) {
                                if (!isSuccess) {
                                    isSuccess = true;

                                }
                            }
                        }

                    }
                });
                mFlurryConfig.fetchConfig();
            } else {
                // Without network the SDK is never started, so no config callbacks follow.
                flurryListener.onError("no internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
            flurryListener.onError(e.toString());
        }

    }

    private static void parseConfig(Activity activity, FlurryConfig flurryConfig, FlurryListener flurryListener) {
        try {
            isParseData = true;
            LogCenter.log("parseConfig");


            // "-1" is the default for an absent key and marks the value as not sent, so the
            // matching DSha value is left as it was.
            String fullAdsConfig = flurryConfig.getString("flop", "-1");
            String nativeAdsConfig = flurryConfig.getString("nat_bnner","-1");

            if (!fullAdsConfig.equals("-1")) {
                DSha.getInstance(activity).setFullAds((Utils.decodeBase64(fullAdsConfig)));
                // Reads back the JSON just stored. If it does not parse, getFullOb returns null,
                // the exception lands in the catch, and onError is reported instead.
                ZipManager.initIron(activity, DSha.getInstance(activity).getFullOb().getIron());
            }

            if (!nativeAdsConfig.equals("-1")) {
                DSha.getInstance(activity).setNtAds((Utils.decodeBase64(nativeAdsConfig)));
            }

            // call listener
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler uses the Looper of the thread that created it, so the listener
                    // runs there 200 ms after parsing rather than inside the Flurry callback.
                    flurryListener.onSuccess();
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
            flurryListener.onError(e.toString());

        }

    }
}
