package com.mivivex.ziparchiver.rar7z;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.filelist.FileListAdapter;
import app.task.ArchiveBrowser;
import app.thumbs.ThumbnailCache;

/**
 * The main screen.
 * SKELETON: the members its users read; the main-screen work fills it.
 */
public class ZipArchiver extends Activity implements FileListAdapter.SelectionListener {

    public ArchiveBrowser browser;
    public final List<Object> activeTasks = new ArrayList<>();
    public ThumbnailCache thumbCache;

    public void updateView(boolean keepPosition, int offset) {
    }

    public void reloadListing() {
    }

    public void setProgressValue(int value) {
    }

    public void setProgressVisible(boolean visible) {
    }

    public void onSelectionChanged(boolean hasSelection, int count) {
    }
}
