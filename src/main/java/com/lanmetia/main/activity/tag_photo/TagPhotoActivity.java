/*
 * Screen for tagging a person on one photo of a moment. A tap on the photo places a "Who is this?"
 * marker, and later taps move it. The search field then shows in the toolbar, and typed text
 * drives a debounced person search whose results fill a panel kept above the keyboard. Picking a
 * person either tags at once or asks for confirmation first. A successful tag updates the moment
 * and photo, saves the timeline entry and returns it as the activity result. The flags
 * awaitingTagPoint and hasTagPoint, with the visibility of the search item and panel, hold the
 * tagging state shared by taps, back presses, dialog answers and server replies.
 */
package com.lanmetia.main.activity.tag_photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.tag_photo.fragment.PersonSearchFragment;
import com.lanmetia.main.activity.tag_photo.fragment.TagPhotoFragment;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.MenuKeyHelper;
import com.lanmetia.main.session.NavigationBarUtils;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.view.DetectBackEditText;
import com.lanmetia.main.view.TagImageView;

import timber.log.Timber;

public class TagPhotoActivity extends BaseActivity implements PersonSearchFragment.OnPersonSelectedListener,
        ConfirmDialogFragment.ConfirmListener, TagImageView.OnPhotoViewTapListener {

    /**
     * Both come deserialized from the intent extras. They are modified in place after a successful
     * tag, and the moment's timeline entry is what the activity returns.
     */
    private Photo photo;
    private Moment moment;

    private TagPhotoFragment photoFragment;

    /**
     * While awaitingTagPoint is true, the next tap places a new marker. While hasTagPoint is true,
     * taps move it. Both are false while a person is being chosen, confirmed or tagged on the
     * server.
     */
    private boolean awaitingTagPoint;
    private boolean hasTagPoint;

    /**
     * Holds the last tap as pointX and pointY in slots 0 and 1 and the relative point in slots 2
     * and 3. tagUser sends only slots 0 and 1.
     */
    private float[] touchCoordinates = new float[4];


    private DetectBackEditText searchEditText;
    private MenuItem searchMenuItem;
    private Drawable clearIcon;

    private FrameLayout searchContainer;
    private PersonSearchFragment searchFragment;

    private RequestFactory tagService = new RequestFactory();
    private TimelineRepository momentRepository = RepositoryProvider.getTimelineRepository();

    private Handler handler = new Handler();

    /**
     * Runs after the debounce delay. It shows the clear icon, searches with the text as it is at
     * run time rather than at scheduling time, and reveals the results panel.
     */
    private Runnable showSearchRunnable = new Runnable() {
        public void run() {
            searchEditText.setCompoundDrawables(null, null, clearIcon, null);
            searchFragment.search(searchEditText.getText().toString());
            searchContainer.setVisibility(View.VISIBLE);
        }
    };


    @NonNull
    public static Intent newIntent(Context context, Moment moment, Photo photo) {
        return new Intent(context, TagPhotoActivity.class)
                .putExtra("moment", moment)
                .putExtra("photo", photo);
    }

    @Override
    public void onBackPressed() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
        } else if (searchMenuItem.isVisible()) {
            setSearchVisible(false);
            photoFragment.highlightTag(0);
            awaitingTagPoint = true;
            hasTagPoint = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_photo);

        searchContainer = (FrameLayout) findViewById(R.id.search);

        moment = (Moment) getIntent().getSerializableExtra("moment");
        photo = (Photo) getIntent().getSerializableExtra("photo");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction;

        // After recreation, the fragment manager restores the photo fragment under this tag.
        // Reusing it here avoids adding a second copy.
        photoFragment = (TagPhotoFragment) fragmentManager.findFragmentByTag("photo_fragment");

        // commit throws IllegalStateException once instance state has been saved. In that case the
        // screen simply finishes, and return skips the rest of setup.
        try {
            transaction = fragmentManager.beginTransaction();
            if (findViewById(R.id.photo_fragment) != null) {
                if (photoFragment == null) {
                    photoFragment = TagPhotoFragment.newInstance(photo);
                    transaction.replace(R.id.photo_fragment, photoFragment, "photo_fragment");
                }
            }
            transaction.commit();

            transaction = fragmentManager.beginTransaction();
            if (findViewById(R.id.search) != null) {
                if (searchFragment == null) {
                    searchFragment = PersonSearchFragment.newInstance();
                    transaction.replace(R.id.search, searchFragment, "search");
                }
            }
            transaction.commit();
        } catch (IllegalStateException e) {
            finish();
            return;
        }

        // Start ready for the first tap to place a marker.
        awaitingTagPoint = true;
        hasTagPoint = false;

        final View rootView = findViewById(R.id.root_view);
        // Runs on every layout pass so the results panel keeps a bottom margin equal to the
        // keyboard height and stays visible above it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard height is the part of the root view hidden below the visible frame.
                // For example, a root bottom of 1920 and a visible bottom of 1100 give a margin of
                // 820. With no active input method, the margin resets to 0.
                if (imm.isActive()) {
                    int heightDiff = rootView.getRootView().getBottom() - r.bottom;

                    // On these devices the visible frame also excludes the navigation bar, so its
                    // height is taken off to avoid counting it twice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MenuKeyHelper.needsOnScreenMenu(rootView.getContext())) {
                        layoutParams.bottomMargin = heightDiff - NavigationBarUtils.getNavigationBarHeight(rootView.getContext());
                    } else {
                        layoutParams.bottomMargin = heightDiff;
                    }
                    searchContainer.setLayoutParams(layoutParams);
                } else {
                    layoutParams.bottomMargin = 0;
                    searchContainer.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tag_photo_menu, menu);

        // The search field stays hidden until a tap places a marker. All views built here are used
        // by later handlers, so they must not be touched before the menu exists.
        searchMenuItem = menu.findItem(R.id.search_item).setVisible(false);
        searchMenuItem.setActionView(R.layout.search_person_layout);
        searchEditText = (DetectBackEditText) searchMenuItem.getActionView().findViewById(R.id.search_person);
        searchEditText.setOnBackListener(new DetectBackEditText.BackListener() {
            @Override
            public void onBack() {
                searchEditText.setCursorVisible(false);
            }
        });

        clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_clear, null);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke cancels the pending search, so only the last pause in typing
                // triggers one.
                cancelSearch();
                String term = searchEditText.getText().toString();
                int length = term.length();
                // Empty text removes the clear icon and hides the panel.
                if (term.equals("")) {
                    searchEditText.setCompoundDrawables(null, null, null, null);
                    searchContainer.setVisibility(View.GONE);
                } else if (length < 3) {
                    searchContainer.setVisibility(View.GONE);
                    searchFragment.clearResults();
                } else if (length == 3) {
                    scheduleSearch(0);
                } else {
                    int delayMilliseconds = computeSearchDelay(length);
                    scheduleSearch(delayMilliseconds);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Fewer than three characters only shows a hint. Otherwise the keyboard is
                    // hidden so the results panel can be seen. Either way the search action is
                    // consumed, so the IME does nothing further.
                    if (searchEditText.length() < 3) {
                        Toast.makeText(NarrativeApplication.getInstance(),
                                R.string.enter_at_least_three_characters_to_search, Toast.LENGTH_SHORT).show();
                    } else {
                        setKeyboardVisible(false);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor hidden by a back press in the field comes back on any touch.
                searchEditText.setCursorVisible(true);
                // Slot 2 is the right drawable, which is set only while the clear icon shows. For
                // example, a width of 600, right padding of 16 and an icon 48 wide make any
                // release at x above 536 clear the text.
                if (searchEditText.getCompoundDrawables()[2] != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getX() > searchEditText.getWidth()
                                - searchEditText.getPaddingRight()
                                - clearIcon.getIntrinsicWidth()) {
                            searchEditText.setText("");
                            searchEditText.setCompoundDrawables(null, null, null, null);
                        }
                    }
                }
                // Returns false so the field still handles the touch normally, such as moving the
                // cursor and opening the keyboard.
                return false;
            }
        });

        return true;
    }

    private void scheduleSearch(int delayMilliseconds) {
        handler.postDelayed(showSearchRunnable, delayMilliseconds);
    }

    private void cancelSearch() {
        handler.removeCallbacks(showSearchRunnable);
    }

    /**
     * The delay falls as the term gets longer. Length 4 gives 13/14 of 350, which is 325, so 675
     * ms in total; length 10 gives 175, so 525 ms; from length 17 on, the extra part is 0 or less,
     * so 350 ms.
     */
    private int computeSearchDelay(int length) {
        int lengthDelta = length - 3;
        int delta = 14;
        int delayMilliseconds = (int) ((delta - lengthDelta) / (double) delta * 350);
        if (delayMilliseconds > 0) {
            return 350 + delayMilliseconds;
        } else {
            return 350;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home button leaves the screen without any back-press steps.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setSearchVisible(boolean visible) {
        // Null until onCreateOptionsMenu has run, so calls before then do nothing.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
    }

    @Override
    public void onPhotoTap(View view, float relativePointX, float relativePointY, float pointX, float pointY) {
        touchCoordinates[0] = pointX;
        touchCoordinates[1] = pointY;
        touchCoordinates[2] = relativePointX;
        touchCoordinates[3] = relativePointY;

        // The first tap draws marker 0 at the rounded relative point and opens search with the
        // keyboard. Once a point exists, later taps only move that marker.
        if (awaitingTagPoint) {
            photoFragment.drawTag("Who is this?", Math.round(relativePointX), Math.round(relativePointY), 0);
            awaitingTagPoint = false;
            hasTagPoint = true;
            setSearchVisible(true);
            setKeyboardVisible(true);
        } else if (hasTagPoint) {
            photoFragment.moveTag(Math.round(relativePointX), Math.round(relativePointY), 0);
        }
    }

    /**
     * Both directions wait 200 ms, so the keyboard is shown after focus has settled and hidden
     * after the current UI change. The delayed runnables are not cancelled if the screen closes
     * first.
     */
    private void setKeyboardVisible(final boolean visible) {
        if (visible) {
            searchEditText.requestFocus();
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, 0);
                }
            }, 200);
        } else {
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }, 200);
        }
    }

    @Override
    public void onPersonSelected(final User user) {
        // Tagging oneself, or someone already tagged in the moment, shares nothing new, so no
        // confirmation is asked.
        if (user.getUuid().equals(PreferenceStore.getUuid())
                || moment.getTimelineEntry().hasTaggedUser(user.getUuid())) {
            tagUser(user);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);

            String message = String.format("This will share the entire moment with %s.", user.getFullName());
            // Request code 2 must match the cases in onPositive and onNegative, which read the
            // user back from the "user" key of the bundle.
            ConfirmDialogFragment.newInstance(message, "Tag", "Cancel", 2, bundle)
                    .show(getSupportFragmentManager(), "delete_dialog");
        }

        // Clearing hasTagPoint stops further taps from moving the marker while the tag is
        // confirmed or sent. awaitingTagPoint stays false until the request or dialog ends.
        hasTagPoint = false;

        searchEditText.setText("");
        searchContainer.setVisibility(View.GONE);
        setSearchVisible(false);
        setKeyboardVisible(false);
    }

    private void tagUser(final User user) {
        // Selects marker 0 before the request. Both the success and the error path then act on
        // that same marker.
        photoFragment.selectTagById(0);

        AnalyticsTracker.trackTaggedFriend("moment");

        float pointX = touchCoordinates[0];
        float pointY = touchCoordinates[1];

        // The server gets pointX and pointY from the last tap, not the relative values used for
        // drawing.
        tagService.tagFace(photo.getId(), user.getUuid(), pointX, pointY, new Response.Listener<FaceTag>() {
            @Override
            public void onResponse(FaceTag faceTag) {
                // The local moment and photo are changed only after the server confirms the tag.
                // The saved entry and the activity result then match the server.
                moment.getTimelineEntry().addTaggedUser(faceTag.getTagged());
                photo.addFace(faceTag);

                momentRepository.save(moment.getTimelineEntry());

                setResultMoment(moment);

                photoFragment.dimTag(0);
                photoFragment.placeTag(faceTag, 0);
                photoFragment.loadPhoto();
                Toast.makeText(getApplicationContext(), getString(R.string.tagged_person, user.getFullName()), Toast.LENGTH_SHORT).show();

                // Enables the next tap to start tagging another person.
                awaitingTagPoint = true;

                // Fetches the moment again after the tag and stores its timeline entry. A failure
                // is only logged, because the tag itself has already succeeded.
                tagService.getMomentCoverPhotos(moment.getId(), new Response.Listener<Moment>() {
                    @Override
                    public void onResponse(Moment reloadedMoment) {
                        momentRepository.save(reloadedMoment.getTimelineEntry());
                        setResultMoment(moment);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.e(error, "Failed to reload moment");
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the marker is highlighted again and awaitingTagPoint is set back to
                // true, so the user can retry from the next tap.
                photoFragment.dimTag(0);
                Toast.makeText(getApplicationContext(), R.string.tag_person_failed, Toast.LENGTH_SHORT).show();
                photoFragment.highlightTag(0);
                awaitingTagPoint = true;
            }
        });
    }

    /**
     * Result code 1 carries the timeline entry under "extra_timeline_entry". Each later call
     * replaces the earlier result.
     */
    private void setResultMoment(Moment moment) {
        Timber.d("Setting activity result - modified moment: %s", moment);
        setResult(1, new Intent()
                .putExtra("extra_timeline_entry", moment.getTimelineEntry()));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onPositive(int requestCode, Bundle extras) {
        switch (requestCode) {
            case 2:
                User user = (User) extras.getSerializable("user");
                tagUser(user);
                break;
        }
    }

    @Override
    public void onNegative(int requestCode, Bundle extras) {
        switch (requestCode) {
            case 2:
                photoFragment.highlightTag(0);
                awaitingTagPoint = true;
                AnalyticsTracker.trackPressedCancelOnTagDialogue("moment");
                break;
        }
    }
}
