/*
 * Asks ArchiveUtils to scan the path of each entry in the list that is a file, skipping
 * directories; a null list or a null resolver ends the run at once.
 */
package app.thumbs;

import android.content.ContentResolver;

import app.archive2.ArchivePath;
import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.ZApp;

import java.util.List;

public class MediaRefreshTask implements Runnable {
	public final List<ArchivePath> items;
	public final ContentResolver resolver = ZApp.applicationContext.getContentResolver();

	public MediaRefreshTask(List<ArchivePath> items) {
		this.items = items;

	}

	@Override
	public void run() {
		if (resolver == null) return;
		if (items == null) return;
		for (ArchivePath item : items) {
			if (item.isFile()) ArchiveUtils.scanFilePath(item.path);
		}
	}
}
