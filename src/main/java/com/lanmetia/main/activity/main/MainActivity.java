/*
 * Hosts the signed-in main screen: a four-tab ViewPager (private timeline, public timeline,
 * favorites, notifications) driven by a TabLayout in a custom toolbar, plus an overflow popup, a
 * floating action button and a slot for a bottom toolbar fragment. onCreate and onResume send the
 * user to the intro flow when no account exists. Otherwise onCreate builds the views, fetches the
 * user to decide on the terms and subscription prompts, and applies any tab index from the
 * launching intent. TabPagerAdapter owns the TabItem list and tracks the primary fragment, which
 * FAB clicks and tab reselects act on. Local broadcasts received while resumed refresh the
 * overflow header and the notifications indicator.
 */
package com.lanmetia.main.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_activation.ActivateClipActivity;
import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.activity.main.favorites.FavoritesFragment;
import com.lanmetia.main.activity.main.favorites.NotificationsFragment;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.activity.profile.ProfileActivity;
import com.lanmetia.main.activity.settings.SettingsActivity;
import com.lanmetia.main.thumbnails.contact.ContactAdapter;
import com.lanmetia.main.thumbnails.contact.ContactItem;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.bluetooth.BluetoothUtils;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.dialog.MergeMomentDialog;
import com.lanmetia.main.dialog.TosDialog;
import com.lanmetia.main.status.Clip;
import com.lanmetia.main.gcm.GcmRegistrationIntentService;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.sync.SyncScheduler;
import com.lanmetia.main.ui.LogoutFragment;
import com.lanmetia.main.timeline.PrivateTimelineFragment;
import com.lanmetia.main.timeline.PublicTimelineFragment;
import com.lanmetia.main.toolbar.BaseToolbarFragment;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.session.RawResourceReader;
import com.lanmetia.main.session.StatusBarTinter;
import com.lanmetia.main.view.NarrativeFloatingActionButton;
import com.lanmetia.main.view.StoppableViewPager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class MainActivity extends BaseActivity
    implements ConfirmDialogFragment.ConfirmListener, MergeMomentDialog.MergeListener,
    TosDialog.TosListener, PrivateTimelineFragment.PositionListener, BaseToolbarFragment.LayoutHost,
    BaseToolbarFragment.ProgressCallback, StoppableViewPager.PagingListener {
  /**
   * Extras key for a tab index. createTabIntent writes it, and onCreate and onNewIntent read it,
   * with TAB_MOMENTS as the default.
   */
  private static final String EXTRA_TAB = "tab_index";

  /**
   * These indices must match the order of the addTab calls in setupToolbar, because pager
   * positions and both icon arrays are indexed by them directly.
   */
  private static final int TAB_MOMENTS = 0;
  private static final int TAB_EXPLORE = 1;
  private static final int TAB_FAVORITES = 2;
  private static final int TAB_NOTIFICATIONS = 3;

  /**
   * Request code handed to the Play Services resolution dialog in checkPlayServices.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  private TextView subscriptionBanner;
  private RequestFactory apiClient = new RequestFactory();
  /**
   * Indexed by tab position. The selected tab shows its entry from activeTabIcons and the others
   * show the tinted copy from inactiveTabIcons; loadTabIcons fills both before setupToolbar reads
   * them.
   */
  private Drawable[] activeTabIcons = new Drawable[4];
  private Drawable[] inactiveTabIcons = new Drawable[4];
  /**
   * True from onResume until onSaveInstanceState. onToolbarCreated and onToolbarHidden commit
   * fragment transactions only while it is true, because commit() after state is saved throws.
   */
  private boolean isResumed;
  private EventReceiver receiver;
  private AppBarLayout appBar;
  private EventBus eventBus;
  /**
   * The pager's bottom padding from the layout, captured in onCreate so onToolbarHidden and
   * onHeightChanged can restore it when no toolbar fragment is shown.
   */
  private int pagerBottomPadding;
  private StoppableViewPager pager;
  @Nullable
  private BaseToolbarFragment toolbarFragment;
  /**
   * Whether the FAB may appear on the moments tab. onPositionChanged sets it from the timeline's
   * scroll position and isFabTab reads it.
   */
  private boolean showFabOnFirstTab;
  private FloatingActionButton fab;

  private TabPagerAdapter tabAdapter;
  private ListPopupWindow overflowMenu;
  private ContactAdapter overflowAdapter;

  /**
   * NEW_TASK lets contexts that are not activities start this intent. SINGLE_TOP hands the intent
   * to an instance already on top through onNewIntent, which then switches tab.
   */
  public static Intent createIntent(Context context) {
    return createTabIntent(context, TAB_MOMENTS)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  }

  public static Intent createExploreIntent(Context context) {
    return createTabIntent(context, TAB_EXPLORE)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  }

  /**
   * The position is not range-checked; ViewPager.setCurrentItem later clamps it to the adapter's
   * range.
   */
  public static Intent createTabIntent(Context context, int position) {
    Intent intent = new Intent(context, MainActivity.class);

    Bundle extras = new Bundle(1);
    extras.putInt(EXTRA_TAB, position);

    return intent.putExtras(extras);
  }

  /**
   * Outer reference for the anonymous listeners that need a BaseActivity, such as the
   * ProfileActivity.start call.
   */
  private BaseActivity activityContext = this;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no account the activity finishes and launches the intro. When account mode is off but a
    // clip MAC is stored, it builds an intro-then-clip back stack instead of the intro alone.
    if (isIntroRequired()) {
      if (!PreferenceStore.isUsingAccount() && PreferenceStore.hasClipMac()) {
        openIntroStack();
      } else {
        openIntro();
      }
    } else {
      // The moments tab starts without a FAB until the private timeline reports a scrolled
      // position through onPositionChanged.
      showFabOnFirstTab = false;
      eventBus = EventBus.getDefault();
      setContentView(R.layout.activity_main);
      pager = (StoppableViewPager) findViewById(R.id.pager);
      pagerBottomPadding = pager.getPaddingBottom();
      appBar = (AppBarLayout) findViewById(R.id.appbar);
      fab = (FloatingActionButton) findViewById(R.id.fab);
      subscriptionBanner = (TextView) findViewById(R.id.subscription_banner);
      // Icons must load before setupToolbar, which passes inactiveTabIcons to addTab and sets
      // activeTabIcons[0] on the first tab.
      loadTabIcons();
      setupToolbar();
      StatusBarTinter.applyTranslucentStatusBar(this, R.color.statusbar_color);

      // Asynchronous profile fetch. On success it saves the profile, shows the terms dialog when
      // the accepted version is below the tos_version resource (for example 1 against 2), and
      // shows the banner when there is no active subscription. Errors are ignored.
      apiClient.getUser("me",
          new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
              PreferenceStore.saveProfile(user);
              try {
                com.c.a.a_2.e().c.a(user.getUuid());
              } catch (IllegalStateException e) {
              }

              // isFinishing skips the dialogs when the activity has closed before the response
              // arrives.
              if (!isFinishing()) {
                if (user.getTosVersionAccepted() < getResources().getInteger(R.integer.tos_version)) {
                  showTermsDialog();
                }
              }

              if (!isFinishing() && !user.isSubscriptionActive()) {
                showSubscriptionBanner();
              }
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError apiError) {
            }
          });

      SyncScheduler.requestSync();

      // The FAB forwards its click to the primary tab fragment, but only when that fragment
      // implements FabActionListener; otherwise the click does nothing.
      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BaseFragment current = currentTabFragment();
          if (current instanceof NarrativeFloatingActionButton.FabActionListener) {
            ((NarrativeFloatingActionButton.FabActionListener) current).onActionRequested();
          }
        }
      });

      // Push registration starts only when Play Services are available. Otherwise
      // checkPlayServices has already shown a dialog or finished the activity.
      if (checkPlayServices()) {
        GcmRegistrationIntentService.startRegistration(this);
      }

      com.deploygate.sdk.DeployGate.registerCallback(deployGateListener, true);

      // The tab is applied without animation because the pager has only just been populated.
      Intent intent = getIntent();
      if (hasTabExtra(intent)) {
        selectTab(getTabExtra(intent), false);
      }
      AnalyticsTracker.trackAppStart();
    }
  }

  private boolean hasTabExtra(@NonNull Intent intent) {
    return intent.hasExtra(EXTRA_TAB);
  }

  private int getTabExtra(@NonNull Intent intent) {
    return intent.getIntExtra(EXTRA_TAB, TAB_MOMENTS);
  }

  /**
   * Returns the index recorded by the page-change listener, which is TAB_MOMENTS until a page is
   * first selected.
   */
  public int getCurrentTab() {
    return tabAdapter.getSelectedIndex();
  }

  public void selectTab(int position, boolean smoothScroll) {
    pager.setCurrentItem(position, smoothScroll);
  }

  /**
   * Called from the network callback in onCreate, which may arrive after state is saved, so the
   * dialog is added with commitAllowingStateLoss under the tag "tos_dialog".
   */
  public void showTermsDialog() {
    String tos = RawResourceReader.read(R.raw.combined_tos_pp_v2, getResources());
    getSupportFragmentManager().beginTransaction()
        .add(TosDialog.newInstance(getResources().getInteger(R.integer.tos_version),
            getString(R.string.tos_dialog_text), tos, true), "tos_dialog")
        .commitAllowingStateLoss();
  }

  public void showSubscriptionBanner() {
    subscriptionBanner.setVisibility(View.VISIBLE);
    // LinkMovementMethod makes the links in the banner text clickable.
    subscriptionBanner.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a
   * dialog that allows users to download the APK from the Google Play Store or enable it in the
   * device's system settings.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    // Any result other than SUCCESS returns false. A resolvable error shows Google's error dialog,
    // and any other error finishes the activity. Because onResume also calls this, the dialog
    // reappears on each resume until the error is resolved.
    if (resultCode != ConnectionResult.SUCCESS) {
      if (apiAvailability.isUserResolvableError(resultCode)) {
        apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                .show();
      } else {
        Timber.i("Google Play Services is not supported by this device.");
        finish();
      }
      return false;
    }
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent return the new intent. Only intents with a tab extra change the
    // tab, scrolling smoothly because the pager is already on screen; a return to moments also
    // requests a sync.
    setIntent(intent);

    if (hasTabExtra(intent)) {
      int position = getTabExtra(intent);
      selectTab(position, true);

      if (position == TAB_MOMENTS) {
        SyncScheduler.requestSync();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    // Both overloads clear isResumed so that toolbar fragment transactions stop once state has
    // been saved.
    isResumed = false;
    super.onSaveInstanceState(outState, outPersistentState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    isResumed = false;
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the callback registration made in onCreate.
    com.deploygate.sdk.DeployGate.unregisterCallback(deployGateListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    isResumed = true;
    // Play Services are checked on every resume, so a change made through the resolution dialog is
    // picked up when the user returns.
    checkPlayServices();

    // The account check is repeated on each resume, so losing the account while away sends the
    // user to the intro flow.
    if (isIntroRequired()) {
      if (!PreferenceStore.isUsingAccount() && PreferenceStore.hasClipMac()) {
        openIntroStack();
      } else {
        openIntro();
      }
    } else {
      // A fresh receiver is registered on each resume and unregistered in onPause, so the two
      // actions are handled only while the screen is in the foreground.
      receiver = new EventReceiver();

      IntentFilter filter = new IntentFilter();
      filter.addAction(BroadcastSender.userModificationAction);
      filter.addAction(BroadcastSender.unseenNotificationsAction);

      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

      // Refreshes the overflow header so it shows profile changes made while the activity was
      // paused.
      refreshOverflowMenu();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
  }

  private boolean isIntroRequired() {
    return !AccountUtils.hasAccount();
  }

  public void openIntro() {
    // Finishes this screen first. CLEAR_TOP removes any activities above an existing IntroActivity
    // in the task.
    finish();
    startActivity(IntroActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  /**
   * Puts IntroActivity at the bottom of a new stack with MyClipActivity on top, so pressing back
   * on the clip screen lands on the intro.
   */
  public void openIntroStack() {
    finish();

    TaskStackBuilder.create(this)
        .addNextIntent(new Intent(this, IntroActivity.class))
        .addNextIntent(new Intent(this, MyClipActivity.class))
        .startActivities();
  }

  private void loadTabIcons() {
    activeTabIcons[0] =
        ResourcesCompat.getDrawable(getResources(), R.drawable.navigation_home_white, null);
    activeTabIcons[1] =
        ResourcesCompat.getDrawable(getResources(), R.drawable.navigation_explore_white, null);
    activeTabIcons[2] =
        ResourcesCompat.getDrawable(getResources(), R.drawable.navigation_star_white, null);
    activeTabIcons[3] =
        ResourcesCompat.getDrawable(getResources(), R.drawable.navigation_notifications_white, null);

    // Each inactive icon is a new Drawable built from the active one's constant state and then
    // mutated, so its tint does not leak into the shared state the white active icon uses.
    inactiveTabIcons[0] = activeTabIcons[0].getConstantState().newDrawable().mutate();
    inactiveTabIcons[1] = activeTabIcons[1].getConstantState().newDrawable().mutate();
    inactiveTabIcons[2] = activeTabIcons[2].getConstantState().newDrawable().mutate();
    inactiveTabIcons[3] = activeTabIcons[3].getConstantState().newDrawable().mutate();

    // SRC_IN recolours every opaque pixel with tab_bar_inactive and keeps the icon's shape.
    for (Drawable inactiveTabIcon : inactiveTabIcons) {
      DrawableCompat.setTintMode(inactiveTabIcon, PorterDuff.Mode.SRC_IN);
      DrawableCompat.setTint(inactiveTabIcon, getResources().getColor(R.color.tab_bar_inactive));
    }
  }

  /**
   * Wires the custom action bar, the overflow popup, the clip button and the tab bar to the pager.
   * It must run after pager is found and after loadTabIcons.
   */
  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    // Inflate the custom action bar with search and overflow buttons
    final RelativeLayout actionBarContainer = (RelativeLayout) getLayoutInflater()
        .inflate(R.layout.actionbar_main, toolbar, false);
    // Add custom action bar to the toolbar
    toolbar.addView(actionBarContainer,
        new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

    // Position 0 is the user's name and avatar, and position 1 is Settings. The click switch below
    // and refreshOverflowMenu's replaceItem(0, ...) both depend on this order.
    ArrayList<ContactItem> menuItems = new ArrayList<>(
        Arrays.asList(new ContactItem(PreferenceStore.getFullName(), PreferenceStore.getAvatarUrl()),
            new ContactItem("Settings")
        ));

    // Lay out the overflow menu pop up
    // --------------------------------
    this.overflowAdapter = new ContactAdapter(R.layout.main_overflow_menu_item, menuItems);
    this.overflowMenu = new ListPopupWindow(this);
    this.overflowMenu.setAdapter(this.overflowAdapter);
    // Modal, so the popup takes focus and closes on a touch outside it.
    this.overflowMenu.setModal(true);
    // Pop up is anchored to the overflow menu anchor view
    View menuAnchor = actionBarContainer.findViewById(R.id.overflow_menu_anchor);
    this.overflowMenu.setAnchorView(menuAnchor);
    // Handle selection events on the pop up
    this.overflowMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The popup is dismissed before navigating. The default case is reached only if items are
        // added beyond the two listed above.
        overflowMenu.dismiss();
        switch (position) {
          case 0:
            ProfileActivity.start(activityContext, null, "my profile button");
            break;
          case 1:
            startActivity(new Intent(activityContext, SettingsActivity.class));
            break;
          default:
            Toast.makeText(getApplicationContext(), R.string.no_action_set_for_menu_item,
                Toast.LENGTH_SHORT).show();
        }
      }
    });

    ImageView clipIcon = (ImageView) actionBarContainer.findViewById(R.id.clip_icon);
    clipIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Devices without BLE get a toast. Otherwise a stored clip MAC opens the clip screen, and
        // a missing MAC opens activation.
        if (!BluetoothUtils.isBleSupported()) {
          Toast.makeText(getApplicationContext(), R.string.device_no_ble, Toast.LENGTH_SHORT).show();
          return;
        }

        Intent intent = PreferenceStore.hasClipMac() ? MyClipActivity
            .newIntent(MainActivity.this) : ActivateClipActivity.createIntent(MainActivity.this);
        startActivity(intent);
      }
    });

    ImageView overflow =
        (ImageView) actionBarContainer.findViewById(R.id.overflow_menu_icon);
    overflow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        overflowMenu.show();
      }
    });

    // Set up the tab bar
    // ------------------------------
    TabLayout tabBar = (TabLayout) actionBarContainer.findViewById(R.id.action_bar_tabs);
    tabBar.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      // Set only around the pager move in onTabSelected. Any reselect raised while the pager syncs
      // back to the tab bar is therefore ignored, and only a tap on the already-selected tab calls
      // onReady.
      private boolean suppressReselect = false;

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab expands the app bar and swaps in the white icon; onTabUnselected
        // restores the tinted one.
        expandAppBar();
        tabAdapter.setTabIcon(tab.getPosition(), activeTabIcons[tab.getPosition()]);

        suppressReselect = true;
        pager.setCurrentItem(tab.getPosition());
        suppressReselect = false;
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        tabAdapter.setTabIcon(tab.getPosition(), inactiveTabIcons[tab.getPosition()]);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        if (!suppressReselect) {
          currentTabFragment().onReady();
        }
      }
    });

    // A limit of three with four tabs keeps every tab fragment alive, so switching tabs never
    // recreates them.
    pager.setOffscreenPageLimit(3);
    // Keeps the tab bar in step with swipes on the pager.
    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabBar));

    // Tabs are added in the order of the TAB_ constants, which fixes each fragment's position.
    tabAdapter = new TabPagerAdapter(this, tabBar);
    tabAdapter.addTab(PrivateTimelineFragment.class, inactiveTabIcons[0]);
    tabAdapter.addTab(PublicTimelineFragment.class, inactiveTabIcons[1]);
    tabAdapter.addTab(FavoritesFragment.class, inactiveTabIcons[2]);
    tabAdapter.addTab(NotificationsFragment.class, inactiveTabIcons[3]);

    pager.setAdapter(tabAdapter);
    // setTabIcon skips indices that are not yet in its list. Any selection callback raised while a
    // tab is being added therefore leaves the icon alone, so the first tab's active icon is set
    // explicitly here.
    tabAdapter.setTabIcon(0, activeTabIcons[0]);

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      private int previousPosition = 0;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page and positionOffset is the fraction scrolled toward the next
        // page. The FAB slides out as its tab leaves and slides in as its tab arrives. Example:
        // swiping from explore (1) toward favorites (2) at 0.25 calls updateFab(2, 0.75), which
        // places the FAB 1.5 heights down.
        if (isFabTab(position)) {
          updateFab(position, positionOffset);
        } else if (isFabTab(position + 1)) {
          updateFab(position + 1, 1.0f - positionOffset);
        }
      }

      @Override
      public void onPageSelected(int i) {
        // Records the index that getCurrentTab returns.
        tabAdapter.setSelectedIndex(i);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  @Override
  public void onToolbarCreated(BaseToolbarFragment fragment,
      BaseToolbarFragment.ActionListener actionListener) {
    // Ignored while not resumed, because commit() after onSaveInstanceState throws. The FAB is
    // hidden while the toolbar is up, and replace swaps out any toolbar fragment already shown,
    // with slide animations.
    if (isResumed) {
      hideFab();

      toolbarFragment = fragment;
      toolbarFragment.setActionListener(actionListener);
      getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
          .replace(R.id.toolbar_fragment, toolbarFragment)
          .commit();
    }
  }

  @Override
  public void onMerge(@NonNull TimelineEntry merged1, @NonNull TimelineEntry merged2) {
    // Asks the server to append the second moment to the first. Success requests a sync and shows
    // a toast; failure only shows a toast.
    apiClient.appendMoment(merged1.getId(), merged2.getId(),
        new Response.Listener<Integer>() {
          @Override
          public void onResponse(Integer responseCode) {
            SyncScheduler.requestSync();
            Toast.makeText(getBaseContext(), R.string.moments_successfully_merged, Toast.LENGTH_SHORT)
                .show();
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError exception) {
            Toast.makeText(getBaseContext(), R.string.merge_moments_failed, Toast.LENGTH_SHORT)
                .show();
          }
        });
  }

  public void expandAppBar() {
    appBar.setExpanded(true, true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Posts a Clip event on the default bus only for request code 2 with result code 4. All other
    // results go only to super.
    if (isExpectedResult(requestCode, resultCode)) {
      eventBus.post(new Clip());
    }
  }

  private static boolean isExpectedResult(int requestCode, int resultCode) {
    return requestCode == 2 && resultCode == 4;
  }

  private BaseFragment currentTabFragment() {
    // Returns the fragment last passed to setPrimaryItem, or null before the pager has set one.
    return (BaseFragment) ((TabPagerAdapter) pager.getAdapter()).getCurrentFragment();
  }

  public void setNotificationIndicator(boolean show) {
    tabAdapter.setLastTabIndicator(show);
  }

  /**
   * The favorites tab always shows the FAB and the moments tab only when showFabOnFirstTab is set;
   * explore and notifications never show it.
   */
  private boolean isFabTab(int position) {
    switch (position) {
      case TAB_FAVORITES:
        return true;
      case TAB_MOMENTS:
        return showFabOnFirstTab;
      default:
        return false;
    }
  }

  private void showFabForTab(int position) {
    updateFab(position, 0.0f);
  }

  private void updateFab(int position, float offset) {
    // An offset of 0 puts the FAB at rest and an offset of 1 moves it down twice its height, off
    // the bottom. Moments gets the date icon and every other FAB tab gets the edit icon.
    fab.setTranslationY(fab.getHeight() * 2 * offset);

    switch (position) {
      case TAB_MOMENTS:
        fab.setImageResource(R.drawable.ic_date_icon);
        break;
      default:
        fab.setImageResource(R.drawable.ic_mode_edit_24dp);
    }
    fab.show();

  }

  private void hideFab() {
    fab.hide();
  }

  @Override
  public void onPositionChanged(int position) {
    // Any position above 0 enables the moments FAB. The FAB is refreshed only while moments is the
    // current page; otherwise the flag takes effect during the next swipe onto it.
    showFabOnFirstTab = position > 0;

    int current = pager.getCurrentItem();
    if (current == TAB_MOMENTS && isFabTab(current)) {
      showFabForTab(current);
    }
  }

  @Override
  public void onToolbarHidden() {
    if (isResumed) {
      // Removes the toolbar fragment, brings the FAB back if the current tab uses one, and
      // restores the pager's original bottom padding.
      getSupportFragmentManager().beginTransaction()
          .remove(toolbarFragment)
          .commit();
      toolbarFragment = null;

      if (isFabTab(pager.getCurrentItem())) {
        showFabForTab(pager.getCurrentItem());
      }

      pager.setPadding(pager.getPaddingLeft(), pager.getPaddingTop(), pager.getPaddingRight(),
          pagerBottomPadding);
    }
  }

  @Override
  public void onHeightChanged() {
    // While a toolbar fragment is shown, the pager's bottom padding equals that fragment's height
    // so content is not covered; otherwise it returns to the layout's padding.
    int bottomHeight = toolbarFragment != null ? toolbarFragment.getHeight() : pagerBottomPadding;
    pager.setPadding(pager.getPaddingLeft(), pager.getPaddingTop(), pager.getPaddingRight(),
        bottomHeight);
  }

  @Override
  public void onProgress(@IntRange(from = 0, to = 100) int percentComplete) {
    // Progress calls made while no toolbar fragment is attached are dropped.
    if (toolbarFragment != null) {
      toolbarFragment.setProgress(percentComplete);
    }
  }

  @Override
  public void onLoadStarted() {
    if (toolbarFragment != null) {
      toolbarFragment.showProgress();
    }
  }

  @Override
  public void onLoadFinished() {
    if (toolbarFragment != null) {
      toolbarFragment.hideProgress();
    }
  }

  @Override
  public void onPagingDisabled() {
    // Lets a tab fragment stop or resume swiping between pages.
    pager.setPagingEnabled(false);
  }

  @Override
  public void onPagingEnabled() {
    pager.setPagingEnabled(true);
  }

  @Override
  public void onPositive(int requestCode, Bundle extras) {
    // Only confirm request code 1 acts, by opening the logout fragment; onNegative does nothing.
    if (requestCode == 1) {
      LogoutFragment.newInstance().show(getSupportFragmentManager());
    }
  }

  @Override
  public void onNegative(int requestCode, Bundle extras) {
  }

  @Override
  public void onAccept(int version) {
    // Sends the accepted version. On success the returned profile is stored, so later checks see
    // the new version; a failure only shows a toast.
    apiClient.acceptTos(version,
        new Response.Listener<User>() {
          @Override
          public void onResponse(User user) {
            PreferenceStore.saveProfile(user);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError apiError) {
            Toast.makeText(getApplicationContext(), R.string.accept_tos_failed, Toast.LENGTH_SHORT).show();
          }
        });
  }

  @Override
  public void onDecline() {
    // Declining the terms leads straight to logout.
    LogoutFragment.newInstance().show(getSupportFragmentManager());
  }

  private com.deploygate.sdk.DeployGateCallback deployGateListener =
      new com.deploygate.sdk.DeployGateCallback() {
        @Override
        public void onStatusChanged(boolean unSupportedDevice, boolean unSupportedOSVersion, String reason,
            boolean errorFatal) {
        }

        @Override
        public void onInitialized(boolean unSupportedDisplayLink) {
        }

        @Override
        public void onUpdateAvailable(int revision, String versionName, int versionCode) {
        }
      };

  /**
   * Keeps a TabItem list in the same order as the TabLayout's tabs. FragmentPagerAdapter calls
   * getItem only when the fragment manager holds no fragment for a position, so each tab fragment
   * is built once and then reused.
   */
  private static class TabPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final TabLayout tabLayout;
    private final ArrayList<TabItem> tabs = new ArrayList<TabItem>();
    /**
     * Starts at TAB_MOMENTS and changes only through onPageSelected.
     */
    private int selectedIndex = TAB_MOMENTS;

    private Fragment currentFragment;

    public TabPagerAdapter(BaseActivity context, TabLayout tabLayout) {
      super(context.getSupportFragmentManager());

      this.context = context;
      this.tabLayout = tabLayout;
    }

    public void addTab(Class fragmentClazz, Drawable iconDrawable) {
      // The tab is added to the TabLayout before the list, so list index and tab position stay
      // equal as long as tabs are added only through this method.
      TabItem item = TabItem.create(tabLayout.newTab(), fragmentClazz, iconDrawable);
      tabLayout.addTab(item.getTab());
      tabs.add(item);
    }

    public void setLastTabIndicator(boolean show) {
      if (show) {
        // Requires that a tab already exists at index TAB_NOTIFICATIONS.
        tabs.get(TAB_NOTIFICATIONS).showIndicator();
      } else {
        tabs.get(TAB_NOTIFICATIONS).hideIndicator();
      }
    }

    public void setTabIcon(int which, Drawable iconDrawable) {
      // Indices not yet in the list are skipped silently.
      if (tabs.size() > which) {
          tabs.get(which).setIcon(iconDrawable);
      }
    }

    @Override
    public Fragment getItem(int position) {
      // Fragment.instantiate builds the fragment by class name with no arguments, so each tab
      // class needs a public no-argument constructor.
      return Fragment.instantiate(context, tabs.get(position).getFragmentClass().getName());
    }

    @Override
    public int getCount() {
      return tabs.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      // Remembers the page the pager marks as primary, which currentTabFragment returns.
      if (currentFragment != object) {
        currentFragment = (Fragment) object;
      }
    }

    public Fragment getCurrentFragment() {
      return currentFragment;
    }

    public void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
      return selectedIndex;
    }
  }

  /**
   * Wraps a TabLayout tab with a custom view that holds an icon and an indicator image, plus the
   * fragment class the pager creates for that tab.
   */
  private static class TabItem {
    public static TabItem create(TabLayout.Tab tab, Class fragmentClazz, Drawable iconDrawable) {
      return new TabItem(tab, fragmentClazz, iconDrawable);
    }

    private ViewPropertyAnimator indicatorAnimator;
    private ImageView icon, indicator;
    private TabLayout.Tab tab;
    private Class fragmentClazz;

    public TabItem(TabLayout.Tab tab, Class fragmentClazz, Drawable iconDrawable) {
      this.tab = tab;
      this.fragmentClazz = fragmentClazz;

      // Inflated from the application context with no parent, so attributes on the layout's root
      // that depend on a parent are dropped.
      View view = LayoutInflater.from(NarrativeApplication.getInstance())
          .inflate(R.layout.main_tab_layout, null);
      icon = (ImageView) view.findViewById(R.id.icon);
      indicator = (ImageView) view.findViewById(R.id.indicator);
      setIcon(iconDrawable);

      tab.setCustomView(view);
    }

    public void showIndicator() {
      // Any running indicator animation is cancelled first so that show and hide never run at
      // once. Show scales to full size with an overshoot, and hide scales down to zero.
      cancelAnimation();
      indicatorAnimator = indicator.animate()
          .setInterpolator(new OvershootInterpolator())
          .scaleX(1.0f).scaleY(1.0f);
      indicatorAnimator.start();
    }

    public void hideIndicator() {
      cancelAnimation();
      indicatorAnimator = indicator.animate()
          .setInterpolator(new AccelerateDecelerateInterpolator())
          .scaleX(0.0f).scaleY(0.0f);
      indicatorAnimator.start();
    }

    private void cancelAnimation() {
      if (indicatorAnimator != null) {
        indicatorAnimator.cancel();
      }
    }

    public Class getFragmentClass() {
      return fragmentClazz;
    }

    public TabLayout.Tab getTab() {
      return tab;
    }

    public void setIcon(Drawable iconDrawable) {
      icon.setImageDrawable(iconDrawable);
    }
  }

  /**
   * A user modification refreshes the overflow header. An unseen-notifications broadcast sets the
   * indicator from the "unseen" extra, which is false when absent.
   */
  private class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(BroadcastSender.userModificationAction)) {
        refreshOverflowMenu();
      } else if (action.equals(BroadcastSender.unseenNotificationsAction)) {
        boolean unseen = intent.getBooleanExtra("unseen", false);
        setNotificationIndicator(unseen);
      }
    }
  }

  public void refreshOverflowMenu() {
    // Does nothing until a user UUID is stored and setupToolbar has built the adapter.
    if (!TextUtils.isEmpty(PreferenceStore.getUuid()) && this.overflowAdapter != null) {
      // Update the menu item that has the user's name and avatar image
      ContactItem item =
          new ContactItem(PreferenceStore.getFullName(), PreferenceStore.getAvatarUrl());

      // Replace the old item at index 0
      this.overflowAdapter.replaceItem(0, item);
    }
  }
}
