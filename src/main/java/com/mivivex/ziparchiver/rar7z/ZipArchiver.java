package com.mivivex.ziparchiver.rar7z;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.archive2.ArchivePath;
import app.dialog.FixSdDialog;
import app.filelist.FileListAdapter;
import app.filelist.FileListAdapter2;
import app.filelist.FileListItem;
import app.icons.FileIconCache;
import app.settings.Settings;
import app.storage.StorageHelper;
import app.task.ArchiveBrowser;
import app.thumbs.FileTypes;
import app.thumbs.MediaVolumeScanner;
import app.thumbs.ThumbnailCache;
import com.mivivex.ziparchiver.rar7z.io.SAF;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;
import com.mivivex.ziparchiver.rar7z.widget.ExGridView;
import com.mivivex.ziparchiver.rar7z.widget.ExtendConstraintLayout;
import com.mivivex.ziparchiver.rar7z.widget.SwipeView;
import common.util.ArchiveUtils;
import ui.helpers.TextUtils;
import ui.helpers.UiUtils;

/**
 * The main screen: the path title, the storage line and the current folder's rows. Its browser
 * lists and navigates; this class shows what it lists.
 */
public class ZipArchiver extends Activity implements FileListAdapter.SelectionListener {

    public ArchiveBrowser browser;
    public final List<Object> activeTasks = new ArrayList<>();
    public ThumbnailCache thumbCache;
    public FileListAdapter adapter;
    // The search results; on the list in place of adapter while a search shows.
    public FileListAdapter2 results;
    public ExGridView gvFiles;
    // The service's broadcasts about its tasks go to the browser.
    final BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            browser.onTaskBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        UiUtils.applyLocale(this, false);
        UiUtils.applyTheme(this, false);
        super.onCreate(state);
        FileIconCache.loadIcons(this);
        setContentView(UiUtils.getMainLayoutId(this, getResources().getConfiguration()));

        SwipeView swipe = (SwipeView) findViewById(R.id.swipe);
        ExtendConstraintLayout extend = (ExtendConstraintLayout) findViewById(R.id.extend);
        // SwipeView adds the pull-down view itself, before its first measure
        if (extend.getParent() != null)
            ((ViewGroup) extend.getParent()).removeView(extend);
        swipe.setExtendView(extend);
        swipe.setOnRefreshListener(new SwipeView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateView(true, 1);
                scanMedia();
            }
        });

        adapter = new FileListAdapter(this);
        adapter.setListener(this);
        thumbCache = new ThumbnailCache(this);
        thumbCache.startLoader(true);
        adapter.setThumbLoader(this, thumbCache);
        results = new FileListAdapter2(this);
        results.setListener(this);
        results.setThumbLoader(this, thumbCache);
        gvFiles = (ExGridView) findViewById(R.id.gvFiles);
        gvFiles.setAdapter(adapter);
        // the grid sets columns of icon width; the list layouts show one row per line
        if (!UiUtils.hasFlag(Settings.viewFlags, (byte) 2))
            gvFiles.setNumColumns(1);
        gvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                browser.onItemClick(position, gvFiles.getClickRawX(), gvFiles.getClickRawY());
            }
        });
        gvFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                browser.onItemLongClick(position, gvFiles.getClickRawX(), gvFiles.getClickRawY());
                return true;
            }
        });
        // the path title offers the favourite folders
        findViewById(R.id.nTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browser.showFavorites();
            }
        });

        browser = new ArchiveBrowser(this, new ArchivePath("file", Environment.getExternalStorageDirectory().getAbsolutePath()));
        ArchivePath last = state == null ? pluginPath(getIntent().getData()) : (ArchivePath) state.getParcelable("path");
        browser.open(last != null ? last : browser.homePath, 0, 0, 0);
        IntentFilter filter = new IntentFilter(ZipArchiverService.ACTION_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(taskReceiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(taskReceiver, filter);
        if (state == null)
            askStorageAccess();
    }

    /**
     * A plugin (another app) opens its folders here with plugin://<its provider's authority>/<path>
     * [#<account>]; null for any other start.
     */
    static ArchivePath pluginPath(Uri data) {
        if (data == null || !"plugin".equals(data.getScheme()))
            return null;
        String path = TextUtils.isEmpty(data.getPath()) ? "/" : data.getPath();
        return new ArchivePath("plugin", path, data.getFragment() == null ? "" : data.getFragment(), data.getAuthority());
    }

    /**
     * A removable volume that the app can write only through a tree the user grants gets
     * FixSdDialog, unless the user said not to ask again; the grant comes to onActivityResult.
     */
    void askStorageAccess() {
        SAF.getVolumes();
        if (Settings.fixSdPrompt && !StorageHelper.updateStorageState(true))
            new FixSdDialog(browser, this, 0).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZipArchiverService.screen = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ZipArchiverService.screen == this)
            ZipArchiverService.screen = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("path", browser.currentPath);
    }

    @Override
    protected void onDestroy() {
        if (browser.listTask != null)
            browser.listTask.cancel(false);
        browser.stopSearch();
        thumbCache.stopLoader();
        unregisterReceiver(taskReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!browser.goBack())
            finish();
    }

    @Override
    public boolean onSearchRequested() {
        browser.showSearchDialog();
        return true;
    }

    // The action bar's one item opens the main menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.more).setIcon(R.drawable.mi_extend).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        browser.showMainMenu();
        return true;
    }

    /**
     * Back from the settings screen (menu 90): the screen is made anew with the settings saved
     * there. FixSdDialog's requests: 105 a document tree, 106 a volume's access; a wrong tree asks
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 90) {
            Settings.load(this);
            recreate();
        } else if ((requestCode == 105 || requestCode == 106) && resultCode == RESULT_OK && data != null && data.getData() != null) {
            if (SAF.grant(data.getData()))
                reloadListing();
            else
                askStorageAccess();
        }
    }

    /** Shows the browser's listing: the rows, the path title and the storage line. */
    public void showListing() {
        ArchivePath path = browser.currentPath;
        if (gvFiles.getAdapter() != adapter)
            showResults(null);
        adapter.setItems(browser.files, browser.lock, path, true);
        adapter.notifyDataSetChanged();
        gvFiles.setSelection(browser.offset);
        // a new listing starts with nothing selected
        onSelectionChanged(false, 0);
        // an archive's root "/" would end the full path in a slash and leave the title blank
        UiUtils.setPathText(getWindow().getDecorView(), path.isArch() && "/".equals(path.fragment) ? path.path : path.getFullPath());

        // the folder on disk that holds the listing: an archive's own folder
        File dir = path.isLocal() || path.isArch() ? new File(path.path) : null;
        while (dir != null && !dir.isDirectory())
            dir = dir.getParentFile();
        if (dir == null) {
            UiUtils.updateStorageInfo(this, "", "", "", "", -1, -1);
            return;
        }
        FileTypes.MountInfo mount = FileTypes.findMountInfo(dir.getAbsolutePath());
        long total = dir.getTotalSpace(), free = dir.getUsableSpace();
        UiUtils.updateStorageInfo(this, mount != null ? mount.mountPoint : dir.getPath(),
                TextUtils.formatSize(total - free, 0, null) + " / " + TextUtils.formatSize(total, 0, null),
                mount != null ? mount.fsType : "", TextUtils.formatSize(free, 0, null), total - free, total);
    }

    /**
     * Lists the current folder again. keepPosition keeps the list where it is when the folder on
     * screen is listed again (else the browser's offset is used); flags go to FileOps.listFolder.
     */
    public void updateView(boolean keepPosition, int flags) {
        if (!keepPosition)
            browser.offset = 0;
        else if (browser.currentPath.equals(adapter.folder))
            browser.offset = gvFiles.getFirstVisiblePosition();
        browser.reload(flags);
    }

    public void reloadListing() {
        updateView(true, 0);
    }

    /** Puts found (the search results) on the list in place of the folder's rows; null puts the rows back. */
    public void showResults(List<FileListItem> found) {
        if (found != null) {
            results.setItems(found, new Object());
            gvFiles.setAdapter(results);
            return;
        }
        gvFiles.setAdapter(adapter);
        if (!UiUtils.hasFlag(Settings.viewFlags, (byte) 2))
            gvFiles.setNumColumns(1);
    }

    /** The media store reads the folder on screen again (a pull-down): its volume from API 29, else its tree. */
    public void scanMedia() {
        ArchivePath path = browser.currentPath;
        if (!ArchiveUtils.needsMediaScan(path))
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            new Thread(new MediaVolumeScanner(new File(path.path))).start();
        else
            ArchiveUtils.scanFolderPath(path.path);
    }

    /** The thumbnail queue's progress, 0..10000. */
    public void setProgressValue(int value) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.pbThumbs);
        pb.setVisibility(View.VISIBLE);
        pb.setMax(10000);
        pb.setProgress(value);
    }

    public void setProgressVisible(boolean visible) {
        findViewById(R.id.pbThumbs).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The selection's count and size under the title. */
    public void onSelectionChanged(boolean hasSelection, int count) {
        ActionBar bar = getActionBar();
        int selected = adapter.getSelectedCount();
        if (bar != null)
            bar.setSubtitle(selected > 0 ? selected + " / " + TextUtils.formatSize(adapter.getSelectedSize(), 0, null) : null);
        // selecting several (menu 91) ends with the selection
        if (selected == 0)
            browser.selectMode = false;
    }
}
