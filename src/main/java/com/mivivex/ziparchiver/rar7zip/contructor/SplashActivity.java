/*
 * Launch screen that shows a layout found by name, turns debug logging off and asks ZipManager to
 * load the splash ad with a Flurry key. It moves to ZipArchiver once the ad errors or is
 * dismissed. The launched flag makes that move happen once even if both callbacks fire.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivivex.ziparchiver.rar7z.ZipArchiver;

public class SplashActivity extends Activity {
private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));
        LogCenter.debug = false;
        ZipManager.getInstance().loadAdsSplash(this, "YOUR_FLURRY_API_KEY", new FullAdsListener() {
            @Override
            public void onLoaded(String type_net) {

            }

            @Override
            public void onError(String type_net, String error) {
                startActivity();
            }

            @Override
            public void onDisplay(String type_net) {

            }

            @Override
            public void onDismiss(String type_net) {
                startActivity();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to ZipManager as in activity C.
        ZipManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZipManager.onResume(this);
    }


    private void startActivity(){
       if(!launched){
           launched = true;
           startActivity(new Intent(SplashActivity.this, ZipArchiver.class));
           // finish removes the splash from the back stack, so Back does not return to it.
           finish();
       }
    }
}
