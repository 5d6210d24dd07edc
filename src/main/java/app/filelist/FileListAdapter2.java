/*
 * Shows FileListItem rows from a list and lock supplied through setItems, and tracks which rows
 * are selected together with their count and total size. Each selection method flips the items'
 * selected flags, keeps selectedCount and selectedSize in step, reports to the listener and calls
 * notifyDataSetChanged so that getView redraws. getView binds the name, the path and the date and
 * size text, colors selected rows with the accent color, and takes the icon from the thumbnail
 * cache or the file icon cache. Tapping a row's icon toggles that row, because the icon carries
 * its position as its tag.
 */
package app.filelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.Settings;
import ui.helpers.TextUtils;
import ui.helpers.UiUtils;
import app.icons.FileIconCache;
import app.thumbs.ThumbnailCache;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter2 extends BaseAdapter implements View.OnClickListener, SelectionAdapter
{
    public static class FileViewHolder
    {
        public View rootView;
        public TextView nameView;
        public TextView descView;
        public TextView infoView;
        public ImageView iconView;
    }

    public final int textColorNormal;
    public final int selectedColor;
    public int accentColor;
    public final LayoutInflater inflater;
    public List<FileListItem> items;
    /**
     * Guards items. setItems replaces it with the caller's own lock for the same list, so both
     * sides synchronize on one object.
     */
    public Object lock;
    /**
     * Count and total size of the selected items; sizes of zero or less are never added. Every
     * selection method keeps these in step, and updateSelectionCount rebuilds them.
     */
    public int selectedCount;
    public long selectedSize;
    public FileListAdapter.SelectionListener listener;
    public ThumbnailCache thumbLoader;
    /**
     * Passed with each thumbnail request so that the cache can act differently while the list
     * scrolls.
     */
    public boolean scrolling;

    public FileListAdapter2(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items    = new ArrayList<>();
        lock     = new Object();
        selectedCount = 0;
        selectedSize  = 0;
        textColorNormal = UiUtils.getThemeColor(context, R.attr.defaultTextColorFileList);
        selectedColor   = Color.WHITE;
        accentColor     = UiUtils.getThemeColor(context, R.attr.colorPrimary);
        scrolling = false;
    }

    public int getSelectedCount() { return selectedCount; }

    public long getSelectedSize() { return selectedSize; }

    public byte getItemType() { return 1; }

    /**
     * Fills an array sized by selectedCount, so selectedCount must equal the number of selected
     * items when this is called. Example: selected items at 1 and 4 give [1, 4].
     */
    public int[] getSelectedPositions()
    {
        int [] ret;
        int count, n, found;

        ret = new int[selectedCount];
        found = 0;

        synchronized(lock)
        {
            count = items.size();

            for (n = 0; n < count; n++)
            {
                if (items.get(n).selected)
                    ret[found++] = n;
            }

            return ret;
        }
    }

    public void selectAll()
    {
        boolean wasSelected;

        // The listener hears only the change from nothing selected to something selected, with 1
        // passed as the count; calling this again while items are selected sends nothing.
        wasSelected = selectedCount > 0;

        synchronized(lock)
        {
            selectedSize = 0;

            for (FileListItem item : items)
            {
                item.selected = true;

                // Sizes of zero or less are skipped, so they never lower the total.
                if (item.size > 0)
                    selectedSize += item.size;
            }

            selectedCount = items.size();
        }

        if (listener != null && !wasSelected)
            ((ZipArchiver) listener).onSelectionChanged(true, 1);

        notifyDataSetChanged();
    }

    public void selectRange(int position)
    {
        int first, last, n;

        synchronized(lock)
        {
            if (position >= items.size())
                return;

            // The range spans position and every item already selected. With 2 and 5 selected,
            // position 8 selects 2 to 8 and position 3 selects 2 to 5; with nothing selected, only
            // position itself is selected.
            first = last = position;

            // search for boundaries
            for (n = 0; n < items.size(); n++)
            {
                if (items.get(n).selected)
                {
                    if (n < first)
                        first = n;

                    if (n > last)
                        last = n;
                }
            }

            // set new selection
            for (n = first; n <= last; n++)
            {
                items.get(n).selected = true;
            }
        }

        // update count
        updateSelectionCount();

        // call listener with new count
        if (listener != null)
            ((ZipArchiver) listener).onSelectionChanged(true, selectedCount);

        notifyDataSetChanged();
    }

    public void deselectAll()
    {
        boolean wasSelected;

        // Captured before clearing, so the listener is told only when a selection actually ends.
        wasSelected = selectedCount > 0;

        synchronized(lock)
        {
            for (FileListItem item : items)
            {
                if (item.selected)
                    item.selected = false;
            }
        }

        // Reset after the loop because every flag has just been cleared.
        selectedCount = 0;
        selectedSize  = 0;

        // call listener with new count
        if (listener != null && wasSelected)
            ((ZipArchiver) listener).onSelectionChanged(false, 0);

        notifyDataSetChanged();
    }

    public void invertSelection()
    {
        boolean wasSelected;

        // Both totals are rebuilt from zero during the flip, giving the same result as
        // updateSelectionCount.
        wasSelected = selectedCount > 0;
        selectedCount = 0;
        selectedSize = 0;

        synchronized(lock)
        {
            for (FileItem item : items)
            {
                item.selected = !item.selected;

                if (item.selected)
                {
                    selectedCount++;

                    if (item.size > 0)
                        selectedSize += item.size;
                }
            }
        }

        // Fires only when the selection goes from empty to non-empty or back, passing 1 when it
        // became non-empty and 0 when it became empty.
        if (listener != null && wasSelected != selectedCount > 0)
            ((ZipArchiver) listener).onSelectionChanged(!wasSelected, wasSelected ? 0 : 1);

        notifyDataSetChanged();
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Reads under the lock because setItems can replace the list; a position out of range makes
     * items.get throw IndexOutOfBoundsException.
     */
    public ListItemInfo getItemInfo(int position)
    {
        synchronized(lock)
        {
            return items.get(position);
        }
    }

    public void setAccentColor(int color)
    {
        accentColor = color;
    }

    public void setSelectionEnabled(boolean enabled)
    {

    }

    @Override
    public int getCount()
    {
        synchronized(lock)
        {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position)
    {
        return getItemInfo(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        FileViewHolder viewHolder;
        FileListItem item;
        Bitmap bitmap;
        byte kind;
        byte iconGroup;

        item = (FileListItem) getItemInfo(position);

        if (convertView == null)
        {
            // Text sizes, minimum heights and icon size are read from Settings only when a row is
            // created, so a recycled row keeps the values it was made with.
            view = inflater.inflate(R.layout.item_find, parent, false);

            viewHolder = new FileViewHolder();
            viewHolder.rootView = view;
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.nameView.setTextSize(Settings.textSize);
            // Name and description each get at least half the icon height.
            viewHolder.nameView.setMinHeight(Settings.iconSize >> 1);

            viewHolder.descView = (TextView) view.findViewById(R.id.desc);
            viewHolder.descView.setTextSize(Settings.textSize * 0.7f);
            viewHolder.descView.setMinHeight(Settings.iconSize >> 1);

            viewHolder.infoView = (TextView) view.findViewById(R.id.info);
            viewHolder.infoView.setTextSize(Settings.textSize * 0.6f);

            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            viewHolder.iconView.setPadding(10, 5, 5, 5);

            android.view.ViewGroup.LayoutParams params;

            params = viewHolder.iconView.getLayoutParams();
            params.width = Settings.iconSize;
            params.height = Settings.iconSize;
            viewHolder.iconView.setLayoutParams(params);

            // icon click toggles selection
            viewHolder.iconView.setOnClickListener(this);
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
        }

        viewHolder = (FileViewHolder) view.getTag();

        // The position is stored on every bind, not only at creation, because recycled rows move
        // to new positions and onClick reads this tag back.
        viewHolder.iconView.setTag(position);
        viewHolder.nameView.setText(item.name);

        bitmap    = null;
        iconGroup = item.iconType;
        kind      = item.getKind();

        // try loading meta image
        if (thumbLoader != null && item.file != null)
        {
            // extended types
            if (Mime.isSpecialType(kind))
            {
                // For special kinds, the native Mime.cGetType probes the file at its local path.
                // If the native method cannot be linked, the UnsatisfiedLinkError is swallowed and
                // the type stays 0.
                String path;
                byte appType = 0;

                path = item.file.getLocalPath() + "/" + item.name;
                try { appType = (byte) Mime.cGetType(path); } catch(UnsatisfiedLinkError ignored) { appType = 0; }

                if (appType != 0)
                {
                    // A kind of -2 is replaced by the probed type and gets icon group 27; any
                    // other special kind keeps its kind and gets icon group 28. Both values are
                    // written back to the item.
                    if (kind == -2)
                    {
                        kind = appType;
                        iconGroup = 27;
                    }
                    else
                        iconGroup = 28;
                }

                item.type  = kind;
                item.iconType = iconGroup;
            }

            // selective thumb load
            if (item.file.isLocal())
            {
                // Local files request a thumbnail only when the Settings.thumbnailFlags bit for
                // their kind is set: 1 for kind 9, 4 for 13, 0x10 for 7 and 2 for 6 or 20.
                // Example: flags 0x5 allow kinds 9 and 13 only.
                if ((kind == 9 && (Settings.thumbnailFlags & 1) != 0) ||
                        (kind == 13 && (Settings.thumbnailFlags & 4) != 0) ||
                        (kind == 7 && (Settings.thumbnailFlags & 0x10) != 0) ||
                        ((kind == 6 || kind == 20) && (Settings.thumbnailFlags & 2) != 0))
                    bitmap = thumbLoader.requestBitmap(item, item.file, viewHolder.iconView, position, this, scrolling);
            }
            else if (item.file.isPlugin())
            {
                // Plugin paths request thumbnails only for kind 9, and only under bit 1.
                if (kind == 9 && (Settings.thumbnailFlags & 1) != 0)
                    bitmap = thumbLoader.requestBitmap(item, item.file, viewHolder.iconView, position, this, scrolling);
            }
            else if (item.file.isArch())
            {
                // Archive entries also need bit 0x20 on top of the bit for their kind, and only
                // kinds 9 and 13 qualify.
                if ((Settings.thumbnailFlags & 0x20) != 0 &&
                        ((kind == 9 && (Settings.thumbnailFlags & 1) != 0) ||
                                (kind == 13 && (Settings.thumbnailFlags & 4) != 0)))
                    bitmap = thumbLoader.requestBitmap(item, item.file, viewHolder.iconView, position, this, scrolling);
            }
        }

        // null icon?
        if (bitmap == null)
            bitmap = FileIconCache.getIcon(item.getKind());

        // overlay icon
        bitmap = FileIconCache.overlayIcon(parent.getContext(), bitmap, iconGroup);

        // The fallback icon looks up item.getKind() afresh. The iconGroup overlay is then drawn on
        // either the thumbnail or the fallback.
        viewHolder.iconView.setImageBitmap(bitmap);

        // Colors are set in both branches because a recycled row may still carry the other state's
        // colors.
        if (item.selected)
        {
            viewHolder.nameView.setTextColor(selectedColor);

            if (viewHolder.infoView != null)
                viewHolder.infoView.setTextColor(selectedColor);

            if (viewHolder.descView != null)
                viewHolder.descView.setTextColor(selectedColor);

            viewHolder.rootView.setBackgroundColor(accentColor);
        }
        else
        {
            viewHolder.nameView.setTextColor(textColorNormal);

            if (viewHolder.infoView != null)
                viewHolder.infoView.setTextColor(textColorNormal);

            if (viewHolder.descView != null)
                viewHolder.descView.setTextColor(textColorNormal);

            // 0xFFFFFF has zero alpha, so an unselected row gets a transparent background.
            viewHolder.rootView.setBackgroundColor(0xFFFFFF);
        }

        // Inside an archive the row shows the path fragment, or ~/ when the fragment is empty;
        // otherwise it shows the full path.
        viewHolder.descView.setText(item.file.isArch() ? (TextUtils.isEmpty(item.file.fragment) ? "~/" : "" + item.file.fragment) : item.file.getFullPath());

        StringBuilder info = new StringBuilder();

        // Bit 2 of Settings.infoFlags adds the date and bit 1 adds the size, with a newline
        // between them when both show; items of type 4 get no size.
        if (UiUtils.hasFlag(Settings.infoFlags, (byte) 2))
            info.append(FileItem.dateFormat.format(item.date));

        if (UiUtils.hasFlag(Settings.infoFlags, (byte) 1))
        {
            if (item.type != 4)
            {
                if (UiUtils.hasFlag(Settings.infoFlags, (byte) 2))
                    info.append("\n");

                info.append(TextUtils.formatSize(item.size, 0, null));
            }
        }

        viewHolder.infoView.setText(info.toString());

        return view;
    }

    /**
     * The lock is swapped before it is taken, so all later calls synchronize on the caller's lock.
     * The totals are then rebuilt from the new items' flags.
     */
    public void setItems(List<FileListItem> p_items, Object p_lock)
    {
        lock = p_lock;

        synchronized(lock)
        {
            items = p_items;
        }

        updateSelectionCount();
    }

    public final void updateSelectionCount()
    {
        synchronized(lock)
        {
            selectedCount = 0;
            selectedSize  = 0;

            for (FileItem item : items)
            {
                if (item.selected)
                {
                    selectedCount++;

                    if (item.size > 0)
                        selectedSize += item.size;
                }
            }
        }
    }

    /**
     * The totals change before the flag flips, based on the old state; e.g. selecting an
     * unselected 100-byte item adds 1 to the count and 100 to the size. A position outside the
     * list makes items.get throw, and the catch turns the call into a no-op.
     */
    public void toggleSelection(int n)
    {
        try
        {
            FileListItem item;
            boolean selected;

            item = null;

            synchronized(lock)
            {
                item = items.get(n);
            }

            if (item == null)
                return;

            // update count and size
            if (item.selected)
            {
                selectedCount--;

                if (item.size > 0)
                    selectedSize -= item.size;
            }
            else
            {
                selectedCount++;

                if (item.size > 0)
                    selectedSize += item.size;
            }

            // toggle state
            item.selected = !item.selected;
            selected = item.selected;

            // call listener
            if (listener != null)
                ((ZipArchiver) listener).onSelectionChanged(selected, selectedCount);

            notifyDataSetChanged();
        }
        catch(IndexOutOfBoundsException e)
        {
        }
    }

    public void setScrolling(boolean scrolling)
    {
        this.scrolling = scrolling;
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    public void setListener(FileListAdapter.SelectionListener listener)
    {
        this.listener = listener;
    }

    public void setThumbLoader(Context context, ThumbnailCache loader)
    {
        thumbLoader = loader;
    }

    @Override
    public void onClick(View v)
    {
        // Views without a position tag are ignored; getView sets that tag on each icon.
        if (v == null || v.getTag() == null)
            return;

        toggleSelection((Integer) v.getTag());
    }
}
