package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets no layout of its own; calls ZipManager.onResume from onCreate and onResume, paired with
 * onPause below.
 */
public class C extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZipManager.onResume(this);
        ZipOb.showAds(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZipManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZipManager.onResume(this);
    }
}
