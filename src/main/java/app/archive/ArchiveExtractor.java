package app.archive;

import android.content.Context;
import android.os.Looper;

import app.archiver.common.archive.ArchivePasswords;
import app.dialog.BaseDialog;
import app.dialog.PasswordDialog;
import app.task.ArchiveBrowser;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.archiver.NArc;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Reads an archive's listing into ArchiveManager's store, and joins names into the lists the
 * archiver takes.
 */
public class ArchiveExtractor {

    /** The archiver library cannot be loaded. */
    public static class ExtractException extends Exception {
        public ExtractException(String message) {
            super(message);
        }
    }

    /**
     * Fills the store with the archive's entries. Its flags tell how it went: 0 read, 2 wrong
     * password, 3 not an archive or damaged, 13 cancelled, 200 not readable. A password that is
     * missing or wrong is asked for on the screen.
     */
    public static void open(ArchiveBrowser browser, Context context, String path) throws ExtractException {
        if (ArchiveManager.instance == null)
            new ArchiveManager();
        ArchiveReader store = ArchiveManager.selectStore(false);
        File file = new File(path);
        store.openFile(file);
        if (!file.canRead()) {
            store.setFlags(200);
            return;
        }
        String password = ArchiveUtils.getPassword(path);
        try (NArc arc = NArc.openAuto(path)) {
            if (arc == null) {
                store.setFlags(3);
                return;
            }
            int count = Math.min(arc.getItemCount(), store.getMaxEntries());
            for (int i = 0; i < count; i++) {
                NArc.NArcItem item = arc.getItem(i, null);
                if (item == null)
                    continue;
                String name = item.getPath();
                if (name.endsWith("/"))
                    name = name.substring(0, name.length() - 1);
                // Item times are seconds, as the store keeps them.
                store.addEntry(name, i, item.getSize(), (int) item.getModifyTime(), item.isDir() ? 0x01 : 0);
            }
            store.setInfo(ArchiveUtils.getFormatHint(path), store.getFileCount(), store.getTotalSize(), 0);
            store.setPassword(password);
            store.sort();
        } catch (NArc.NArcPasswordException e) {
            ArchivePasswords.setPassword(path, null);
            // None given: off the main thread the listing waits for the user's answer and reads the
            // archive again with it; cancelled (13) when the user declines.
            if (password == null && Looper.myLooper() != Looper.getMainLooper()) {
                CountDownLatch answered = new CountDownLatch(1);
                askPassword(browser, context, path, answered);
                try {
                    answered.await();
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                if (ArchivePasswords.hasPassword(path)) {
                    open(browser, context, path);
                    return;
                }
            }
            // A kept password that fails is wrong, and is asked for anew.
            store.setFlags(password != null ? 2 : 13);
            if (password != null)
                askPassword(browser, context, path, null);
        } catch (NArc.NArcException e) {
            throw new ExtractException(e.getMessage());
        }
    }

    /**
     * Shows PasswordDialog on the main screen; OK keeps the password for the archive. With a
     * waiting listing, its latch is released on any answer; else OK lists the archive again.
     */
    static void askPassword(final ArchiveBrowser browser, Context context, final String path, final CountDownLatch waiting) {
        if (!(context instanceof ZipArchiver)) {
            if (waiting != null)
                waiting.countDown();
            return;
        }
        final ZipArchiver screen = (ZipArchiver) context;
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (browser != null && browser.findDialog(-1, 12) != null) {
                    if (waiting != null)
                        waiting.countDown();
                    return;
                }
                PasswordDialog dialog = new PasswordDialog(browser, screen);
                dialog.confirmListener = new BaseDialog.ConfirmListener() {
                    @Override
                    public void confirm(BaseDialog d) {
                        ArchivePasswords.setPassword(path, ((PasswordDialog) d).password);
                        if (waiting != null)
                            waiting.countDown();
                        else
                            screen.reloadListing();
                    }
                };
                if (waiting != null)
                    dialog.cancelListener = new BaseDialog.CancelListener() {
                        @Override
                        public void cancel(BaseDialog d) {
                            waiting.countDown();
                        }
                    };
                dialog.show();
            }
        });
    }

    /** The names as one list, each with a leading backslash: "\a.txt\dir". */
    public static String joinNames(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names)
            sb.append('\\').append(name);
        return sb.toString();
    }
}
