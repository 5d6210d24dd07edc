/*
 * Walks a file or directory tree and hands each path to a MediaScannerConnection. The constructor
 * only builds the connection; once the connection reports it is connected, the walk runs on a
 * separate thread, and the connection is disconnected when the walk ends.
 */
package app.thumbs;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.mivivex.ziparchiver.rar7z.ZApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaScanner implements Runnable, MediaScannerConnection.MediaScannerConnectionClient {
	public final File root;
	public final MediaScannerConnection connection;

	public MediaScanner(File askFile) {
		this.root = askFile;
		connection = new MediaScannerConnection(ZApp.applicationContext, this);
	}

	public void scanRecursive(File askFile) {
		if (askFile.isDirectory()) {
			File[] contents = askFile.listFiles();
			// listFiles gives null for a directory it cannot read, so that directory is skipped.
			if (contents == null) return;
			for (File f : contents) {
				// Each child is scanned, directories included, before the walk recurses into it.
				connection.scanFile(f.getAbsolutePath(), null);
				if (f.isDirectory()) scanRecursive(f);
			}
		} else {
			connection.scanFile(askFile.getAbsolutePath(), null);
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// Scanning runs on its own executor thread, off the callback thread; the executor's
		// thread ends once the scan is done.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(this);
		executor.shutdown();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {

	}

	@Override
	public void run() {
		scanRecursive(root);
		connection.disconnect();
	}
}
