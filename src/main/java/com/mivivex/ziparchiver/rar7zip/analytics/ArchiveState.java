/*
 * Holds mutable paging and listing state: integer positions and counts, a path, a title and three
 * lists. No accessor checks its input, so callers own every range rule. The static enabled flag is
 * shared by all instances and by AnalyticsRouter. AnalyticsRouter reads it to decide whether a
 * matched network branch falls through to the next check, and flips it whenever
 * DebugLogger.logLevel is nonzero.
 */
package com.mivivex.ziparchiver.rar7zip.analytics;

import com.mivivex.ziparchiver.rar7zip.ads.AppSettings;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;

import java.util.ArrayList;

public class ArchiveState {
    /**
     * Starts false; it is read at the start of each constructor and of both AnalyticsRouter
     * dispatch methods.
     */
    public static boolean enabled = false;
    private int cursor;
    private int depth;
    private ArrayList<String> entries;
    private int endIndex;
    private int level;
    private ArrayList<String> labels;
    private int offset;
    private int pageCount;
    private int pageSize;
    private String path;
    private int position;
    private ArrayList<AppSettings> items;
    private int sortMode;
    private int startIndex;
    private String title;
    private int total;

    /**
     * Sets startIndex to 0 and endIndex to 1 and gives each list a fresh empty ArrayList, so the
     * list getters return non-null until a setter passes null. path and title start null, and the
     * other ints start at 0.
     */
    public ArchiveState() {
        boolean result = enabled;
        this.startIndex = 0;
        this.endIndex = 1;
        this.cursor = 0;
        this.offset = 0;
        this.items = new ArrayList();
        this.labels = new ArrayList();
        this.entries = new ArrayList();
        // Each instance made while enabled is true adds one to the shared DebugLogger.logLevel.
        if (result) {
            DebugLogger.logLevel++;
        }
    }

    public ArrayList<String> getEntries() {
        return this.entries;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes made through either reference
     * are seen by both; setLabels and setItems work the same way.
     */
    public void setEntries(ArrayList<String> entries) {
        this.entries = entries;
    }

    public String getTitle() {
        return this.title;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public String getPath() {
        return this.path;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setItems(ArrayList<AppSettings> items) {
        this.items = items;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public ArrayList<String> getLabels() {
        return this.labels;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotal() {
        return this.total;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getSortMode() {
        return this.sortMode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLevel() {
        return this.level;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public ArrayList<AppSettings> getItems() {
        return this.items;
    }

    public int getOffset() {
        return this.offset;
    }
}
