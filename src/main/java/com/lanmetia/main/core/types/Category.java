/*
 * Item type that the favorites adapter visits for its layout, aspect ratio and binding, and
 * compares by ID.
 */
package com.lanmetia.main.core.types;

import com.lanmetia.main.w.favoritemedia.MediaVisitor;

public interface Category {
	MediaVisitor accept(MediaVisitor visitor);
	String getId();
}
