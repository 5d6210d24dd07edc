/*
 * Callbacks for a full-screen ad, each tagged with the ad network type it came from.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

public interface FullAdsListener {

    void onLoaded(String type_net);
    void onError(String type_net, String error);
    void onDisplay(String type_net);
    void onDismiss(String type_net);
}
