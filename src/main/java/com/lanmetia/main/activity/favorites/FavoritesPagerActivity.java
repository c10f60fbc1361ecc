/*
 * Pages through a list of favorited photos and videos, and lets the user toggle each item's
 * favorite flag or open it. The list is handed over through static fields rather than the intent:
 * callers fill incomingItems before starting the activity, and takeResultItems gets the pruned
 * list after a finish with result. Each item is a Category, and its type-specific behaviour is
 * chosen by visitors passed to accept: MediaVisitor to build pages, title the action bar and open
 * items, MediaFlagVisitor to read the favorite flag, BooleanSetterVisitor to write it, and
 * TypeNameVisitor for analytics. Flag changes are applied locally, registered in the change
 * registry, sent to the server, and reversed if the request fails.
 */
package com.lanmetia.main.activity.favorites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.moment.MomentActivity;
import com.lanmetia.main.activity.video.VideoActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.format.VideoFormat;
import com.lanmetia.main.favorite.PhotoFragment;
import com.lanmetia.main.favorite.VideoFragment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.changes.ChangeRegistry;
import com.lanmetia.main.storage.queries.PhotosForMomentQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.view.CardPageTransformer;
import com.lanmetia.main.view.FavoriteButtonSwitcher;
import com.lanmetia.main.w.favoritemedia.BooleanSetterVisitor;
import com.lanmetia.main.w.favoritemedia.MediaFlagVisitor;
import com.lanmetia.main.w.favoritemedia.MediaVisitor;
import com.lanmetia.main.w.favoritemedia.TypeNameVisitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import timber.log.Timber;

/**
 * The FavoritesPagerActivity is responsible for showing photos and videos that are favorited.
 * Scrolling left or right will switch media items.
 */
public class FavoritesPagerActivity extends BaseActivity implements FavoriteButtonSwitcher.FavoriteClickListener {
    private static final String START_POSITION_EXTRA = "start_position";
    private static final String FINISH_WITH_RESULT_EXTRA = "finish_with_result";
    private static final String ITEMS_STATE = "items";

    private ViewPager viewPager;
    /**
     * Raw list of Category objects. The adapter, the menu and finish all read this same list, so
     * changes to it show up on every page.
     */
    private List items;

    private RequestFactory momentService;
    private TimelineRepository timelineRepository;
    /**
     * Every flag change, including a revert, is registered here.
     */
    private ChangeRegistry favoritesRepository;

    private PagerAdapter pagerAdapter;
    private int startPosition;
    /**
     * When false, finish neither prunes the list nor publishes it through resultItems.
     */
    private boolean finishWithResult;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener;

    // incoming extra and storage states for items
    private static List incomingItems;
    /**
     * savedItems keeps a reference in a static field while the process that saved it is still
     * running. The Bundle also holds a copy, which restores the list after the process was killed.
     */
    private static List savedItems;
    /**
     * Set by finish and cleared by takeResultItems; being static, it outlives the finished
     * activity until the caller takes it.
     */
    private static List resultItems;

    /**
     * Creates the intent for this activity to start.
     *
     * @param context            used for this activity
     * @param startPosition      start position in the viewpager
     * @param finishWithResult   return user data with the result of this activity
     * @return Intent usable by startActivity
     */
    public static Intent createIntent(Context context, int startPosition, boolean finishWithResult) {
        Intent intent = new Intent(context, FavoritesPagerActivity.class);
        intent.putExtra(START_POSITION_EXTRA, startPosition);
        intent.putExtra(FINISH_WITH_RESULT_EXTRA, finishWithResult);
        return intent;
    }

    /**
     * Sets the items shown when this activity is next created.
     *
     * @param newItems  list of favorited items
     */
    public static void setIncomingItems(List newItems) {
        // Read once by the next fresh onCreate and then cleared. A fresh start without it fails,
        // because the ArrayList copy constructor throws NullPointerException on null.
        incomingItems = newItems;
    }

    /**
     * Empties the result items and returns them to the caller
     *
     * @return list of favorite items
     */
    public static List takeResultItems() {
        // Returns null when nothing has been published or the list was already taken, so only the
        // first call after a finish gets the list.
        List toReturn = resultItems;
        resultItems = null;
        return toReturn;
    }

    /**
     * Saves the reference and the Bundle copy that onCreate takes back when savedInstanceState is
     * non-null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedItems = items;
        // Copied into an ArrayList so the Bundle holds a Serializable list; the items themselves
        // must also be Serializable.
        outState.putSerializable(ITEMS_STATE, new ArrayList(items));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, which is why this block
        // comes first.
        if (getResources().getBoolean(R.bool.landscape)) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_favorites_pager);

        momentService = new RequestFactory();
        timelineRepository = RepositoryProvider.getTimelineRepository();
        favoritesRepository = RepositoryProvider.getChangeRegistry();

        viewPager = (ViewPager) findViewById(R.id.favorites_view_pager);
        startPosition = getIntent().getIntExtra(START_POSITION_EXTRA, 0);
        finishWithResult = getIntent().getBooleanExtra(FINISH_WITH_RESULT_EXTRA, false);

        // A fresh start takes the caller's list. A restore prefers the static reference, which
        // holds the same live objects, and falls back to the Bundle copy after process death. Both
        // statics are cleared once used.
        if (savedInstanceState == null) {
            items = new ArrayList(incomingItems);
            incomingItems = null;
        } else {
            items = savedItems != null ? savedItems : (List) savedInstanceState.getSerializable(ITEMS_STATE);
            savedItems = null;
        }

        pagerAdapter = new FavoritesPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new CardPageTransformer());
        viewPager.setOnTouchListener(new ImmersiveTouchListener());
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs both on swipes and once directly at the end of onCreate, so the title
                // always matches the shown item.
                Category category = (Category) items.get(position);
                updateActionBar(category);

                // refresh the favorite button for the selected item
                supportInvalidateOptionsMenu();
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOffscreenPageLimit(2); // prevent unloading neighboring pictures
        viewPager.setCurrentItem(startPosition);

        // ensures that the first page's action bar is set
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Photos show time of day as title and date with ordinal as subtitle, both from takenAt;
     * videos take both strings from VideoFormat. Nothing is set when there is no action bar.
     */
    private void updateActionBar(@NonNull Category category) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            category.accept(new MediaVisitor() {
                @Override
                public void visitPhoto(Photo photo) {
                    Date takenAt = photo.getTakenAt();
                    actionBar.setTitle(DateFormatter.formatTimeOfDay(takenAt));
                    actionBar.setSubtitle(DateFormatter.formatDayWithOrdinal(takenAt));
                }

                @Override
                public void visitVideo(Video video) {
                    actionBar.setTitle(VideoFormat.title(video.getEntry()));
                    actionBar.setSubtitle(VideoFormat.subtitle(video.getEntry()));
                }
            });
        }
    }

    /**
     * Request 1 is the MomentActivity launch in openItem. Result 1 carries an entry under
     * "extra_timeline_entry", the same key ShareToPublicActivity uses for its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    TimelineEntry timelineEntry =
                            (TimelineEntry) data.getSerializableExtra("extra_timeline_entry");
                    applyFavoriteStates(timelineEntry.getMomentEntry());
                }
                break;
        }
    }

    /**
     * Builds an id-to-photo map, then copies each matching photo's isTrimmed value onto the item
     * with the same id. Example: moment photos A and B with items B and C updates only B. Items
     * with no match keep their flag.
     */
    private void applyFavoriteStates(@NonNull Moment moment) {
        List<Photo> photos = moment.getPhotos();
        Map<String, Photo> photoMap = new HashMap<>(photos.size());
        if (!photos.isEmpty()) {
            for (Photo photo : photos) {
                photoMap.put(photo.getId(), photo);
            }
        }
        for (Category category : ((List<Category>) items)) {
            Photo photo = photoMap.get(category.getId());
            if (photo != null) {
                category.accept(new BooleanSetterVisitor(photo.isTrimmed()));
                Timber.d("Updated favorite state of %s (uuid=%s)", category, photo.getId());
            }
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * The activity itself is passed to cancelAll; it is the same object used as the tag on
     * requests in openItem and setFavorite.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.setOnTouchListener(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        momentService.cancelAll(this);
        momentService = null;
    }

    /**
     * With finishWithResult set, unfavorited items are dropped and the list is published
     * statically before RESULT_OK. The fade transition is set after super.finish.
     */
    @Override
    public void finish() {
        if (finishWithResult) {
            removeUnfavorited();
            resultItems = items;
            setResult(RESULT_OK);
        }
        super.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // remove items that are no longer favorites
    private void removeUnfavorited() {
        // Walks backwards so remove(i) shifts only items already checked. Example: with three
        // items where 0 and 2 are unfavorited, index 2 goes first and index 0 is still correct.
        for (int i = items.size() - 1; 0 <= i; --i) {
            MediaFlagVisitor visitor = (MediaFlagVisitor)
                    ((Category) items.get(i)).accept(new MediaFlagVisitor());
            // if not a favorite, remove it
            if (!visitor.flag) {
                items.remove(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_favorites_pager, menu);

        // The star's action view is inflated on every menu rebuild, and its state is read from the
        // current page's flag.
        MenuItem item = menu.findItem(R.id.favorite);
        item.setActionView(R.layout.favorite_button_switcher);
        FavoriteButtonSwitcher switcher = (FavoriteButtonSwitcher) item.getActionView();
        switcher.setOnFavoriteClickListener(this);
        switcher.setDisplayAsFavorite(isCurrentFavorite());
        return true;
    }

    private boolean isCurrentFavorite() {
        // accept returns the visitor it was given, and the cast reads the flag it collected.
        Category category = (Category) items.get(viewPager.getCurrentItem());
        MediaFlagVisitor visitor = (MediaFlagVisitor) category.accept(new MediaFlagVisitor());
        return visitor.flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.open_item:
                openItem(viewPager.getCurrentItem());
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * A photo opens its moment for result 1, fetching and storing the moment first when it is not
     * in the repository. A video opens VideoActivity without a result.
     */
    private void openItem(int position) {
        ((Category) items.get(position)).accept(new MediaVisitor() {
            @Override
            public void visitPhoto(Photo photo) {
                Moment moment = timelineRepository.getMoment(new PhotosForMomentQuery(photo.getMomentUuid()));
                // fetch the moment if it is not stored locally
                if (moment == null) {
                    momentService.getMomentCoverPhotos(photo.getMomentUuid(),
                            new Response.Listener<Moment>() {
                                @Override
                                public void onResponse(Moment moment) {
                                    // store the fetched moment
                                    timelineRepository.save(moment.getTimelineEntry());
                                    Intent intent = MomentActivity.createIntent(FavoritesPagerActivity.this, moment);
                                    startActivityForResult(intent, 1);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), "Failed to fetch moment",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }).setTag(FavoritesPagerActivity.this);
                } else {
                    Intent intent = MomentActivity.createIntent(FavoritesPagerActivity.this, moment);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void visitVideo(Video video) {
                startActivity(VideoActivity.createIntent(FavoritesPagerActivity.this, video, 2));
            }
        });
    }

    @Override
    public void onFavorite(FavoriteButtonSwitcher view) {
        setFavorite(true);
    }

    @Override
    public void onUnfavorite(FavoriteButtonSwitcher view) {
        setFavorite(false);
    }

    private void setFavorite(final boolean favorite) {
        // The category is captured once, so a failure reverts the item that was toggled even if
        // the user has since swiped to another page.
        final Category category = (Category) items.get(viewPager.getCurrentItem());
        category.accept(new BooleanSetterVisitor(favorite));
        favoritesRepository.register(category);

        // update the star immediately
        supportInvalidateOptionsMenu();
        // Analytics fires only when adding a favorite, before the server confirms.
        if (favorite) {
            TypeNameVisitor visitor = (TypeNameVisitor) category.accept(new TypeNameVisitor());
            AnalyticsTracker.trackAddToFavorites(visitor.typeName);
        }

        momentService.setFavorite(category, favorite,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer statusCode) {
                        Toast.makeText(FavoritesPagerActivity.this,
                                favorite ? "Favorited" : "Unfavorited", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(FavoritesPagerActivity.this,
                                "Could not " + (favorite ? "favorite" : "unfavorite"), Toast.LENGTH_SHORT).show();
                        // restore state
                        category.accept(new BooleanSetterVisitor(!favorite));
                        favoritesRepository.register(category);
                        supportInvalidateOptionsMenu();
                    }
                }).setTag(this);
    }

    /**
     * A single tap toggles immersive mode. The IMMERSIVE bit, set only by hideSystemUi, is how the
     * current mode is detected.
     */
    private class ImmersiveTouchListener implements View.OnTouchListener {

        private GestureDetector gestureDetector =
                new GestureDetector(FavoritesPagerActivity.this,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                View decorView = getWindow().getDecorView();
                                boolean immersive = (decorView.getSystemUiVisibility()
                                        & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE;
                                if (immersive) {
                                    showSystemUi(decorView);
                                } else {
                                    hideSystemUi(decorView);
                                }
                                return true;
                            }
                        });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        @SuppressLint("InlinedApi")
        private void hideSystemUi(View decorView) {
            // Adds fullscreen, hidden navigation and IMMERSIVE to the layout flags. showSystemUi
            // keeps the same LAYOUT_ flags, so the pager's layout does not jump between the two
            // modes.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        @SuppressLint("InlinedApi")
        private void showSystemUi(View decorView) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * The page count follows items.size(); the list shrinks only in finish, so the count stays
     * stable while the pager is in use.
     */
    private class FavoritesPagerAdapter extends FragmentStatePagerAdapter {
        public FavoritesPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A local visitor that stores the page fragment, either a PhotoFragment or a
            // VideoFragment; accept hands the visitor back so its field can be read.
            class FragmentVisitor implements MediaVisitor {
                Fragment fragment;

                @Override
                public void visitPhoto(Photo photo) {
                    fragment = PhotoFragment.newInstance(photo);
                }

                @Override
                public void visitVideo(Video video) {
                    fragment = VideoFragment.newInstance(video);
                }
            }

            return ((FragmentVisitor) ((Category) items.get(position)).accept(
                    new FragmentVisitor())).fragment;
        }
    }
}
