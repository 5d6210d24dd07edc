/*
 * Builds the dialog menus for entries inside an archive, used only when path.isArch() holds: a
 * long-pressed entry, search results and a selection. Each builder returns false while
 * host.pendingAction is nonzero, adds numbered items through ArchiveMenuBuilder, and shows them in
 * a BottomMenuDialog whose confirm listener is host.actionHandler. It then marks the ids through
 * actionHandler.markItems. Items 57 and 56 depend on ArchiveUtils.canRenameEntries and
 * canDeleteEntries for the path string.
 */
package app.archive2;

import android.content.Context;

import app.task.ArchiveBrowser;
import app.dialog.BottomMenuDialog;
import app.filelist.FileItem;
import app.filelist.FileListItem;
import app.filelist.ListEntry;
import app.icons.ArchiveMenuBuilder;
import app.settings.Settings;
import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.tool.Mime;
import common.util.ArchiveUtils;

import java.util.ArrayList;
import java.util.List;

public class FileMenu extends MenuBase
{
  /**
   * Browser whose pendingAction gates the menus and whose actionHandler takes the confirm events.
   */
  public final ArchiveBrowser host;
  
  public FileMenu(ArchiveBrowser host)
  {
    this.host = host;
  }


  @Override public boolean buildFileMenu(final Context ct, final ArchivePath path, final int[] ids,
                                         final List<FileItem> files, final int x, final int y)
  {
    if (host.pendingAction != 0)
      return false;

    if (!path.isArch())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    final String dir = path.path;
    // The title test uses ids.length == 1, so an empty id array gets the generic label without
    // reading ids[0].
    final String fileName = ids.length == 1 ? files.get(ids[0]).name : ct.getString(R.string.MENU_SELECTED_FILES);

    if (ids.length == 1)
    {
      // One APK-kind entry gets item 12 and any other single entry gets item 3; several entries
      // get neither.
      if (Mime.isApkType(files.get(ids[0]).getKind()))
        menu.addMenuItems(elements, 12, "");
      else
        menu.addMenuItems(elements, 3, "");
    }
    menu.addMenuItems(elements, 5, "");

    // Item 57 needs exactly one entry and a directory that ArchiveUtils.canRenameEntries accepts.
    if (ids.length == 1 && ArchiveUtils.canRenameEntries(dir))
      menu.addMenuItems(elements, 57, "");

    // Item 56 depends only on the directory, so it appears for any count of entries.
    if (ArchiveUtils.canDeleteEntries(dir))
      menu.addMenuItems(elements, 56, "");

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.show();
    // The file and selection menus pass false to markItems; only buildResultMenu passes true.
    host.actionHandler.markItems(ids, false);
    return true;
  }


  @Override public boolean buildResultMenu(final Context ct, final ArchivePath path, final int[] ids,
                                              final List<FileListItem> files, final int x, final int y)
  {
    if (host.pendingAction != 0)
      return false;

    // An empty selection returns false here, before ids[0] is read for the title.
    if (!(path.isArch() && ids.length > 0))
      return false;

    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    final String dir = path.path;
    final String fileName = ids.length == 1 ? files.get(ids[0]).name : ct.getString(R.string.MENU_SELECTED_FILES);

    // With extended menus on, search results never get the single-entry item, even when only one
    // is selected.
    if (ids.length == 1 && !Settings.extendedMenu)
    {
      if (Mime.isApkType(files.get(ids[0]).getKind()))
        menu.addMenuItems(elements, 12, "");
      else
        menu.addMenuItems(elements, 3, "");
    }

    menu.addMenuItems(elements, 5, "");
    // Result menus always add items 5, 22 and 24; only item 56 depends on canDeleteEntries.
    menu.addMenuItems(elements, 22, "");

    if (ArchiveUtils.canDeleteEntries(dir))
      menu.addMenuItems(elements, 56, "");

    menu.addMenuItems(elements, 24, "");

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.show();
    host.actionHandler.markItems(ids, true);
    return true;
  }


  @Override
  public boolean buildSelectionMenu(final Context ct, final ArchivePath path, final int[] ids,
                                    final List<FileItem> files, final int x, final int y)
  {
    if ( host.pendingAction != 0)
      return false;

    if (!path.isArch())
      return false;

    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    final String dir = path.path;
    final String fileName;

    if (ids.length > 1)
    {
      // The multi-entry branch never offers item 57; that item is left to the single-entry branch
      // below.
      if (Settings.extendedMenu) menu.addMenuItems(elements, 5, "");

      menu.addMenuItems(elements, 22, "");
      menu.addMenuItems(elements, 24, "");

      if (ArchiveUtils.canDeleteEntries(dir)) menu.addMenuItems(elements, 56, "");

      fileName = ct.getString(R.string.MENU_SELECTED_FILES);
    } else
    {
      // An empty selection or an out-of-range index ends the call with false instead of throwing.
      if (ids.length == 0 || ids[0] < 0 || ids[0] >= files.size())
        return false;

      // Unlike buildFileMenu, a single selected entry gets neither item 12 nor item 3, whatever
      // its kind.
      if (Settings.extendedMenu) menu.addMenuItems(elements, 5, "");

      menu.addMenuItems(elements, 22, "");
      menu.addMenuItems(elements, 24, "");

      if (ArchiveUtils.canRenameEntries(dir)) menu.addMenuItems(elements, 57, "");

      if (ArchiveUtils.canDeleteEntries(dir)) menu.addMenuItems(elements, 56, "");

      fileName = files.get(ids[0]).name;
    }

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.show();

    host.actionHandler.markItems(ids, false);
    return true;
  }
}
