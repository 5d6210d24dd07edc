/*
 * Implements FileOps for paths with the "storage" scheme, using the SAF helper for all lookups.
 * getInfo, measure and measureEach look up entries and fill Progress values. listFolder turns a
 * SAF listing into sorted FileItems and records in errorMessage why a listing is empty or failed.
 * search walks the tree depth-first through searchEntry and reports matches and per-entry progress
 * to the listener.
 */
package app.archive2;

import android.content.Context;
import android.os.AsyncTask;

import app.filelist.FileItem;
import app.thumbs.FileTypes;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.io.SAF;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class StorageFileSystem extends FileOps {

	/**
	 * A string resource id, with 0 meaning no message; listFolder resets it at the start of each
	 * call.
	 */
	public int errorMessage = 0;

	/**
	 * Describes one entry: isFile, lastModified and size (0 for directories). Any lookup failure
	 * yields null.
	 */
	@Override
	public Progress getInfo(ArchivePath path, AsyncTask<?, ?, ?> task) {
		if (path == null || !path.isStorage()) return null;
		try {
			SAF.SafEntry e = SAF.getFile(path.path);
			if (e == null) return null;
			Progress p = new Progress();
			p.isFile = !e.isDir;
			p.lastModified = e.lastModified;
			p.size = e.isDir ? 0 : e.size;
			p.isLink = false;
			return p;
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public Progress measure(ArchivePath dir, String[] names, AsyncTask<?, ?, ?> task) {
		// Sums the sizes SAF reports for each name, skipping names that are not found; there is no
		// recursion into directories.
		if (dir == null || !dir.isStorage() || names == null) return null;

		Progress info = new Progress();

		for (String name : names) {
			SAF.SafEntry e = SAF.getFile(dir.path + "/" + name);
			if (e != null) {
				info.size += e.size;
			}
		}
		return info;
	}

	/**
	 * dirs and names are parallel arrays. names.length drives the loop, so dirs needs at least as
	 * many elements. Only dirs[0] is checked for the storage scheme.
	 */
	@Override
	public Progress measureEach(ArchivePath[] dirs, String[] names, AsyncTask<?, ?, ?> task) {
		if (dirs == null || !dirs[0].isStorage()) return null;

		Progress info = new Progress();

		for (int i = 0; i < names.length; i++) {
			SAF.SafEntry e = SAF.getFile(dirs[i].path + "/" + names[i]);
			if (e != null) {
				info.size += e.size;
			}
		}
		return info;
	}

	@Override
	public int getMessageRes() {
		return errorMessage;
	}

	@Override
	public boolean search(final Thread thread, final ArchivePath location, String pattern, final FileOpsListener listener) {
		// Returning false lets the search loop try the next FileOps.
		if (!location.isStorage() || listener == null) return false;

		final SAF.SafEntry folder = SAF.getFile(location.path);
		if (folder == null || !folder.isDir) return false;

		pattern = SearchController.globToRegex(pattern);
		listener.onStart();
		try {
			// Lists only the top level here; deeper levels are walked by searchEntry.
			List<SAF.SafEntry> files = SAF.list(folder.uri, null);
			if (files == null) {
				listener.onFinish();
				return true;
			}
			final int total = files.size();
			int done = 0;

			for (final SAF.SafEntry f : files) {
				searchEntry(thread, f, location.path, pattern, listener);
				if (thread.isInterrupted()) {
					// An interrupted search returns without calling onFinish.
					return false;
				}
				done++;
				// Progress counts top-level entries, so after 3 of 4 it reports 75; an empty list
				// never reaches the division.
				listener.onProgress(done * 100 / total);
			}
		} catch (final Exception e) {
		}

		listener.onFinish();
		return true;
	}

	@Override
	public boolean listFolder(Context context, ArchivePath path, final List<FileItem> files, int flags) {
		if (!path.isStorage()) return false;

		errorMessage = 0;
		files.clear();
		try {
			List<SAF.SafEntry> list = SAF.list(null, path.path);
			// When SAF cannot list the folder, the path is rewritten in place to the "root" scheme
			// with "/SAF" replaced, and false is returned.
			if (list == null) {
				path.path = path.path.replace("/SAF", "/mnt/media_rw");
				path.scheme = "root";
				return false;
			}

			// The default folder color is computed once for the whole listing.
			final byte defaultColor = FileTypes.defaultFolderColor(new File(path.path), false);

			for (SAF.SafEntry entry : list) {
				// Names starting with '.' are hidden unless showHidden is set; empty names are
				// kept.
				if (!showHidden && (!entry.name.isEmpty() && entry.name.charAt(0) == '.')) {
					continue;
				}
				byte type;
				byte color;
				if (entry.isDir) {
					type = 4;
					color = FileTypes.folderColorByName(entry.name, defaultColor);
				} else {
					type = Mime.getTypeCode(entry.name);
					color = 0;
				}

				files.add(new FileItem(entry.name, type, color, entry.lastModified, entry.size));
			}

			// An empty folder still returns true, but it sets a message for the caller.
			if (files.size() <= 0) {
				errorMessage = R.string.MES_EMPTY_FOLDER;
			}
			sortList(files);
		} catch (Exception ex) {
			errorMessage = R.string.MES_ACCESS_DENIED;
			return false;
		}

		if (path.path.lastIndexOf('/') > 5 && (showParent || (flags & 4) != 0)) {
			// Inserted after sorting, so ".." stays at the top.
			files.add(0, new FileItem("..", (byte) 3, 0, 0));
		}

		// On success the path is marked back to the "storage" scheme.
		path.scheme = "storage";
		return true;
	}

	/**
	 * Reports a match with the folder that contains it, then recurses into directories while
	 * building child paths by appending names; an exception stops only the current subtree.
	 */
	public final void searchEntry(Thread thread, SAF.SafEntry e, String path, String pattern, FileOpsListener listener) {
		if (e == null) return;
		try {
			if (thread != null && thread.isInterrupted()) return;

			if (e.name.toLowerCase(Locale.getDefault()).matches(pattern)) {
				Progress info = new Progress();
				info.isFile = !e.isDir;
				info.lastModified = e.lastModified;
				info.size = e.size;
				listener.onResult(info, new ArchivePath("storage", path), e.name);
			}
			if (e.isDir) {
				List<SAF.SafEntry> files = SAF.list(e.uri, null);
				if (files == null) return;

				for (SAF.SafEntry f : files) {
					searchEntry(thread, f, path + "/" + e.name, pattern, listener);
					if (thread != null && thread.isInterrupted()) return;
				}
			}
		} catch (Exception ex) {
		}
	}
}
