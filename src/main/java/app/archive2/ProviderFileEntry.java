/*
 * Represents a document served by a content provider, reached through a ContentProviderClient
 * acquired per operation from DocumentProviderOps. Metadata is cached in info: listFiles fills it
 * for each child from a "get=list" query, and loadInfo fetches it on demand with a "get=file"
 * query. Every method releases its client in the same way (close() from API 24 / N, release()
 * before). The exception is a successfully opened stream, which takes over the client. Operations
 * that call the provider return false, null or zero when no client is available or when the call
 * throws.
 */
package app.archive2;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.provider.DocumentInputStream;
import app.provider.DocumentOutputStream;
import app.provider.DocumentProviderOps;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProviderFileEntry extends VirtualFile {

	/**
	 * Null means not loaded yet or the last lookup failed; loadInfo queries again whenever it is
	 * null.
	 */
	public DocumentProviderOps.FileEntry info;

	public ProviderFileEntry(ArchivePath location, DocumentProviderOps.FileEntry info) {
		this.location = location;
		this.info = info;
	}

	/**
	 * With no info, the first metadata call triggers a provider query through loadInfo.
	 */
	public ProviderFileEntry(ArchivePath location) {
		this.location = location;
		this.info = null;
	}

	@Override
	public ArchivePath createFile(String child) {
		// Creating a child file is not supported for provider entries and always yields null.
		return null;
	}

	@Override
	public boolean delete() {
		return DocumentProviderOps.remove(location);
	}

	@Override
	public boolean exists() {
		// Existence means a "get=file" query returned a row, or info was already supplied.
		return loadInfo();
	}

	@Override
	public boolean isDirectory() {
		return loadInfo() && info.isDir;
	}

	@Override
	public boolean isFile() {
		return loadInfo() && !info.isDir;
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public boolean childExists(String name) {
		return false;
	}

	@Override
	public long getLastModified() {
		// A failed lookup reports 0, which cannot be told apart from a real time of 0.
		return loadInfo() ? info.lastModified : 0;
	}

	@Override
	public long getSize() {
		return loadInfo() ? info.size : 0;
	}

	@Override
	public VirtualFile[] listFiles() {
		// The SDK level picks close() or release() for the client in the finally block.
		final int sdk = Build.VERSION.SDK_INT;
		ContentProviderClient client = DocumentProviderOps.acquireClient(location);
		// list stays null when no client could be acquired or the query threw; both cases yield an
		// empty array.
		List<DocumentProviderOps.FileEntry> list = null;

		if (client != null) {
			List<DocumentProviderOps.FileEntry> entries = new ArrayList<>();
			try {
				// Columns are read by index and must follow the order of
				// DocumentProviderOps.listProjection: 0 name, 1 docId, 2 size, 3 directory flag, 4
				// modification time.
				Cursor cursor = client.query(DocumentProviderOps.buildUri(location), DocumentProviderOps.listProjection, "get=list", null, null);
				// A null cursor leaves list as an empty list, not null.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						DocumentProviderOps.FileEntry entry = new DocumentProviderOps.FileEntry();
						entry.name = cursor.getString(0);
						entry.docId = cursor.getString(1);
						entry.isDir = cursor.getInt(3) == 1;
						entry.lastModified = cursor.getLong(4);
						entry.size = cursor.getLong(2);
						entries.add(entry);
					}
					cursor.close();
				}
				list = entries;
			} catch (Exception e) {
				// a failed query yields no children
			} finally {
				if (sdk >= Build.VERSION_CODES.N) {
					client.close();
				} else {
					client.release();
				}
			}
		}
		if (list == null) return new VirtualFile[0];

		VirtualFile[] result = new VirtualFile[list.size()];
		int c = 0;

		for (final DocumentProviderOps.FileEntry fileEntry : list) {
			// The child path is built from this location plus the child's name.
			ArchivePath child = new ArchivePath(this.location, fileEntry.name);
			// The document id travels with the child path in entryId.
			child.entryId = fileEntry.docId;
			// Passing the listed entry pre-fills the child's info, so its size, time and type need
			// no second query.
			result[c++] = new ProviderFileEntry(child, fileEntry);
		}
		return result;
	}

	@Override
	public boolean mkdir(String path) {
		final int sdk = Build.VERSION.SDK_INT;
		ContentProviderClient client = DocumentProviderOps.acquireClient(location);
		boolean done = false;
		if (client != null) {
			try {
				Bundle bundle = new Bundle();
				// The account is taken from the location's fragment, and the target folder is
				// passed as a Uri.
				bundle.putString("_account", location.fragment);
				bundle.putParcelable("_uri", DocumentProviderOps.buildUri(location));
				bundle.putString("_name", path);
				// The provider reports success with _ret 0; a null reply bundle throws, and the
				// catch turns that into false.
				if (client.call("mkdir", null, bundle).getInt("_ret") == 0) {
					done = true;
				}
			} catch (Exception e) {
			} finally {
				if (sdk >= Build.VERSION_CODES.N) {
					client.close();
				} else {
					client.release();
				}
			}
		}
		return done;
	}

	@Override
	public boolean mkdirs(String name) {
		// Creating directory chains is not supported for provider entries.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean moveTo(ArchivePath p) {
		return DocumentProviderOps.transfer(location, p, true);
	}

	@Override
	public InputStream openInput() throws FileNotFoundException {
		// the document length, or 0 if the lookup fails
		long size = getSize();
		ContentProviderClient client = DocumentProviderOps.acquireClient(location);
		DocumentInputStream s = null;
		if (client != null) {
			try {
				// The provider opens the document for reading, and the size read earlier is handed
				// to the stream.
				ParcelFileDescriptor descriptor = client.openFile(DocumentProviderOps.buildUri(location), "r");
				if (descriptor != null) {
					s = new DocumentInputStream(client, location, descriptor, size);
				}
			} catch (Exception e) {}
			// once opened, the client is handed to the stream
			if (s == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					client.close();
				} else {
					client.release();
				}
			}
		}
		if (s == null) throw new FileNotFoundException();
		return s;
	}

	@Override
	public OutputStream openOutput(long length) throws FileNotFoundException {
		ContentProviderClient client = DocumentProviderOps.acquireClient(location);
		DocumentOutputStream s = null;
		if (client != null) {
			try {
				// A positive length is appended to the mode, so a length of 1024 gives "w1024";
				// zero or a negative length gives plain "w".
				String mode = length > 0 ? "w" + length : "w";
				ParcelFileDescriptor descriptor = client.openFile(DocumentProviderOps.buildUri(location), mode);
				if (descriptor != null) {
					s = new DocumentOutputStream(client, location, descriptor);
				}
			} catch (Exception e) {}
			// once opened, the client is handed to the stream
			if (s == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					client.close();
				} else {
					client.release();
				}
			}
		}
		if (s == null) throw new FileNotFoundException();
		return s;
	}

	@Override
	public boolean rename(String name) {
		final int sdk = Build.VERSION.SDK_INT;
		ContentProviderClient client = DocumentProviderOps.acquireClient(location);
		boolean done = false;
		if (client != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("_account", location.fragment);
				bundle.putParcelable("_uri", DocumentProviderOps.buildUri(location));
				bundle.putString("_name", name);
				if (client.call("rename", null, bundle).getInt("_ret") == 0) {
					done = true;
				}
			} catch (Exception e) {
			} finally {
				if (sdk >= Build.VERSION_CODES.N) {
					client.close();
				} else {
					client.release();
				}
			}
		}
		return done;
	}

	/**
	 * Reads only the first row of the cursor and caches it; when no row, no client or an exception
	 * occurs, info stays null and the method returns false.
	 */
	public final boolean loadInfo() {
		if (info == null) {
			final int sdk = Build.VERSION.SDK_INT;
			ContentProviderClient client = DocumentProviderOps.acquireClient(location);
			DocumentProviderOps.FileEntry found = null;
			if (client != null) {
				try {
					Cursor cursor = client.query(DocumentProviderOps.buildUri(location), DocumentProviderOps.listProjection, "get=file", null, null);
					if (cursor != null) {
						DocumentProviderOps.FileEntry entry = null;
						if (cursor.moveToNext()) {
							entry = new DocumentProviderOps.FileEntry();
							entry.name = cursor.getString(0);
							entry.docId = cursor.getString(1);
							entry.isDir = cursor.getInt(3) == 1;
							entry.lastModified = cursor.getLong(4);
							entry.size = cursor.getLong(2);
						}
						cursor.close();
						found = entry;
					}
				} catch (Exception e) {
				} finally {
					if (sdk >= Build.VERSION_CODES.N) {
						client.close();
					} else {
						client.release();
					}
				}
			}
			this.info = found;
		}
		return this.info != null;
	}
}
