/*
 * Checks that SplashActivity starts the main screen and finishes in each case: no stored ad
 * config, a splash ad switched off, a remote config that reports no change, and no network. Each
 * test ends with the same check: launch the activity, run the main looper so the posted fetch and
 * ad-load answers arrive, check the started intent, then advance 20 s to show that the timeout
 * starts no second screen.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash runs its ad flow against the stand-ins and always hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Static singletons outlive a test; clearing them makes each launch build fresh ones. A
     * renamed class or field makes this throw.
     */
    @Before
    public void forgetSingletons() throws Exception {
        for (String[] f : new String[][]{{"ZipManager", "zipManager"}, {"DSha", "instance"}}) {
            // The classes are looked up by name in this test's package.
            Field field = Class.forName(getClass().getPackage().getName() + "." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Idling right after setup delivers the posted config and ad callbacks that lead to the
     * hand-over.
     */
    private void handsOver() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.mivivex.ziparchiver.rar7z.ZipArchiver", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the 15 s timeout that follows starts no second screen
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        // Null means nothing else was started after the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void handsOverOnlineWithNoStoredAdConfiguration() {
        handsOver();
    }

    @Test
    public void handsOverOnlineWhenTheSplashAdIsSwitchedOff() {
        // A stored ad config whose splash entry has is_show false, so no splash ad is attempted.
        RuntimeEnvironment.getApplication().getSharedPreferences("tag-newcontent", Context.MODE_PRIVATE).edit()
                .putString("full_ads", "{\"splash\":{\"type_ads\":\"open\",\"type_net\":\"admob\",\"id\":\"x\",\"is_show\":false},\"full_xen\":{}}")
                .commit();
        handsOver();
    }

    @Test
    public void handsOverAtOnceWhenTheRemoteConfigIsUnchanged() throws Exception {
        // a repeat launch: the remote config answers that nothing changed since the last fetch
        Field config = FlurryConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        // getInstance returns this object while the field is non-null, so the splash gets
        // onFetchNoChange instead of the default onFetchError.
        config.set(null, new FlurryConfig() {
            FlurryConfigListener listener;
            @Override public void registerListener(FlurryConfigListener l) { listener = l; }
            @Override public void fetchConfig() { new Handler(Looper.getMainLooper()).post(() -> listener.onFetchNoChange()); }
        });
        try {
            handsOver();
        } finally {
            // Clearing it makes later tests build a default config again.
            config.set(null, null);
        }
    }

    @Test
    public void handsOverOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        handsOver();
    }
}
