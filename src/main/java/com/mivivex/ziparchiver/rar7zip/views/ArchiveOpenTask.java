package com.mivivex.ziparchiver.rar7zip.views;

import com.mivivex.ziparchiver.rar7zip.ads.AppSettings;
import com.mivivex.ziparchiver.rar7zip.analytics.ArchiveState;

import java.util.ArrayList;

/**
 * One step of ZipDetailActivity's flow: the entry at position being loaded, with the session and
 * the entries it came from; the callbacks of that load read it.
 */
class ArchiveOpenTask {
    final ZipDetailActivity activity;
    final int position;
    final ArchiveState session;
    final ArrayList<AppSettings> entries;

    ArchiveOpenTask(ZipDetailActivity activity, int position, ArchiveState session, ArrayList<AppSettings> entries) {
        this.activity = activity;
        this.position = position;
        this.session = session;
        this.entries = entries;
    }
}
