// Stand-in for the project's ad-loader callback kept under an SDK package name (ZipDetailPageClickHandler implements it).
package com.flurry.sdk;

import android.view.ViewGroup;

public interface kt {
    // Nothing was loaded.
    void a();

    // An event of the named ad in the given slot.
    void a(String action, int type);

    // An ad view was loaded into the given group.
    void a(String action, ViewGroup view);

    // The shown ad was closed.
    void b();

    // An ad was shown.
    void c();
}
