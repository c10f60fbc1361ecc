/*
 * Lets the user share one timeline entry publicly, edit its caption, send its short link
 * elsewhere, or unshare it again. Most changes follow one order: the in-memory entry is changed
 * and saved to the timeline repository first, then the server is called through RequestFactory,
 * and some error handlers put the old values back. Sharing to explore saves any edited caption
 * first and then adds a headless fragment obtained from the entry's convert call; onShareSucceeded
 * and onShareFailed are this activity's ShareCallback handlers. The caption is also saved whenever
 * the activity pauses, unless a share has completed since the last share fragment was started.
 * Changed entries go back to the caller through setResult.
 */
package com.lanmetia.main.activity.create_public_moment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.dialog.CaptionDialogFragment;
import com.lanmetia.main.dialog.LoadingDialog;
import com.lanmetia.main.share.dialog.ShareCallback;
import com.lanmetia.main.share.dialog.ShareException;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.session.DialogHelper;
import com.lanmetia.main.session.StatusBarTinter;
import com.lanmetia.main.caption.CaptionValidator;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.sync.SyncScheduler;
import com.lanmetia.main.view.CoverPhotosCollageView;
import com.lanmetia.main.sharing.FragmentCapture;
import com.lanmetia.main.sharing.PairedEventTracker;
import timber.log.Timber;

public class ShareToPublicActivity extends BaseActivity implements CaptionDialogFragment.CaptionListener, ShareCallback {

    private static final String TAG_CAPTION_DIALOG = "caption_dialog";
    private static final String TAG_SHARING_PROGRESS = "sharing_progress";
    private static final String TAG_SHARE_TO_PUBLIC = "share_to_public";

    /**
     * Key for the boolean that onCreate passes to the collage as its reversed-layout flag.
     */
    private static final String EXTRA_CREATED_BY_FLOW = "state";

    // extras
    private static final String EXTRA_TIMELINE_ENTRY = "timeline_entry";

    // results
    private static final String EXTRA_TIMELINE_ENTRY_RESULT = "extra_timeline_entry";

    private Button exploreButton;
    private Button facebookButton;
    private Button otherButton;

    private TextView captionView;
    /**
     * Mutated in place by caption edits, sharing and unsharing, and saved to the repository after
     * each change.
     */
    private TimelineEntry timelineEntry;
    /**
     * Caption at launch; it decides whether explore sharing must save the caption first, it is
     * restored when a caption update fails, and an empty value triggers the added-caption
     * analytics event.
     */
    private String originalCaption;

    private CaptionValidator captionFilter;
    private RequestFactory momentService = new RequestFactory();
    private TimelineRepository timelineRepository;

    /**
     * Reset by startShareFragment and set by onShareSucceeded; while true, onPause does not save
     * the caption.
     */
    private boolean shareCompleted;

    private static final String EXTRA_ANALYTICS_EVENT_ORIGIN = "analytics_event_origin";

    @NonNull
    public static Intent createIntent(Context context, @NonNull TimelineEntry timelineEntry, boolean state, String analyticsEventOrigin) {
        Intent intent = new Intent(context, ShareToPublicActivity.class);
        intent.putExtra(EXTRA_TIMELINE_ENTRY, timelineEntry);
        intent.putExtra(EXTRA_CREATED_BY_FLOW, state);
        intent.putExtra(EXTRA_ANALYTICS_EVENT_ORIGIN, analyticsEventOrigin);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_public);

        StatusBarTinter.applyTranslucentStatusBar(this, R.color.story_red_two);

        timelineRepository = RepositoryProvider.getTimelineRepository();
        // No null check: the activity depends on createIntent having supplied the entry.
        timelineEntry = (TimelineEntry) getIntent().getSerializableExtra(EXTRA_TIMELINE_ENTRY);
        originalCaption = timelineEntry.getCaption();

        boolean flowVariation = getIntent().getBooleanExtra(EXTRA_CREATED_BY_FLOW, false);
        CoverPhotosCollageView collageView = (CoverPhotosCollageView) findViewById(R.id.cover_photos_collage);
        collageView.setReversedLayout(flowVariation);
        collageView.setCollagePictures(timelineEntry.getRenderedItems());

        captionView = (TextView) findViewById(R.id.caption);
        captionView.setText(timelineEntry.getCaption());
        captionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCaptionDialog();
            }
        });

        exploreButton = (Button) findViewById(R.id.button_share_to_explore);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToExplore();
            }
        });

        facebookButton = (Button) findViewById(R.id.button_share_to_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMomentLink(1);
            }
        });

        otherButton = (Button) findViewById(R.id.button_share_to_other);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMomentLink(0);
            }
        });

        captionFilter = new CaptionValidator();
        // refreshShareState runs last so the explore button and options menu match the entry's
        // visibility on first display.
        setupActionBar(timelineEntry);
        refreshShareState();
    }

    /**
     * The explore button is enabled only for non-public entries; invalidating the menu makes
     * onCreateOptionsMenu add or drop the unshare option.
     */
    private void refreshShareState() {
        if (timelineEntry.isPublic()) {
            exploreButton.setEnabled(false);
        } else {
            exploreButton.setEnabled(true);
        }
        exploreButton.setText(getString(R.string.share_to_explore));

        supportInvalidateOptionsMenu();
    }

    private void setupActionBar(TimelineEntry timelineEntry) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if (timelineEntry.isMoment()) {
            actionBar.setTitle(getString(R.string.share_moment));
        } else {
            actionBar.setTitle(getString(R.string.share_video));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first because refreshShareState rebuilds it on every call, and the
        // unshare entry would otherwise be added again each time.
        menu.clear();
        if (timelineEntry.hasVisibility("public")) {
            menu.addSubMenu(Menu.NONE, R.id.menu_option_unshare, Menu.NONE,
                    "Unshare Moment").setIcon(R.drawable.ic_selection_more);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityCompat.finishAfterTransition(this);
                break;
            case R.id.menu_option_unshare:
                confirmUnshare();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The local change is saved before the server call. On success the server's copy replaces it
     * and a sync is requested; on failure the public group and visibility are restored and saved
     * again.
     */
    private void confirmUnshare() {
        DialogHelper.showUnshareDialog(this, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                timelineEntry.removeSharedGroup("public");
                timelineEntry.setVisibility("private");
                timelineRepository.save(timelineEntry);
                AnalyticsTracker.trackUnshare("shared moment", "share view");

                momentService.makePrivate(timelineEntry, new Response.Listener<TimelineEntry>() {
                    @Override
                    public void onResponse(TimelineEntry result) {
                        timelineRepository.save(result);
                        SyncScheduler.requestSync();
                        Toast.makeText(getApplicationContext(), "Moment unshared", Toast.LENGTH_SHORT).show();
                        // Runs after the server confirms, so the explore button is re-enabled only
                        // once the entry is private on both sides.
                        refreshShareState();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NarrativeApplication.getInstance(), R.string.unshare_failed, Toast.LENGTH_SHORT).show();

                        // revert the local change
                        timelineEntry.addSharedGroup("public");
                        timelineEntry.setVisibility("public");
                        timelineRepository.save(timelineEntry);
                    }
                });
            }
        });
    }

    /**
     * A caption that is too long only shows a warning. Otherwise an unchanged caption starts
     * sharing at once; a changed one goes through saveCaptionThenShare. Example: original "Beach",
     * view text "Beach day", so the caption is sent first.
     */
    private void shareToExplore() {
        String caption = getCaption();

        if (captionFilter.setCaption(caption).isTooLong()) {
            captionFilter.showWarning(this);
        } else {
            hideKeyboard();
            showSharingProgress();
            // getCaption returns the view text via toString, so it is never null here even if
            // originalCaption is.
            if (caption.equals(originalCaption)) {
                startShareFragment();
            } else {
                saveCaptionThenShare(caption);
            }
        }
    }

    /**
     * The stored short URL is reused only when the entry is public and the URL is non-empty.
     * Otherwise makePublic is called first and its returned URL is used.
     */
    private void shareMomentLink(int urlSenderLabel) {
        if (timelineEntry.hasVisibility("public")
                && !TextUtils.isEmpty(timelineEntry.getShortUrl())) {
            dispatchShare(urlSenderLabel);
        } else {
            fetchLinkAndShare(urlSenderLabel);
        }
    }

    /**
     * Reads the short URL from the entry, so fetchLinkAndShare must copy it in before calling
     * this.
     */
    private void dispatchShare(int urlSenderLabel) {
        String url = timelineEntry.getShortUrl();
        // 1 shares to Facebook, anything else opens the system chooser
        if (urlSenderLabel == 1) {
            shareToFacebook(url);
        } else {
            shareTextChooser(url);
        }
    }

    private void shareTextChooser(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, "Share Moment Link"));
    }

    /**
     * With the app installed the text is sent straight to its package; without it the web sharer
     * page opens in a browser with the link appended as the u parameter.
     */
    private void shareToFacebook(String url) {
        if (isFacebookInstalled()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(intent);
        } else {

            String sAux = "https://www.facebook.com/sharer/sharer.php?u="+ url;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(sAux));
            startActivity(i);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent; that is the only way
     * this returns false.
     */
    private boolean isFacebookInstalled() {
        boolean installed;
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException ex) {
            installed = false;
        }
        return installed;
    }

    /**
     * makePublic both publishes the entry and returns its short URL. On error only the progress
     * dialog is hidden and nothing is shared.
     */
    private void fetchLinkAndShare(final int urlSenderLabel) {
        showProgressDialog("Retrieving Share Link");

        momentService.makePublic(timelineEntry, new Response.Listener<TimelineEntry>() {
                    @Override
                    public void onResponse(TimelineEntry result) {
                        // Copied into the in-memory entry, not only into the saved result, because
                        // dispatchShare and refreshShareState read timelineEntry.
                        timelineEntry.setShortUrl(result.getShortUrl());
                        timelineEntry.setVisibility(result.getVisibility());
                        timelineRepository.save(result);

                        hideProgressDialog();
                        dispatchShare(urlSenderLabel);
                        refreshShareState();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * The dialog is seeded from the entry's stored caption, not from the text currently in the
     * view.
     */
    private void showCaptionDialog() {
        CaptionDialogFragment captionDialog =
                CaptionDialogFragment.newInstance(timelineEntry.getCaption());
        captionDialog.show(getSupportFragmentManager(), TAG_CAPTION_DIALOG);
    }

    @Override
    public void onCaptionSaved(@NonNull String captionText, String caption) {
        // The view is updated first because saveCaption and later getCaption calls read their text
        // from the view or the argument, not from the dialog.
        captionView.setText(captionText);
        saveCaption(captionText);
    }

    @NonNull
    private String getCaption() {
        return captionView.getText().toString();
    }

    private void hideKeyboard() {
        captionView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(captionView.getWindowToken(), 0);
    }

    private void showSharingProgress() {
        showProgressDialog("Sharing moment");
    }

    /**
     * Both progress messages use the same tag, so hideProgressDialog closes whichever one is
     * showing.
     */
    private void showProgressDialog(String message) {
        LoadingDialog dialog = LoadingDialog.newInstance(message);
        dialog.show(getSupportFragmentManager(), TAG_SHARING_PROGRESS);
    }

    private void saveCaptionThenShare(String caption) {
        saveMoment(caption, new Response.Listener<TimelineEntry>() {
            @Override
            public void onResponse(TimelineEntry result) {
                startShareFragment();
            }
        });
    }

    /**
     * Local-first save: caption set and stored, analytics only when the entry had no caption at
     * launch, result 1 set, then the server update. The listener runs only on success; on failure
     * the original caption is restored, saved and broadcast, and an error is shown.
     */
    private void saveMoment(String caption, Response.Listener<TimelineEntry> listener) {
        timelineEntry.setCaption(caption);
        timelineRepository.save(timelineEntry);
        if (TextUtils.isEmpty(originalCaption)) {
            AnalyticsTracker.trackAddedCaption("share to public");
        }
        // The result is set before the server answers, so the caller receives the edited entry
        // even if the activity finishes while the request is pending.
        setResultWithEntry(1, timelineEntry);
        momentService.updateCaption(timelineEntry, caption, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        timelineEntry.setCaption(originalCaption);
                        timelineRepository.save(timelineEntry);
                        BroadcastSender.sendDatabaseModification();
                        showShareError(new ShareException(getString(R.string.set_caption_failed), error));
                    }
                });
    }

    /**
     * Logs the failure, closes any progress dialog and shows the exception's message as a toast.
     */
    private void showShareError(ShareException e) {
        Timber.e(e, "Failed to share Moment to public");

        hideProgressDialog();
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void hideProgressDialog() {
        // findFragmentByTag returns null when no dialog is showing, so the call then does nothing.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(TAG_SHARING_PROGRESS);
        if (dialog != null) {
            ((LoadingDialog) dialog).dismiss();
        }
    }

    private void startShareFragment() {
        // Cleared so a pause during this share still saves the caption until onShareSucceeded sets
        // it again.
        shareCompleted = false;
        Fragment sharer =
                ((FragmentCapture) timelineEntry.convert(new FragmentCapture())).fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .add(sharer, TAG_SHARE_TO_PUBLIC)
                .commit();
    }

    /**
     * Runs every time the activity leaves the foreground. The caption is sent to the server even
     * when it equals originalCaption, because no comparison is made here.
     */
    @Override
    public void onPause() {
        super.onPause();
        String caption = getCaption();
        if (captionFilter.setCaption(caption).isTooLong()) {
            captionFilter.showWarning(this);
        } else {
            if (!shareCompleted) {
                saveCaption(caption);
            }
        }
    }

    /**
     * Records the paired analytics event, marks the entry public locally, and sets result 4.
     * refreshShareState then disables the explore button.
     */
    @Override
    public void onShareSucceeded() {
        timelineEntry.convert(new PairedEventTracker(
                getAnalyticsOrigin(), "public moments"));

        timelineEntry.addSharedGroup("public");
        timelineEntry.setVisibility("public");
        timelineRepository.save(timelineEntry);
        shareCompleted = true;

        setResultWithEntry(4, timelineEntry);
        hideProgressDialog();
        refreshShareState();
    }

    /**
     * Later calls replace earlier results. For example, a caption save sets 1, then a successful
     * share sets 4, so the caller receives 4.
     */
    private void setResultWithEntry(int result, @NonNull TimelineEntry timelineEntry) {
        setResult(result, new Intent().putExtra(EXTRA_TIMELINE_ENTRY_RESULT, timelineEntry));
    }

    /**
     * Returns null if the caller passed no origin.
     */
    private String getAnalyticsOrigin() {
        return getIntent().getStringExtra(EXTRA_ANALYTICS_EVENT_ORIGIN);
    }

    @Override
    public void onShareFailed(ShareException e) {
        showShareError(e);
    }

    /**
     * Used from onCaptionSaved and onPause; success only logs, and failure is handled inside
     * saveMoment.
     */
    private void saveCaption(String caption) {
        saveMoment(caption, new Response.Listener<TimelineEntry>() {
            @Override
            public void onResponse(TimelineEntry result) {
                Timber.i("Successfully set caption: %s", result);
            }
        });
    }

}
