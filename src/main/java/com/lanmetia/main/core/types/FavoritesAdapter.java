/*
 * Feeds a RecyclerView with categories and gives Greedo's size calculator an aspect ratio for each
 * item. Visitors run on each item to choose its layout ID, build a view holder factory that is
 * cached per layout ID, report its ratio, and bind it through one shared ThumbnailBinder.
 * Selection is a set of item IDs rather than positions, and entering or leaving selection mode
 * rebinds every row. Changes to the list go through addItems, updateItems and removeItem, and each
 * one notifies the affected range.
 */
package com.lanmetia.main.core.types;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator;
import com.lanmetia.main.recyclerview.ListDiff;
import com.lanmetia.main.recyclerview.Range;
import com.lanmetia.main.viewholder.ThumbnailViewHolder;
import com.lanmetia.main.w.favoritemedia.AspectRatioVisitor;
import com.lanmetia.main.w.favoritemedia.PhotoLayoutSelector;
import com.lanmetia.main.w.favoritemedia.ThumbnailBinder;
import com.lanmetia.main.w.favoritemedia.ViewHolderFactoryVisitor;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;

/**
 * Displays a list of media as favorites.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<ThumbnailViewHolder>
implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

	@Nullable private ItemListener listener;
	private ThumbnailBinder renderState;
	private SparseArray<ViewHolderFactory> viewTypes = new SparseArray<>(2);
	private LayoutInflater inflater;
	/**
	 * This is the caller's list, not a copy, so addItems, updateItems and removeItem change that
	 * list too.
	 */
	private List<Category> items;
	/**
	 * Position from the latest onBindViewHolder call; it is 0 before any bind.
	 */
	private int lastBoundPosition;
	private Set<String> selectedIds;
	private boolean selectionMode;

	public interface ItemListener {
		void onItemClick(View view, int position);
		boolean onItemLongClick(View view, int position);
	}

	public FavoritesAdapter(final Context context, final List<Category> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = ensureRandomAccess(items);
		this.renderState = new ThumbnailBinder();
		this.selectedIds = new HashSet<>();
	}

	/**
	 * Only logs a hint when the list lacks RandomAccess, because get(position) runs on every bind
	 * and every aspect-ratio query. The list is returned unchanged.
	 */
	private static List<Category> ensureRandomAccess(final List<Category> items) {
		if (!(items instanceof RandomAccess)) {
			Timber.i("Use a %s list implementation for optimal performance", RandomAccess.class.getName());
		}
		return items;
	}

	/**
	 * RecyclerView asks for the type before it creates a holder for it, so caching the factory
	 * here lets onCreateViewHolder find an entry for any type returned.
	 */
	@Override
	public int getItemViewType(final int position) {
		final Category category = items.get(position);
		final PhotoLayoutSelector visitor = (PhotoLayoutSelector) category.accept(new PhotoLayoutSelector());
		final int layoutId = visitor.layoutId;
		cacheViewType(category, layoutId);
		return layoutId;
	}

	/**
	 * A factory is built only the first time a layout ID appears, and later items with that layout
	 * reuse it.
	 */
	private void cacheViewType(final Category category, final int layoutId) {
		final ViewHolderFactory cached = viewTypes.get(layoutId);
		if (cached == null) {
			final ViewHolderFactoryVisitor visitor = (ViewHolderFactoryVisitor) category.accept(new ViewHolderFactoryVisitor());
			final ViewHolderFactory factory = visitor.factory;
			viewTypes.put(layoutId, factory);
		}
	}

	@Override
	public ThumbnailViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return viewTypes.get(viewType)
		.createViewHolder(inflater, parent, listener);
	}

	/**
	 * One binder is reused for every row. The selection flags and the holder must be set on it
	 * before the item accepts it, or the row would take the previous row's state.
	 */
	@Override
	public void onBindViewHolder(final ThumbnailViewHolder viewHolder, final int position) {
		renderState.setSelectable(selectionMode);
		renderState.setSelected(isSelected(position));
		renderState.setHolder(viewHolder);
		items.get(position).accept(renderState);
		lastBoundPosition = position;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	public List<Category> getItems() {
		return Collections.unmodifiableList(items);
	}

	public void setListener(@Nullable final ItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends and notifies from the old end: with 10 items and 3 new ones, positions 10 to 12 are
	 * reported as inserted.
	 */
	public void addItems(final List<Category> cats) {
		int startPos = items.size();
		int endPos = cats.size();
		items.addAll(cats);
		notifyItemRangeInserted(startPos, endPos);
	}

	/**
	 * Efficiently applies updates to the current list of items. Uses ListDiff
	 * to detect changed, removed and added items.
	 *
	 * Note: operates based on ID.
	 */
	public void updateItems(final List<Category> updated) {
		// Items count as the same when their IDs are equal, including when both IDs are null.
		final ListDiff<Category> diff = new ListDiff.Builder<Category>()
		.setNewList(updated)
		.setOldList(items)
		.setCallback(new ListDiff.ItemCallback<Category>() {
			@Override
			public boolean areItemsTheSame(@NonNull final Category oldItem, @NonNull final Category newItem) {
				final String oldId = oldItem.getId();
				final String newId = newItem.getId();
				return com.google.common.base.Objects.equal(oldId, newId);
			}
		}).build();

		// Moves are not notified, only changes, removals and insertions.
		for (final int changed : diff.getChangedIndices()) {
			notifyItemChanged(changed);
		}

		final Range removedRange = diff.getRemovedRange();
		if (removedRange != null) {
			notifyItemRangeRemoved(removedRange.startPosition, removedRange.itemCount);
		}

		final Range addedRange = diff.getAddedRange();
		if (addedRange != null) {
			notifyItemRangeInserted(addedRange.startPosition, addedRange.itemCount);
		}

		// The list is replaced in place only after the diff, because ListDiff was given this same
		// list as the old one.
		items.clear();
		items.addAll(updated);
	}

	/**
	 * The index is looked up before removal; indexOf throws NoSuchElementException when no item
	 * has this ID. The item's ID is also dropped from the selection.
	 */
	public void removeItem(final Category cat) {
		final int idx = indexOf(cat);
		items.remove(cat);
		selectedIds.remove(cat.getId());
		notifyItemRemoved(idx);
	}

	/**
	 * Linear scan by ID rather than by identity, so an updated copy of an item matches its current
	 * position.
	 */
	public int indexOf(final Category cat) {
		final int size = items.size();
		for (int i = 0; i < size; i++) {
			final Category other = items.get(i);
			if (com.google.common.base.Objects.equal(cat.getId(), other.getId())) {
				return i;
			}
		}
		throw new NoSuchElementException("Item not found: " + cat);
	}

	/**
	 * Positions at or past the list size get 1.0 (a square) instead of throwing.
	 */
	@Override
	public double aspectRatioForIndex(int position) {
		final double ratio;
		if (position >= this.items.size()) {
			ratio = 1.0;
		}
		else {
			final Category item = this.items.get(position);
			final AspectRatioVisitor visitor = (AspectRatioVisitor) item.accept(new AspectRatioVisitor());
			ratio = visitor.ratio;
		}
		return ratio;
	}

	public int getLastBoundPosition() {
		return lastBoundPosition;
	}

	// Selection support

	public void toggleSelectionAt(final int position) {
		final Category item = items.get(position);
		toggleSelection(item);
		notifyItemChanged(position);
	}

	/**
	 * Toggles by ID, then refreshes the row that indexOf finds, which throws if the item is not in
	 * the list.
	 */
	public void toggleSelection(final Category item) {
		if (selectedIds.contains(item.getId())) {
			selectedIds.remove(item.getId());
		}
		else {
			selectedIds.add(item.getId());
		}
		notifyItemChanged(indexOf(item));
	}

	private boolean isSelected(final int position) {
		return selectedIds.contains(items.get(position).getId());
	}

	public int getSelectedCount() {
		return selectedIds.size();
	}

	/**
	 * Walks items in list order, so the result follows display order, and stops once it has as
	 * many items as there are selected IDs.
	 */
	@NonNull
	public final List<Category> getSelectedItems() {
		final List<Category> selected = new ArrayList<>();
		final int selectCount = selectedIds.size();
		for (final Category item : items) {
			final boolean current = selectedIds.contains(item.getId());
			if (!current) {
				continue;
			}
			selected.add(item);
			if (selected.size() == selectCount) {
				break;
			}
		}
		return selected;
	}

	/**
	 * Drops selected IDs that no longer match any item, for example after updateItems removed
	 * them. It returns early and leaves the selection as is when the list or the selection is
	 * empty.
	 */
	public void pruneSelection() {
		if (items == null || items.isEmpty() || selectedIds.isEmpty()) {
			return;
		}
		final Set<String> currentIds = new HashSet<>();
		for (final Category category : items) {
			currentIds.add(category.getId());
		}
		selectedIds.retainAll(currentIds);
	}

	/**
	 * Rebinds every row so that onBindViewHolder passes the new mode to the binder.
	 */
	public void enterSelectionMode() {
		selectionMode = true;
		notifyItemRangeChanged(0, items.size());
	}

	/**
	 * Clears the selected IDs as well as the mode before rebinding every row.
	 */
	public void exitSelectionMode() {
		selectionMode = false;
		selectedIds.clear();
		notifyItemRangeChanged(0, items.size());
	}
}
