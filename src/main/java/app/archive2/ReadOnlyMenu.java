/*
 * Builds the dialog menus for paths where isPlugin() holds, with fixed item sets that never
 * consult write modes or Settings. Each builder returns false while host.pendingAction is nonzero
 * or the path is not a plugin path. Otherwise it fills a list through ArchiveMenuBuilder, shows it
 * in a BottomMenuDialog tied to host.actionHandler, and marks the ids with
 * actionHandler.markItems.
 */
package app.archive2;

import android.content.Context;

import app.task.ArchiveBrowser;
import app.dialog.BottomMenuDialog;
import app.filelist.FileItem;
import app.filelist.FileListItem;
import app.filelist.ListEntry;
import app.icons.ArchiveMenuBuilder;
import com.mivivex.ziparchiver.rar7z.R;

import java.util.ArrayList;
import java.util.List;

public class ReadOnlyMenu extends MenuBase
{
  /**
   * Browser whose pendingAction gates the menus and whose actionHandler takes the dialog events.
   */
  public final ArchiveBrowser host;

  public ReadOnlyMenu(ArchiveBrowser host)
  {
    this.host = host;
  }


  @Override public boolean buildFileMenu(final Context ct, final ArchivePath path, final int[] ids,
                                         final List<FileItem> files, final int x, final int y)
  {
    if ( host.pendingAction != 0)
      return false;

    if (!path.isPlugin())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    final String fileName;

    // Several entries get only item 24 and one entry gets only item 3, so the two cases share no
    // item.
    if (ids.length > 1)
    {
      fileName = ct.getString(R.string.MENU_SELECTED_FILES);
      menu.addMenuItems(elements, 24, "");
    } else
    {
      // This branch also runs for an empty id array and reads ids[0], so callers must pass at
      // least one id.
      fileName = files.get(ids[0]).name;
      menu.addMenuItems(elements, 3, "");
    }

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    // Only the file menu here sets a cancel listener; the result and selection menus set only
    // the confirm listener.
    menuDlg.cancelListener = host.actionHandler;
    menuDlg.show();
    host.actionHandler.markItems(ids, false);
    return true;
  }


  @Override public boolean buildResultMenu(final Context ct, final ArchivePath path, final int[] ids,
                                              final List<FileListItem> files, final int x, final int y)
  {
    if ( host.pendingAction != 0)
      return false;

    if (!path.isPlugin())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    // Item 3 is added only for exactly one entry. Items 22, 24, 25 and 23 follow for any count,
    // with no write-mode check.
    if (ids.length == 1)
      menu.addMenuItems(elements, 3, "");

    menu.addMenuItems(elements, 22, "");
    menu.addMenuItems(elements, 24, "");
    menu.addMenuItems(elements, 25, "");
    menu.addMenuItems(elements, 23, "");

    // An empty id array reaches files.get(ids[0]) here, so at least one id is required.
    final String fileName = ids.length > 1 ? ct.getString(R.string.MENU_SELECTED_FILES) : files.get(ids[0]).name;

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.show();
    // Search results are marked with true, files and selections with false.
    host.actionHandler.markItems(ids, true);
    return true;
  }


  @Override
  public boolean buildSelectionMenu(final Context ct, final ArchivePath path, final int[] ids,
                                    final List<FileItem> files, final int x, final int y)
  {
    if ( host.pendingAction != 0)
      return false;

    if (!path.isPlugin())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    // The selection menu ignores the count: it always shows the result menu's items 22, 24, 25
    // and 23, plus 27.
    menu.addMenuItems(elements, 22, "");
    menu.addMenuItems(elements, 24, "");
    menu.addMenuItems(elements, 25, "");
    menu.addMenuItems(elements, 23, "");
    menu.addMenuItems(elements, 27, "");

    final String fileName = ids.length > 1 ? ct.getString(R.string.MENU_SELECTED_FILES) : files.get(ids[0]).name;

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.show();
    host.actionHandler.markItems(ids, false);
    return true;
  }
}
