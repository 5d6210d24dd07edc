package app.archive;

import com.mivivex.ziparchiver.rar7z.archiver.NArc;

/**
 * The second process-wide archive holder beside ArchiveManager: an archive kept open for reading
 * single entries.
 */
public class SharedManager {
	public static SharedManager instance;
	public NArc archive;

	/** Closes the archive it holds. */
	public static synchronized void reset() {
		if (instance != null && instance.archive != null) {
			instance.archive.close();
			instance.archive = null;
		}
	}
}
