/*
 * Shows the user's starred media in a justified grid, fetched in 50-item pages through Volley and
 * appended as the user scrolls near the end. A page request carries nextPageToken.
 * FavoritesLoadCallback replaces the grid on the first page and appends later pages. It stores the
 * returned cursor and stops paging when that cursor is null. A support action mode turns taps into
 * selection and lets the user share, download or unstar the selected items. Share and unstar start
 * one task or request per item and count outcomes to know when all have finished. Requests are
 * tagged with the fragment so onDestroyView can cancel them together, and the host activity must
 * implement the three callback interfaces cast in onAttach.
 */
package com.lanmetia.main.activity.main.favorites;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.favorites.FavoritesPagerActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.MediaPage;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.core.types.FavoritesAdapter;
import com.lanmetia.main.dialog.LoadingDialog;
import com.lanmetia.main.dialog.ShareMediaDialog;
import com.lanmetia.main.dialog.UnstarDialog;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.render.DefaultRenderUrlSelector;
import com.lanmetia.main.render.NoRenderUrlException;
import com.lanmetia.main.render.RenderUrlSelector;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.session.RefreshColors;
import com.lanmetia.main.session.ShareHelper;
import com.lanmetia.main.counter.Counter;
import com.lanmetia.main.share.MediaShareTask;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.changes.ChangeRegistry;
import com.lanmetia.main.toolbar.BaseToolbarFragment;
import com.lanmetia.main.toolbar.FavoritesToolbarFragment;
import com.lanmetia.main.view.FavoriteButtonSwitcher;
import com.lanmetia.main.view.NarrativeFloatingActionButton;
import com.lanmetia.main.view.NavigationTabEmptyView;
import com.lanmetia.main.view.StoppableViewPager;
import com.lanmetia.main.view.TintedProgressBar;
import com.lanmetia.main.view.tooltips.FloatingActionButtonTooltipView;
import com.lanmetia.main.view.tooltips.TooltipOverlayView;
import com.lanmetia.main.w.favoritemedia.BooleanSetterVisitor;
import com.lanmetia.main.w.favoritemedia.MediaVisitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FavoritesFragment extends BaseFragment implements AnalyticsTracker
        .DistinctIdSource, UnstarDialog.UnstarListener,
        BaseToolbarFragment.ActionListener, NarrativeFloatingActionButton.FabActionListener,
        TooltipOverlayView.TooltipListener {
    private NavigationTabEmptyView emptyView;

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private FloatingActionButtonTooltipView tooltipView;

    /**
     * The current page request; null means none is held, and it counts as loading until Volley has
     * delivered a response or error.
     */
    private Request loadRequest;
    private FavoritesLoadCallback loadCallback;
    /**
     * Cursor for the next page; null both before the first page and after the last, so endReached
     * tells the two apart.
     */
    private String nextPageToken;
    /**
     * False until the first page of the current refresh arrives; decides whether a page replaces
     * or extends the grid.
     */
    private boolean hasLoaded;
    private boolean endReached;
    private FavoritesAdapter adapter;
    private List<Category> favorites;
    private GreedoLayoutManager layoutManager;

    private ChangeRegistry favoriteRepository;

    private BaseToolbarFragment.LayoutHost activityCallbacks;
    private StoppableViewPager.PagingListener viewPager;
    private BaseToolbarFragment.ProgressCallback shareCallbacks;
    /**
     * Held only from onRemoveFavorite until the unstar dialog is cancelled or the unstar finishes,
     * so the button can be switched back.
     */
    private FavoriteButtonSwitcher buttonSwitcher;
    /**
     * Non-null exactly while selection mode is active: set in onCreateActionMode and cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;
    private Toast toast;

    /**
     * Share bookkeeping: shareTotal items were started, sharedUris holds the successes, and
     * sharing is complete when successes plus shareFailedCount reach shareTotal.
     */
    private int shareTotal;
    private int shareFailedCount;
    private ArrayList<Uri> sharedUris = new ArrayList<>();
    private RequestFactory requestManager = new RequestFactory();
    private ActionModeCallback actionModeCallback = new ActionModeCallback();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host does not implement that interface.
        this.activityCallbacks = (BaseToolbarFragment.LayoutHost) context;
        this.viewPager = (StoppableViewPager.PagingListener) context;
        this.shareCallbacks = (BaseToolbarFragment.ProgressCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favorites = new ArrayList<>();
        loadCallback = new FavoritesLoadCallback();
        favoriteRepository = RepositoryProvider.getChangeRegistry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorites, container, false);

        emptyView = (NavigationTabEmptyView) root.findViewById(R.id.empty_view);
        progressBar = (TintedProgressBar) root.findViewById(R.id.progress);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) root.findViewById(R.id.favorites_recycler_view);
        tooltipView = (FloatingActionButtonTooltipView) root.findViewById(R
                .id.tooltip_overlay);
        tooltipView.setTooltipListener(this);

        RefreshColors.applyRefreshColors(swipeRefresh);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is rebuilt on every view creation but wraps the favorites list made once in
        // onCreate.
        adapter = new FavoritesAdapter(getContext(), favorites);
        adapter.setListener(new ItemClickListener());

        layoutManager = new GreedoLayoutManager(adapter);
        recyclerView.addItemDecoration(new GreedoSpacingItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.favorites_grid_item_spacing)));
        layoutManager.setMaxRowHeight(getResources().getDimensionPixelSize(R
                .dimen.favorite_row_max_height));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting first clears endReached, drops any in-flight request and nulls the
                // cursor, so loadNextPage fetches the first page and the response replaces the
                // grid.
                resetFavorites();
                loadNextPage();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A delivered loadRequest survives onDestroyView, so recreating the view does not start a
        // second first-page load. Pages hold 50 items.
        if (loadRequest == null) {
            // Hidden again by hideLoadingState when the page or its error arrives.
            progressBar.setVisibility(View.VISIBLE);
            loadRequest = requestManager.getFavorites(nextPageToken, 50, loadCallback,
                    loadCallback).setTag(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels every request tagged with this fragment, including pending unstar requests from
        // onConfirm, so none reach a destroyed view.
        requestManager.cancelAll(this);

        // An undelivered page is cancelled here and requested again from the same cursor when the
        // view is recreated.
        if (isLoading()) {
            cancelLoading();
        }

        // The scroll listener is removed next because it reads adapter on every scroll.
        adapter = null;
        recyclerView.clearOnScrollListeners();

        swipeRefresh.setOnRefreshListener(null);

        buttonSwitcher = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops a held page request so its callback is not delivered after destruction.
        cancelLoading();

        loadCallback = null;
        viewPager = null;
        shareCallbacks = null;
        activityCallbacks = null;
        toast = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs each time the tab becomes visible, so analytics records every opening and the
        // tooltip gets another chance to show.
        if (isVisibleToUser) {
            AnalyticsTracker.trackOpenedStarred();
            showTooltipIfNeeded();
        }
    }

    private void showTooltipIfNeeded() {
        if (shouldShowTooltip()) {
            tooltipView.show();
        }
    }

    private boolean shouldShowTooltip() {
        // The tooltip needs all of these: intro not yet seen, selection mode never used, no active
        // session, a non-empty grid and a visible fragment. The adapter check covers calls before
        // the view exists or after it is destroyed.
        return !PreferenceStore.isFavoritesSelectionModeIntroSeen() && !PreferenceStore
                .isFavoritesSelectionModeUsed() && !PreferenceStore.isSessionActive() &&
                adapter != null && !adapter.isEmpty() && getUserVisibleHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when ItemClickListener opens the pager. The items handed
        // back through FavoritesPagerActivity replace the grid contents.
        if (requestCode == 1) {
            List<Category> favoriteResults = FavoritesPagerActivity.takeResultItems();
            adapter.updateItems(favoriteResults);
        }
    }

    public void loadNextPage() {
        // Scroll events arrive many times per page, so this guard keeps at most one page request
        // in flight and none after the last page.
        if (!endReached && !isLoading()) {
            loadRequest = requestManager.getFavorites(nextPageToken, 50, loadCallback,
                    loadCallback)
                    .setTag(this);
        }
    }

    private boolean isLoading() {
        // hasHadResponseDelivered also turns true after an error, so a failed page stops counting
        // as loading and the next scroll retries from the same cursor.
        return loadRequest != null && !loadRequest.hasHadResponseDelivered();
    }

    private void resetFavorites() {
        cancelLoading();

        nextPageToken = null;
        hasLoaded = false;
        endReached = false;
    }

    private void cancelLoading() {
        if (loadRequest != null) {
            loadRequest.cancel();
        }

        // Nulling the field is what makes onActivityCreated and loadNextPage start a fresh
        // request.
        loadRequest = null;
    }

    @Override
    public void onReady() {
        recyclerView.smoothScrollToPosition(0);
    }

    private void toggleSelection(int position) {
        adapter.toggleSelectionAt(position);
    }

    private void updateActionModeTitle() {
        int selected = adapter.getSelectedCount();
        // Unselecting the last item ends selection mode. Otherwise the plural title gets the
        // count, e.g. 3 for three selected items.
        if (selected == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getResources().getQuantityString(R.plurals.favorites_selected,
                    selected, selected));
        }
    }

    private boolean isActionModeActive() {
        return actionMode != null;
    }

    private void shareSelected() {
        // Clears counts from any earlier share before starting. Each selected item gets its own
        // download task, whose outcome lands in onShareUriReady or onShareFailed.
        resetShareState();
        shareCallbacks.onLoadStarted();
        List<Category> selectedItems = adapter.getSelectedItems();
        if (!selectedItems.isEmpty()) {
            shareTotal = selectedItems.size();
            showProgressDialog("share_favorite_download", getString(R.string
                    .downloading_for_share));
            for (final Category category : selectedItems) {
                downloadForShare(category);
            }
        }
    }

    private void downloadForShare(final Category category) {
        new MediaShareTask() {
            @Override
            protected Uri createShareUri(Category... categories) {
                // skip the download once the activity is going away
                return getActivity().isFinishing() ? null : super.createShareUri(categories);
            }

            @Override
            public void onShared(Uri uri) {
                if (uri != null) {
                    onShareUriReady(uri);
                } else {
                    onShareFailed();
                }
            }
        }.execute(category);
    }

    private void onShareUriReady(Uri uri) {
        sharedUris.add(uri);
        updateShareProgress();
        checkShareComplete();
    }

    private void updateShareProgress() {
        // Integer percent of successes only, e.g. 2 of 3 gives 200 / 3 = 66.
        int progress = sharedUris.size() * 100 / shareTotal;
        shareCallbacks.onProgress(progress);
    }

    private void onShareFailed() {
        // Failures are not counted while the activity finishes, so checkShareComplete never
        // reaches a dialog or toast then.
        if (!getActivity().isFinishing()) {
            shareFailedCount++;
            checkShareComplete();
        }
    }

    private void checkShareComplete() {
        // Checked after each outcome, so shareTotal is at least 1 here. If every item failed, it
        // ends progress, shows a toast and resets the counts. If some succeeded, the share dialog
        // opens once the last outcome is in: with 3 items, 2 successes and 1 failure it opens on
        // the third outcome.
        if (shareFailedCount == shareTotal) {
            shareCallbacks.onLoadFinished();
            dismissDialog("share_favorite_download");
            Toast.makeText(getActivity(), R.string.failed_to_share_favorites, Toast
                    .LENGTH_SHORT).show();
            resetShareState();
        } else if (sharedUris.size() + shareFailedCount == shareTotal) {
            dismissDialog("share_favorite_download");
            showShareDialog();
        }
    }

    private void resetShareState() {
        sharedUris.clear();
        shareTotal = 0;
        shareFailedCount = 0;
    }

    private void showShareDialog() {
        // The dialog gets only the successful URIs. If the user shares, selection mode ends;
        // otherwise the host progress is stopped and set back to 0.
        final ShareMediaDialog dialog = ShareMediaDialog.newInstanceForList(sharedUris, getDistinctId());
        dialog.setOnDismissListener(new ShareMediaDialog.DismissListener() {
            @Override
            public void onDismissed() {
                if (dialog.wasShared()) {
                    actionMode.finish();
                } else {
                    shareCallbacks.onLoadFinished();
                    shareCallbacks.onProgress(0);
                }
            }
        });
        dialog.show(getFragmentManager(), "share_dialog");

        // Reports partial failures next to the dialog, e.g. one toast for 1 failed item.
        if (shareFailedCount > 0) {
            Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals
                    .failed_to_download_for_share, shareFailedCount, shareFailedCount), Toast
                    .LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog(String tag, String message) {
        LoadingDialog.newInstance(message).show(getFragmentManager(), tag);
    }

    private void dismissDialog(String tag) {
        // Finds the LoadingDialog shown by showProgressDialog under the same tag; null if it was
        // never shown or is already gone.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            ((LoadingDialog) fragment).dismiss();
        }
    }

    private void showNextButton() {
        // buttonSwitcher is set only during the unstar flow, so other callers may find it null.
        if (buttonSwitcher != null) {
            buttonSwitcher.showNext();
        }
    }

    private boolean allProcessed(List<Category> unstarred, List<Category> failed) {
        // Each unstar request adds to exactly one list, so this is true once every selected item
        // has answered. E.g. 4 selected, 3 unstarred and 1 failed makes 4. The selection must not
        // change while requests are pending.
        return adapter.getSelectedCount() == unstarred.size() + failed.size();
    }

    private void onUnstarDone(List<Category> unstarred, List<Category> failed) {
        // Only confirmed unstars leave the grid and the change registry; failed items stay
        // selected.
        for (Category category : unstarred) {
            adapter.removeItem(category);
            favoriteRepository.unregister(category);
        }

        showNextButton();
        buttonSwitcher = null;
        // With no failures selection mode ends. Otherwise pruneSelection runs before the title is
        // recounted, and a toast gives the failure count.
        if (failed.isEmpty()) {
            actionMode.finish();
        } else {
            adapter.pruneSelection();
            updateActionModeTitle();

            Toast.makeText(getActivity(), getResources().getQuantityString(
                    R.plurals.failed_to_unstar_favorites, failed.size(), failed.size()),
                    Toast.LENGTH_SHORT).show();
        }

        dismissDialog("unstar_favorites");
    }

    @Override
    public void onShare() {
        if (adapter.getSelectedCount() < 1) {
            showNoFavoritesToast();
        } else {
            shareSelected();
        }
    }

    @Override
    public void onDownload() {
        if (adapter.getSelectedCount() < 1) {
            showNoFavoritesToast();
        } else {
            Toast.makeText(getActivity(), R.string.check_your_downloads_app, Toast
                    .LENGTH_SHORT).show();
            // Counter objects are needed because the anonymous visitor can only capture
            // effectively final locals, not increment an int.
            final Counter photoCount = new Counter(0);
            final Counter videoCount = new Counter(0);
            for (Category category : adapter.getSelectedItems()) {
                category.accept(new MediaVisitor() {
                    @Override
                    public void visitPhoto(Photo photo) {
                        saveDownloadedPhoto(photo);
                        photoCount.increment();
                    }

                    @Override
                    public void visitVideo(Video video) {
                        saveDownloadedVideo(video);
                        videoCount.increment();
                    }
                });
            }
            Timber.d("Photo: " + photoCount.getCount() + " Video: " + videoCount.getCount());
            // Picks the analytics label from the mix: 2 photos and 0 videos gives "photo" with 2,
            // and 2 photos with 1 video gives "photoandvideo" with 3.
            if (photoCount.getCount() == 0) {
                AnalyticsTracker.trackDownload("video", videoCount.getCount());
            } else if (videoCount.getCount() == 0) {
                AnalyticsTracker.trackDownload("photo", photoCount.getCount());
            } else {
                AnalyticsTracker.trackDownload("photoandvideo", photoCount.getCount
                        () + videoCount.getCount());
            }
            // Downloads were only enqueued; DownloadManager carries them on after selection mode
            // ends.
            actionMode.finish();
        }
    }

    private void saveDownloadedPhoto(Photo photo) {
        // Creates the saved subfolder under the public Pictures directory, the same subfolder name
        // enqueueDownload uses as the destination. The photo is fetched from its thumb URL.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.dir_name_narrative_saved) + "/")
                .mkdirs();
        String timeTaken = DateFormatter.formatFileTimestamp(photo.getTakenAt());
        String url = photo.getThumbUrl();
        String type = "photo";
        enqueueDownload(Environment.DIRECTORY_PICTURES, timeTaken, url, type);
    }

    private void saveDownloadedVideo(Video video) {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                getString(R.string.dir_name_narrative_saved) + "/").mkdirs();
        // Video files are named from the entry's start timestamp, while photos use their taken-at
        // time.
        String timeCreated = DateFormatter.formatFileName(video.getEntry().getStartTimestamp().toLocalDateTime());

        String url;
        try {
            RenderUrlSelector renderUrlSelector = new DefaultRenderUrlSelector();
            // Without a render URL the video is skipped with a toast and log, but the caller's
            // visitor still counts it afterwards.
            url = renderUrlSelector.selectRenderUrl(video);
        } catch (NoRenderUrlException exception) {
            Toast.makeText(getActivity(), "Could not download video", Toast.LENGTH_SHORT).show();
            Timber.e(exception, "Renders are missing for video %s", video.getId());
            return;
        }
        String type = "video";
        enqueueDownload(Environment.DIRECTORY_MOVIES, timeCreated, url, type);
    }

    private void enqueueDownload(String environmentDir, String timeTaken, String url,
            String mediaType) {
        Uri source = Uri.parse(url);
        // The request is scanned by the media scanner, notifies on completion, and is listed in
        // the Downloads UI. Its title reads like "Narrative photo taken at <timestamp>".
        DownloadManager.Request request = new DownloadManager.Request(source);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("Narrative " + mediaType + " taken at " + timeTaken);
        request.setVisibleInDownloadsUi(true);
        // set the mime
        String mimeType = ShareHelper.getMimeType(source);
        request.setMimeType(mimeType);

        // Destination is <public dir>/<saved folder>/<timestamp>.<ext>, where the extension is
        // taken from the URL, e.g. jpg for a URL ending in .jpg.
        request.setDestinationInExternalPublicDir(environmentDir, getString(R.string
                .dir_name_narrative_saved) + "/" +
                timeTaken +
                "." + MimeTypeMap
                .getFileExtensionFromUrl(url));
        DownloadManager downloadManager =
                (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept; the system service does the transfer in the
        // background.
        downloadManager.enqueue(request);
    }

    @Override
    public void onEditCaption() {

    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onAddFavorite(FavoriteButtonSwitcher buttonSwitcher) {

    }

    @Override
    public void onRemoveFavorite(FavoriteButtonSwitcher buttonSwitcher) {
        if (adapter.getSelectedCount() < 1) {
            // The switcher is flipped at once, and onConfirm or onCancel then decides whether it
            // flips back.
            showNoFavoritesToast();
        } else {
            this.buttonSwitcher = buttonSwitcher;
            showNextButton();
            UnstarDialog.newInstance(adapter.getSelectedCount(), this).show(getFragmentManager(),
                    null);
        }
    }

    @Override
    public void onConfirm() {
        // One setFavorite(false) request goes out per selected item. Both listeners append to the
        // shared lists and call onUnstarDone only when the last answer arrives. Volley delivers
        // these on the main thread, so the lists are not touched concurrently.
        showProgressDialog("unstar_favorites", "Unstarring...");
        final List<Category> unstarred = new ArrayList<>();
        final List<Category> failed = new ArrayList<>();
        for (final Category category : adapter.getSelectedItems()) {
            requestManager.setFavorite(category, false, new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer result) {
                    // Marks the local model as not favorited once the server accepts the change.
                    category.accept(new BooleanSetterVisitor(false));
                    unstarred.add(category);
                    if (allProcessed(unstarred, failed)) {
                        onUnstarDone(unstarred, failed);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    failed.add(category);
                    if (allProcessed(unstarred, failed)) {
                        onUnstarDone(unstarred, failed);
                    }
                }
            }).setTag(this);
        }
    }

    @Override
    public void onCancel() {
        // The user backed out of the unstar dialog, so the button returns to its previous state.
        showNextButton();
        buttonSwitcher = null;
    }

    private void showNoFavoritesToast() {
        // One Toast is reused and shown only when it is not already on screen, so repeated taps do
        // not queue copies.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "No favorites selected", Toast.LENGTH_SHORT);
        }
        if (!toast.getView().isShown()) {
            toast.show();
        }
    }

    @Override
    public String getDistinctId() {
        // Fixed identifier sent to analytics and the share dialog for this tab.
        return "starred";
    }

    @Override
    public void onActionRequested() {
        enterActionMode();
    }

    @Override
    public void onTooltipHidden() {
        PreferenceStore.setFavoritesSelectionModeIntroSeen(true);
    }

    @Override
    public void onButtonClicked() {
        enterActionMode();
    }

    private void enterActionMode() {
        // The tooltip is hidden first; actionMode is set only when the system calls
        // onCreateActionMode.
        tooltipView.hide();
        ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
    }

    /**
     * One instance serves as both success and error listener for every page request.
     */
    private class FavoritesLoadCallback implements Response.ErrorListener, Response.Listener<MediaPage> {
        @Override
        public void onResponse(MediaPage mediaPage) {
            // The first page replaces the grid, which clears old items after a pull-to-refresh;
            // later pages append.
            if (hasLoaded) {
                adapter.addItems(mediaPage.getResults());
            } else {
                adapter.updateItems(mediaPage.getResults());
                hasLoaded = true;
            }

            nextPageToken = mediaPage.getNextCursor();
            // A null cursor marks the last page, after which loadNextPage does nothing until a
            // refresh.
            endReached = nextPageToken == null;
            hideLoadingState();
            if (adapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // The tooltip requires a non-empty adapter, so the first page may be what lets it
            // appear.
            showTooltipIfNeeded();
        }

        private void hideLoadingState() {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On error the cursor and hasLoaded stay unchanged, so the next scroll or refresh
            // retries the same page.
            Toast.makeText(NarrativeApplication.getInstance(), R.string.download_favorites_failed,
                    Toast.LENGTH_SHORT).show();
            Timber.d(error, "Failed to download favorites");
            hideLoadingState();
        }
    }

    /**
     * Loads more results when the user has scrolled close to the bottom.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Loads once the last bound item is within 20 of the end, e.g. 50 items and last bound
            // 31 gives 31 > 30.
            if (adapter.getLastBoundPosition() > adapter.getItemCount() - 20) {
                loadNextPage();
            }
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Entering selection mode stops pager swiping, switches the adapter to selection,
            // installs the favorites toolbar and blocks pull-to-refresh. The stored used flag also
            // suppresses the tooltip from then on.
            actionMode = mode;

            viewPager.onPagingDisabled();
            adapter.enterSelectionMode();

            activityCallbacks.onToolbarCreated(new FavoritesToolbarFragment(), FavoritesFragment
                    .this);

            swipeRefresh.setEnabled(false);
            PreferenceStore.setFavoritesSelectionModeUsed(true);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // No menu items are used; actions come through the toolbar fragment's ActionListener,
            // so nothing is updated or handled here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reverses every step of onCreateActionMode, whether the mode was ended by the user or
            // by code calling finish.
            actionMode = null;

            viewPager.onPagingEnabled();
            adapter.exitSelectionMode();
            activityCallbacks.onToolbarHidden();

            swipeRefresh.setEnabled(true);
        }
    }

    private class ItemClickListener implements FavoritesAdapter.ItemListener {
        @Override
        public void onItemClick(View view, int position) {
            // In selection mode a tap toggles the item; otherwise the pager opens at that
            // position.
            if (isActionModeActive()) {
                toggleSelection(position);
                updateActionModeTitle();
            } else {
                Intent intent = FavoritesPagerActivity.createIntent(getActivity(), position, true);
                // The items are handed to the pager through a static setter before it starts, and
                // the result comes back under request code 1.
                FavoritesPagerActivity.setIncomingItems(adapter.getItems());
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            // Long-press enters selection mode if needed and selects the pressed item; returning
            // true consumes the event so no click follows.
            if (!isActionModeActive()) {
                enterActionMode();
            }

            toggleSelection(position);
            updateActionModeTitle();

            return true;
        }
    }
}
