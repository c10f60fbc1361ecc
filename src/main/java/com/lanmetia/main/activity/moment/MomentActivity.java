/*
 * Shows one moment's photos: a retrieve fragment loads the moment and then its photos by id, and a
 * player fragment shows the current photo while a scrolling thumbnail strip picks which photo is
 * current and doubles as playback. The MomentPhotoModel in photoFilter decides which list (all
 * photos, tagged highlights or favorites) the strip and player get, and calls back onModeChanged
 * when that choice changes. Option-bar actions change local state and the timeline repository,
 * then call RequestFactory, and several undo their local change on an error response. Changes go
 * back to the caller through setModifiedResult, while deleting the moment returns
 * EXIT_REQUESTED_RESULT_MOMENT_DELETED with the entry id. onMomentReady must run before
 * onPhotosReady, because the latter reads this.moment.
 */
package com.lanmetia.main.activity.moment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ViewStubCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.create_public_moment.ShareToPublicActivity;
import com.lanmetia.main.activity.moment.fragment.MomentOptionsBar;
import com.lanmetia.main.activity.moment.fragment.MomentPlayerFragment;
import com.lanmetia.main.activity.moment.fragment.MomentRetrieveFragment;
import com.lanmetia.main.activity.tag_photo.TagPhotoActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.dialog.CaptionDialogFragment;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.dialog.DeletePhotoDialog;
import com.lanmetia.main.dialog.LoadingDialog;
import com.lanmetia.main.dialog.ShareMediaDialog;
import com.lanmetia.main.dialog.SplitMomentDialog;
import com.lanmetia.main.status.Token;
import com.lanmetia.main.model.CoverPhoto;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.session.EmptyListener;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.changes.ChangeRegistry;
import com.lanmetia.main.storage.queries.PhotosForMomentQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.sync.SyncScheduler;
import com.lanmetia.main.thumbnails.ThumbnailsAdapter;
import com.lanmetia.main.view.MomentScrollerThumbnailsView;
import com.lanmetia.main.view.MomentViewport;
import com.lanmetia.main.view.TintedProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class MomentActivity extends BaseActivity implements MomentPhotoModel.ModeChangeListener, MomentOptionsBar.OptionsBarListener, MomentPlayerFragment.PlayerCallbacks, MomentRetrieveFragment.RetrieveListener, ConfirmDialogFragment.ConfirmListener, CaptionDialogFragment.CaptionListener, DeletePhotoDialog.DeletePhotoListener, SplitMomentDialog.SplitMomentListener, MomentScrollerThumbnailsView.ScrollPositionListener, MomentViewport.InteractionListener {
    /**
     * Request codes that onActivityResult uses to tell the share screen (0) from the tag screen
     * (1).
     */
    private static final int REQUEST_CODE_TAG_ACTIVITY = 1, REQUEST_CODE_SHARE_MOMENT_ACTIVITY = 0;
    /**
     * Result code from TagPhotoActivity that makes onActivityResult record the returned timeline
     * entry as this screen's modified result. The activity stays open.
     */
    private static final int EXIT_REQUESTED_TAG_ACTIVITY = 1;
    /**
     * Result for the caller: the intent carries the updated TimelineEntry under
     * "extra_timeline_entry".
     */
    public final static int EXIT_REQUESTED_RESULT_MODIFIED = 1;
    /**
     * Result for the caller after the whole moment is deleted: the intent carries only the entry
     * id under "extra_timeline_entry_uuid".
     */
    public final static int EXIT_REQUESTED_RESULT_MOMENT_DELETED = 2;
    /**
     * Intent extra holding the serialized Moment that createIntent stores and onCreate reads back.
     */
    private static final String EXTRA_MOMENT = "moment";
    /**
     * The CONTEXT_ strings are fragment tags; dismissDialog finds a loading dialog by the same
     * string it was shown with, so the two must match.
     */
    private static final String CONTEXT_DELETE_MOMENT_DIALOG = "delete_moment";
    private static final String CONTEXT_CAPTION_DIALOG = "caption_dialog";
    private static final String CONTEXT_SHARE_PHOTOS_DOWNLOAD = "share_photos_download";
    private static final String CONTEXT_DELETE_PHOTO = "delete_photo";
    private static final String CONTEXT_SHARE_DIALOG = "share_dialog";
    private static final String CONTEXT_SPLIT_MOMENT = "split_moment";
    /**
     * Both the last-photo dialog and the delete-moment dialog use this id. onPositive tells them
     * apart only by the "initiatedByPhotoDeletion" flag in the context bundle.
     */
    private static final int DIALOG_CONFIRM_DELETE_LAST_PHOTO = 1;
    /**
     * Moments with more than 80 photos in all can show the filter tooltip. With 81 photos and the
     * full list in view, positions above 81 / 2 = 40 qualify.
     */
    private static final int FILTER_THRESHOLD = 80;
    /**
     * Saved-state key for the photo mode, so the chosen filter survives recreation of the
     * activity.
     */
    private final static String CURRENT_FILTER_STATE = "current_filter_state";

    private Toolbar toolbar;
    /**
     * Inflated once in setupViews and then set to null, so a second setupViews call (from
     * reloadMoment) does not inflate it again.
     */
    private ViewStubCompat thumbnailsStub;
    private MomentScrollerThumbnailsView thumbnailsView;
    private ThumbnailsAdapter thumbnailsAdapter;
    private ProgressBar progressBar;
    private ImageView playStateIcon;
    private TextView timestampView, captionView;
    /**
     * Handled like thumbnailsStub: inflated once, then nulled. It stays unused for shared moments.
     */
    private ViewStubCompat optionsBarStub;
    private MomentOptionsBar optionsBar;
    private RelativeLayout trimToggleView;
    private TextView trimToggleText;
    private MomentViewport viewport;
    /**
     * Null until showFilterTooltip first adds the view. Hiding does not reset it, so the tooltip
     * appears at most once per activity instance.
     */
    private View filterTooltip;

    private MomentPlayerFragment playerFragment;
    /**
     * Null until onMomentReady delivers a non-null moment. The methods that read it assume it has
     * been set.
     */
    private Moment moment;

    private TimelineRepository momentRepository;
    private ChangeRegistry favoriteRepository;

    /**
     * Created in onPhotosReady, so it stays null until the photos load. getPhotos and
     * onSaveInstanceState check for that.
     */
    private MomentPhotoModel photoFilter;

    /**
     * True while the thumbnail strip auto-scrolls after a tap. The viewport reads it through
     * isInteractionActive.
     */
    private boolean playing;

    /**
     * HH is the 24-hour hour. A photo taken at 14:05:09 gets the suffix
     * -140509.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    /**
     * Replaced with a fresh instance in onCreate.
     */
    private RequestFactory requestManager = new RequestFactory();

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Photo mode to apply once the model exists. 1 shows all photos, 2 tagged highlights, 3
     * favorites, matching the popup in setupTrimToggle.
     */
    private int filterState;

    /**
     * Only the landscape auto-hide timer posts to this handler, so dispatchTouchEvent can clear
     * every pending hide with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * Tracks the toolbar's state so showControls and hideControls animate only when the state
     * actually changes.
     */
    private boolean controlsVisible = true;

    /**
     * The caller receives EXIT_REQUESTED_RESULT_MODIFIED or EXIT_REQUESTED_RESULT_MOMENT_DELETED
     * through its onActivityResult under the given requestCode.
     */
    public static void startForResult(Activity activity, Moment moment, int requestCode) {
        final Intent intent = createIntent(activity, moment);
        activity.startActivityForResult(intent, requestCode);
    }

    @NonNull
    public static Intent createIntent(Context context, Moment moment) {
        final Intent intent = new Intent(context, MomentActivity.class);
        intent.putExtra(EXTRA_MOMENT, moment);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestManager = new RequestFactory();

        momentRepository = RepositoryProvider.getTimelineRepository();
        favoriteRepository = RepositoryProvider.getChangeRegistry();

        playing = false;

        if (isLandscape()) {
            enterImmersiveMode();
        }

        // Restored before any photos arrive, because onPhotosReady applies filterState to the new
        // model. A missing key falls back to mode 1.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_FILTER_STATE)){
            filterState = savedInstanceState.getInt(CURRENT_FILTER_STATE);
        } else {
            filterState = 1;
        }

        setContentView(R.layout.activity_moment);

        // The intent's moment supplies only the id and ownership flag for the retriever. The full
        // moment comes back through onMomentReady.
        Moment momentItem = (Moment) getIntent().getSerializableExtra(EXTRA_MOMENT);

        progressBar = (TintedProgressBar) findViewById(R.id.centered_progress);
        playStateIcon = (ImageView) findViewById(R.id.play_state_icon);
        timestampView = (TextView) findViewById(R.id.timestamp);
        captionView = (TextView) findViewById(R.id.caption);
        optionsBarStub = (ViewStubCompat) findViewById(R.id.moment_options_bar);
        viewport = (MomentViewport) findViewById(R.id.moment_viewport);

        boolean ownedByCurrentUser = momentItem.getTimelineEntry().isOwnedByCurrentUser();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the "retriever" fragment is still registered, so it is added only when
        // absent and its load is never started twice.
        if (fragmentManager.findFragmentByTag("retriever") == null) {
            final MomentRetrieveFragment fragment = MomentRetrieveFragment.newInstance(momentItem.getId(), ownedByCurrentUser);
            fragmentManager.beginTransaction().add(fragment, "retriever").commit();
        }
    }

    private void enterImmersiveMode() {
        // Builds the flags by API level: navigation hidden on every level, fullscreen from Jelly
        // Bean, and sticky immersive from KitKat, where swiped-in bars hide again by themselves.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void updateTimestamp(Photo currentPhoto) {
        // The view is null before setContentView, so early calls change nothing.
        if (timestampView != null) {
            timestampView.setText(DateFormatter.formatTimeOfDay(currentPhoto.getTakenAt()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onTagRemovedEvent runs only while the
        // screen is started.
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onMomentReady(Moment moment) {
        // A null moment means loading failed: a toast is shown and the screen closes without
        // building any views.
        if (moment == null) {
            Toast.makeText(getApplicationContext(), R.string.load_moment_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Opening an unseen moment clears its highlighted flag, saves the entry and reports
            // the moment as modified, so the caller gets the cleared flag back.
            if (moment.getTimelineEntry().isHighlighted()) {
                Timber.d("Marking previously unseen Moment (%s) as seen", moment.getId());
                moment.getTimelineEntry().setHighlighted(false);
                momentRepository.save(moment.getTimelineEntry());
                setModifiedResult(moment);
            }

            this.moment = moment;
            // Must run before onPhotosReady, because setupToolbar finds the thumbnails stub that
            // setupViews inflates.
            setupToolbar();

            if (this.moment.getTimelineEntry().isOwnedByCurrentUser()) {
                // Owned moments log their start time formatted as yyyy-MM-dd HH:mm:ss; shared
                // moments log no timestamp.
                AnalyticsTracker.trackOpenedMoment(this.moment.getTimelineEntry().copyStartTimestamp().toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
            } else {
                AnalyticsTracker.trackOpenedSharedMoment();
            }
        }
    }

    @Override
    public void onPhotosReady() {
        final List<Photo> photos = this.moment.getPhotos();
        for (Photo photo : photos) {
            photo.deprecatedNoOp();
        }
        // The mode is set before this activity registers as a listener, so onModeChanged does not
        // run for the initial mode, when the adapter and player do not yet exist.
        photoFilter = new MomentPhotoModel(photos);
        photoFilter.setPhotoMode(filterState);
        photoFilter.addModeListener(this);
        setupViews();
    }

    @Override
    public void onPhotosFailed() {
        Toast.makeText(getApplicationContext(), R.string.load_photos_failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both callbacks so the thumbnails view and the model no longer call into this
        // finished activity.
        if (thumbnailsView != null) {
            thumbnailsView.setOnScrollPositionChangeListener(null);
        }

        if (photoFilter != null) {
            photoFilter.clearModeListeners();
        }
    }


    public void setupToolbar() {
        // Returns early when the layout has no toolbar. The trim toggle and thumbnails stub live
        // inside the inflated action bar layout, so they stay null in that case.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_red);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            return;
        }

        View.inflate(this, R.layout.actionbar_moment, toolbar);
        trimToggleView = (RelativeLayout) toolbar.findViewById(R.id.trim_toggle_view);
        trimToggleText = (TextView) toolbar.findViewById(R.id.trim_toggle_text_view);
        thumbnailsStub = (ViewStubCompat) toolbar.findViewById(R.id.scroller_thumbnails_view);

        // In landscape the home button and spacing are removed, and hideControls is posted so it
        // runs after layout, when toolbar.getHeight() is known. Before layout the height would be
        // 0 and the toolbar would not move off screen.
        if (isLandscape()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            final View spacing = toolbar.findViewById(R.id.spacing);
            spacing.setVisibility(View.GONE);

            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the photos load, and onCreate then falls back to mode 1.
        if (photoFilter != null) {
            outState.putInt(CURRENT_FILTER_STATE, photoFilter.getPhotoMode());
        }

    }

    private void showCaptionDialog() {
        // The dialog starts with the current caption, and its result comes back through
        // onCaptionSaved.
        final CaptionDialogFragment fragment = CaptionDialogFragment.newInstance(moment.getTimelineEntry().getCaption());
        fragment.show(getSupportFragmentManager(), CONTEXT_CAPTION_DIALOG);
    }

    private void splitMoment() {
        final Photo selectedPhoto = playerFragment.getCurrentPhoto();

        if (selectedPhoto == null) {
            Toast.makeText(this, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks the full moment, not the filtered list. A one-photo moment cannot be split.
        if (1 == moment.getPhotos().size()) {
            Toast.makeText(this, R.string.cant_split_one_photo_moment, Toast.LENGTH_SHORT).show();
            return;
        }

        // Finds the photo right after the selected one in the full list. The flag is set after the
        // check, so the iteration after the match takes the next photo. For A, B, C with B
        // selected, nextPhoto is C; with C selected it stays null and a toast explains why.
        boolean selectedEncountered = false;
        Photo nextPhoto = null;

        for (Photo photo : moment.getPhotos()) {
            if (selectedEncountered) {
                nextPhoto = photo;
                break;
            }
            selectedEncountered = selectedEncountered || photo.equals(selectedPhoto);
        }

        if (nextPhoto != null) {
            final SplitMomentDialog fragment = SplitMomentDialog.newInstance(selectedPhoto, nextPhoto);
            fragment.show(getSupportFragmentManager(), null);
        } else {
            Toast.makeText(this, R.string.no_photo_after_selected_cant_split, Toast.LENGTH_SHORT).show();
        }
    }

    public void fadeInAndOutAgain(View view) {
        // The fade-out waits for both the one-second delay and the end of the fade-in, so the view
        // appears, holds briefly and disappears again.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        AnimatorSet fadeSequence = new AnimatorSet();
        fadeSequence.play(fadeIn);
        fadeSequence.play(fadeOut).after(1000).after(fadeIn);
        fadeSequence.start();
    }

    public void setupViews() {
        // A moment with no photos cannot be shown, so the screen closes with a toast.
        if (moment.getPhotos().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.moment_contains_no_photos, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // After recreation the fragment manager still holds the "player" fragment, so it is
        // reused. A new one is created only when none exists and the layout has a player
        // container.
        playerFragment = findPlayerFragment();

        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (playerFragment == null && findViewById(R.id.player) != null) {
                playerFragment = MomentPlayerFragment.newInstance(moment);
                fragmentManager.beginTransaction()
                        .replace(R.id.player, playerFragment, "player")
                        .setCustomAnimations(R.anim.player_active_animation, R.anim.player_inactive_animation)
                        .commit();
            }
        } catch (IllegalStateException error) {
            finish();
            return;
        }

        // The caption, filter label and trim toggle exist only in portrait. Only the owner gets
        // the caption hint and the tap-to-edit listener.
        if (!isLandscape()) {
            captionView.setText(moment.getTimelineEntry().getCaption());
            if (moment.getTimelineEntry().isOwnedByCurrentUser()) {
                captionView.setHint(R.string.write_a_caption_to_this_moment);
                captionView.setClickable(true);
                captionView.setOnTouchListener(new TapListener());
            }
            showFilterLabel();
            setupTrimToggle();
        }

        if (thumbnailsStub != null) {
            // Thumbnails show the filtered list from getPhotos, not the full moment.
            thumbnailsView = (MomentScrollerThumbnailsView) thumbnailsStub.inflate();
            thumbnailsStub = null;

            thumbnailsAdapter = new ThumbnailsAdapter(this, moment, getPhotos());

            thumbnailsView.setThumbnailsAdapter(thumbnailsAdapter);
            thumbnailsView.setOnScrollPositionChangeListener(this);
        }

        // The viewport gets the thumbnails view as its touch target and reports taps and zoom back
        // through the InteractionListener methods below.
        viewport.setTouchEventsTarget(thumbnailsView);
        viewport.setOnInteractionListener(this);

        // Shared moments get no options bar. The bar starts invisible, and updateFavoriteState
        // fades it in once the first photo loads.
        if (optionsBarStub != null && !isSharedMoment()) {
            optionsBar = (MomentOptionsBar) optionsBarStub.inflate();
            optionsBar.setVisibility(View.INVISIBLE);
            optionsBar.setMomentOptionsBarListener(this);
            optionsBarStub = null;
        }

        // The spinner is hidden only after every view is set up. The early returns above leave it
        // showing because the screen is closing.
        progressBar.setVisibility(View.GONE);
    }

    private void setupTrimToggle() {
        // The popup is rebuilt on every click, so its counts match the current model. Playback is
        // stopped and the tooltip hidden first, so the strip is not scrolling when the mode
        // changes.
        trimToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    stopPlayback();
                }
                hideFilterTooltip();
                final PopupMenu popupMenu = new PopupMenu(MomentActivity.this, view);
                final int currentPhotosSize = photoFilter.getAllPhotos().size();
                final int taggedPhotosSize = photoFilter.getTaggedPhotos().size();
                final int favoritePhotosSize = photoFilter.getFavoritePhotos().size();

                final Menu menu = popupMenu.getMenu();
                // Item ids 0, 1 and 2 map to photo modes 1, 2 and 3 in the click handler below.
                // Each label shows the size of the list it selects, for example "Show 0
                // highlights" for a moment with no tagged photos.
                menu.add(Menu.NONE, 0, Menu.NONE, String.format("Show all %d photos", currentPhotosSize)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, 1, Menu.NONE, String.format("Show %d highlights", taggedPhotosSize)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, 2, Menu.NONE, String.format("Show %d favorites", favoritePhotosSize)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                // Empty highlight or favorite lists disable their item, so a choice that would
                // show no photos is never offered.
                if (photoFilter.getTaggedPhotos().isEmpty()) {
                    menu.getItem(1).setEnabled(false);
                }

                if (photoFilter.getFavoritePhotos().isEmpty()) {
                    menu.getItem(2).setEnabled(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case 0:
                                photoFilter.setPhotoMode(1);
                                AnalyticsTracker.trackTrimmedMoment("all");
                                break;
                            case 1:
                                photoFilter.setPhotoMode(2);
                                AnalyticsTracker.trackTrimmedMoment("highlights");
                                break;
                            case 2:
                                photoFilter.setPhotoMode(3);
                                AnalyticsTracker.trackTrimmedMoment("favorites");
                                break;
                            default:
                                // No-op.
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
    }

    private void showFilterLabel() {
        // Maps the current mode to its label; an unknown mode leaves the text null. The toggle
        // then fades in, holds and fades out again.
        int currentModeIndex = photoFilter.getPhotoMode();
        final int currentPhotosSize = photoFilter.getAllPhotos().size();
        final int taggedPhotosSize = photoFilter.getTaggedPhotos().size();
        final int favoritePhotosSize = photoFilter.getFavoritePhotos().size();

        String modeString = null;

        switch (currentModeIndex) {
            case 1:
                modeString = String.format("Showing all %d photos", currentPhotosSize);
                break;
            case 2:
                modeString = String.format("Showing %d highlights", taggedPhotosSize);
                break;
            case 3:
                modeString = String.format("Showing %d favorited photos", favoritePhotosSize);
                break;
        }

        trimToggleText.setText(modeString);
        fadeInAndOutAgain(trimToggleView);
    }

    @Override
    public void onPageChanged(int index, int total) {
        // Forwards the player's page position to the thumbnails strip's progress.
        if (thumbnailsView != null) {
            thumbnailsView.setProgress(index, total);
        }
    }


    @Override
    public boolean isInteractionLocked() {
        // Viewport interaction is blocked while the thumbnail strip is scrolling.
        return thumbnailsView.isScrolling();
    }

    @Override
    public boolean isInteractionActive() {
        return playing;
    }

    @Override
    public void onTapInteraction() {
        thumbnailsView.setKeepScreenOn(true);
        animatePlayIcon();
        thumbnailsView.scrollToEnd();
        playing = true;
    }

    @Override
    public void onInteractionStart() {
        thumbnailsView.setKeepScreenOn(false);
        animatePauseIcon();
        playing = false;
    }

    private void stopPlayback() {
        // Unlike onInteractionStart, this stops the strip's scroll itself and leaves keepScreenOn
        // unchanged.
        thumbnailsView.stopScrolling();
        animatePauseIcon();
        playing = false;
    }

    @Override
    public void onZoomedChanged(boolean zoomed) {
        // Tags hide while zoomed, and scrolling is locked so panning a zoomed photo does not
        // change pages. Zooming out shows the tags again after a delay.
        if (zoomed) {
            playerFragment.hideTags();
        } else {
            playerFragment.showTagsDelayed();
        }
        viewport.setScrollLocked(zoomed);
    }

    @Override
    public void onPhotoLoaded(Photo item) {
        // Each loaded photo refreshes the favorite toggle and timestamp and clears any zoom scroll
        // lock.
        updateFavoriteState(item);
        updateTimestamp(item);
        viewport.setScrollLocked(false);
    }

    @Override
    @Nullable
    public List getPhotos() {
        // Returns the filtered list, or null before the photos load.
        return photoFilter == null ? null : photoFilter.getCurrentPhotos();
    }

    @Override
    public void onScrollPositionChanged(int position, boolean byUser) {
        // The tooltip may show once the strip passes the middle of a large moment.
        if (isLargeMomentAt(position)) {
            showFilterTooltip();
        }

        try {
            // The position indexes the filtered list. An out-of-range position is logged, and the
            // player keeps its current photo.
            final Photo photo = (Photo) photoFilter.getCurrentPhotos().get(position);
            playerFragment.setCurrentPhoto(photo);
        } catch (IndexOutOfBoundsException exception) {
            Timber.e(exception, "Failed to get photo at new thumbnail scroll position (%d)", position);
        }

        // A user scroll ends the keep-screen-on that auto-play set.
        if (byUser) {
            thumbnailsView.setKeepScreenOn(false);
        }
    }

    private boolean isLargeMomentAt(int position) {
        // Portrait only, and only until the tooltip has been seen. The photo total counts every
        // photo, but the halfway point uses the current list: with 100 photos and 10 favorites
        // shown, a position above 5 qualifies.
        return !isLandscape()
                && photoFilter.getAllPhotos().size() > FILTER_THRESHOLD
                && position > photoFilter.getCurrentPhotos().size() / 2
                && !PreferenceStore.isPhotoFilteringTooltipSeen();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In landscape each ACTION_DOWN shows the toolbar and restarts a one-second hide timer.
        // Clearing pending callbacks first makes the hide follow the last touch. The event always
        // continues to super.
        if (isLandscape() && MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            showControls();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            }, 1000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no child consumed go to the viewport; the result is false before the viewport
        // exists.
        return viewport != null && viewport.dispatchTouchEvent(event);
    }

    private void showControls() {
        if (!controlsVisible) {
            // Showing moves the toolbar back to y = 0; hiding moves it up by its own height, just
            // off screen.
            toolbar.animate().y(0).start();
            controlsVisible = true;
        }
    }

    private void hideControls() {
        if (controlsVisible) {
            toolbar.animate().y(-toolbar.getHeight()).start();
            controlsVisible = false;
        }
    }

    @Override
    public void onModeChanged() {
        // Pushes the new filtered list to the thumbnails and the player, then updates and flashes
        // the filter label.
        thumbnailsAdapter.setItems(photoFilter.getCurrentPhotos());
        playerFragment.setPhotos(photoFilter.getCurrentPhotos());
        showFilterLabel();
    }

    public void animatePlayIcon() {
        // The pause icon uses the same animation shape; only the drawable differs. The values
        // restored in onAnimationEnd are shared so either animation can follow the other.
        ViewPropertyAnimator.animate(playStateIcon).scaleX(1.1f).scaleY(1.1f).alpha(0.f).setDuration(350L).setListener(new EmptyListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                playStateIcon.setImageResource(R.drawable.play);
                playStateIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playStateIcon.setVisibility(View.GONE);
                ViewHelper.setScaleX(playStateIcon, 0.75f);
                ViewHelper.setScaleY(playStateIcon, 0.75f);
                ViewHelper.setAlpha(playStateIcon, 1.f);
            }
        }).start();
    }

    public void animatePauseIcon() {
        // Same shape as animatePlayIcon: over 350 ms the icon grows from the 0.75 scale it was
        // reset to, up to 1.1, while fading out.
        ViewPropertyAnimator.animate(playStateIcon).scaleX(1.1f).scaleY(1.1f).alpha(0f).setDuration(350L).setListener(new EmptyListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                playStateIcon.setImageResource(R.drawable.pause);
                playStateIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playStateIcon.setVisibility(View.GONE);
                ViewHelper.setScaleX(playStateIcon, 0.75f);
                ViewHelper.setScaleY(playStateIcon, 0.75f);
                ViewHelper.setAlpha(playStateIcon, 1.f);
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up/home finishes the screen; any result set earlier goes back to the caller.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @NonNull
    private String getMomentLabel() { return isSharedMoment() ? "shared moment" : "moment"; }

    private boolean isSharedMoment() { return !moment.getTimelineEntry().isOwnedByCurrentUser(); }

    protected void refreshAdapters() {
        // The model reloads its lists first, so the adapter redraws from the updated data. This
        // checks thumbnailsView, which is set together with the adapter.
        photoFilter.refreshPhotos();
        if (thumbnailsView != null) {
            thumbnailsAdapter.notifyDataSetChanged();
        }
    }

    public void updateFavoriteState(Photo photo) {
        // The photo's trimmed flag is what the favorite toggle shows. The bar, present only for
        // owned moments, fades in on the first call and stays shown because of the fill settings.
        if (optionsBar != null) {
            optionsBar.setFavoriteChecked(photo.isTrimmed());
            if (optionsBar.getVisibility() == View.INVISIBLE) {
                final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                fadeIn.setFillBefore(true);
                fadeIn.setFillAfter(true);
                optionsBar.startAnimation(fadeIn);
                optionsBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onOptionSelected(int id) {
        // Dispatches options-bar ids to the action methods. Most of them act on
        // playerFragment.getCurrentPhoto().
        switch (id) {
            case R.id.moment_option_tag:
                tagPhoto();
                break;
            case R.id.moment_option_favorite:
                toggleFavorite();
                break;
            case R.id.moment_option_cover_photo:
                setCoverPhoto();
                break;
            case R.id.moment_option_change_caption:
                showCaptionDialog();
                break;
            case R.id.moment_option_save_to_gallery:
                saveToGallery();
                break;
            case R.id.moment_option_split_moment:
                splitMoment();
                break;
            case R.id.moment_option_delete_photo:
                deletePhoto();
                break;
            case R.id.moment_option_delete_moment:
                showDeleteMomentDialog();
                break;
            case R.id.moment_option_share_moment:
                shareMoment();
                break;
            case R.id.moment_option_share_photo:
                sharePhoto();
                break;
        }
    }

    @Override
    public void onOptionClicked() {
        // Any option tap stops auto-play first.
        if (playing) {
            stopPlayback();
        }
    }

    private void shareMoment() {
        // The result arrives under REQUEST_CODE_SHARE_MOMENT_ACTIVITY.
        ActivityCompat.startActivityForResult(
                this,
                ShareToPublicActivity.createIntent(this, moment.getTimelineEntry(), false, "moment"),
                REQUEST_CODE_SHARE_MOMENT_ACTIVITY,
                null
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagRemovedEvent(Token token) {
        Timber.d("Handling removed tag event; moment=%s",moment);
        if (moment != null) {
            final PhotosForMomentQuery query = new PhotosForMomentQuery(moment.getId());
            final Moment persistedMoment = momentRepository.getMoment(query);
            if (persistedMoment != null) {
                setModifiedResult(persistedMoment);
            }
        }
        refreshAdapters();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean exitSignaled = false;

        // Sharing counts as success on any result except cancel; tagging counts only on resultCode
        // 1. Either way data must carry a TimelineEntry under "extra_timeline_entry", whose moment
        // becomes this screen's result.
        switch (requestCode) {
            case REQUEST_CODE_SHARE_MOMENT_ACTIVITY:
                if (resultCode != RESULT_CANCELED) {
                    Toast.makeText(getApplication(), R.string.moment_shared_to_explore, Toast.LENGTH_SHORT).show();
                    exitSignaled = true;
                }
                break;
            case REQUEST_CODE_TAG_ACTIVITY:
                exitSignaled = EXIT_REQUESTED_TAG_ACTIVITY == resultCode;
                break;
        }

        if (exitSignaled) {
            final TimelineEntry modified = (TimelineEntry) data.getSerializableExtra("extra_timeline_entry");
            setModifiedResult(modified.getMomentEntry());
        }
    }

    private void setModifiedResult(@NonNull Moment updatedMoment) {
        // Android keeps only the last setResult, so the most recent modified moment is what the
        // caller receives.
        Timber.d("Setting activity result - modified moment: %s", updatedMoment);
        setResult(EXIT_REQUESTED_RESULT_MODIFIED, new Intent().putExtra("extra_timeline_entry", updatedMoment.getTimelineEntry()));
    }

    private void sharePhoto() {
        // Shows a loading dialog and ensures the share folder under public Pictures exists before
        // downloading in the background.
        final Photo photo = playerFragment.getCurrentPhoto();
        showProgressDialog(CONTEXT_SHARE_PHOTOS_DOWNLOAD, "Downloading HD Image");

        final File shareDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.dir_name_narrative_shared) + "/");
        shareDirectory.mkdirs();

        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                // Skips the download when the screen is already closing; onPostExecute still runs
                // with null.
                if (isFinishing()) {
                    return null;
                }

                // The future is both the success and the error listener, so get() returns the
                // bytes or throws ExecutionException for a failed request.
                RequestFuture< byte[] > future = RequestFuture.newFuture();
                requestManager.getBytes(photo.getThumbUrl(), future, future);
                try {
                    // Blocking is allowed here because doInBackground runs off the main thread. No
                    // response within 30 seconds raises TimeoutException.
                    byte[] bytes = future.get(30, TimeUnit.SECONDS);

                    try {
                        // The file name is the photo's capture time, so two photos taken in the
                        // same second map to one name, and the later write replaces the earlier
                        // file.
                        File file = new File(shareDirectory, dateFormat.format(photo.getTakenAt()) + ".jpg");
                        if (!file.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(bytes);
                            fileOutputStream.flush();
                        } finally {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        }

                        return Uri.fromFile(file);
                    } catch (IOException exception) {
                        logError(exception);
                    }
                } catch (InterruptedException exception) {
                    logError(exception);
                } catch (ExecutionException exception) {
                    logError(exception);
                } catch (TimeoutException exception) {
                    logError(exception);
                }

                return null;
            }

            private void logError(Throwable exception) {
                Timber.e(exception, "Failed to share photo");
            }

            @Override
            public void onPostExecute(Uri uri) {
                if (uri != null) {
                    showShareDialog(uri);
                } else {
                    showShareFailed();
                }
            }
        }.execute();
    }

    private void showShareFailed() {
        // Nothing is dismissed or shown once the screen is finishing.
        if (!isFinishing()) {
            dismissDialog(CONTEXT_SHARE_PHOTOS_DOWNLOAD);
            Toast.makeText(this, R.string.share_photo_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showShareDialog(Uri uri) {
        dismissDialog(CONTEXT_SHARE_PHOTOS_DOWNLOAD);
        final ShareMediaDialog fragment = ShareMediaDialog.newInstance(uri, getMomentLabel());
        fragment.show(getSupportFragmentManager(), CONTEXT_SHARE_DIALOG);
    }

    private void toggleFavorite() {
        // Changes local state first: the trimmed flag, the saved entry and the change registry. It
        // then sends the request. For a non-favorite photo, newState is true and the photo is
        // registered; if the request fails, the flag returns to false and the photo is
        // unregistered.
        final Photo photo = playerFragment.getCurrentPhoto();

        final boolean priorState = photo.isTrimmed();
        final boolean newState = !priorState;

        photo.setTrimmed(newState);
        momentRepository.save(photo.getMoment().getTimelineEntry());
        if (newState) {
            favoriteRepository.register(photo);
        } else {
            favoriteRepository.unregister(photo);
        }

        // Only adding a favorite is tracked.
        if (newState) {
            AnalyticsTracker.trackAddToFavorites("photo");
        }

        requestManager.setFavorite(photo, newState, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                setModifiedResult(moment);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NarrativeApplication.getInstance(), R.string.failed_to_favorite_photo, Toast.LENGTH_SHORT).show();
                photo.setTrimmed(priorState);
                momentRepository.save(photo.getMoment().getTimelineEntry());
                if (priorState) {
                    favoriteRepository.register(photo);
                } else {
                    favoriteRepository.unregister(photo);
                }
            }
        });

        // The toggle and lists update at once, before the server answers.
        updateFavoriteState(photo);
        refreshAdapters();
    }

    private void setCoverPhoto() {
        final Photo photo = playerFragment.getCurrentPhoto();

        // Nothing is sent when the photo is already a cover.
        if (moment.isCoverPhoto(photo)) {
            Toast.makeText(NarrativeApplication.getInstance(), R.string.already_cover_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        // coverPhotoFrom returns the cover that was replaced, which the error listener restores.
        final CoverPhoto priorCoverPhoto = this.moment.coverPhotoFrom(photo);
        momentRepository.save(moment.getTimelineEntry());

        // The request sends the uuids of every current cover, not only the new one.
        List<String> coverPhotosIds = new ArrayList<String>();
        for (CoverPhoto coverPhoto : moment.getCoverPhotos()) {
            coverPhotosIds.add(coverPhoto.getUuid());
        }

        AnalyticsTracker.trackSetCoverPhoto();

        requestManager.setCoverPhotos(moment.getId(), coverPhotosIds, new Response.Listener<Moment>() {
            @Override
            public void onResponse(Moment moment) {
                momentRepository.save(moment.getTimelineEntry());
                Toast.makeText(NarrativeApplication.getInstance(), R.string.cover_photo_update_success, Toast.LENGTH_SHORT).show();
                refreshAdapters();
                setModifiedResult(MomentActivity.this.moment);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NarrativeApplication.getInstance(), R.string.cover_photo_update_failed, Toast.LENGTH_SHORT).show();
                // No shadowing here, so the field's moment gets its prior cover back and is saved
                // again.
                moment.setCoverPhoto(priorCoverPhoto);
                momentRepository.save(moment.getTimelineEntry());
            }
        });
    }

    private void saveToGallery() {
        // Hands the download to the system DownloadManager, which keeps running after this screen
        // closes. The toast appears before the request is queued.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File savedDirectory = new File(pictures, getString(R.string.dir_name_narrative_saved));
        savedDirectory.mkdirs();

        AnalyticsTracker.trackDownload("photo", 1);

        Photo photo = playerFragment.getCurrentPhoto();
        DownloadManager.Request request = null;

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        request = new DownloadManager.Request(Uri.parse(photo.getThumbUrl()));

        //Load Request
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        Toast.makeText(this, R.string.check_your_downloads_app, Toast.LENGTH_SHORT).show();

        //Timestamp for the title and the file name
        String timeStamp = dateFormat.format(photo.getTakenAt());

        //Set the rest of the properties and download
        request.setTitle("Snapcam photo taken at " + timeStamp);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("image/jpeg");
        // The file lands in public Pictures under the saved folder, named by capture time as in
        // sharePhoto.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, getString(R.string.dir_name_narrative_saved) + "/" + timeStamp + ".jpg");
        downloadManager.enqueue(request);
    }

    private void tagPhoto() {
        // The result arrives under REQUEST_CODE_TAG_ACTIVITY, with a fade transition instead of
        // the default.
        AnalyticsTracker.trackStartedTagMode("moment");
        final Intent intent = TagPhotoActivity.newIntent(this, moment, playerFragment.getCurrentPhoto());
        startActivityForResult(intent, REQUEST_CODE_TAG_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void deletePhoto() {
        final Photo photo = playerFragment.getCurrentPhoto();
        // Counts the full moment, not the filtered list. Removing the last photo goes through the
        // confirm dialog, which deletes the whole moment; any other photo goes through
        // DeletePhotoDialog to onDeletePhoto.
        final boolean lastPhoto = 1 == moment.getPhotos().size();

        if (photo == null) {
            Toast.makeText(this, "No photo selected", Toast.LENGTH_SHORT).show();
        } else if (lastPhoto) {
            showDeletePhotoDialog();
        } else {
            DeletePhotoDialog.newInstance(photo).show(getSupportFragmentManager(), null);
        }
    }

    private void showDeletePhotoDialog() {
        Bundle initiatedByPhotoDeletion = new Bundle();
        // The flag makes onPositive also track a photo deletion before the moment deletion.
        initiatedByPhotoDeletion.putBoolean("initiatedByPhotoDeletion", true);
        ConfirmDialogFragment.newInstance("Delete last photo?", "The moment will also be deleted.",
                getString(R.string.delete), getString(R.string.cancel),
                DIALOG_CONFIRM_DELETE_LAST_PHOTO, initiatedByPhotoDeletion)
                .show(getSupportFragmentManager(), null);
    }

    private void showDeleteMomentDialog() {
        // An empty bundle makes getBoolean return false in onPositive, so only the moment deletion
        // is tracked.
        ConfirmDialogFragment.newInstance(getString(R.string.dialog_title_delete_moment),
                getString(R.string.delete), getString(R.string.cancel),
                DIALOG_CONFIRM_DELETE_LAST_PHOTO, new Bundle())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDeletePhoto(@NonNull final Photo photo) {
        // Nothing changes locally until the server confirms. The photo then leaves the thumbnails,
        // the filter and the moment; on failure the views are rebuilt through reloadMoment.
        showProgressDialog(CONTEXT_DELETE_PHOTO, getString(R.string.deleting_selected_photo));

        AnalyticsTracker.trackDeleteWithCount("photo", getMomentLabel(), 1);

        requestManager.deletePhotos(Collections.singletonList(photo.getId()), new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                thumbnailsAdapter.removeItem(photo);
                removePhotoFromFilter(photo);
                updateCoverAfterDelete(photo);
                dismissDialog(CONTEXT_DELETE_PHOTO);
                Toast.makeText(NarrativeApplication.getInstance(), R.string.photo_delete_success, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reloadMoment();
                dismissDialog(CONTEXT_DELETE_PHOTO);
                Toast.makeText(NarrativeApplication.getInstance(), R.string.photo_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSplit(@NonNull final Photo photoUpAfterSplit) {
        showProgressDialog(CONTEXT_SPLIT_MOMENT, getString(R.string.splitting_moment_in_progress));
        // On success every photo after photoUpAfterSplit in the moment's list leaves the
        // thumbnails and the filter, while photoUpAfterSplit itself stays. For A, B, C, D split
        // after B, C and D are removed. A sync is then requested.
        requestManager.splitAfter(photoUpAfterSplit.getId(), photoUpAfterSplit.getMomentUuid(), new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {

                boolean post = false;

                List<Photo> photos = moment.getPhotos();

                for (int i = 0, size = photos.size(); i < size; i++) {
                    if (post) {
                        thumbnailsAdapter.removeItem(photos.get(i));
                        removePhotoFromFilter(photos.get(i));
                    }
                    // The flag turns on at the match, so removal starts with the next index.
                    post = post || photos.get(i).equals(photoUpAfterSplit);
                }

                SyncScheduler.requestSync();
                dismissDialog(CONTEXT_SPLIT_MOMENT);
                Toast.makeText(NarrativeApplication.getInstance(), R.string.moment_successfully_split, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog(CONTEXT_SPLIT_MOMENT);
                Toast.makeText(NarrativeApplication.getInstance(), R.string.split_moment_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPositive(int id, Bundle context) {
        // Handles both confirm dialogs, which share this id, and deletes the whole timeline entry.
        if (DIALOG_CONFIRM_DELETE_LAST_PHOTO == id) {
            showProgressDialog(CONTEXT_DELETE_MOMENT_DIALOG, getString(R.string.deleting_moment));

            boolean initiatedByPhotoDeletion = context.getBoolean("initiatedByPhotoDeletion");

            if (initiatedByPhotoDeletion) {
                AnalyticsTracker.trackDeleteWithCount("photo", getMomentLabel(), 1);
            }

            AnalyticsTracker.trackDelete("moment", getMomentLabel());

            final TimelineEntry entry = moment.getTimelineEntry();

            requestManager.deleteStory(entry, new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer integer) {
                    momentRepository.purge(entry);
                    setResult(EXIT_REQUESTED_RESULT_MOMENT_DELETED, new Intent().putExtra("extra_timeline_entry_uuid", entry.getId()));
                    dismissDialog(CONTEXT_DELETE_MOMENT_DIALOG);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog(CONTEXT_DELETE_MOMENT_DIALOG);
                    Toast.makeText(NarrativeApplication.getInstance(), R.string.moment_delete_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onNegative(int id, Bundle context) {
        // no-op
    }

    private void removePhotoFromFilter(Photo photo) {
        // If the filtered view becomes empty, the mode falls back to 1, all photos. For example,
        // deleting the only favorite while favorites are shown switches back to all photos.
        photoFilter.removePhoto(photo);

        if (photoFilter.getCurrentPhotos().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.no_more_photos_with_this_filter, Toast.LENGTH_SHORT).show();
            photoFilter.setPhotoMode(1);
        }
    }

    private void updateCoverAfterDelete(@NonNull Photo photo) {
        // Checked before removePhoto, which replaces the cover. The moment is reported as modified
        // only when a cover changed, but the entry is saved either way.
        final boolean coverPhotoWasDeleted = moment.isCoverPhoto(photo);
        // removePhoto puts the photo with the greatest position in place of each cover that showed
        // the deleted photo. Collections.max there throws on an empty list, but deletePhoto only
        // opens DeletePhotoDialog when the moment has more than one photo, so one remains here.
        moment.removePhoto(photo);
        if (coverPhotoWasDeleted) {
            setModifiedResult(moment);
        }
        momentRepository.save(moment.getTimelineEntry());
    }

    private void reloadMoment() {
        // Re-runs setupViews, whose stubs were consumed on the first run, so existing views are
        // refreshed rather than inflated again. The toolbar is set up only if it was never found.
        setupViews();
        if (toolbar == null) {
            setupToolbar();
        }
    }

    private boolean isLandscape() {
        // Reads a boolean resource.
        return getResources().getBoolean(R.bool.landscape);
    }

    private void showProgressDialog(String context, String message) {
        // The dialog is tagged with context so dismissDialog can find it later.
        final LoadingDialog fragment = LoadingDialog.newInstance(message);
        fragment.show(getSupportFragmentManager(), context);
    }

    private void dismissDialog(String context) {
        // Does nothing when no dialog with that tag is showing. A fragment found under the tag
        // must be a LoadingDialog.
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(context);
        if (dialog != null) {
            ((LoadingDialog) dialog).dismiss();
        }
    }

    @Nullable
    private MomentPlayerFragment findPlayerFragment() {
        // Null until setupViews has added the player.
        return (MomentPlayerFragment) getSupportFragmentManager().findFragmentByTag("player");
    }

    @Override
    public void onCaptionSaved(@NonNull String newCaption, final String priorCaption) {
        // The view updates at once. Saving and the request happen only when the text actually
        // changed, and an empty prior caption also counts as adding one.
        captionView.setText(newCaption);
        if (!priorCaption.equals(newCaption)) {
            final TimelineEntry entry = moment.getTimelineEntry();
            entry.setCaption(newCaption);
            momentRepository.save(entry);

            if (priorCaption.equalsIgnoreCase("")) {
                AnalyticsTracker.trackAddedCaption("moment");
            }

            requestManager.updateCaption(moment.getTimelineEntry(), newCaption, new Response.Listener<TimelineEntry>() {
                @Override
                public void onResponse(TimelineEntry timelineEntry) {
                    setModifiedResult(moment);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the view, the entry and the repository go back to the prior
                    // caption, and a database-change broadcast is sent. The toast is skipped if
                    // the screen is closing.
                    Timber.d(error, "Failed to save caption");
                    captionView.setText(priorCaption);
                    entry.setCaption(priorCaption);
                    momentRepository.save(entry);
                    BroadcastSender.sendDatabaseModification();

                    if (!isFinishing()) {
                        Toast.makeText(MomentActivity.this, R.string.set_caption_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Turns a single tap on the caption into the caption dialog.
     */
    private class TapListener implements View.OnTouchListener {

        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(MomentActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap during playback stops it; otherwise the viewport is told to ignore its
                // next tap. Either way the caption dialog opens.
                if (playing) {
                    stopPlayback();
                } else {
                    viewport.ignoreNextTap();
                }
                showCaptionDialog();
                return true;
            }
        });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    private void showFilterTooltip() {
        // Added to the window's decor view only once. It starts hidden and raised by the offset in
        // positionFilterTooltip, then slides down to its place while fading in. Owners and viewers
        // see different text, and tapping the text hides it.
        if (filterTooltip == null) {
            filterTooltip = View.inflate(this, R.layout.photo_filter_tooltip, null);
            final TextView textView = (TextView) filterTooltip.findViewById(R.id.text);
            textView.setText(moment.getTimelineEntry().isOwnedByCurrentUser() ?
                    getString(R.string.photo_filter_tooltip_private_text) :
                    getString(R.string.photo_filter_tooltip_public_text));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFilterTooltip();
                }
            });
            final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(filterTooltip);
            positionFilterTooltip();
            ViewPropertyAnimator.animate(filterTooltip).alpha(1f).translationY(0f).start();
        }
    }

    private void positionFilterTooltip() {
        filterTooltip.setAlpha(0f);
        // The offset is negated so the tooltip sits that many pixels above its resting position
        // before the show animation runs.
        final int tooltipHeight = -getResources().getDimensionPixelSize(R.dimen.filter_tooltip_y_offset);
        filterTooltip.setY(tooltipHeight);
    }

    public void hideFilterTooltip() {
        // Marks the tooltip as seen, so isLargeMomentAt stops returning true. It then fades and
        // slides back up by the same offset before the view is removed.
        if (filterTooltip != null) {
            PreferenceStore.setPhotoFilteringTooltipSeen(true);
            filterTooltip.setAlpha(1f);
            final int tooltipHeight = -getResources().getDimensionPixelSize(R.dimen.filter_tooltip_y_offset);
            ViewPropertyAnimator.animate(filterTooltip).alpha(0f).translationY((float) tooltipHeight).setListener(new EmptyListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                    // The view is detached in the listener's onAnimationEnd callback.
                    decorView.removeView(filterTooltip);
                }
            }).start();
        }
    }

}
