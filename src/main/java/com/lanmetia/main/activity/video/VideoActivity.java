/*
 * Plays one video entry and lets its owner share, download, favorite, caption or delete it. The
 * video arrives as an intent extra, or only as a uuid, and a headless VideoLoaderFragment fetches
 * it and reports through onVideoLoaded or onLoadError. Once loaded, the entry is bound to the
 * action bar, toolbar and caption view, and the player fragment is chosen by the legacy-video
 * preference. Edits are applied to the local entry first, saved to the timeline repository, sent
 * to the server and reverted on failure; changed entries go back to the caller through setResult.
 * Fragments are added under fixed tags so a recreated activity can look them up again.
 */
package com.lanmetia.main.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.create_public_moment.ShareToPublicActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.dialog.CaptionDialogFragment;
import com.lanmetia.main.dialog.DeleteVideoDialog;
import com.lanmetia.main.player.ExoPlayerFragment;
import com.lanmetia.main.player.VideoLoaderFragment;
import com.lanmetia.main.player.VideoViewFragment;
import com.lanmetia.main.download.DownloadFragment;
import com.lanmetia.main.download.VisibleDownloadFragment;
import com.lanmetia.main.toolbar.BaseToolbarFragment;
import com.lanmetia.main.toolbar.VideoToolbarFragment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.render.ConnectivityRenderUrlSelector;
import com.lanmetia.main.render.NoRenderUrlException;
import com.lanmetia.main.render.RenderUrlSelector;
import com.lanmetia.main.session.AudioContextWrapper;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.holder.ItemWrapper;
import com.lanmetia.main.format.VideoFormat;
import com.lanmetia.main.view.FavoriteButtonSwitcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class VideoActivity extends BaseActivity
        implements CaptionDialogFragment.CaptionListener, DeleteVideoDialog.DeleteVideoListener,
        BaseToolbarFragment.ActionListener, ExoPlayerFragment.VideoChangeListener,
        DownloadFragment.DownloadListener, VideoLoaderFragment.LoadResultListener {

    private EventBus eventBus = EventBus.getDefault();
    private RequestFactory api = new RequestFactory();
    private TimelineRepository timelineStore = RepositoryProvider.getTimelineRepository();

    @Nullable
    private VideoToolbarFragment toolbarFragment;

    @Nullable
    private VisibleDownloadFragment downloadFragment;

    @Nullable
    private VideoViewFragment playerFragment;

    private ExoPlayerFragment exoPlayerFragment;

    @Nullable
    private VideoLoaderFragment fetchFragment;

    @Nullable
    private Video video;

    private String videoUuid;
    /**
     * Set once onVideoLoaded runs and carried across recreation; it decides whether the saved
     * state holds the video.
     */
    private boolean videoFetched;
    private RenderUrlSelector urlResolver;

    private ViewGroup contentContainer;
    private TextView captionView;
    private Snackbar snackbar;

    private int fromSource;
    private boolean useLegacyPlayer;


    /**
     * Creates an intent that opens the given video.
     * {@code fromSource} is handed on to the player.
     */
    @NonNull
    public static Intent createIntent(Context context, @NonNull Video video, int fromSource) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("from", fromSource);
        return intent;
    }

    /*
    Saves current Video in case Activity is recreated
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the fetch finishes, no video is saved, and a recreated activity relies on the
        // intent extras, which readIntentExtras reads again in every onCreate.
        if (videoFetched) {
            outState.putSerializable("video", video);
        }
        outState.putBoolean("is_video_fetched", videoFetched);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AudioContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Timber.e("VideoActivity:onCreate()");

        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        captionView = (TextView) findViewById(R.id.video_caption);
        urlResolver = new ConnectivityRenderUrlSelector(this);

        // Intent extras are read first, so on recreation restoreFromBundle can then replace the
        // intent's video with the saved one.
        readIntentExtras(getIntent());

        final boolean newInstance = savedInstanceState == null;
        if (newInstance) {
            startFetch();
        } else {
            // These tags must match the ones used when each fragment was added. A fragment that
            // was never added is simply found as null.
            final FragmentManager fragments = getSupportFragmentManager();
            fetchFragment = (VideoLoaderFragment) fragments.findFragmentByTag("fetch_video");
            toolbarFragment = (VideoToolbarFragment) fragments.findFragmentByTag("toolbar");
            downloadFragment = (VisibleDownloadFragment) fragments.findFragmentByTag("headless_video_downloader");
            playerFragment = (VideoViewFragment) fragments.findFragmentByTag("video_player");
            exoPlayerFragment = (ExoPlayerFragment) fragments.findFragmentByTag("exo_player");
            restoreFromBundle(savedInstanceState);
        }

        // With only a uuid and no saved video, binding waits until onVideoLoaded supplies the
        // video.
        if (video != null) {
            bindVideo(video);
        }
        applyOrientation();

        // Read once per creation, so a change to the preference takes effect the next time the
        // activity is created.
        useLegacyPlayer = PreferenceStore.isLegacyVideoChecked();

        // keep screen on while this Activity is visible
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void readIntentExtras(Intent intent) {
        // A full video extra wins over a uuid when both are present.
        if (intent.hasExtra("video")) {
            this.video = (Video) intent.getSerializableExtra("video");
            this.fromSource = (Integer) intent.getSerializableExtra("from");
        } else if (intent.hasExtra("video_uuid")) {
            Timber.w("Using uuid constructor this should be removed!");
            this.videoUuid = intent.getStringExtra("video_uuid");
        }
    }

    private void startFetch() {
        this.fetchFragment = createFetchFragment();

        FragmentManager fragments = getSupportFragmentManager();
        FragmentTransaction ft = fragments.beginTransaction();
        ft.add(fetchFragment, "fetch_video");
        ft.commit();
    }

    @NonNull
    private VideoLoaderFragment createFetchFragment() {
        VideoLoaderFragment fragment;
        if (video != null) {
            fragment = VideoLoaderFragment.newInstance(video);
        } else if (videoUuid != null) {
            fragment = VideoLoaderFragment.newInstance(videoUuid);
        } else {
            // Reached when the intent carried neither extra, for example on the Retry path if
            // nothing was ever supplied.
            throw new IllegalStateException("Neither video nor video id available");
        }
        return fragment;
    }


    /**
     * Restores the fetched flag and, if saved, the Video from the saved state.
     */
    private void restoreFromBundle(@NonNull Bundle savedInstanceState) {
        /*Activity recreated, restore state!*/
        this.videoFetched = savedInstanceState.getBoolean("is_video_fetched");
        if (savedInstanceState.containsKey("video")) {
            this.video = (Video) savedInstanceState.getSerializable("video");
        }
    }

    /**
     * Called again after every change to the video, so the titles, toolbar and caption always
     * follow the current entry; an empty or null caption hides the caption view.
     */
    private void bindVideo(@NonNull Video video) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            TimelineEntry timelineEntry = video.getEntry();
            actionBar.setTitle(VideoFormat.title(timelineEntry));
            actionBar.setSubtitle(VideoFormat.subtitle(timelineEntry));
        }
        updateToolbar(video);
        final String caption = video.getEntry().getCaption();
        captionView.setText(caption);
        captionView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the toolbar only for the current user's own entries and removes it otherwise.
     */
    private void updateToolbar(@NonNull Video video) {
        // A fresh toolbar fragment replaces the old one on every bind. For someone else's entry,
        // an added toolbar is removed and the field cleared.
        if (video.getEntry().isOwnedByCurrentUser()) {
            toolbarFragment = VideoToolbarFragment.newInstance(video);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.video_toolbar_fragment, toolbarFragment,
                    "toolbar").commit();
        } else if (toolbarFragment != null && toolbarFragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(toolbarFragment).commit();
            this.toolbarFragment = null;
        }
    }


    private void applyOrientation() {
        Resources resources = getResources();
        // When neither resource flag is true, the chrome is left as it is.
        if (resources.getBoolean(R.bool.landscape)) {
            hideChrome();
        } else if (resources.getBoolean(R.bool.portrait)) {
            showChrome();
        }
        fitContainerIfNeeded();
    }

    private void hideChrome() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
        getToolbarView().setVisibility(View.GONE);
    }

    private View getToolbarView() {
        return findViewById(R.id.video_toolbar_fragment);
    }

    private void showChrome() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
        getToolbarView().setVisibility(View.VISIBLE);
    }

    private void fitContainerIfNeeded() {
        // The container is resized only after a download snackbar has been created and is no
        // longer shown or queued; with no snackbar yet, the layout is untouched.
        boolean snackbarGone = snackbar != null && !snackbar.isShownOrQueued();
        if (snackbarGone) {
            fillContainer();
        }
    }

    private void fillContainer() {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentContainer.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with eventBus.unregister in onStop, so entry-change events arrive only while started.
        eventBus.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onShare uses. Any result other than cancelled must carry the
        // updated entry in its data.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_CANCELED) {
                TimelineEntry entry = (TimelineEntry) data.getSerializableExtra("extra_timeline_entry");
                video = entry.getVideoEntry();
                bindVideo(video);
                publishResult(entry.getVideoEntry());
            }
        }
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests marked with setTag(this) in setFavorite, onDeleteVideo and
        // onCaptionSaved.
        api.cancelAll(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /*======================
      Video loading
     ======================*/

    @Override
    public void onVideoLoaded(@NonNull Video video) {
        this.videoFetched = true;
        // Marking seen comes first so the cleared highlight is saved and returned to the caller
        // even if showPlayer then finishes the activity.
        markSeen(video);
        removeFetchFragment();

        showPlayer(video);
        setCurrentVideo(video);

        AnalyticsTracker.trackOpenedVideo(video.getEntry().getInterval().toDurationMillis());
    }

    public void markSeen(@NonNull Video video) {
        if (video.getEntry().isHighlighted()) {
            Timber.d("Marking previously unseen Video (%s) as seen", video.getId());
            video.getEntry().setHighlighted(false);
            timelineStore.save(video.getEntry());
            publishResult(video);
        }
    }

    private void removeFetchFragment() {
        if (fetchFragment != null && fetchFragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(fetchFragment).commit();
            this.fetchFragment = null;
        }
    }

    /**
     * The "video_player" and "exo_player" tags are the ones onCreate looks up after recreation. If
     * no render URL can be selected, the user sees a toast and the activity closes.
     */
    private void showPlayer(@NonNull Video video) {
        try {
            String renderUrl = urlResolver.selectRenderUrl(video);
            Uri videoUri = Uri.parse(renderUrl);
            org.joda.time.Duration interval = video.getEntry().getInterval().toDuration();
            if (useLegacyPlayer) {
                playerFragment = VideoViewFragment.newInstance(videoUri, interval);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.video_player_fragment, playerFragment, "video_player")
                        .commit();
            } else {
                exoPlayerFragment = ExoPlayerFragment.newInstance(video, fromSource);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.video_player_fragment, exoPlayerFragment, "exo_player")
                        .commit();
            }
        } catch (NoRenderUrlException ex) {
            Timber.e(ex, "Failed to show %s", video);
            Toast.makeText(this, R.string.video_unavailable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setCurrentVideo(@NonNull Video video) {
        this.video = video;
        bindVideo(this.video);
    }

    /*======================
      Load Error
     ======================*/

    @Override
    public void onLoadError(VolleyError error) {
        // The snackbar stays until Retry is tapped. Retry drops any leftover fetch fragment before
        // starting a new one, which again needs the video or its uuid.
        Snackbar.make(getRootView(), R.string.load_video_failed, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFetchFragment();
                        startFetch();
                    }
                })
                .show();
    }

    private View getRootView() {
        return findViewById(R.id.video_activity);
    }

    /*======================
      Share
     ======================*/

    @Override
    public void onShare() {
        if (video != null) {
            Intent intent = ShareToPublicActivity.createIntent(this, video.getEntry(), false, "video");
            startActivityForResult(intent, 1);
        }
    }

    /*======================
      Download
     ======================*/

    @Override
    public void onDownload() {
        try {
            startDownload();
        } catch (NoRenderUrlException ex) {
            Timber.e(ex, "Failed to download %s", video);
            Toast.makeText(this, R.string.video_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownload() throws NoRenderUrlException {
        // The tag "headless_video_downloader" is what the download callbacks check, so results
        // reported under any other tag are ignored.
        downloadFragment = VisibleDownloadFragment.newInstance(video);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(downloadFragment, "headless_video_downloader").commit();

        // Kept in a field so the cancel action, the download callbacks and fitContainerIfNeeded
        // can all reach this snackbar.
        snackbar = Snackbar.make(getRootView(), R.string.downloading_video, Snackbar.LENGTH_LONG);
        snackbar.setAction("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadFragment != null) {
                    downloadFragment.cancelDownload();
                }
                snackbar.dismiss();
                Toast.makeText(VideoActivity.this, R.string.download_cancelled, Toast.LENGTH_SHORT).show();
            }
        });
        snackbar.show();
    }

    @Override
    public void onDownloadComplete(@Nullable String tag, @NonNull Uri downloadUri, @NonNull String filePath) {
        if ("headless_video_downloader".equals(tag)) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            Toast.makeText(VideoActivity.this, "Download complete", Toast.LENGTH_SHORT).show();
            AnalyticsTracker.trackDownload("video", 1);
        }
    }

    @Override
    public void onDownloadFailed(@Nullable String tag) {
        if ("headless_video_downloader".equals(tag)) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            Toast.makeText(VideoActivity.this, "Could not download video", Toast.LENGTH_SHORT).show();
        }
    }

    /*======================
      Edit Caption
     ======================*/

    @Override
    public void onEditCaption() {
        // the host fragment pauses the player while the caption dialog is on the back stack
        if (video != null) {
            // The back-stack entry holds both the host fragment and the dialog, so popping it
            // removes both and detaches the host, which brings the player controls back.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack(null);
            transaction.add(new PlayerHostFragment(), null);

            CaptionDialogFragment captionDialog = CaptionDialogFragment.newInstance(video.getEntry().getCaption());
            // Showing with a transaction adds the dialog to that same transaction and commits it.
            captionDialog.show(transaction, CaptionDialogFragment.class.getName());
        }
    }

    /*======================
      Add/Remove Favorite
     ======================*/

    @Override
    public void onAddFavorite(FavoriteButtonSwitcher switcher) {
        setFavorite(true, switcher, getString(R.string.favorite_video_failed));
    }

    @Override
    public void onRemoveFavorite(FavoriteButtonSwitcher switcher) {
        setFavorite(false, switcher, getString(R.string.remove_from_favorites_failed));
    }

    /**
     * Optimistic update: the model and the switcher flip before the request, and the switcher's
     * current view stays disabled until a reply arrives. Example: adding sets the favorite to true
     * and calls showNext; on error, showNext runs again and the favorite is set back to false.
     */
    private void setFavorite(final boolean isFavorite, final FavoriteButtonSwitcher switcher, final CharSequence errorMessage) {
        if (video != null) {
            if (isFavorite) {
                AnalyticsTracker.trackAddToFavorites("video");
            }
            video.getEntry().setFavorite(isFavorite);

            switcher.showNext();
            switcher.getCurrentView().setEnabled(false);

            api.setFavorite(video, isFavorite,
                    new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer statusCode) {
                            switcher.getCurrentView().setEnabled(true);
                            timelineStore.save(video.getEntry());
                            publishResult(video);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError ex) {
                            switcher.getCurrentView().setEnabled(true);
                            switcher.showNext();
                            video.getEntry().setFavorite(!isFavorite);
                            Toast.makeText(VideoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
            ).setTag(this);
        }
    }

    // hands the changed entry back to the calling activity
    private void publishResult(@NonNull Video video) {
        // setResult replaces any earlier result, so the caller receives only the latest entry.
        // RESULT_FIRST_USER marks an updated entry, while onDeleteVideo uses code 2 with just the
        // uuid.
        setResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("extra_timeline_entry", video.getEntry()));
    }

    /*======================
      Delete
     ======================*/

    @Override
    public void onDelete() {
        DeleteVideoDialog dialog = new DeleteVideoDialog();
        dialog.show(getSupportFragmentManager(), DeleteVideoDialog.class.getName());
    }

    /**
     * Called from the delete dialog; deletes the video's entry and finishes.
     */
    @Override
    public void onDeleteVideo() {
        if (video != null) {
            AnalyticsTracker.trackDelete("video", "video");
            api.deleteStory(video.getEntry(), new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer httpStatus) {
                    // The uuid is read before the entry is purged and then returned with code 2 so
                    // the caller can drop the entry.
                    String uuid = video.getId();
                    timelineStore.purge(video.getEntry());
                    setResult(2, new Intent().putExtra("extra_timeline_entry_uuid", uuid));
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError ex) {
                    Toast.makeText(VideoActivity.this, R.string.delete_video_failed, Toast.LENGTH_LONG).show();
                }
            }).setTag(this);
        }
    }

    /*======================
      Add/Edit/Remove Caption
     ======================*/

    @Override
    public void onCaptionSaved(@NonNull final String caption, final String originalCaption) {
        // Nothing happens when the caption is unchanged. Otherwise the new caption is shown and
        // saved locally before the server confirms it.
        if (video != null && !caption.equals(originalCaption)) {
            final TimelineEntry entry = video.getEntry();
            entry.setCaption(caption);
            timelineStore.save(entry);
            bindVideo(video);

            if (!caption.isEmpty()) {
                AnalyticsTracker.trackAddedCaption("video");
            }
            api.updateCaption(video.getEntry(), caption, new Response.Listener<TimelineEntry>() {
                @Override
                public void onResponse(TimelineEntry item) {
                    Timber.i("Successfully set caption to '%s'", item.getCaption());
                    timelineStore.save(item);
                    publishResult(video);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError ex) {
                    // On failure the original caption is restored, saved and rebound, so the
                    // screen and the store match again.
                    video.getEntry().setCaption(originalCaption);
                    timelineStore.save(entry);
                    bindVideo(video);
                    Toast.makeText(VideoActivity.this, R.string.set_caption_failed, Toast.LENGTH_SHORT).show();
                }
            }).setTag(this);
        }
    }
    /**
     * Shows the changed entry when the current video's timeline entry changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimelineEntryChangedEvent(ItemWrapper wrapped) {
        // TextUtils.equals treats two null ids as equal and a single null as different.
        if (video != null && TextUtils.equals(video.getId(), wrapped.item.getId())) {
            setCurrentVideo(wrapped.item.getVideoEntry());
        }
    }

    @Override
    public void onVideoChanged(Video video) {
        setCurrentVideo(video);
    }

    /**
     * A view-less fragment whose attachment pauses the active player and hides its controls, and
     * whose detachment shows the controls again. Which player it targets is decided by reading the
     * preference at that moment, through the activity's private player fields.
     */
    public static class PlayerHostFragment extends Fragment {

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (PreferenceStore.isLegacyVideoChecked()) {
                VideoViewFragment fragment = getPlayerFragment();
                if (fragment != null) {
                    fragment.pausePlayback();
                    fragment.hideControls();
                }
            } else {
                ExoPlayerFragment fragment = getExoPlayerFragment();
                if (fragment != null) {
                    fragment.pausePlayback();
                    fragment.hideControls();
                }
            }
        }

        @Nullable
        private VideoViewFragment getPlayerFragment() {
            VideoActivity activity = (VideoActivity) getActivity();
            return (activity != null) ? activity.playerFragment : null;
        }

        private ExoPlayerFragment getExoPlayerFragment() {
            VideoActivity activity = (VideoActivity) getActivity();
            return (activity != null) ? activity.exoPlayerFragment : null;
        }

        @Override
        public void onDetach() {
            if (PreferenceStore.isLegacyVideoChecked()) {
                VideoViewFragment fragment = getPlayerFragment();
                if (fragment != null) {
                    // showControls is called with 0 when the caption dialog's back-stack entry is
                    // popped.
                    fragment.showControls(0);
                }
            } else {
                ExoPlayerFragment fragment = getExoPlayerFragment();
                if (fragment != null) {
                    fragment.showControls(0);
                }
            }
            super.onDetach();
        }
    }
}
