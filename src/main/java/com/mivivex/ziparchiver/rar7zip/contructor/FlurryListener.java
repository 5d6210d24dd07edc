package com.mivivex.ziparchiver.rar7zip.contructor;

/**
 * Receives the outcome of FlurryInit.init; onError carries a short reason or the exception text.
 */
public interface FlurryListener {
    // listener on callback flurry.
    void onSuccess();
    void onError(String msg);
}
