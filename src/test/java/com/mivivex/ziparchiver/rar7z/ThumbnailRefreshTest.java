/*
 * Checks two things in a file list drawn with native graphics and real frames. First, a picture's
 * row icon turns into the picture once it has loaded. Second, a pull-down on the SwipeView lists
 * the folder again, so a file made after the first listing appears.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import com.mivivex.ziparchiver.rar7z.widget.SwipeView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** A picture's row shows the picture; a pull-down lists the folder again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailRefreshTest {

    /**
     * Serves as the storage root that ScreenDriver lists.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    // the host draws its frames as a device does; the list's pull-down animation runs in them
    @Before
    public void drawFrames() {
        // These switches are global to ShadowView; both are needed, otherwise the pull-down
        // animation never advances and the refresh never starts.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
    }

    @Test
    public void aPictureRowShowsThePictureItself() throws Exception {
        // A 64×64 all-red PNG means the centre pixel, (32,32), is red only once the picture itself
        // is shown.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "pic.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        // the row on screen; the loaded picture replaces its type icon
        ImageView icon = d.screen.gvFiles.getChildAt(d.rows().indexOf("pic.png")).findViewById(R.id.icon);
        // Polls up to 300 times, sleeping 10 ms and idling 20 ms each round, until the centre
        // pixel is red; picture loading runs off the main thread, so a single idle is not enough.
        Bitmap shown = null;
        for (int i = 0; i < 300 && (shown == null || shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != Color.RED); i++) {
            Thread.sleep(10);
            d.idle(20);
            shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        }
        // If the loop ran out, this fails with the last bitmap the row showed.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aPullDownListsAFileMadeAfterTheFirstListing() throws Exception {
        new File(storage.getRoot(), "a.txt").createNewFile();
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        // b.txt is created after the first listing, so only a fresh listing can show it.
        assertTrue(new File(storage.getRoot(), "b.txt").createNewFile());
        SwipeView swipe = d.screen.findViewById(R.id.swipe);
        // All four events share down time t; x stays at 100 while y goes 10, 60, 900, then lifts
        // at 900, a drag of 890 px down.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        // Lets the pull-down animation run and the refresh begin before waiting for the listing.
        d.idle(1000);
        d.waitForListing();
        // The parent row ".." comes first, then the files by name.
        assertEquals(Arrays.asList("..", "a.txt", "b.txt"), d.rows());
    }
}
