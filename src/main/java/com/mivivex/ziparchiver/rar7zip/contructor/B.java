/*
 * Activity that shows a layout found by name, prepares ZipManager and shows an ad on creation, and
 * opens activity C from clickMe.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class B extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout found by name at runtime; order kept: ZipManager.init, then ZipOb.loadAds, then
        // ZipOb.showAds.
        setContentView(getResources().getIdentifier("activity_b", "layout", getPackageName()));
        ZipManager.init(this);
        ZipOb.loadAds(this);
        ZipOb.showAds(this);
    }

    /**
     * Public with a single View parameter so it can be bound from a layout's onClick attribute.
     */
    public void clickMe(View view) {
        startActivity(new Intent(this, C.class));
    }
}
