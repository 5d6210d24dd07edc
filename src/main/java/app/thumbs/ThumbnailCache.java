/*
 * Keeps decoded thumbnails in an LruCache keyed by file name and fills it from a single background
 * LoaderThread. On a miss, requestBitmap starts the thread if it has never run and enqueues a
 * LoadRequest, unless a request with the same kind and name is already queued. The thread takes
 * requests from the shared queue, decodes each one by file kind, caches the result and posts it to
 * the ImageView on the UI thread while that view still shows the requested position. startLoader
 * must run before anything can be queued; stopLoader interrupts the thread and empties the cache.
 */
package app.thumbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.archive2.ArchivePath;
import app.filelist.FileItem;
import app.settings.Settings;
import common.util.ArchiveUtils;
import ui.helpers.FadeInListener;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.ZipArchiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailCache {
	/**
	 * Set by startLoader(true) and read by the static reportProgress; it is held weakly, so it
	 * does not keep the cache alive.
	 */
	public static WeakReference<ThumbnailCache> instance;

	public final LruCache<String, Bitmap> bitmapCache;
	public WeakReference<Context> contextRef;
	public LoaderThread loaderThread;
	/**
	 * When loadOrder is not 3, enqueue drops the oldest requests beyond this count; loader
	 * progress is also measured against it.
	 */
	public int queueLimit = 10;
	/**
	 * With 0 the loader takes the newest request; with 3 the queue is kept sorted by target; any
	 * other value takes the queue head.
	 */
	public byte loadOrder = 0;

	public ThumbnailCache(Context context) {
		contextRef = new WeakReference<>(context);
		long mem = Settings.memorySize();
		// limit to a maximum of 120 items
		final int LIMIT = mem > 700000 ? 120 : (mem > 400000 ? 70 : 50);
		// No sizeOf override is shown, so LIMIT counts entries: a memorySize above 700000 gives
		// 120 bitmaps, 400001 to 700000 gives 70, and anything lower gives 50.
		bitmapCache = new LruCache<>(LIMIT);
	}

	public static class ProgressTask implements Runnable {
		public final ZipArchiver archiver;
		public final int progress;

		public ProgressTask(ZipArchiver archiver, int progress) {
			this.archiver = archiver;
			this.progress = progress;
		}

		@Override
		public void run() {
			try {
				// progress is a percentage, so progress * 10000 / 100 maps it onto 0 to 10000; for
				// example, 45 becomes 4500. A progress of 0 also hides the bar.
				archiver.setProgressValue(progress * 10000 / 100);
				if (progress == 0) archiver.setProgressVisible(false);
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Does nothing unless a registered cache exists and its context is a ZipArchiver; the update
	 * is posted to that activity's UI thread.
	 */
	public static void reportProgress(int progress) {
		WeakReference<ThumbnailCache> ref = instance;
		if (ref == null) return;
		ThumbnailCache self = ref.get();
		if (self == null) return;
		WeakReference<Context> selfContextRef = self.contextRef;
		if (selfContextRef != null) {
			Context context = selfContextRef.get();
			if (context instanceof ZipArchiver) {
				ZipArchiver archiver = (ZipArchiver) context;
				archiver.runOnUiThread(new ProgressTask(archiver, progress));
			}
		}
	}

	public static class AdapterRefresher implements Runnable {
		public final BaseAdapter adapter;

		public AdapterRefresher(BaseAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void run() {
			try {
				if (adapter != null) adapter.notifyDataSetChanged();
			} catch (Exception ignored) {}
		}
	}

	public static class BitmapDisplayer implements Runnable {
		public final Bitmap bitmap;
		public final ImageView target;
		public final boolean animate;

		public BitmapDisplayer(Bitmap bitmap, ImageView target, boolean animate) {
			this.bitmap = bitmap;
			this.target = target;
			this.animate = animate;
		}

		@Override
		public void run() {
			try {
				if (bitmap != null) {
					// Flag 8 switches the view to center-crop. Flag 32, when animate is set, fades
					// the current image down to 0.3 alpha and hands the bitmap to FadeInListener.
					if (UiUtils.hasFlag(Settings.viewFlags, (byte) 8)) {
						target.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					if (animate && UiUtils.hasFlag(Settings.viewFlags, (byte) 32)) {
						target.setAlpha(1.0f);
						target.animate().alpha(0.3f)
								.setInterpolator(new AccelerateInterpolator(2f))
								.setDuration(150)
								.setListener(new FadeInListener(target, bitmap, 300));
					} else {
						target.setImageBitmap(bitmap);
					}
				}
			} catch (Exception ignored) {}
		}
	}

	public static class LoadRequest implements Comparable {
		public final ArchivePath dir;
		public final FileItem file;
		public final ImageView view;
		public final int position;
		public final BaseAdapter adapter;

		public LoadRequest(FileItem file, ArchivePath dir, ImageView view, int position, BaseAdapter adapter) {
			this.file = file;
			this.dir = dir;
			this.view = view;
			this.position = position;
			this.adapter = adapter;
		}

		@Override
		public int compareTo(Object obj) {
			LoadRequest other = (LoadRequest) obj;
			int a, b;
			// Orders requests by file.target parsed as an integer, with a null target sorting
			// last; for example, targets "3" and "12" compare as 3 < 12, so the "3" request comes
			// first.
			a = file.target == null ? Integer.MAX_VALUE : Integer.parseInt(file.target);
			b = other.file.target == null ? Integer.MAX_VALUE : Integer.parseInt(other.file.target);

			if (a == b) return 0;
			return a < b ? -1 : 1;
		}

	}

	public class LoaderThread extends Thread {
		public final ArrayList<LoadRequest> queue = new ArrayList<>();
		public final int maxSize;

		public LoaderThread() {
			// maxSize is the bound passed to every decoder; with flag 2 a thumbnailSize of 100
			// becomes 160.
			if (UiUtils.hasFlag(Settings.viewFlags, (byte) 2)) {
				// larger decode size when this display flag is set
				maxSize = (int) (Settings.thumbnailSize * 1.6f);
			} else {
				maxSize = Settings.thumbnailSize;
			}
		}

		public void enqueue(LoadRequest r) {
			synchronized (queue) {
				queue.add(r);
				// With order 3 the queue is sorted and never trimmed. Otherwise entries at index 0
				// are dropped until queueLimit remain; for example, an 11th add with the default
				// limit of 10 removes the first entry.
				if (loadOrder == 3) {
					Collections.sort(queue);
				} else {
					while (queue.size() > queueLimit) queue.remove(0);
				}
				queue.notifyAll();
			}
		}

		/**
		 * Matches on kind plus name, so a file already queued for another view or position is not
		 * queued a second time.
		 */
		public boolean isNotQueued(FileItem file) {
			byte kind = file.getKind();
			String name = file.name;
			synchronized (queue) {
				for (LoadRequest r : queue) {
					if (r.file.getKind() == kind && name.equals(r.file.name)) {
						return false;
					}
				}
				return true;
			}
		}

		@Override
		public void run() {
			Bitmap bitmap;
			byte[] recycleBuffer = null;
			try {
				do {
					if (queue.size() == 0) {
						synchronized (queue) {
							// checked again under the lock: a request queued since is not missed
							if (queue.size() == 0) queue.wait();
							// An interrupt from stopLoader either throws out of wait into the
							// outer catch or is seen here; either way the thread ends. The scratch
							// buffer is dropped each time the queue has gone empty.
							if (isInterrupted()) return;
							recycleBuffer = null;
						}
					}
					// notifyAll from clearAll can wake the thread with an empty queue, so it loops
					// back to wait.
					if (queue.size() == 0) continue;
					bitmap = null;
					byte loadedKind;
					LoadRequest r;
					synchronized (queue) {
						// order 0 takes the newest request, any other order the first one in the queue
						int idx = loadOrder == 0 ? queue.size() - 1 : 0;
						r = queue.get(idx);
						queue.remove(idx);
					}

					// Each case calls its own loader with maxSize. A kind with no case leaves
					// bitmap null, so nothing is cached or shown for it.
					loadedKind = r.file.getKind();
					switch (loadedKind) {
						case 4:
							bitmap = ArchiveUtils.loadAppIcon(contextRef.get(), r.dir, r.file.name, maxSize);
							break;
						case 13:
							bitmap = ArchiveUtils.loadPdfThumbnail(r.dir, r.file, maxSize);
							break;
						case 7:
							// The 32768-byte scratch buffer is allocated lazily and reused across
							// these decodes until the queue next runs dry.
							if (recycleBuffer == null) recycleBuffer = new byte[32768];
							// The embedded picture is read only when dir reports isFile; otherwise
							// bitmap stays null. The retriever is released even if reading fails.
							if (r.dir.isFile()) {
								MediaMetadataRetriever retriever = new MediaMetadataRetriever();
								try {
									// embedded cover picture
									retriever.setDataSource(r.dir.getLocalPath() + "/" + r.file.name);
									bitmap = UiUtils.decodeSampledBitmap(retriever.getEmbeddedPicture(), maxSize, recycleBuffer);
								} catch (Exception e) {
									bitmap = null;
								} finally {
									try {
										retriever.release();
									} catch (Exception ignored) {
									}
								}
							}
							break;
						case 9:
							if (recycleBuffer == null) recycleBuffer = new byte[32768];
							bitmap = ArchiveUtils.loadImageThumbnail(r.dir, r.file, maxSize, recycleBuffer);
							break;
						case 14:
							bitmap = ArchiveUtils.loadVideoThumbnail(contextRef.get(), r.dir, r.file.name, maxSize);
							break;
						case 6:
							bitmap = ArchiveUtils.loadApkIcon(contextRef.get(), r.dir, r.file.name, maxSize);
							break;
						case 20:
							// Only local .xapk files are read. An OutOfMemoryError is caught as
							// well, so an oversized icon yields no thumbnail instead of ending the
							// thread.
							if (r.file.name.endsWith(".xapk") && r.dir.isLocal()) {
								try {
									bitmap = ArchiveUtils.readXapkIcon(r.dir.getLocalPath() + "/" + r.file.name);
									if (bitmap != null) {
										// Only the width is checked; a wider icon is scaled to a
										// maxSize square.
										if (bitmap.getWidth() > maxSize) {
											bitmap = Bitmap.createScaledBitmap(bitmap, maxSize, maxSize, true);
										}
									}
								} catch (Exception | OutOfMemoryError e) {
									bitmap = null;
								}
							}

					}

					if (bitmap != null) {
						synchronized (bitmapCache) {
							// The key is the name alone, so same-named files in different folders
							// share one entry.
							bitmapCache.put(r.file.name, bitmap);
						}
						try {
							// The view's Integer tag is compared with the requested position. If
							// the view now shows another row, the bitmap is not put there;
							// instead, once the queue is empty, the adapter is refreshed so
							// visible rows pick the bitmap up from the cache. Kind 4 is displayed
							// without the fade.
							if (r.view != null && ((Integer) r.view.getTag()) == r.position) {
								// we still need it
								((Activity) r.view.getContext()).runOnUiThread(
										new BitmapDisplayer(bitmap, r.view, loadedKind != 4));
							} else {
								if (queue.size() == 0 && r.view != null) {
									((Activity) r.view.getContext()).runOnUiThread(new AdapterRefresher(r.adapter));
								}
							}
						} catch (Exception ignored) {
						}
					}
					if (queue.size() == 0) {
						reportProgress(0);
					} else {
						// Progress is the share of queueLimit already drained; for example, a
						// limit of 10 with 3 requests left gives (10 - 3) * 100 / 10 = 70. An
						// empty queue reports 0.
						reportProgress(((queueLimit - queue.size()) * 100) / queueLimit);
					}

				} while (!isInterrupted());
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Without register the cache still works, but reportProgress ignores it. The thread is only
	 * constructed here, so maxSize is fixed from the settings in force at this call.
	 */
	public void startLoader(boolean register) {
		if (register) instance = new WeakReference<>(this);
		// create the loader; it is started on the first request
		if (loaderThread == null) {
			loaderThread = new LoaderThread();
			loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		}
	}

	public Bitmap requestBitmap(FileItem file, ArchivePath dir, ImageView view, int position, BaseAdapter adapter, boolean synchronous) {
		try {
			Bitmap b;
			synchronized (bitmapCache) {
				b = bitmapCache.get(file.name);
			}
			// Synchronous callers get only the cached value and never queue work.
			if (synchronous) return b;
			if (b == null) {
				if (loaderThread != null) {
					// The thread is started only from the NEW state. After stopLoader the field is
					// null, so misses queue nothing until startLoader runs again.
					if (loaderThread.getState() == Thread.State.NEW) loaderThread.start();
					if (loaderThread.isNotQueued(file)) {
						loaderThread.enqueue(new LoadRequest(file, dir, view, position, adapter));
					}
				}
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the cached bitmap or null and queues a load on a miss, with the same steps as
	 * requestBitmap.
	 */
	public Bitmap requestBitmapAsync(FileItem file, ArchivePath dir, ImageView view, int position, BaseAdapter adapter, boolean synchronous) {
		try {
			Bitmap b;
			synchronized (bitmapCache) {
				b = bitmapCache.get(file.name);
			}
			if (synchronous) return b;
			if (b == null) {
				if (loaderThread != null) {
					if (loaderThread.getState() == Thread.State.NEW) loaderThread.start();
					if (loaderThread.isNotQueued(file)) {
						loaderThread.enqueue(new LoadRequest(file, dir, view, position, adapter));
					}
				}
				// nothing to return due to asynchronous loading
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}


	public void stopLoader() {
		// The static instance is cleared only if it points at this cache, so a newer registered
		// cache keeps its registration.
		if (instance != null && instance.get() == this) instance = null;
		if (loaderThread != null) {
			loaderThread.interrupt();
			loaderThread = null;
		}
		// Because loaderThread is already null, this clearAll call only evicts the bitmap cache.
		clearAll();
	}

	public void clearAll() {
		if (loaderThread != null) {
			// Progress is reset only when pending work is dropped; notifyAll then wakes the
			// loader, which sees the empty queue and waits again.
			synchronized (loaderThread.queue) {
				if (loaderThread.queue.size() > 0) {
					reportProgress(0);
				}
				loaderThread.queue.clear();
				loaderThread.queue.notifyAll();
			}
		}
		bitmapCache.evictAll();
	}

	public void setContext(Context context) {
		// Replaces the context used by the kind 4, 14 and 6 loaders and by reportProgress.
		contextRef = new WeakReference<>(context);
	}
}
