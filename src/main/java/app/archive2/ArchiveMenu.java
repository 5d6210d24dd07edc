/*
 * Builds the dialog menus for entries under a path whose isFile() holds, in three forms: a
 * long-pressed file, a search result list and a selection. Each builder returns false without
 * showing anything while host.pendingAction is nonzero or the path check fails. Otherwise it
 * classifies the chosen entries by folder-likeness, Mime kind and iconType, reads the write mode
 * from ArchiveUtils.getWriteMode, and appends numbered items through ArchiveMenuBuilder. The list
 * goes into a BottomMenuDialog wired to host.actionHandler, and the chosen ids are then handed to
 * actionHandler.markItems.
 */
package app.archive2;

import android.content.Context;

import app.task.ArchiveBrowser;
import app.dialog.BottomMenuDialog;
import app.filelist.FileItem;
import app.filelist.FileListItem;
import app.filelist.ListEntry;
import ui.helpers.SearchResult;
import app.icons.ArchiveMenuBuilder;
import app.settings.Settings;
import app.shell.Shell;
import app.thumbs.FileTypes;
import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.tool.Mime;
import common.util.ArchiveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveMenu extends MenuBase
{
  /**
   * Shared browser: its pendingAction gates every builder, and its actionHandler receives the
   * dialog events and the markItems call.
   */
  public final ArchiveBrowser host;

  public ArchiveMenu(ArchiveBrowser host)
  {
    this.host = host;
  }


  @Override public boolean buildFileMenu(final Context ct, final ArchivePath path, final int[] ids,
                                         final List<FileItem> files, final int x, final int y)
  {
    // While pendingAction is nonzero no menu is built and the caller gets false.
    if (host.pendingAction != 0)
      return false;

    if (!path.isFile())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    // Each flag starts permissive and the loop only clears it. A folder-like entry clears the
    // three "only" flags and stops the loop, so hasApk and containsMtz reflect only the entries
    // before it.
    boolean hasFolders = false;
    boolean onlyApks = true;
    boolean hasApk = false;
    boolean onlyArchives = true;
    boolean onlyApksAndMtz = true;
    boolean shortExt = true;
    boolean containsMtz = false;

    for (int id : ids)
    {
      final FileItem file = files.get(id);

      if (file.isFolderLike())
      {
        hasFolders = true;
        onlyApks = onlyArchives = onlyApksAndMtz = false;
        break;
      } else
      {
        final byte kind = file.getKind();
        final byte type = file.iconType;

        if (kind != 6)
          onlyApks = false;

        // APK entries set hasApk but clear neither onlyArchives nor onlyApksAndMtz, so a lone APK
        // passes the onlyArchives checks below.
        if (Mime.isApkType(kind))
          hasApk = true;
        else if (Mime.isArchiveType(kind) || kind == 2 || type == 28)
        {
          // shortExt is cleared when the last dot sits more than five characters from the end. For
          // example, "a.zip" (dot at 1, length 5) keeps it because 1 < 0 fails, while "b.abcde"
          // (dot at 1, length 7) clears it because 1 < 2. A name with no dot gives -1 and clears
          // it once the name has five or more characters.
          if (shortExt && (type == 27 || type == 28))
          {
            if (type == 28)
              containsMtz = true;
            String name = file.name;
            if (name.lastIndexOf('.') < name.length() - 5)
              shortExt = false;
          }
        } else if (Mime.isMtzType(kind))
          onlyArchives = false;
        else
          onlyArchives = onlyApksAndMtz = false;
      }
    }

    // Only mode 1 adds items 6 and 7 below; mode 1 or a set Settings.fallbackOutput allows the
    // zip/7z pair.
    final byte mode = ArchiveUtils.getWriteMode(path);

    if (!hasFolders && ids.length == 1)
    {
      if (hasApk)
        menu.addMenuItems(elements, 12, "");

      if (!onlyArchives || containsMtz)
        menu.addMenuItems(elements, 3, "");
    } else if (onlyApks)
    {
      final String dir = path.path + "/";
      String prefix, suffix;
      boolean showApk = true;

      prefix = suffix = null;

      // all selected parts must share the same name prefix and suffix
      for (int id : ids)
      {
        // Each entry's full path is split. A null result, a mismatch with the first entry, or a
        // first entry whose prefix or suffix is null clears showApk. For example, three entries
        // that split to the same prefix and suffix keep item 12.
        SearchResult parts = ArchiveUtils.splitName(new StringBuilder(dir)
                                                     .append(files.get(id).name)
                                                     .toString(), null, 1);
        if (parts != null)
        {
          if (prefix == null)
          {
            prefix = parts.prefix;
            suffix = parts.suffix;
            if (prefix != null && suffix != null)
              continue;
          } else if (prefix.equals(parts.prefix) && suffix.equals(parts.suffix))
            continue;
        }

        showApk = false;
        break;
      }

      if (showApk)
        menu.addMenuItems(elements, 12, "");
    }

    if (onlyArchives || onlyApksAndMtz)
    {
      // A single entry gets item 1 only with no APK, nothing clearing onlyArchives and no iconType
      // 28; an APK or an iconType 28 entry gets item 0 instead.
      if (ids.length == 1)
        menu.addMenuItems(elements, (!hasApk && onlyArchives && !containsMtz) ? 1 : 0, "");

      if (mode == 1)
      {
        menu.addMenuItems(elements, 6, "");

        // Item 7 also needs every iconType 27 or 28 name to have passed the extension-length check
        // in the loop.
        if (shortExt)
          menu.addMenuItems(elements, 7, "");
      }

      menu.addMenuItems(elements, 5, "");
      menu.addMenuItems(elements, 11, "");
    }

    // The zip and 7z items appear when the path is in mode 1 or Settings.fallbackOutput is set,
    // and the selection holds something besides archives or includes an APK.
    if ((mode == 1 || Settings.fallbackOutput != null) && (!onlyArchives || hasApk))
    {
      menu.addMenuItems(elements, 9, "*.zip");
      menu.addMenuItems(elements, 10, "*.7z");
    }

    menu.addMenuItems(elements, 8, "");

    final String fileName;

    if (ids.length > 1)
      fileName = ct.getString(R.string.MENU_SELECTED_FILES);
    else
      fileName = files.get(ids[0]).name;

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    // The file menu routes both confirm and cancel to actionHandler; the other two builders set
    // only confirm.
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.cancelListener = host.actionHandler;
    menuDlg.show();
    host.actionHandler.markItems(ids, false);
    return true;
  }


  @Override public boolean buildResultMenu(final Context ct, final ArchivePath path, final int[] ids,
                                              final List<FileListItem> files, final int x, final int y)
  {
    if (host.pendingAction != 0)
      return false;

    if (!path.isFile())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    boolean hasFolders = false;
    boolean hasApk = false;
    boolean onlyArchives = true;
    boolean onlyApksAndMtz = true;
    boolean containsMtz = false;

    byte mode = ArchiveUtils.getWriteMode(path);
    // depth is 2 at the root and 1 elsewhere; item 20 is added only at depth 1.
    final byte depth = path.isRoot() ? (byte) 2 : 1 ;
    // When Settings enables root access and the shell reports root, write mode 2 is treated like
    // mode 1 in every check below.
    final boolean canWriteUsingRoot = Settings.rootAccess && Shell.isRooted();


    for (int id : ids)
    {
      // An index past the result list ends the call with false before any dialog is built.
      if (id >= files.size())
        return false;

      final FileItem file = files.get(id);

      if (file.isFolderLike())
      {
        hasFolders = true;
        onlyArchives = onlyApksAndMtz = false;
        break;
      } else
      {
        final byte kind = file.getKind();
        final byte iconType = file.iconType;

        // Unlike buildFileMenu, there is no kind 6 or extension tracking here. An MTZ kind keeps
        // onlyApksAndMtz but clears onlyArchives, and any other non-archive kind clears both
        // flags.
        if (Mime.isApkType(kind))
          hasApk = true;
        else if (Mime.isArchiveType(kind) || kind == 2 || iconType == 28)
        {
          if (iconType == 28)
            containsMtz = true;
        } else
        {
          if (!Mime.isMtzType(kind))
            onlyApksAndMtz = false;
          onlyArchives = false;
        }
      }
    }

    // mode becomes 1 when every selected item is writable, 3 otherwise
    if (mode != 1 && !(canWriteUsingRoot && mode == 2) )
    {
      mode = 1;

      for (int id : ids)
      {
        byte itemMode = ArchiveUtils.getWriteMode(files.get(id).file);

        if (itemMode != 1 && !(canWriteUsingRoot && itemMode == 2))
        {
          mode = 3;
          break;
        }
      }
    }

    final String fileName;

    if (!hasFolders && ids.length == 1)
    {
      if (hasApk)
        menu.addMenuItems(elements, 12, "");

      // For one entry that cleared onlyArchives or has iconType 28, item 3 comes first. Item 0
      // follows while onlyApksAndMtz holds, and item 18 follows for an APK.
      if (!onlyArchives || containsMtz)
      {
        menu.addMenuItems(elements, 3, "");

        if (onlyApksAndMtz)
          menu.addMenuItems(elements, 0, "");

        if (hasApk)
          menu.addMenuItems(elements, 18, "");
      }
    }

    if (onlyArchives)
    {
      if (ids.length == 1)
        menu.addMenuItems(elements, containsMtz ? 0 : 1, "");

      menu.addMenuItems(elements, 5, "");
      menu.addMenuItems(elements, 11, "");
    } else if (onlyApksAndMtz)
    {
      menu.addMenuItems(elements, 5, "");
    }

    menu.addMenuItems(elements, 8, "");

    // This condition and the hasFolders || ids.length > 1 check below never both hold, so item 22
    // is added at most once. One non-folder entry gets it before item 24; folders or several
    // entries get it after item 23.
    if (!hasFolders && ids.length == 1)
    {
      menu.addMenuItems(elements, 22, "");
    }

    menu.addMenuItems(elements, 24, "");

    if (mode == 1 || (canWriteUsingRoot && mode == 2) )
    {
      menu.addMenuItems(elements, 25, "");
      menu.addMenuItems(elements, 23, "");
    }

    if (hasFolders || ids.length > 1)
      menu.addMenuItems(elements, 22, "");

    if (depth == 1)
      menu.addMenuItems(elements, 20, "");

    fileName = ids.length > 1 ? ct.getString(R.string.MENU_SELECTED_FILES) : files.get(ids[0]).name;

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
    if (host.pendingAction != 0)
      return false;

    if (!path.isFile())
      return false;
    ArrayList<ListEntry> elements = new ArrayList<>();
    ArchiveMenuBuilder menu = new ArchiveMenuBuilder(ct);

    final byte mode = ArchiveUtils.getWriteMode(path);
    final byte depth = path.isRoot() ? (byte) 2 : 1 ;
    final boolean canWriteUsingRoot = Settings.rootAccess && Shell.isRooted();
    final String fileName;

    if (ids.length > 1)
    {
      boolean hasFolders = false;
      boolean onlyArchives = true;
      boolean onlyApksAndMtz = true;
      // shortExt starts from Settings.archiveActions, so with archive actions off it is already
      // false before any name is checked.
      boolean shortExt = Settings.archiveActions;

      for (int id : ids)
      {
        FileItem file = files.get(id);

        if (file.isFolderLike())
        {
          hasFolders = true;
          onlyArchives = onlyApksAndMtz = false;
          break;
        } else
        {
          final byte kind = file.getKind();
          final byte type = file.iconType;

          // APKs count as archive-like here, so a selection made only of archives and APKs keeps
          // onlyArchives.
          if (Mime.isArchiveType(kind) || Mime.isApkType(kind) || kind == 2 || type == 28)
          {
            if (shortExt && (type == 27 || type == 28))
            {
              String name = file.name;
              if (name.lastIndexOf('.') < name.length() - 5)
                shortExt = false;
            }
          } else if (Mime.isMtzType(kind))
            onlyArchives = false;
          else
            onlyArchives = onlyApksAndMtz = false;
        }
      }

      if (Settings.archiveActions && onlyArchives)
      {
        if (mode == 1 || (canWriteUsingRoot && mode == 2) )
        {
          menu.addMenuItems(elements, 11, "");
          // Here items 7 and 6 exclude each other: a short-extension selection gets 7, any other
          // gets 6, and neither appears outside mode 1.
          if (mode == 1)
          {
            if (shortExt)
              menu.addMenuItems(elements, 7, "");
            else
              menu.addMenuItems(elements, 6, "");
          }
          menu.addMenuItems(elements, 5, "");
        }
      }
      // Mixed selections get items 7 and 5 when only MTZ and archive-like kinds remain. Otherwise
      // they get the zip/7z pair.
      if (Settings.extendedMenu && !onlyArchives && (mode == 1 || Settings.fallbackOutput != null))
      {
        if (onlyApksAndMtz)
        {
          menu.addMenuItems(elements, 7, "");
          menu.addMenuItems(elements, 5, "");
        } else
        {
          menu.addMenuItems(elements, 9, "*.zip");
          menu.addMenuItems(elements, 10, "*.7z");
        }
      }

      menu.addMenuItems(elements, 8, "");
      menu.addMenuItems(elements, 22, "");
      menu.addMenuItems(elements, 24, "");

      if (mode == 1 || (canWriteUsingRoot && mode == 2) )
      {
        menu.addMenuItems(elements, 25, "");
        menu.addMenuItems(elements, 23, "");
      }

      if (!hasFolders && depth == 1)
        menu.addMenuItems(elements, 20, "");

      fileName = ct.getString(R.string.MENU_SELECTED_FILES);
    } else
    {
      if (ids[0] < 0 || ids[0] >= files.size())
        return false;

      FileItem file = files.get(ids[0]);
      boolean isDir = file.isFolderLike();
      // An iconType 28 entry is both isArch and isMtz. It therefore takes the archive branch when
      // Settings.archiveActions is on, and it never gets the zip/7z pair.
      boolean isArch = Mime.isArchiveType(file.getKind()) || file.iconType == 28;
      boolean isMtz = Mime.isMtzType(file.getKind()) || file.iconType == 28;

      if (!isDir)
      {
        if (isArch && Settings.archiveActions)
        {
          if (mode == 1 || (canWriteUsingRoot && mode == 2) )
          {
            menu.addMenuItems(elements, 11, "");
            if (mode == 1)
              menu.addMenuItems(elements, 7, "");

            menu.addMenuItems(elements, 5, "");
          }
        } else
        {
          if (isMtz)
          {
            if (Settings.extendedMenu)
            {
              menu.addMenuItems(elements, 1, "");

              if (mode == 1 || (canWriteUsingRoot && mode == 2) )
              {
                if (mode == 1)
                  menu.addMenuItems(elements, 7, "");

                menu.addMenuItems(elements, 5, "");
              }
            }
          } else if (!isArch)
            menu.addMenuItems(elements, 18, "");

          // Item 8 is added here only with extendedMenu off; with it on, item 8 comes from the
          // block below. An archive entry with archiveActions on and extendedMenu off gets no item
          // 8.
          if (! Settings.extendedMenu)
            menu.addMenuItems(elements, 8, "");
        }
      }
      if (isDir || Settings.extendedMenu)
      {
        if (!isArch && !isMtz && (mode == 1 || Settings.fallbackOutput != null) )
        {
          menu.addMenuItems(elements, 9, "*.zip");
          menu.addMenuItems(elements, 10, "*.7z");
        }
        menu.addMenuItems(elements, 8, "");
      }

      // Item 22 goes before item 24 for files and after item 27 for folders.
      if (!isDir)
        menu.addMenuItems(elements, 22, "");

      menu.addMenuItems(elements, 24, "");

      if (mode == 1 || (canWriteUsingRoot && mode == 2) )
      {
        menu.addMenuItems(elements, 25, "");
        menu.addMenuItems(elements, 23, "");
        menu.addMenuItems(elements, 27, "");
      }

      if (isDir)
        menu.addMenuItems(elements, 22, "");

      // Item 98 needs a mode other than 1 with root usable, and FileTypes.getType on the path's
      // file must return 1 or 3. A null file or any other type adds nothing.
      if (mode != 1 && canWriteUsingRoot)
      {
        File pathFile = path.toFile();
        boolean isBlockDev = false;

        if (pathFile != null)
        {
          byte mountType = FileTypes.getType(pathFile);

          if (mountType == 1)
            isBlockDev = true;
          else if (mountType == 3)
            isBlockDev = true;
        }

        if (isBlockDev)
          menu.addMenuItems(elements, 98, "");
      }

      if (depth == 1)
        menu.addMenuItems(elements, 20, "");

      // Folders get item 70 as the last entry.
      if (isDir)
        menu.addMenuItems(elements, 70, "");

      fileName = files.get(ids[0]).name;
    }

    BottomMenuDialog menuDlg = new BottomMenuDialog(host, ct, elements, fileName, x, y);
    menuDlg.confirmListener = host.actionHandler;
    menuDlg.show();
    host.actionHandler.markItems(ids, false);
    return true;
  }

}
