/*
 * Keeps archive entries as a flat list of nameless FileNodes whose full paths sit in pathCache.
 * Directory listings, size measurements and searches are answered by scanning that list for a path
 * prefix. addEntry appends entries and adds file sizes to totalSize. sort orders the entries by
 * path so that each folder's contents form one contiguous run, and listItems, measureAll and
 * measure stop scanning when that run ends. openFile resets all state and records the archive
 * file's path and length.
 */
package app.archive;

import android.os.AsyncTask;

import app.archive2.FileOps;
import app.filelist.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListArchiveStore implements ArchiveReader {
	public final ArrayList<FileNode> entries;
	public String path;
	public long size;
	public long totalSize;
	public String password;
	public String archiveName;
	public int flags;


	public ListArchiveStore() {
		entries = new ArrayList<>();
		reset();
	}


	@Override public String getFormatInfo() {
		return archiveName;
	}


	@Override public String getPassword() {
		return (password == null) ? "" : password;
	}


	@Override public int getFileCount() {
		return (entries == null) ? 0 : entries.size();
	}


	@Override public long getTotalSize() {
		return totalSize;
	}


	@Override public int getFlags() {
		return flags;
	}


	@Override public void setPassword(String password) {
		this.password = password;
	}


	@Override public void sort() {
		Collections.sort(entries, new ListArchiveStore.NameComparator());
	}


	/**
	 * Returns -1 before any file is opened, 1 when the entries hold no file bytes, and otherwise
	 * the archive file length over the summed entry sizes. For example, a 50 MB archive holding
	 * 200 MB of entries gives 0.25.
	 */
	@Override public float getProgress() {
		if (path == null || path.isEmpty())
			return -1;
		else if (totalSize == 0)
			return 1;
		else
			return (float)size / (float)totalSize;
	}


	@Override public void reset() {
		path = "";
		size = 0;
		entries.clear();
		totalSize = 0;
		password = "";
		archiveName = null;
		flags = 0;
	}


	@Override public boolean hasPassword() {
		return (password != null && !password.isEmpty());
	}


	/**
	 * Adds the immediate children of dir, taking the text between dir and the next '/' as the
	 * child's name. When a further '/' follows, the child is a folder even if it has no entry of
	 * its own. With dir "/a/", the entry "/a/b/c.txt" yields folder "b" and "/a/d.txt" yields file
	 * "d.txt". A name already present in items with the same folder-ness is skipped.
	 */
	@Override public void listItems(String dir, List<FileItem> items, AsyncTask<?, ?, ?> task) {
		// Stored paths start with '/'; a child path built at the root ("a") does not.
		if (!dir.startsWith("/")) dir = '/' + dir;
		if (!dir.endsWith("/")) dir += '/';

		int dirLen = dir.length();
		boolean found = false;

		for (FileNode f : entries) {
			if (task != null && task.isCancelled()) return;

			if (f.getPath().startsWith(dir)) {
				try {
					int index = f.getPath().indexOf('/', dirLen);
					boolean isFolder = true;

					if (index < 0) {
						index = f.getPath().length();
						isFolder = false;
					}

					if (index < dirLen)
						found = true;
					else {
						String fileName = f.getPath().substring(dirLen, index);

						boolean notFoundInList = true;
						for (FileItem listed : items)
							if (listed.name.equals(fileName) && (f.isDirectory() || isFolder) == listed.isFolderLike()) {
								notFoundInList = false;
								break;
							}

						if (notFoundInList) {
							int attributes = f.attributes | (isFolder ? 0x01 : 0x00);
							String indexText = (f.index >= 0) ? Integer.toString(f.index) : null;
							// Folders get type byte 4 and files -1, and attribute bit 0x02 maps to
							// 0x1A. Timestamps are stored in seconds and multiplied to
							// milliseconds.
							FileItem item = new FileItem(fileName, indexText, ((attributes & 0x01) != 0) ? (byte)4 : (byte)-1, ((attributes & 0x02) != 0) ? (byte)0x1A : (byte)0x00, f.modifiedTime * 1000L, f.size);
							items.add(item);
						}
					}
				}
				catch (Exception ex) {}

				found = true;
			}
			else if (found)
				break;
		} //for
	}


	/**
	 * For each path, sums the sizes of its own entry and of everything below it, folder entries
	 * included. Appending '/' to both sides makes "/a" match "/a" and "/a/x" but not "/ab". A
	 * cancel returns null.
	 */
	@Override public FileOps.Progress measureAll(List<String> paths, AsyncTask<?, ?, ?> task) {
		FileOps.Progress measurement = new FileOps.Progress();

		for (String dir : paths) {
			boolean found = false;
			// Stored paths start with '/'; a child path built at the root ("a.txt") does not.
			if (!dir.startsWith("/")) dir = '/' + dir;

			for (FileNode f : entries) {
				if (task != null && task.isCancelled()) return null;

				String path = f.getPath() + '/';

				if (path.startsWith(dir + '/')) {
					found = true;
					measurement.size += f.size;
				}
				// A sibling such as "/a.txt" sorts between "/a" and "/a/x", so the run ends where
				// the paths stop starting with dir.
				else if (found && !path.startsWith(dir))
					break;
			} //for
		} //for

		return measurement;
	}


	@Override public void openFile(File file) {
		reset();
		path = file.getAbsolutePath();
		size = file.length();
	}


	/**
	 * Full paths get a leading '/' so they compare with the paths built by the lookups. Only
	 * entries without the folder bit count toward totalSize.
	 */
	@Override public void addEntry(String fullName, int index, long entrySize, int timestamp, int attributes) {
		if (!fullName.startsWith("/")) fullName = '/' + fullName;

		FileNode node = new FileNode(null, index, entrySize, timestamp, attributes);
		node.pathCache = fullName;
		entries.add(node);

		if ((attributes & 0x01) == 0)
			totalSize += entrySize;
	}


	/**
	 * Each entry's last segment, keeping its leading '/', is lowercased in the default locale and
	 * must match the whole regular expression. For example, "/a/B.txt" is tested as "/b.txt". Each
	 * hit becomes a new node that carries that segment as its name and the entry's full path.
	 */
	@Override public List<FileNode> search(String dir, String pattern, boolean includeFolders, Thread t) {
		List<FileNode> res = new ArrayList<>();
		String name, lowerName, fullPath;
		if (!dir.startsWith("/")) dir = '/' + dir;

		for (FileNode f : entries) {
			if ((includeFolders || !f.isDirectory()) && f.getPath().startsWith(dir)) {
				fullPath = f.getPath();
				lowerName = fullPath;

				try {
					int index = fullPath.lastIndexOf('/');
					name = (index > 0) ? fullPath.substring(index) : fullPath;

					try {
						lowerName = name.toLowerCase(Locale.getDefault());
					}
					catch (Exception ex) {}
				}
				catch (Exception ex) {
					name = fullPath;
				}

				if (lowerName.matches(pattern)) {
					FileNode node = new FileNode(name, f.index, f.size, f.modifiedTime, f.attributes);
					node.pathCache = f.getPath();
					res.add(node);
				}

				if (t != null && t.isInterrupted()) break;
			}
		} //for

		return res;
	}


	@Override public String getPath() {
		return path;
	}


	/**
	 * Only the archive name is kept; totalSize comes solely from addEntry.
	 */
	@Override public void setInfo(String archiveName, int fileCount, long size, int flags) {
		this.archiveName = archiveName;
	}


	@Override public FileOps.Progress measure(String dir, AsyncTask<?, ?, ?> task) {
		FileOps.Progress measurement = new FileOps.Progress();
		if (!dir.startsWith("/")) dir = '/' + dir;
		// For the root, the archive file length seeds size before entry sizes are added.
		if (dir.equals("/")) {
			measurement.size = size;
			measurement.isFile = false;
		}

		int firstIndex = -1;
		int lastIndex = -1;

		try {
			int totalItems = entries.size();
			boolean found = false;

			for (int i = 0; i < totalItems; i++) {
				if (task != null && task.isCancelled()) return null;

				FileNode f = entries.get(i);
				String fileName = f.getPath() + '/';

				// A dir of "/a" is tested as "/a/", and entry "/a" becomes "/a/", so a folder's
				// own entry counts as a match.
				if (!fileName.startsWith(dir.endsWith("/") ? dir : dir + '/')) {
					if (found && !fileName.startsWith(dir)) break;
					continue;
				}

				measurement.size += f.size;

				if (firstIndex == -1) firstIndex = i;

				lastIndex = i;
				found = true;
			} //for
		}
		catch (Exception ex) {}

		// Returns null when nothing matches. A single match is reported on its own, with bit 0x04
		// mapped to isLink.
		if (firstIndex == -1)
			return null;
		else if (lastIndex == firstIndex) {
			// With exactly one match, its own size replaces the running sum, which also discards
			// any root seed.
			FileNode f = entries.get(lastIndex);
			measurement.isFile = !f.isDirectory();
			measurement.size = f.size;
			measurement.lastModified = f.modifiedTime * 1000L;
			measurement.isLink = (f.attributes & 0x04) != 0;
			return measurement;
		}

		FileNode e = entries.get(firstIndex);

		// The date and link bit are filled in only when the first entry in the run is the folder's
		// own entry.
		if (e.getPath().compareTo(dir) == 0 && e.isDirectory()) {
			measurement.isFile = false;
			measurement.lastModified = e.modifiedTime * 1000L;
			measurement.isLink = (e.attributes & 0x04) != 0;
		}
		else
			measurement.isFile = false;

		return measurement;
	}


	/**
	 * Suffix test: a stored "/sdcard/x.zip" matches "x.zip".
	 */
	@Override public boolean matchesName(String filePath) {
		return (path != null && filePath != null) ? path.endsWith(filePath) : false;
	}


	@Override public void setFlags(int flags) {
		this.flags = flags;
	}


	@Override public int getMaxEntries() {
		return 16777216;
	}


	public static class NameComparator implements Comparator<FileNode> {
		public NameComparator() {}

		/**
		 * Plain String order on full paths, so a folder sorts directly before its children ("/a"
		 * before "/a/x").
		 */
		@Override public int compare(FileNode first, FileNode second) {
			if (first.getPath() == null)
				throw new IllegalArgumentException();
			else
				return first.getPath().compareTo(second.getPath());
		}

	} // NameComparator

} // ListArchiveStore
