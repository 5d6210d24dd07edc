package app.thumbs;

import android.content.ContentResolver;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.ZApp;

public class MediaPathUpdater implements Runnable {
	public final String path;
	public final String secondPath;
	public final boolean add;
	public final ContentResolver resolver = ((ZApp) ZApp.applicationContext).getContentResolver();

	public MediaPathUpdater(String path, String secondPath, boolean add) {
		this.path = path;
		this.secondPath = secondPath;
		this.add = add;
	}

	@Override
	public void run() {
		// Either path being null makes this do nothing. A scan drops the old path, which is gone,
		// and adds the new one with what is under it.
		if (resolver == null || path == null || secondPath == null) return;
		if (add) {
			ArchiveUtils.scanFilePath(path);
			ArchiveUtils.scanFolderPath(secondPath);
		} else {
			ArchiveUtils.scanFilePath(path);
			ArchiveUtils.scanFolderPath(secondPath);
		}

	}
}
