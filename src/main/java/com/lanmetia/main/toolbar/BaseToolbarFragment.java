/*
 * Base for toolbar fragments that turn button clicks into ActionListener calls and expose progress
 * and height to their host. Subclasses inflate their own layout in onCreateView and fill the
 * protected view fields; the click handlers here dispatch by view id. The listener comes from the
 * host context on attach when it implements ActionListener, or from setActionListener, and is
 * cleared on detach. While no listener is set, every action is logged as an error and dropped. Any
 * long click shows the view's content description as a short toast.
 */
package com.lanmetia.main.toolbar;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanmetia.main.R;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.view.FavoriteButtonSwitcher;

import timber.log.Timber;

public abstract class BaseToolbarFragment extends BaseFragment
        implements View.OnClickListener, View.OnLongClickListener, FavoriteButtonSwitcher.FavoriteClickListener {

    /**
     * FavoritesToolbarFragment requires its host to implement this and calls onHeightChanged
     * whenever its root view's height changes.
     */
    public interface LayoutHost {
        void onToolbarCreated(@NonNull BaseToolbarFragment toolbarFragment, ActionListener listener);
        void onToolbarHidden();
        void onHeightChanged();
    }


    public interface ActionListener {
        void onAddFavorite(FavoriteButtonSwitcher button);
        void onRemoveFavorite(FavoriteButtonSwitcher button);
        void onShare();
        void onDownload();
        void onEditCaption();
        void onDelete();
    }

    /**
     * Progress values run from 0 to 100, the same range setProgress accepts.
     */
    public interface ProgressCallback {
        void onLoadStarted();
        void onProgress(@IntRange(from = 0, to = 100) int progress);
        void onLoadFinished();
    }

    protected FavoriteButtonSwitcher favoriteSwitcher;
    protected View shareButton;
    protected View downloadButton;
    protected ProgressBar progressBar;

    // VideoToolbarFragment-specific
    protected View editCaptionButton;
    /**
     * Assigned in VideoToolbarFragment only; it stays null in FavoritesToolbarFragment.
     */
    protected View deleteButton;

    private ActionListener listener;
    /**
     * Kept current by subclasses that track layout; it stays 0 in one that never sets it.
     */
    protected int height;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement ActionListener, the exception goes to Timber.w and
            // listener is left unchanged.
            listener = (ActionListener) context;
        } catch (ClassCastException e) {
            Timber.w(e, "Context does not implement %s", ActionListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no host reference outlives the attachment; setActionListener can
        // set it again.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            // With no listener the click is reported through Timber.e and otherwise ignored.
            Timber.e("%s must be set to function properly", ActionListener.class.getName());
        } else {
            // An id that matches no case falls through with no action.
            switch (v.getId()) {
                case R.id.share:
                    listener.onShare();
                    break;
                case R.id.download:
                    listener.onDownload();
                    break;
                case R.id.edit_caption:
                    listener.onEditCaption();
                    break;
                case R.id.delete:
                    listener.onDelete();
                    break;
                case R.id.add_favorite:
                    listener.onAddFavorite(favoriteSwitcher);
                    break;
                case R.id.remove_favorite:
                    listener.onRemoveFavorite(favoriteSwitcher);
                    break;

            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click, so no click is delivered for the same press.
        Toast.makeText(getActivity(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onFavorite(FavoriteButtonSwitcher view) {
        // Same null guard as onClick; the switcher reports its own favorite and unfavorite taps
        // here.
        if (listener == null) {
            Timber.e("%s must be set to function properly", ActionListener.class.getName());
            return;
        }
        listener.onAddFavorite(view);
    }

    @Override
    public void onUnfavorite(FavoriteButtonSwitcher view) {
        if (listener == null) {
            Timber.e("%s must be set to function properly", ActionListener.class.getName());
            return;
        }
        listener.onRemoveFavorite(view);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * progressBar is assigned by the subclass in onCreateView, so this and the show/hide methods
     * work only after the view exists.
     */
    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        progressBar.setProgress(progress);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the last height a subclass recorded, 0 before the first layout.
     */
    public int getHeight() {
        return height;
    }
}
