/*
 * Builds an in-memory folder tree, under a nameless root folder, from archive entry paths, and
 * answers listings, size measurements and searches by walking it. addEntry creates any missing
 * intermediate folders and caches the last parent folder with its path prefix and depth, so
 * entries that follow in the same folder skip the lookup from the root. reset discards the tree
 * and that cache together. findNode resolves slash-separated paths for listItems, search and
 * measure, while sizeOf and collectMatches recurse through the children.
 */
package app.archive;

import android.os.AsyncTask;

import ui.helpers.TextUtils;

import app.archive2.FileOps;
import app.filelist.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TreeArchiveStore implements ArchiveReader //for multi-core CPUs
{
	public FileNode root;
	public String path;
	public long size;
	public long totalSize;
	public int fileCount;
	public String password;
	public String archiveName;
	public int flags;

	public FileNode currentNode;
	public int currentDepth;
	public String currentPrefix;


	public TreeArchiveStore() {
		root = new FileNode(null, -1, 0, 0, 0x01);
		reset();
	}


	@Override public String getFormatInfo() {
		return archiveName;
	}


	@Override public String getPassword() {
		return (password == null) ? "" : password;
	}


	@Override public int getFileCount() {
		return fileCount;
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
		// do nothing
	}


	/**
	 * Same rule as the list store: -1 when no file is open, 1 when the total is zero, and
	 * otherwise the archive file length over the total entry size.
	 */
	@Override public float getProgress() {
		if (path == null || path.length() <= 0)
			return -1;
		else if (totalSize == 0)
			return 1;
		else
			return (float) size / (float) totalSize;
	}


	@Override public void reset() {
		path = "";
		size = 0;

		root = new FileNode(null, -1, 0, 0, 0x01);
		totalSize = 0;
		fileCount = 0;

		password = "";
		archiveName = null;
		flags = 0;

		currentNode = null;
		currentPrefix = null;
		currentDepth = 0;
	}


	@Override public boolean hasPassword() {
		return (password != null && password.length() > 0);
	}


	/**
	 * Lists only direct children, in insertion order. An unknown path or a file yields nothing.
	 */
	@Override public void listItems(String dir, List<FileItem> items, AsyncTask<?, ?, ?> task) {
		FileNode start = findNode(dir);

		if (start != null && start.isDirectory())
			for (FileNode f : start.children)
				items.add(new FileItem(f.name, f.isDirectory() ? (byte)4 : (byte)-1, ((f.attributes & 0x02) != 0) ? (byte)0x1A : (byte)0x00, f.modifiedTime * 1000L, f.size));
	}


	/**
	 * Only sizes are summed. Cancelling returns null.
	 */
	@Override public FileOps.Progress measureAll(List<String> paths, AsyncTask<?, ?, ?> task) {
		FileOps.Progress measurement = new FileOps.Progress();

		for (String dir : paths) {
			if (task != null && task.isCancelled()) return null;
			FileOps.Progress measured = measure(dir, task);

			if (measured != null)
				measurement.size += measured.size;
		}

		return measurement;
	}


	@Override public void openFile(File file) {
		reset();
		path = file.getAbsolutePath();
		size = file.length();
	}


	/**
	 * Example on an empty tree: "a/b/c.txt" creates folders "a" and "b" (index -1, size 0) and
	 * then "c.txt" with the given attributes, and it caches node "b", depth 2 and prefix "a/b/". A
	 * following "a/b/d.txt" matches that prefix, so it starts at "b" with relative path "d.txt".
	 * An entry whose whole path already exists, such as a folder entry arriving after its
	 * contents, only updates the existing node.
	 */
	@Override public void addEntry(String fullName, int index, long entrySize, int timestamp, int attributes) {
		if (fullName == null) return;

		FileNode node;
		String relativePath;
		int depth, i;
		boolean prefixed = currentPrefix != null && fullName.startsWith(currentPrefix);

		if (prefixed) {
			node = currentNode;
			relativePath = fullName.substring(currentPrefix.length());
			depth = currentDepth;
		}
		else {
			node = root;
			relativePath = fullName;
			depth = 0;
		}

		String[] parts = TextUtils.split(relativePath, '/');
		// When the path starts with '/', the first part is empty and is skipped.
		i = (parts.length > 0 && parts[0].isEmpty()) ? 1 : 0;

		for (; i < parts.length; i++) {
			FileNode child = node.getChild(parts[i]);

			if (child == null)
				break;
			else
				node = child;
		}

		if (i != parts.length)
			for (; i < parts.length; i++) {
				FileNode fileNode;

				if (i + 1 != parts.length) {
					fileNode = new FileNode(parts[i], -1, 0, 0, 0x01);
				}
				else {
					// remember the parent folder so that following entries of the same folder skip the lookup
					if (!prefixed || currentDepth != depth + i)
						try {
							currentNode = node;
							currentDepth = depth + i;
							currentPrefix = fullName.substring(0, fullName.lastIndexOf('/') + 1);
						}
						catch (Exception ex) {
							currentPrefix = null;
						}

					fileNode = new FileNode(parts[i], -1, 0, 0, attributes);
				}

				// Only folder nodes have a child list; under a file node, the new node is not
				// linked into the tree.
				if (node.children != null) {
					fileNode.parent = node;
					node.children.add(fileNode);
				}

				node = fileNode;
			}

		if (node == null) return;

		node.modifiedTime = timestamp;
		node.size = entrySize;
		node.index = index;

		// Only entries without the folder bit add to totalSize and fileCount.
		if ((attributes & 0x01) == 0) {
			totalSize += entrySize;
			fileCount++;
		}
	}


	@Override public List<FileNode> search(String dir, String pattern, boolean includeFolders, Thread t) {
		List<FileNode> res = new ArrayList<>();
		if (pattern == null) return res;

		FileNode start = findNode(dir);

		if (start != null && start.isDirectory())
			collectMatches(pattern, start, res, includeFolders, t);

		return res;
	}


	@Override public String getPath() {
		return path;
	}


	/**
	 * Replaces the totals accumulated by addEntry with the archive-reported ones. Entries added
	 * afterwards still add on top of them.
	 */
	@Override public void setInfo(String archiveName, int fileCount, long size, int flags) {
		this.archiveName = archiveName;
		totalSize = size;
		this.fileCount = fileCount;
	}


	/**
	 * An unknown path gives an empty Progress. lastModified carries the node's modifiedTime, and
	 * folder totals are recursive sums.
	 */
	@Override public FileOps.Progress measure(String path, AsyncTask<?, ?, ?> task) {
		FileNode start = findNode(path);

		if (start == null)
			return new FileOps.Progress();

		FileOps.Progress measurement = new FileOps.Progress();
		measurement.isFile = !start.isDirectory();
		measurement.lastModified = start.modifiedTime * 1000L;

		if (start.isDirectory()) {
			measurement.size = 0;

			for (FileNode child : start.children) {
				if (task != null && task.isCancelled()) return null;

				// A cancel seen inside sizeOf makes that subtree count as 0 and the loop goes on.
				// A cancel seen here returns null.
				if (child.isDirectory())
					measurement.size += sizeOf(child, task);
				else
					measurement.size += child.size;
			}
		}
		else
			measurement.size = start.size;

		return measurement;
	}


	@Override public boolean matchesName(String filePath) {
		return (path != null && filePath != null) ? path.endsWith(filePath) : false;
	}


	@Override public void setFlags(int flags) {
		this.flags = flags;
	}


	@Override public int getMaxEntries() {
		return 16777216;
	}


	/**
	 * Follows the path one part at a time from the root. It returns null as soon as a part has no
	 * matching child, so "/a/b" resolves only if both "a" and "b" exist.
	 */
	public final FileNode findNode(String dir) {
		if (dir == null) return null;

		FileNode node = root;
		String[] parts = TextUtils.split(dir, '/');

		int i = (parts.length > 0 && parts[0].isEmpty()) ? 1 : 0;

		for (; i < parts.length; i++) {
			FileNode child = node.getChild(parts[i]);

			if (child == null)
				break;
			else
				node = child;
		}

		return (i != parts.length) ? null : node;
	}


	/**
	 * Recursive total of file sizes under folder. A cancel makes the current level return 0, which
	 * drops its partial sum.
	 */
	public final long sizeOf(FileNode folder, AsyncTask<?, ?, ?> task) {
		long size = 0;

		for (FileNode f : folder.children) {
			if (task != null && task.isCancelled()) return 0;

			if (f.isDirectory())
				size += sizeOf(f, task);
			else
				size += f.size;
		}

		return size;
	}


	/**
	 * Depth-first walk that lowercases each name in the default locale and requires the whole
	 * regular expression to match. Folders are always descended, even when they are excluded from
	 * the results. The tree's own nodes are added rather than copies, and an interrupt stops each
	 * level's loop at its next check.
	 */
	public final void collectMatches(String pattern, FileNode start, List<FileNode> files, boolean includeFolders, Thread t) {
		String lowerCaseName;

		for (FileNode f : start.children) {
			if (t != null && t.isInterrupted()) break;

			if (includeFolders || !f.isDirectory()) {
				try {
					lowerCaseName = f.name.toLowerCase(Locale.getDefault());
				}
				catch (Exception ex) {
					lowerCaseName = f.name;
				}

				if (lowerCaseName.matches(pattern))
					files.add(f);
			}

			if (f.isDirectory())
				collectMatches(pattern, f, files, includeFolders, t);
		}
	}

} // TreeArchiveStore
