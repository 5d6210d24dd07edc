/*
 * A node in an archive's name tree. Folders (attribute bit 0x01) get a child list and files get
 * none. Parent links let getPath rebuild a slash-separated path, and a store can instead put a
 * full path in pathCache, which getPath then returns unchanged.
 */
package app.archive;

import java.util.ArrayList;

public class FileNode {
	public final String name;
	public final ArrayList<FileNode> children;
	public final int attributes; //0x01=folder...
	public long size;
	public FileNode parent;

	public int index;
	public String pathCache;
	public int modifiedTime;


	public FileNode(String name, int index, long size, int timestamp, int attributes) {
		this.name = name;
		this.pathCache = null;

		this.size = size;
		modifiedTime = timestamp;
		this.attributes = attributes;
		this.index = index;

		if (isDirectory())
			children = new ArrayList<FileNode>();
		else
			children = null;

		parent = null;
	}


	public boolean isDirectory() {
		return (attributes & 0x01) != 0;
	}


	/**
	 * Linear scan for an exact name match. A file node has no children and always answers null.
	 */
	public FileNode getChild(String childName) {
		if (children == null) return null;

		for (FileNode f : children)
			if (f.name.equals(childName))
				return f;

		return null;
	}


	// builds the path from the parent chain unless a full path was stored
	public String getPath() {
		if (pathCache != null) return pathCache;

		StringBuilder path = new StringBuilder();

		path.append('/').append(name);
		FileNode f = parent;

		// The walk stops at the node whose parent is null, so the root's name is never included.
		// For example, "b" under "a" under the root yields "/a/b".
		while (f.parent != null) {
			path.insert(0, f.name);
			path.insert(0, '/');
			f = f.parent;
		}

		return path.toString();
	}

} // FileNode
