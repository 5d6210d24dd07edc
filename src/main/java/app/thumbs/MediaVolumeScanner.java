/*
 * Asks the MediaStore provider to run its scan_volume call for the volume holding the given file,
 * through a client acquired at construction. The client is closed after the call whether or not
 * the call throws, and any exception is swallowed.
 */
package app.thumbs;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mivivex.ziparchiver.rar7z.ZApp;

import java.io.File;

@TargetApi(Build.VERSION_CODES.Q)
public class MediaVolumeScanner implements Runnable {
	public final ContentProviderClient client;
	public final File askFile;

	public MediaVolumeScanner(File askFile) {
		client = ZApp.applicationContext.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
		this.askFile = askFile;
	}


	@Override
	public void run() {
		if (client == null) return;
		try {
			// ask the media provider to scan the volume holding this file
			Bundle extras = new Bundle();
			extras.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(askFile));
			extras.putBoolean("android.intent.extra.originated_from_shell", false);
			client.call("scan_volume", null, extras);

		} catch (Exception ignored) {

		} finally {
			// Closing here means each instance can only make its call once.
			client.close();
		}
	}
}
