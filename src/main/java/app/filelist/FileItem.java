/*
 * Holds one row of a file list: its name, an optional target, a type code, an icon group, a
 * selection flag, a date and a size. getKind resolves a type of -1 from the name through Mime and
 * stores the result in the mutable type field, so the lookup runs once. Type 3 marks the ".." row,
 * which cannot be selected, and types 3 and 4 both count as folder-like. The two static formatters
 * render dates and times in the short locale style.
 */
package app.filelist;

import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.text.DateFormat;

public class FileItem implements ListItemInfo {

	public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	public static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

	public final String name;
	public final String target;
	public byte type;
	public byte iconType;
	public boolean selected;
	public final long date;
	public final long size;
	
	@Override
	public byte getKind() {
		// A type of -1 means "not yet known": the first call fills it from the file name, and
		// later calls return the stored code.
		if (type == -1) type = Mime.getTypeCode(name);
		return type;
	}

	public boolean isSelectable() {
		// Every row but ".." (type 3) can be selected, folders (type 4) too.
		return type != 3;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public boolean isFolderLike() {
		return type == 4 || type == 3;
	}

	@Override
	public boolean isParentEntry() {
		return type == 3;
	}

	public FileItem(String name, byte type, long date, long size) {
		this.name = name;
		this.target = null;
		this.type = type;
		// The two shorter constructors leave target null; this one also starts the icon group at
		// 0.
		this.iconType = 0;
		this.date = date;
		this.size = size;
	}

	public FileItem(String name, byte type, byte iconType, long date, long size) {
		this.name = name;
		this.target = null;
		this.type = type;
		this.iconType = iconType;
		this.date = date;
		this.size = size;
	}

	public FileItem(String name, String target, byte type, byte iconType, long date, long size) {
		this.name = name;
		this.target = target;
		this.type = type;
		this.iconType = iconType;
		this.date = date;
		this.size = size;
	}

}
