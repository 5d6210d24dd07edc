/*
 * Runs a filename search on a background SearchThread and relays each listener callback to the UI
 * thread of the given activity through runOnUiThread. globToRegex turns the user's wildcard query
 * into a lowercase regular expression. The FileOps passed the search are expected to use that
 * expression against lowercased names. startSearch interrupts any running search before starting a
 * new one. Both the controller and the thread update searchTask under the controller's lock.
 */
package app.archive2;

import android.app.Activity;

public class SearchController implements FileOps.FileOpsListener {
	public final Activity activity;
	public final FileOps.FileOpsListener listener;
	public SearchThread searchTask;

	/**
	 * Converts a wildcard query: "*.TXT" becomes ".*\.txt", "a*b" becomes "a.*b", and "abc"
	 * becomes ".*abc.*"; '?' and the other listed symbols are escaped, so they match themselves
	 * literally.
	 */
	public static String globToRegex(String pattern) {
		StringBuilder out = new StringBuilder();

		for (int i = 0, n = pattern.length(); i < n; i++) {
			char c = pattern.charAt(i);

			switch (c) {
				case '*':
					out.append('.').append(pattern.charAt(i));
					break;
				case '\\':
					// a backslash escapes the following character
					if (i + 1 < n) {
						out.append('\\');
						i++;
						out.append(pattern.charAt(i));
					} else {
						// A trailing lone backslash is emitted escaped, so it matches a literal
						// backslash.
						out.append('\\').append(pattern.charAt(i));
					}
					break;
				case '?':
				case '+':
				case '[':
				case ']':
				case '(':
				case ')':
				case '{':
				case '}':
				case '|':
				case '.':
					out.append('\\').append(pattern.charAt(i));
					break;
				default:
					// Letters are lowercased, so matching is case-insensitive only if the name is
					// lowercased too.
					out.append(Character.toLowerCase(pattern.charAt(i)));
			}
		}

		// Automatic "contains"
		if (out.indexOf(".*") < 0) {
			// The pattern is wrapped only when it contains no ".*" at all; an explicit "*" anchors
			// the match to the whole name.
			out.insert(0, ".*");
			out.append(".*");
		}

		return out.toString();
	}

	public SearchController(FileOps.FileOpsListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public void onResult(final FileOps.Progress info, final ArchivePath folder, final String name) {
		if (activity != null && listener != null) {
			// Callbacks arrive on the search thread, so each one is posted to the UI thread;
			// nothing is delivered when the activity or the listener is null.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onResult(info, folder, name);
				}
			});
		}
	}

	@Override
	public void onStart() {
		if (activity != null && listener != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onStart();
				}
			});
		}
	}

	@Override
	public void onProgress(final int percent) {
		if (activity != null && listener != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onProgress(percent);
				}
			});
		}
	}


	@Override
	public void onFinish() {
		if (activity != null && listener != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onFinish();
				}
			});
		}
	}

	public void startSearch(ArchivePath location, String query) {
		Thread previous = searchTask;
		if (previous != null) {
			// The previous thread is only interrupted, not awaited; it stops whenever its FileOps
			// next check the interrupt.
			previous.interrupt();
		}
		synchronized (this) {
			// Created under the same lock that SearchThread uses to clear searchTask.
			searchTask = new SearchThread(location, query, this);
			searchTask.start();
		}
	}

	public void stopSearch() {
		synchronized (this) {
			if (searchTask != null) {
				searchTask.interrupt();
				searchTask = null;
			}
		}
	}

	public final class SearchThread extends Thread {
		public final String pattern;
		public final ArchivePath root;
		public final FileOps.FileOpsListener listener;

		public SearchThread(ArchivePath location, String query, FileOps.FileOpsListener listener) {
			this.pattern = query;
			this.root = location;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// FileOps are tried in order, and the first whose search returns true ends the
				// loop.
				FileOps[] ops = FileOps.getOps();
				for (FileOps op : ops) {
					// The thread itself is passed in, so each FileOps can poll isInterrupted while
					// it walks folders.
					if (op.search(this, root, pattern, listener)) break;
					if (isInterrupted()) break;
				}
				synchronized (SearchController.this) {
					// Clears the field only if no newer search has replaced this thread in the
					// meantime.
					if (searchTask == this) searchTask = null;
				}
				if (isInterrupted()) {
					onFinish();
				}
			} catch (final Exception error) {}
		}
	}
}
