package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the main screen for the tests: starts it on a storage folder, waits, finds rows. */
public class ScreenDriver {

    public static ZipArchiver start(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ZipArchiver screen = Robolectric.buildActivity(ZipArchiver.class).setup().get();
        waitForListing(screen);
        return screen;
    }

    // Work runs on worker threads and reports through the main looper: run it until done holds.
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForListing(ZipArchiver screen) {
        idleUntil(() -> screen.browser.listTask == null);
    }

    // The rows the menus take: positions in the browser's listing.
    public static int[] rows(ZipArchiver screen, String... names) {
        int[] rows = new int[names.length];
        for (int i = 0; i < names.length; i++)
            for (int p = 0; p < screen.browser.files.size(); p++)
                if (screen.browser.files.get(p).name.equals(names[i]))
                    rows[i] = p;
        return rows;
    }
}
