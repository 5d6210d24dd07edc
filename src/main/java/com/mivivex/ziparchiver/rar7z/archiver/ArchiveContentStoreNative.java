package com.mivivex.ziparchiver.rar7z.archiver;

import app.archive.TreeArchiveStore;

/**
 * The store that ArchiveManager.selectStore(true) picks. It keeps the listing as a folder tree,
 * as the tree store does.
 */
public class ArchiveContentStoreNative extends TreeArchiveStore {
}
