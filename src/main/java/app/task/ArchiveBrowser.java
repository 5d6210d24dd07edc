package app.task;

import java.util.ArrayList;
import java.util.List;

import app.archive2.ArchivePath;
import app.dialog.BaseDialog;

/**
 * The main screen's controller: it lists the current folder through the FileOps sources, shows
 * the menus and runs the chosen menu ids.
 * SKELETON: the members its users read; the main-screen work fills it.
 */
public class ArchiveBrowser {

    public final List<BaseDialog> dialogs = new ArrayList<>();
    public final ActionHandler actionHandler = new ActionHandler();
    public ArchivePath currentPath;
    public int pendingAction;
    public int offset;
    public int depth;

    public int getState() {
        return 0;
    }

    public BaseDialog findDialog(int requestCode, int type) {
        synchronized (dialogs) {
            for (BaseDialog d : dialogs)
                if (d.requestCode == requestCode && d.getType() == type)
                    return d;
        }
        return null;
    }

    public class ActionHandler implements BaseDialog.ConfirmListener, BaseDialog.CancelListener {
        public void markItems(int[] ids, boolean dirMenu) {
        }

        @Override
        public void confirm(BaseDialog d) {
        }

        @Override
        public void cancel(BaseDialog d) {
        }
    }
}
