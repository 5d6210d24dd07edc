package app.thumbs;

import android.content.ContentResolver;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.ZApp;

public class MediaPathUpdater implements Runnable {
	public final String path;
	public final String secondPath;
	public final boolean isFolder;
	public final ContentResolver resolver = ZApp.applicationContext.getContentResolver();

	public MediaPathUpdater(String path, String secondPath, boolean isFolder) {
		this.path = path;
		this.secondPath = secondPath;
		this.isFolder = isFolder;
	}

	@Override
	public void run() {
		// Either path being null makes this do nothing. A folder reads the old path, which
		// drops it, and the new tree; a file's old and new paths are read again.
		if (resolver == null || path == null || secondPath == null) return;
		if (isFolder) {
			ArchiveUtils.scanFilePath(path);
			ArchiveUtils.scanFolderPath(secondPath);
		} else {
			ArchiveUtils.scanFilePath(path);
			ArchiveUtils.scanFilePath(secondPath);
		}

	}
}
