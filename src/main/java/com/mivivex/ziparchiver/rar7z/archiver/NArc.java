/*
 * Wraps a native archive handle so callers can list items, set a comment and read entries as an
 * InputStream or a read-only proxy file descriptor. A handle of zero means closed, and the
 * accessors check that first, returning null, 0 or -1 instead of calling native code. When
 * cGetStream throws NArcStreamOutsidePipePosition, the stream methods reopen the archive with the
 * same path, format hint and options and then retry the request.
 */
package com.mivivex.ziparchiver.rar7z.archiver;

import common.util.ArchiveUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.os.storage.StorageManager;
import android.support.annotation.Keep;

import app.archiver.common.archive.ArchiveInputStream;
import app.archiver.common.archive.ArchivePasswords;
import app.archiver.common.archive.RangeProxyCallback;
import app.archiver.common.archive.StreamProxyCallback;

import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.ZApp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class NArc implements Closeable {
  /**
   * Native id of the open archive; zero means closed. The reopen method replaces it with a fresh
   * id.
   */
  public long handle;
  public final String path;
  // The format hint and options of the open, which a reopen passes again.
  String ext, options;

  public NArc(long handle, String path) {
    this.handle = handle;
    this.path = path;
  }

  public static NArc open(String path, String ext) throws NArcException{
    return openWithOptions(path, ext, null);
  }

  public static NArc openWithOptions(String path, String ext, String options)
      throws NArcException{
    // The native library is loaded lazily on the first open. A load failure throws, while a zero
    // handle from cArchiveOpen only yields null.
    if (!C2JBridge.libraryLoaded) {
      boolean ok = C2JBridge.loadLibrary();
      if (!ok) throw new NArcException("Fail to load library");
    }
    long handle = cArchiveOpen(path, ext, options);
    if (handle == 0) return null;
    NArc arc = new NArc(handle, path);
    arc.ext = ext;
    arc.options = options;
    return arc;
  }

  public static NArc openAuto(String path) throws NArcException {
    String password = null;
    // A password is looked up only when one is recorded for this path, and it goes to the native
    // side as the options string.
    if (ArchivePasswords.hasPassword(path)) {
      password = ArchivePasswords.getPassword(false);
    }
    return openWithOptions(path, ArchiveUtils.getFormatHint(path), password);
  }

  @Override public synchronized void close() {
    // The field is zeroed before the native close, so a second close or the finalizer finds
    // nothing left to free.
    long closing = handle;
    handle = 0;
    if( closing != 0) cClose(closing);
  }

  public boolean isClosed() {
    return handle == 0;
  }

  @Override public void finalize() {
    if (!isClosed()) close();
  }

  public static native long cArchiveOpen(String path, String ext, String options);
  public static native void cClose(long id);

  public void cancel() {
    if( isClosed()) return;
    synchronized (this) {
      // Rechecked under the lock because close may run between the unlocked check and acquiring
      // the monitor.
      if( isClosed()) return;
      cCancel(handle);
    }
  }

  public synchronized int getItemCount() {
    if( isClosed()) return 0;
    return cGetItemCount(handle);
  }
  public static native int cGetItemCount(long id);

  public synchronized NArcItem getItem(int index, String path) {
    if( isClosed()) return null;
    return cGetItem(handle, index, path);
  }
  public static native NArcItem cGetItem(long id, int index, String path);

  public synchronized int setComment (String comment) {
    if( isClosed()) return -1;
    return cSetComment(handle, comment);
  }
  public static native int cSetComment(long id, String comment);

  @Keep
  public static class NArcItem {
    private final String mPath;
    private final long mSize;
    private final long mMTime;

    public NArcItem(String path, long size, long mtime) {
      mPath = path;
      mSize = size;
      mMTime = mtime;
    }

    /**
     * A size of -2 marks a directory, and getSize reports 0 for it rather than the marker.
     */
    public boolean isDir() { return mSize == -2; }
    public long getSize() { return isDir() ? 0 : mSize; }
    public String getPath() { return mPath; }
    public long getModifyTime() { return mMTime; }
  }

  public synchronized InputStream openStream(int index) {
    if (isClosed()) return null;
    try {
      // Element 0 of the result is passed to ArchiveInputStream as an int. Element 1 is used as
      // the entry size, and a value of zero or less means the size is unknown.
      long[] stream = cGetStream(handle, index, null);
      if (stream == null) return null;
      return new ArchiveInputStream((int)stream[0], stream[1]);
    } catch (NArcStreamOutsidePipePosition e) {
      // The archive is reopened and the same call is retried. If the reopen fails, the method
      // falls through to null.
      if (reopen()) return openStream(index);
    }
    return null;
  }

  public synchronized InputStream openStreamByPath(String path) {
    if (isClosed()) return null;
    try {
      // An index of -1 makes the native lookup go by path, with the leading slash removed.
      long[] stream = cGetStream(handle, -1, UiUtils.removeLeadingSlash(path));
      if (stream == null) return null;
      return new ArchiveInputStream((int)stream[0], stream[1]);
    } catch (NArcStreamOutsidePipePosition e) {
      if (reopen()) return openStreamByPath(path);
    }
    return null;
  }

  public synchronized long[] getStreamInfo(int index, String path) {
    if (isClosed()) return null;
    try {
      return cGetStream(handle, index, path);
    } catch (NArcStreamOutsidePipePosition e) {
      if (reopen()) return getStreamInfo(index, path);
    }
    return null;
  }

  public native static long[] cGetStream(long handle, int index, String path)
      throws NArcStreamOutsidePipePosition;

  /**
   * Closes the whole archive as well as the stream, and ignores any IOException from the stream.
   */
  public void closeStream(InputStream stream) {
    if (stream != null) {
      try { stream.close(); } catch (IOException e) {}
    }
    close();
  }

  public ParcelFileDescriptor openProxyDescriptor(int index, String path,
                                                  int seekAheadCap, boolean selfClose) {
    return createProxyDescriptor(ZApp.applicationContext,
        index, path, seekAheadCap, selfClose);
  }

  public synchronized ParcelFileDescriptor createProxyDescriptor(Context context,
         int index, String path, int seekAheadCap, boolean selfClose) {
    if (isClosed()) return null;
    try {
      long[] stream = null;
      // The path is used only when the index is negative. Otherwise it is cleared so the native
      // lookup goes by index.
      if (index < 0 && path != null) {
        path = UiUtils.removeLeadingSlash(path);
      } else {
        path = null;
      }
      stream = cGetStream(handle, index, path);
      if (stream == null) return null;
      ProxyFileDescriptorCallback callback;
      // A cap of 0 selects the sequential StreamProxyCallback. Any other value selects a
      // RangeProxyCallback bounded by the cap.
      if (seekAheadCap == 0) {
        callback = new StreamProxyCallback(this, index, path, stream, selfClose);
      } else {
        if (seekAheadCap == Integer.MAX_VALUE) {
          // fall back to 10 MiB when the stream size is unknown
          int cap = stream[1] > 0 ? (int) Math.min(stream[1], Integer.MAX_VALUE) : 10485760;
          // With selfClose the callback receives this archive so it can close it; otherwise it
          // receives null.
          callback = new RangeProxyCallback(stream, cap, selfClose ? this : null);
        } else {
          // For example, a cap of 1048576 with a size of 5000000 gives 1048576. With an unknown
          // size, min(1048576, MAX_VALUE) still gives 1048576.
          int size = (int) Math.min(seekAheadCap, stream[1] > 0 ? stream[1] : Integer.MAX_VALUE);
          callback = new RangeProxyCallback(stream, size, selfClose ? this : null);
        }
      }
      StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
      // The proxy callbacks are dispatched on a handler bound to the main looper.
      return storageManager.openProxyFileDescriptor(
          ParcelFileDescriptor.MODE_READ_ONLY,
          callback, new Handler(Looper.getMainLooper()));
    } catch (IOException e) {
    } catch (NArcStreamOutsidePipePosition e) {
      // The retry goes through openProxyDescriptor, so it uses the application context rather than
      // the context argument. The path has already had its slash stripped.
      if (reopen()) return openProxyDescriptor(index, path, seekAheadCap, selfClose);
    }
    return null;
  }

  /**
   * Returns false without reopening if the archive is already closed. A zero handle from the new
   * open leaves this object closed.
   */
  public final synchronized boolean reopen() {
    if (isClosed()) return false;
    close();
    // The reopen passes the format hint and options of the open again.
    handle = cArchiveOpen(path, ext, options);
    return handle != 0;
  }

  public static native void cCancel(long handle);

  @Keep
  public static class NArcException extends Exception {
    public NArcException(String message) {
      super(message);
    }
  }

  @Keep
  public static class NArcPasswordException extends NArcException {
    public NArcPasswordException() {
      super("Wrong password");
    }
  }

  @Keep
  public static class NArcStreamOutsidePipePosition extends NArcException {
    public NArcStreamOutsidePipePosition() {
      super("Stream outside pipe position");
    }
  }
}
