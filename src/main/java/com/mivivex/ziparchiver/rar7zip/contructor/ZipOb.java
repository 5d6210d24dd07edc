/*
 * Keeps one full-screen ad preloaded through ZipManager.loadAds and shows it on request behind a
 * short loading dialog, reloading after each dismissal and retrying failed loads a limited number
 * of times.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.os.Handler;

 public class ZipOb {
    /**
     * True between a successful load and the next dismissal or error; showAds acts only while it
     * is set.
     */
    public static boolean isloaded = false;
    /**
     * Counts load errors for the whole process and is never reset, so once it reaches 3, no
     * failure is retried again.
     */
    public static int count = 0;

    public static void loadAds(Activity activity){
        ZipManager.getInstance().loadAds(activity, new FullAdsListener() {
            @Override
            public void onDisplay(String typeNet) {
            }

            @Override
            public void onDismiss(String typeNet) {
                isloaded = false;
                loadAds(activity);
            }

            @Override
            public void onLoaded(String typeNet) {
                isloaded = true;
                LogCenter.log(" load thanh cong :" + typeNet);
            }

            @Override
            public void onError(String typeNet, String error) {
                // E.g. the first error makes count 1 and retries, the second makes 2 and retries,
                // and the third makes 3 and stops.
                count++;
                isloaded = false;
                if (count < 3) {
                    loadAds(activity);
                }

            }
        });
    }
    /**
     * Shows a loading dialog for 1000 ms, closes it, then asks ZipManager to show the ad, which
     * checks the show-ads flag again.
     */
    public static void showAds(Activity activity){
        DialogA loadingDialog = new DialogA(activity);
        try {
            if(isloaded){
                loadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        ZipManager.getInstance().showAds(activity);
                    }
                },1000);
            }else {
                LogCenter.log(" load khong thanh cong ____");
            }
        }catch (Exception e){
            e.printStackTrace();
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }
}
