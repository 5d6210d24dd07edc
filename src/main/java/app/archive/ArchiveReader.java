package app.archive;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import app.archive2.FileOps;
import app.filelist.FileItem;

/**
 * The listing of the open archive. The archive's entries are fed in with addEntry and setInfo;
 * the browser reads folders, sizes and search results out of it.
 */
public interface ArchiveReader {
	String getFormatInfo();

	String getPassword();

	int getFileCount();

	long getTotalSize();

	int getFlags();

	void setPassword(String password);

	void sort();

	float getProgress();

	void reset();

	boolean hasPassword();

	void listItems(String dir, List<FileItem> items, AsyncTask<?, ?, ?> task);

	FileOps.Progress measureAll(List<String> paths, AsyncTask<?, ?, ?> task);

	void openFile(File file);

	void addEntry(String fullName, int index, long entrySize, int timestamp, int attributes);

	List<FileNode> search(String dir, String pattern, boolean includeFolders, Thread t);

	String getPath();

	void setInfo(String formatText, int fileCount, long size, int flags);

	FileOps.Progress measure(String dir, AsyncTask<?, ?, ?> task);

	boolean matchesName(String filePath);

	void setFlags(int flags);

	int getMaxEntries();
}
