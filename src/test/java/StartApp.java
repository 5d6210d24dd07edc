import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7zip.contructor.SplashActivity;
import standin.plugin.FolderPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: `mvn -B -q test -Dtest=StartApp [-Dstorage=DIR]`. It does what a launcher tap does on
 * the Robolectric host: starts the app and its splash, follows the splash to the screen it
 * starts, prints that screen and draws it into target/screen.png. DIR becomes the device's primary
 * storage; without it a fresh folder does. -Dplugin=DIR2 installs a plugin serving DIR2, which opens
 * its folder on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("storage", "");
        File storage = dir.isEmpty() ? Files.createTempDirectory("storage").toFile() : new File(dir).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // the app's executables are stand-ins in stubs/bin, as is su (on the PATH that the pom sets)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("stubs/bin").getAbsolutePath();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // the splash waits for its ads; the main looper's clock runs on until it hands over
        for (int i = 0; i < 600 && (next = shadowOf(splash).getNextStartedActivity()) == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (next == null)
            throw new AssertionError("the splash did not hand over in 60 s");

        // -Dplugin=DIR: a plugin app serving DIR opens its folder here, as plugins do
        String plugin = System.getProperty("plugin", "");
        if (!plugin.isEmpty()) {
            Robolectric.setupContentProvider(FolderPlugin.class, FolderPlugin.AUTHORITY).root = new File(plugin).getAbsoluteFile();
            next.setData(Uri.parse("plugin://" + FolderPlugin.AUTHORITY + "/"));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // the listing runs on a worker thread
        for (int i = 0; i < 1000 && screen instanceof ZipArchiver && ((ZipArchiver) screen).browser.listTask != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("title:   " + screen.getTitle());
        System.out.println("path:    " + texts(screen.findViewById(android.support.v7.core.R.id.dialog_button)) + " " + texts(screen.findViewById(R.id.nTitle)));
        System.out.println("storage: " + texts(screen.findViewById(R.id.tvStorage)) + "  " + texts(screen.findViewById(android.support.v7.appcompat.R.id.screen))
                + "  " + texts(screen.findViewById(R.id.tvStorageSpace)) + "  " + texts(screen.findViewById(R.id.tvFolderSize)));
        if (screen instanceof ZipArchiver) {
            ZipArchiver main = (ZipArchiver) screen;
            for (int i = 0; i < main.adapter.getCount(); i++)
                System.out.println("  " + texts(main.adapter.getView(i, null, main.gvFiles)));
        }

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:  target/screen.png");
    }

    // the texts of a view and the views in it, in layout order
    static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    sb.append(sb.length() > 0 ? "  " : "").append(t);
            }
        return sb.toString();
    }
}
