/*
 * Backs a file list or grid with FileItem rows and tracks which rows are selected. Selection lives
 * in each item's selected flag plus cached totals (selectedCount, selectedSize and a lazily built
 * index array), which every selection method updates or invalidates before it may notify the
 * listener and redraw. setItems swaps in a new list together with the lock object that guards it,
 * recounts the selection and arms the entry animation. getView binds each row: it resolves special
 * types, requests thumbnails from the ThumbnailCache and falls back to cached type icons. A click
 * on a list row's icon toggles that row unless selection is disabled or the list is scrolling.
 */
package app.filelist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import app.archive2.ArchivePath;
import ui.helpers.TextUtils;
import ui.helpers.UiUtils;
import app.icons.FileIconCache;
import app.settings.Settings;
import app.thumbs.ThumbnailCache;

import com.google.firebase.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements OnClickListener, SelectionAdapter {

	/**
	 * Has no methods; every notification casts the listener to ZipArchiver to call
	 * onSelectionChanged.
	 */
	public interface SelectionListener {
	}

	/**
	 * Stored as the row view's tag so that recycled rows reuse their looked-up child views.
	 */
	public static class ViewHolder {
		public View rowView = null;
		public TextView nameView, dateView, sizeView;
		public ImageView iconView;
	}
	
	public final LayoutInflater inflater;
	/**
	 * animDelay is the start offset of the next row's entry animation, and 0 turns the animation
	 * off; animIndex counts the rows animated so far.
	 */
	public int animDelay, animIndex;
	public List<FileItem> items;
	public ArchivePath folder;
	public int selectedCount;
	/**
	 * Only sizes above 0 are added, so rows with negative sizes such as the -2 used for links add
	 * nothing.
	 */
	public long selectedSize;
	public final int normalTextColor, selectedTextColor, normalBackground;
	/**
	 * Null means stale; getSelectedPositions rebuilds it, and each selection change resets it to
	 * null.
	 */
	public int[] selectedIndexes;
	public SelectionListener listener;
	public int selectedBackground;
	public boolean selectionEnabled;
	public boolean scrolling;
	public final int layoutRes;
	/**
	 * Replaced together with items in setItems; guards the reads of items in most selection
	 * methods.
	 */
	public Object lock;
	public ThumbnailCache thumbLoader;
	
	public FileListAdapter(Context context) {
		// The grid layout is used when bit 2 of Settings.viewFlags is set.
		this(context, UiUtils.hasFlag(Settings.viewFlags, (byte) 2));
	}
	
	public FileListAdapter(Context context , boolean grid) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.normalTextColor = UiUtils.getThemeColor(context, com.mivivex.ziparchiver.rar7z.R.attr.defaultTextColorFileList);
		this.normalBackground = UiUtils.getThemeColor(context, android.support.v7.appcompat.R.bool.abc_config_actionMenuItemAllCaps);
		
		if (Settings.theme == 0 || Settings.theme == 3) {
			selectedBackground = UiUtils.getThemeColor(context, com.mivivex.ziparchiver.rar7z.R.attr.colorPrimary);
		} else {
			selectedBackground = UiUtils.getThemeColor(context, com.mivivex.ziparchiver.rar7z.R.attr.colorPrimaryLight);
		}
		// Adds the three low colour bytes and subtracts the smallest. For white (255 each), (765 -
		// 255) / 2 = 255 > 193, so the text is black; dark backgrounds fall below 193 and get
		// white.
		int rSel = selectedBackground & 0xff;
		int gSel = (selectedBackground >> 8) & 0xff;
		int bSel = (selectedBackground >> 16) & 0xff;
		int rgbTotal = rSel + gSel + bSel;
		int rgbMin = Math.min(rSel, Math.min(gSel, bSel));
		
		// pick black or white text depending on the brightness of the selection background
		if ((rgbTotal - rgbMin)/2 > 193) {
			this.selectedTextColor = Color.BLACK;
		} else {
			this.selectedTextColor = Color.WHITE;
		}
		// Keeps the RGB bits and limits alpha to the bits of 0xaa, so an opaque colour ends up
		// with alpha 0xaa.
		selectedBackground = 0xaaffffff & selectedBackground;
		
		this.folder = new ArchivePath("");
		items = new ArrayList<>();
		lock = new Object();
		
		selectedCount = 0;
		selectedSize = 0;
		selectedIndexes = null;
		this.selectionEnabled = true;
		this.scrolling = false;

		// Grid mode wins; otherwise Settings.singleLineItems picks the single-line or two-line row
		// layout.
		if (grid) {
			layoutRes = com.mivivex.ziparchiver.rar7z.R.layout.item_fm_grid;
		} else {
			if (Settings.singleLineItems) {
				layoutRes = com.mivivex.ziparchiver.rar7z.R.layout.item_fm_single_line;
			} else {
				layoutRes = com.mivivex.ziparchiver.rar7z.R.layout.item_fm;
			}
		}
		animDelay = 0;
		animIndex = 0;
	}
	
	@Override
	public ListItemInfo getItemInfo(int position) {
		return items.get(position);
	}

	@Override
	public byte getItemType() {
		return 0;
	}

	@Override
	public void setAccentColor(int color) {
		selectedBackground = color;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int[] getSelectedPositions() {
		// The array has length selectedCount and is filled by scanning the flags, so selectedCount
		// must equal the number of selected items; every path that changes a flag recounts or
		// adjusts it.
		if (selectedIndexes != null) return selectedIndexes;
		synchronized(lock) {
			selectedIndexes = new int[selectedCount];
			int count = items.size();
			int index = 0;
			for (int i=0; i<count; i++)
				if (items.get(i).selected) selectedIndexes[index++] = i;
		}
		return selectedIndexes;
	}
	
	@Override
	public void selectAll() {
		// The listener hears only the change from nothing selected to something selected, and it
		// gets a count of 1, not the real total.
		boolean wasNotSelected = selectedCount <= 0;
		selectedSize = 0;
		int unselectableCount = 0;
		for (FileItem f : items) {
			if (f.isSelectable()) {
				f.selected = true;
				if (f.size > 0) selectedSize += f.size;
			} else unselectableCount++;
		}
		// Each row except ".." rows is now selected, so the count is the list size minus those
		// rows.
		selectedCount = items.size() - unselectableCount;
		selectedIndexes = null;
		if (listener != null && wasNotSelected) {
			((ZipArchiver)listener).onSelectionChanged(true, 1);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void toggleSelection(int position) {
		try {
			final FileItem f;
			synchronized (lock) {
				// A position past the end returns quietly; a list that shrinks meanwhile raises
				// IndexOutOfBoundsException, which the outer catch swallows.
				f = position < items.size() ? items.get(position) : null;
			}
			if (f == null) return;
			
			if (!f.isSelectable()) return;
			boolean selected = f.selected;
			// The totals are adjusted from the old flag before it is flipped.
			if (selected) {
				selectedCount--;
				if (f.size > 0) selectedSize -= f.size;
			} else {
				selectedCount++;
				if (f.size > 0) selectedSize += f.size;
			}
			selected = !selected;
			f.selected = selected;
			selectedIndexes = null;
			
			if (listener != null)
				((ZipArchiver)listener).onSelectionChanged(selected, selectedCount);
			
			notifyDataSetChanged();
		} catch (IndexOutOfBoundsException ignored) { }
	}
	
	@Override
	public void selectRange(int position) {
		synchronized(lock) {
			// first becomes the earliest selected row at or before position. last becomes the last
			// selected row after position, or position itself if there is none. With rows 2 and 8
			// selected, clicking 5 selects 2 to 8; with only 2 selected, it selects 2 to 5.
			if (position >= items.size()) return;
			
			final int size = items.size();
			int first = position, last = position;
			for (int i=0; i<size; i++) {
				if (items.get(i).selected) {
					if (i < first) first = i;
					if (i > position) last = i;
				}
			}
	
			for (int i=first; i<=last; i++) {
				if (items.get(i).isSelectable()) items.get(i).selected = true;
			}
		}
		
		// Rows in the range may already be selected, so the totals are recounted rather than
		// incremented.
		recountSelection();
		if (listener != null) {
			((ZipArchiver)listener).onSelectionChanged(true, selectedCount);
		}
		notifyDataSetChanged();
	}

	@Override
	public void invertSelection() {
		// The listener is told only when the selection goes from empty to non-empty or back, with
		// a count of 1 or 0 rather than the real total.
		boolean wasSelected = selectedCount > 0;
		synchronized(lock) {
			selectedCount = 0;
			selectedSize = 0;
			
			for (FileItem f : items) {
				if (f.isSelectable()) {
					f.selected = !f.selected;
					if (f.selected) {
						selectedCount++;
						if (f.size > 0) selectedSize += f.size;
					}
				}
			}
			selectedIndexes = null;
		}
		
		if (listener != null && wasSelected != selectedCount > 0) {
			((ZipArchiver)listener).onSelectionChanged(!wasSelected, !wasSelected ? 1 : 0);
		}
		notifyDataSetChanged();
	}

	@Override
	public void deselectAll() {
		boolean wasSelected = selectedCount > 0;
		synchronized(lock) {
			for (FileItem f : items) {
				// Unlike invertSelection, this clears the flag on every row, selectable or not.
				if (f.selected) f.selected = false;
			}
			
			selectedCount = 0;
			selectedSize = 0;
			selectedIndexes = null;
		}
		
		if (listener != null && wasSelected) {
			((ZipArchiver)listener).onSelectionChanged(false, 0);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public long getSelectedSize() {
		return selectedSize;
	}
	
	@Override
	public int getSelectedCount() {
		return selectedCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileItem item = items.get(position);

		View v;
		ViewHolder holder;
		// Sizing, padding and the icon click handler are set up only when a row is inflated;
		// recycled rows keep them.
		if (convertView == null) {
			v = inflater.inflate(layoutRes, parent, false);
			holder = new ViewHolder();
			holder.rowView = v;
			holder.nameView = (TextView)v.findViewById(R.id.chronometer);
			holder.dateView = (TextView)v.findViewById(com.mivivex.ziparchiver.rar7z.R.id.info_date);
			holder.sizeView = (TextView)v.findViewById(com.mivivex.ziparchiver.rar7z.R.id.info_size);

			holder.iconView = (ImageView)v.findViewById(com.mivivex.ziparchiver.rar7z.R.id.icon);
			
			LayoutParams params = holder.iconView.getLayoutParams();

			// In list rows the icon is a square of Settings.iconSize, and the date and size text
			// are 0.6 and 0.62 of the name size. In the grid the icon is 1.6 times larger (for
			// example 40 becomes 64), and the name is 0.8 of the size.
			if (layoutRes != com.mivivex.ziparchiver.rar7z.R.layout.item_fm_grid) {
				int newIconSize = Settings.iconSize;
				params.height = params.width = newIconSize;
				holder.nameView.setTextSize(Settings.textSize);
				holder.nameView.setMinHeight(newIconSize);
				holder.dateView.setTextSize(Settings.textSize * 0.6f);
				holder.sizeView.setTextSize(Settings.textSize * 0.62f);
				holder.iconView.setPadding(10, 5, 5, 5);
			} else {
				int newIconSize = (int)(Settings.iconSize * 1.6f);
				params.height = params.width = newIconSize;
				holder.nameView.setTextSize(Settings.textSize * 0.8f);
				
				holder.iconView.setPadding(0, 10, 0, 0);
			}
			holder.iconView.setLayoutParams(params);
			
			// In list rows, tapping the icon reaches onClick, which toggles the selection; grid
			// icons don't react.
			if (layoutRes != com.mivivex.ziparchiver.rar7z.R.layout.item_fm_grid)
				holder.iconView.setOnClickListener(this);
			else
				holder.iconView.setClickable(false);
			
			if (holder.sizeView != null && UiUtils.hasFlag(Settings.infoFlags, (byte) 2))
				holder.sizeView.setTypeface(null, Typeface.BOLD);

			v.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			v = convertView;
			// A recycled row may still carry an animation or a faded alpha from its previous
			// position.
			holder.iconView.clearAnimation();
			holder.iconView.setAlpha(1f);			
		}

		// Each row drawn while animIndex is at most the parent's child count gets a grow-and-fade
		// animation, and each offset is 10 ms later than the last (1, 11, 21, ...). After that,
		// animDelay drops to 0 and all children's animations are cleared, so scrolling later does
		// not animate.
		if (animDelay != 0) {
			if (animIndex <= parent.getChildCount()) {
				if (animDelay != 0) {
					v.clearAnimation();
					Animation animation = AnimationUtils.loadAnimation(ZApp.applicationContext, android.support.v7.appcompat.R.anim.abc_grow_fade_in_from_bottom);
					animation.setStartOffset(animDelay);
					v.startAnimation(animation);
					
					animDelay += 10;
				}
				animIndex ++;
			} else {
				animDelay = 0;
				try {
					int childCount = parent.getChildCount();
					for (int j=0; j<childCount; j++) {
						View child = parent.getChildAt(j);
						if (child != null) child.clearAnimation();
					}
				} catch (Exception ignored){ }
			}
		}

		// onClick reads this position back to know which row's icon was tapped.
		holder.iconView.setTag(Integer.valueOf(position));
		holder.nameView.setText(item.name);

		Bitmap icon = null;
		byte type = item.getKind();
		byte iconGroup = item.iconType;
		// For special types, the native lookup is run on the file's local path; if the native
		// library is missing, the result stays 0 and the type is unchanged. A non-zero result
		// replaces a type of -2 and sets icon group 27; other types get group 28. Both values are
		// written back to the item.
		if (Mime.isSpecialType(type)) {
			final String extFilePath = folder.getLocalPath() + "/" + item.name;
			byte fileMime = 0;
			try { //load mime id
				fileMime = (byte)Mime.cGetType(extFilePath);
			} catch (UnsatisfiedLinkError ignored) {						}
			if (fileMime != 0) {
				if (type == -2) {
					type = fileMime;
					iconGroup = 27;
				} else iconGroup = 28;
			}
			item.type = type;
			item.iconType = iconGroup;
		}
		
		// In local folders, a synchronous request runs when the type has its bit set in
		// Settings.thumbnailFlags. Icon groups 126 and 127 use async requests, and 127 passes no
		// folder. Plugin folders handle only type 9. Other folders must be archives with bit 0x20
		// set.
		if (thumbLoader != null) {
			if (folder.isLocal()) {
				if ((type == 9 && (Settings.thumbnailFlags & 1) != 0)
						|| (type == 14 && (Settings.thumbnailFlags & 8) != 0)
					|| (type == 7 && (Settings.thumbnailFlags & 0x10) != 0)
					|| (type == 13 && (Settings.thumbnailFlags & 4) != 0)
					|| ((type == 6 || type == 20) && (Settings.thumbnailFlags & 2) != 0)) {
					icon = thumbLoader.requestBitmap(item, folder, holder.iconView, position,
							this, scrolling);
				} else if (iconGroup == 126) {
					icon = thumbLoader.requestBitmapAsync(item, folder, holder.iconView,
							position, this, scrolling);
				} else if (iconGroup == 127) {
					icon = thumbLoader.requestBitmapAsync(item, null, holder.iconView,
							position, this, scrolling);
				}
			} else if (folder.isPlugin()) {
				if (type == 9 && (Settings.thumbnailFlags & 1) != 0)
					icon = thumbLoader.requestBitmap(item, folder, holder.iconView, position,
							this, scrolling);
			} else {
				if ((folder.isArch() && (Settings.thumbnailFlags & 0x20) != 0)
						&& (((type == 9 && (Settings.thumbnailFlags & 1) != 0)
						|| (type == 13 && (Settings.thumbnailFlags & 4) != 0))
				)) {
					icon = thumbLoader.requestBitmap(item, folder, holder.iconView, position,
							this, scrolling);
				}
			}
		}

		// With view flag 8 set, real thumbnails are cropped to fill the view and fallback icons
		// are shown whole.
		if (UiUtils.hasFlag(Settings.viewFlags, (byte) 8)) {
			if (icon == null) {
				holder.iconView.setScaleType(ScaleType.CENTER_INSIDE);
			} else {
				holder.iconView.setScaleType(ScaleType.CENTER_CROP);
			}
		}

		// Without a thumbnail the generic icon for the type is used; the icon group then picks an
		// overlay drawn on top of it.
		if (icon == null) {
			icon = FileIconCache.getIcon(type);
		}
		
		icon = FileIconCache.overlayIcon(parent.getContext(), icon, iconGroup);
		holder.iconView.setImageBitmap(icon);

		if (item.selected) {
			holder.nameView.setTextColor(selectedTextColor);
			holder.rowView.setBackgroundColor(selectedBackground);
		} else {
			holder.nameView.setTextColor(normalTextColor);
			holder.rowView.setBackgroundColor(normalBackground);
		}

		// Date and size views are bound only in list layouts.
		if (layoutRes != com.mivivex.ziparchiver.rar7z.R.layout.item_fm_grid) {
			holder.iconView.setClickable(item.isSelectable());

			if (item.selected) {
				holder.dateView.setTextColor(selectedTextColor);
				holder.sizeView.setTextColor(selectedTextColor);
			} else {
				holder.dateView.setTextColor(normalTextColor);
				holder.sizeView.setTextColor(normalTextColor);
			}

			// Left blank when the info flag is off or for the ".." row (type 3).
			holder.dateView.setText(!UiUtils.hasFlag(Settings.infoFlags, (byte) 2) || item.isParentEntry() ? "" : 
				UiUtils.hasFlag(Settings.infoFlags, (byte) 4)
				? FileItem.dateFormat.format(item.date) + "\n" + FileItem.timeFormat.format(item.date)
				: FileItem.dateFormat.format(item.date));
			// Links (size -2) show "<LINK>" and type-4 folders show "<DIR>"; other rows show the
			// formatted size.
			holder.sizeView.setText(!UiUtils.hasFlag(Settings.infoFlags, (byte) 1) || item.isParentEntry() ? "" :
				item.size == -2L
				? "<LINK>" : item.type == 4
				? "<DIR>" : TextUtils.formatSize(item.size, 0, null));
		}
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if (v == null) return;
		if (selectionEnabled && !scrolling) {
			// The tag was set in getView to the row position as an Integer.
			int position = (Integer)v.getTag();
			toggleSelection(position);
		}
	}

	/**
	 * Rebuilds the count and size from the items' flags, the way to resync after bulk changes or a
	 * new list.
	 */
	public final void recountSelection() {
		synchronized(lock) {
			selectedCount = 0;
			selectedSize = 0;
			
			for (FileItem f : items) {
				if (f.selected) {
					selectedCount++;
					if (f.size > 0) selectedSize += f.size;
				}
			}
			
			selectedIndexes = null;
		}
	}
	
	@Override
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public void setSelectionEnabled(boolean enabled) {
		selectionEnabled = enabled;
	}
	
	public void setItems(List<FileItem> newItems, Object newLock, ArchivePath targetFolder, boolean playAnimation) {
		// Thumbnails are cleared only when the folder actually changes; archives get load order 3
		// and other folders 0.
		if (thumbLoader != null && !this.folder.equals(targetFolder)) {
			thumbLoader.clearAll();
			thumbLoader.loadOrder = targetFolder.isArch() ? (byte) 3 : (byte) 0;
		}
		this.folder = targetFolder;
		this.items = newItems;
		this.lock = newLock;
		
		recountSelection();
		
		// 1 starts the staggered entry animation that getView runs on the next layout pass.
		animDelay = playAnimation ? 1 : 0;
		animIndex = 0;
	}

	@Override
	public void setThumbLoader(Context context, ThumbnailCache thumbLoader) {
		this.thumbLoader = thumbLoader;
		if (this.thumbLoader != null && context != null) {
			Resources r = context.getResources();
			if (r == null) return;
			DisplayMetrics metrics = r.getDisplayMetrics();
			if (metrics == null) return;
			int viewportLength = 0;
			
			// The grid estimates the cells on screen as height × width / iconSize² × 2/3; for
			// 1080×1920 with iconSize 120 that is 2073600 / 120 / 120 = 144, then × 2 / 3 = 96. A
			// list uses height / iconSize + 1, which gives 17.
			if (layoutRes == com.mivivex.ziparchiver.rar7z.R.layout.item_fm_grid)
				viewportLength = metrics.heightPixels * metrics.widthPixels / Settings.iconSize / Settings.iconSize * 2/3;
			else
				viewportLength = metrics.heightPixels / Settings.iconSize + 1;
			
			// The estimate is raised to at least 6 and otherwise capped at the bitmap cache's
			// maximum size; the test for below 6 comes first.
			int limit = viewportLength < 6? 6 : viewportLength > thumbLoader.bitmapCache.maxSize()? thumbLoader.bitmapCache.maxSize() : viewportLength;
			thumbLoader.queueLimit = limit;
		}
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
}
