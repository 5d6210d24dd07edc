/*
 * Represents a document reached through the SAF helper, with its metadata held in info. The
 * constructor fills info either from the parent's listing or from an immediate SAF.getFile lookup.
 * Most operations return false, null or an empty result while info is null. info is not refreshed
 * after changes, so exists() and the size and time reflect the moment it was set.
 */
package app.archive2;

import com.mivivex.ziparchiver.rar7z.io.SAF;

import ui.helpers.UiUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SafFileEntry extends VirtualFile {

	/**
	 * Null means the document was not found; openOutput may later fill in a placeholder.
	 */
	public SAF.SafEntry info;

	public SafFileEntry(ArchivePath location, SAF.SafEntry info) {
		this.location = location;
		this.info = info;
	}

	public SafFileEntry(ArchivePath location) {
		this.location = location;
		this.info = SAF.getFile(location.path);
	}

	@Override
	public ArchivePath createFile(String child) {
		if (info == null) return null;

		// Child paths are the parent path plus "/" plus the name, with the "file" scheme, so
		// "/x/y" and "a" give "/x/y/a".
		ArchivePath p = new ArchivePath("file", location.path + "/" + child);

		if (SAF.createFile(p)) {
			return p;
		}
		return null;
	}

	@Override
	public boolean delete() {
		if (info == null) return false;

		// The Uri form returns a boolean, while the path form reports success as the int 0.
		return info.uri != null ? SAF.remove(info.uri) : SAF.remove(location.path) == 0;
	}

	@Override
	public boolean exists() {
		return info != null;
	}

	@Override
	public boolean isDirectory() {
		return info != null && info.isDir;
	}

	@Override
	public boolean isFile() {
		return info != null && !info.isDir;
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public boolean childExists(String name) {
		// Requires a known directory, then asks SAF about the joined child path.
		return (info != null && info.isDir) && SAF.isExist(location.path + "/" + name);
	}

	@Override
	public long getLastModified() {
		return info == null ? 0 : info.lastModified;
	}

	@Override
	public long getSize() {
		return info == null ? 0 : info.size;
	}

	@Override
	public VirtualFile[] listFiles() {
		if (info == null) return new VirtualFile[0];

		// Lists by Uri, with this location's path passed alongside it.
		final List<SAF.SafEntry> list = SAF.list(info.uri, location.path);
		if (list == null) return new VirtualFile[0];
		VirtualFile[] result = new VirtualFile[list.size()];

		int c = 0;
		for (final SAF.SafEntry entry : list) {
			// Each child receives its listing entry as info, so no per-child lookup is made.
			result[c++] = new SafFileEntry(new ArchivePath(location, entry.name), entry);
		}
		return result;
	}

	@Override
	public boolean mkdir(String path) {
		return info != null && SAF.mkdir(location.path + "/" + path) == 0;
	}

	@Override
	public boolean mkdirs(String name) {
		// A null name targets this entry's own path.
		final String newPath =
			name == null ? location.path : location.path + "/" + name;
		return info != null && SAF.mkdirs(newPath) == 0;
	}

	@Override
	public boolean moveTo(ArchivePath p) {
		if (info == null) return false;
		// Only local destination paths can take a SAF move.
		if (!p.isLocal()) return false;

		return SAF.moveTo(UiUtils.getParentPath(this.location.path), location.getDisplayPath(), p.path);
	}

	@Override
	public InputStream openInput() throws FileNotFoundException {
		if (info == null) throw new FileNotFoundException();
		return SAF.openInStream(info);
	}

	@Override
	public OutputStream openOutput(long length) throws FileNotFoundException {
		// For a missing document, a placeholder with no Uri and the expected length is created, so
		// SAF can write a new file at location.path; info then stays non-null, and exists()
		// returns true from then on.
		if (info == null) {
			info = new SAF.SafEntry();
			info.name = null;
			info.isDir = false;
			info.lastModified = 0;
			info.size = length;
			info.uri = null;
		}

		return SAF.openOutStream(info, location.path);
	}

	@Override
	public boolean rename(String name) {
		if (info == null) return false;

		return SAF.renameTo(UiUtils.getParentPath(this.location.path), location.getDisplayPath(), name);
	}
}
