/*
 * Builds the thumbnail view holder for one layout type. FavoritesAdapter keeps one instance per
 * layout ID and passes its optional item listener through.
 */
package com.lanmetia.main.core.types;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanmetia.main.viewholder.ThumbnailViewHolder;

public abstract class ViewHolderFactory {
	public abstract ThumbnailViewHolder createViewHolder(
		LayoutInflater inflater, ViewGroup parent,
		@Nullable FavoritesAdapter.ItemListener listener
	);
}
