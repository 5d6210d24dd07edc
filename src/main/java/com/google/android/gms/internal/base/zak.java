package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * A cache that holds strong references to a limited number of drawables.
 */
public final class zak extends LruCache<Object, Drawable> {

	/**
	 * Creates a cache holding up to 10 entries.
	 */
	public zak() {
		// Ten is the maximum size handed to LruCache; least recently used entries are evicted
		// beyond it.
		super(10);
	}
}
