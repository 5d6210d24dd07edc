/*
 * Keeps one process-wide ArchiveManager whose static methods forward to its current ArchiveReader
 * store and share one opened NArc handle. The constructor registers itself as the instance. Until
 * then, and while no store is selected, most calls return null, false or 0 without doing anything.
 * selectStore chooses or resets the store. openArchive opens the archive at the store's path and
 * counts references to it. releaseArchive(false) drops one reference, while reset and selectStore
 * close the handle outright.
 */
package app.archive;

import android.os.AsyncTask;

import ui.helpers.TextUtils;

import app.archiver.common.archive.ArchivePasswords;
import app.filelist.FileItem;

import com.mivivex.ziparchiver.rar7z.archiver.ArchiveContentStoreNative;
import com.mivivex.ziparchiver.rar7z.archiver.NArc;

import java.util.List;

public class ArchiveManager {
	public ArchiveReader store;

	public NArc archive;
	public int refCount;
	public static ArchiveManager instance;


	public ArchiveManager() {
		instance = this;
	}


	public static void reset() {
		if (instance == null || instance.store == null) return;

		instance.store.reset();
		releaseArchive(true);
	}


	/**
	 * Resets the store only when path is a suffix of the store's archive path and the store's
	 * flags are not 2. Unlike reset(), it leaves the shared archive handle open.
	 */
	public static void resetIfMatches(String path) {
		if (instance == null || instance.store == null) return;

		if (instance.store.matchesName(path) && instance.store.getFlags() != 2)
			instance.store.reset();
	}


	/**
	 * Takes the text before the first '/', normalizes it, and then, if a space remains, shortens
	 * it. A "rar" name becomes "rar5" when it ends in " 5" and "rar" otherwise, and any other name
	 * is cut at the first space. For example, a normalized "rar 5" gives "rar5" and "zip x" gives
	 * "zip".
	 */
	public static String getArchiveFormat() {
		if (instance == null || instance.store == null) return null;

		String format = instance.store.getFormatInfo();

		if (format != null) {
			int i = format.indexOf('/');

			// A '/' at index 0 is not treated as a separator, so the whole string is normalized.
			if (i > 0)
				format = TextUtils.normalize(format.substring(0, i).trim());
			else
				format = TextUtils.normalize(format);

			i = format.indexOf(' ');

			if (i > 0) {
				if (format.startsWith("rar")) {
					if (format.endsWith(" 5"))
						format = "rar5";
					else
						format = "rar";
				}
				else
					format = format.substring(0, i).trim();
			}
		}

		return format;
	}


	/**
	 * If a handle is already open, it is returned and refCount grows by one. Otherwise the archive
	 * is opened from the store's path with the parsed format and any password stored for that
	 * path. A failed open is swallowed, so the only sign of it is a null return, and refCount is
	 * not touched.
	 */
	public static NArc openArchive() {
		if (instance == null || instance.store == null) return null;

		NArc nArc = instance.archive;

		if (nArc != null) {
			instance.refCount++;
			return nArc;
		}

		try {
			String path = instance.store.getPath();
			String password = null;

			if (ArchivePasswords.hasPassword(path))
				password = ArchivePasswords.getPassword(false);

			instance.archive = NArc.openWithOptions(path, getArchiveFormat(), password);
		}
		catch (NArc.NArcException ex) {}

		if (instance.archive == null) return null;

		instance.refCount = 1;
		return instance.archive;
	}


	// closes the shared archive when forced or when the last reference is released
	public static void releaseArchive(boolean force) {
		if (instance == null || instance.archive == null) return;

		// Because of short-circuiting, the decrement runs only when force is false. A forced close
		// ignores the count and zeroes it.
		if (force || --instance.refCount <= 0) {
			instance.archive.close();
			instance.archive = null;
			instance.refCount = 0;
		}
	}


	public static void listDirectory(String dir, List<FileItem> items, AsyncTask<?, ?, ?> task) {
		if (instance != null && instance.store != null)
			instance.store.listItems(dir, items, task);
	}


	/**
	 * A store of the requested kind (native or not) is reused and reset. Otherwise a native store
	 * is created, or, without native code, a list store on single-core devices and a tree store
	 * otherwise. The archive handle is always force-closed afterwards, so no open handle belongs
	 * to the old contents.
	 */
	public static ArchiveReader selectStore(boolean useNativeCode) {
		if (instance.store != null && useNativeCode == instance.store instanceof ArchiveContentStoreNative)
			instance.store.reset();
		else if (useNativeCode)
			instance.store = new ArchiveContentStoreNative();
		else if (Runtime.getRuntime().availableProcessors() < 2)
			instance.store = new ListArchiveStore();
		else
			instance.store = new TreeArchiveStore();

		releaseArchive(true);
		return instance.store;
	}


	public static int getFlags() {
		return (instance != null && instance.store != null) ? instance.store.getFlags() : 0;
	}


	public static boolean matchesName(String path) {
		if (instance != null && instance.store != null)
			return instance.store.matchesName(path);
		else
			return false;
	}

} // ArchiveManager
