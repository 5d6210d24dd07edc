/*
 * Wraps a java.io.File so that local files can be used through the VirtualFile operations. Each
 * operation first tries the plain java.io call. When that fails and SAF.isUse reports the path as
 * handled by the SAF helper, the same action is retried through SAF. Paths this class builds use
 * the "file" scheme.
 */
package app.archive2;

import com.mivivex.ziparchiver.rar7z.io.SAF;

import common.util.ArchiveUtils;
import ui.helpers.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileEntry extends VirtualFile {

	public final File file;

	/**
	 * The location keeps f.getPath() as given, so a relative File gives a relative location path,
	 * while getPath() below always returns the absolute form.
	 */
	public LocalFileEntry(File f) {
		location = new ArchivePath("file", f.getPath());
		file = f;
	}

	public LocalFileEntry(ArchivePath location) {
		this.location = location;
		file = new File(this.location.path);
	}

	@Override
	public ArchivePath createFile(String child) {
		// createNewFile returns false when the child already exists, so an existing child falls
		// through to the SAF branch and yields null when SAF does not handle this folder; I/O
		// errors are swallowed the same way.
		File f = new File(file, child);
		ArchivePath childPath = new ArchivePath("file", f.getAbsolutePath());
		try {
			if (f.createNewFile()) return childPath;
		} catch (Exception e) {}

		if (!SAF.isUse(file.getAbsolutePath())) return null;

		if (SAF.createFile(childPath)) {
			return childPath;
		} else {
			return null;
		}
	}

	@Override
	public boolean delete() {
		// The SAF fallback reports success as the int 0, so any other return value counts as
		// failure.
		return file.delete() || SAF.remove(file.getAbsolutePath()) == 0;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isFile() {
		return file.isFile();
	}

	@Override
	public boolean isRoot() {
		try {
			// Any exception thrown while checking for the root directory is reported as "not
			// root".
			return ArchiveUtils.isRootDir(file);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean childExists(String name) {
		return new File(file, name).exists();
	}

	@Override
	public String getPath() {
		return file.getAbsolutePath();
	}

	@Override
	public long getLastModified() {
		return file.lastModified();
	}

	@Override
	public long getSize() {
		return file.length();
	}

	@Override
	public boolean mkdir(String path) {
		File f = new File(file, path);
		// File.mkdir only creates the last level, so the parent must already exist; the SAF
		// fallback runs only for paths SAF handles.
		return f.mkdir() || (SAF.isUse(f.getAbsolutePath()) && SAF.mkdir(f.getAbsolutePath()) == 0);
	}

	@Override
	public boolean mkdirs(String name) {
		// A null name creates this entry's own directory chain rather than a child; the fallback
		// calls SAF.mkdir, not a mkdirs variant.
		File f = (name == null) ? file : new File(file, name);
		return f.mkdirs() || (SAF.isUse(f.getAbsolutePath()) && SAF.mkdir(f.getAbsolutePath()) == 0);
	}

	@Override
	public boolean moveTo(ArchivePath p) {
		// A plugin folder's path is no path on this device: the file goes there by copy.
		if (!p.isLocal()) return false;
		// The entry keeps its name and lands inside the directory p.path.
		File to = new File(p.path, file.getName());
		if (file.renameTo(to)) {
			return true;
		}
		// Both the source and the destination must be SAF paths; SAF.moveTo receives the parent
		// folder, this entry's display name and the destination.
		if (SAF.isUse(file.getAbsolutePath()) && SAF.isUse(p.path)) {
			return
				SAF.moveTo(UiUtils.getParentPath(location.path), location.getDisplayPath(), p.path);
		}
		return false;
	}

	@Override
	public VirtualFile[] listFiles() {
		final File[] list = file.listFiles();
		// File.listFiles returns null for a non-directory or on an I/O error, which becomes an
		// empty array.
		if (list == null) return new VirtualFile[0];
		VirtualFile[] result = new VirtualFile[list.length];

		for (int i = 0; i < list.length; i++) {
			result[i] = new LocalFileEntry(list[i]);
		}
		return result;
	}

	@Override
	public InputStream openInput() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutput(long length) throws FileNotFoundException {
		// The length hint is not used here; FileOutputStream truncates an existing file.
		try {
			return new FileOutputStream(file);
		} catch (Exception e) {
			if (!SAF.isUse(file.getAbsolutePath())) throw new FileNotFoundException();

			return SAF.openOutStream(file.getAbsolutePath());
		}
	}
	@Override
	public boolean rename(String name) {
		// Renames within the same parent directory.
		if (file.renameTo(new File(file.getParent(), name))) {
			return true;
		}
		if (!SAF.isUse(file.getAbsolutePath())) return false;
		return SAF.renameTo(UiUtils.getParentPath(location.path), location.getDisplayPath(), name);
	}
}
