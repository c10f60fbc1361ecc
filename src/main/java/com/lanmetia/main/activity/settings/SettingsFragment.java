/*
 * Builds the settings screen as one vertical list of cells. onCreateView appends account,
 * preferences, notifications and tools sections to a LinearLayout, plus a development section when
 * developer mode is already on or once it is unlocked by tapping the version cell. Most cells read
 * their state from PreferenceStore and write changes straight back on click. Profile data is
 * redrawn by updateProfileCell, which also runs when a local user-modification broadcast arrives
 * while the fragment is resumed. Dialogs for name, first day of week, avatar crop and API endpoint
 * take this fragment as target and report back through the four listener interfaces it implements.
 * A back-arrow bitmap is decoded off the main thread at creation and used as the close icon of
 * custom tabs opened from the Tools links.
 */
package com.lanmetia.main.activity.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.settings.view.SettingsBasicCell;
import com.lanmetia.main.activity.settings.view.SettingsGroupTitleCell;
import com.lanmetia.main.activity.settings.view.SettingsInfoCell;
import com.lanmetia.main.activity.settings.view.SettingsProfileCell;
import com.lanmetia.main.activity.settings.view.SettingsToggleCell;
import com.lanmetia.main.activity.statuspage.WebViewActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.customtabs.CustomTabsManager;
import com.lanmetia.main.customtabs.TabsIntentBuilder;
import com.lanmetia.main.customtabs.WebViewFallback;
import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.dialog.ApiEndpointDialogFragment;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.dialog.CropAvatarDialogFragment;
import com.lanmetia.main.dialog.FirstDayOfWeekDialog;
import com.lanmetia.main.dialog.TextInputDialog;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.session.RawResourceReader;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.ui.LogoutFragment;

import java.io.IOException;
import java.util.Calendar;

import timber.log.Timber;

public class SettingsFragment extends Fragment implements ApiEndpointDialogFragment.EndpointListener, CropAvatarDialogFragment.UploadCallback, FirstDayOfWeekDialog.OnFirstDayChangedListener, TextInputDialog.TextInputListener {

    /**
     * Serves both as the TextInputDialog id and as the case matched in onTextInputResult, so the
     * two must stay equal for name edits to be handled.
     */
    private static final int REQUEST_CODE_FULL_NAME = 10;
    /**
     * Request code passed to startActivityForResult for the image chooser and checked in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int REQUEST_CODE_AVATAR_PICKER = 15;

    /**
     * Holds the last developer-mode toast so the next tap can cancel it before showing a new one,
     * which keeps rapid taps from queueing several toasts.
     */
    private Toast toast;

    /**
     * Created anew in each onResume and unregistered in onPause, so profile broadcasts only reach
     * this fragment while it is resumed.
     */
    private ProfileUpdateReceiver profileReceiver;

    /**
     * Root list that every build*Section method appends to; the on-screen order is the order of
     * addView calls, so a development section unlocked later lands at the end.
     */
    private LinearLayout container;
    /**
     * Kept as fields because updateProfileCell and refreshFirstDayOfWeek redraw these cells after
     * the sections are built; both are null until onCreateView runs the builders.
     */
    private SettingsProfileCell profileCell;
    private SettingsInfoCell firstDayCell;

    /**
     * Incremented by each tap on the version cell and never reset in this class, so taps spread
     * over time still add up while the fragment lives.
     */
    private int devModeTapCount = 0;

    //the version of the terms of service last accepted by the user
    private int tosVersion;

    //used for icon in custom tabs UI
    private Bitmap arrowBitmap;

    /**
     * Shared by the terms lookup, the avatar refresh and the name update; each call delivers its
     * result to a Volley listener.
     */
    private RequestFactory apiClient = new RequestFactory();

    /**
     * Bound in onStart and unbound in onStop, matching the fragment's visible lifetime.
     */
    private CustomTabsManager customTabsConnection;

    /**
     * Started in onCreate and cancelled in onDestroy; until it finishes, arrowBitmap stays null.
     */
    private LoadArrowTask loadArrowTask;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customTabsConnection = new CustomTabsManager();
        loadArrowTask = new LoadArrowTask();
        loadArrowTask.execute();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.settings_fragment, container, false);

        this.container = (LinearLayout) view.findViewById(R.id.settings_container);
        final FragmentActivity activity = getActivity();

        // buildAccountSection must run before updateProfileCell, and buildPreferencesSection
        // assigns firstDayCell before refreshFirstDayOfWeek uses it, since both redraw methods
        // dereference those cells.
        buildAccountSection(activity, this.container);
        buildPreferencesSection(activity, this.container);
        buildNotificationsSection(activity, this.container);
        buildToolsSection(activity, this.container);

        // When developer mode is off, this section is instead appended by the eighth tap on the
        // version cell.
        if (AppSettings.isDeveloperMode()) {
            buildDevelopmentSection(activity, this.container);
        }

        updateProfileCell();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        customTabsConnection.bind(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        profileReceiver = new ProfileUpdateReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastSender.userModificationAction);

        // Registered with the process-local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager reach updateProfileCell.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, filter);

        AnalyticsTracker.flushEvents();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the instance made in the matching onResume; the next onResume creates a new
        // one.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        customTabsConnection.unbind(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true allows the decode thread to be interrupted; if cancellation lands first,
        // onPostExecute is skipped and arrowBitmap stays null.
        loadArrowTask.cancel(true);
    }

    /**
     * Decodes the back arrow on a background thread and hands it to the main thread through
     * onPostExecute, the only place that writes arrowBitmap.
     */
    private class LoadArrowTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(final Void... voids) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            arrowBitmap = bitmap;
        }
    }


    /**
     * Adds the header, the profile cell and the sign-out cell; the profile cell is set disabled
     * and stored in profileCell so later updates can redraw it.
     */
    public void buildAccountSection(Context context, final LinearLayout container) {
        // Add account category header cell
        SettingsGroupTitleCell accountTitleCell = SettingsGroupTitleCell.inflate(context, container);
        accountTitleCell.setTitle("Account");
        container.addView(accountTitleCell);

        // Add profile cell
        profileCell = SettingsProfileCell.inflate(context, null);
        profileCell.setEnabled(false);
        container.addView(profileCell);

        profileCell.setOnAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // ACTION_GET_CONTENT with an image MIME type lets any app that provides images
                // answer; the choice returns to onActivityResult under REQUEST_CODE_AVATAR_PICKER.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_AVATAR_PICKER);
            }
        });

        // Captured because inside the anonymous listener, this refers to the listener rather than
        // the fragment.
        final SettingsFragment fragment = this;

        profileCell.setOnUserDetailsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Prefills the stored name; the dialog reports the entry through onTextInputResult
                // with id REQUEST_CODE_FULL_NAME, where it is saved locally and sent to the
                // server.
                new TextInputDialog.Builder()
                        .setId(REQUEST_CODE_FULL_NAME)
                        .setTitle("Change name")
                        .setDefaultValue(PreferenceStore.getFullName())
                        .setHint("Full name")
                        .setYesLabel("Save")
                        .setNoLabel("Cancel")
                        .setTargetFragment(fragment, 0)
                        .showIn(getFragmentManager(), "name_dialog");
            }
        });

        // Add logout cell
        SettingsBasicCell logoutCell = SettingsBasicCell.inflate(context, container);
        logoutCell.setTitle("Sign out");
        logoutCell.setSubTitle("Sign out on this device. Deletes all cached moments and images");
        container.addView(logoutCell);

        logoutCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No target fragment is set on this dialog, so its answer does not come back
                // through any callback in this class.
                final ConfirmDialogFragment signOutDialog = ConfirmDialogFragment.newInstance("Are you sure you want to sign out?", "SIGN OUT", "CANCEL", 1, null);
                signOutDialog.show(getFragmentManager(), "delete_dialog");
            }
        });
    }

    public void buildPreferencesSection(Context context, final LinearLayout container) {
        // Add preferences category header cell
        SettingsGroupTitleCell preferencesTitleCell = SettingsGroupTitleCell.inflate(context, container);
        preferencesTitleCell.setTitle("Preferences");
        container.addView(preferencesTitleCell);

        // Add first day cell

        firstDayCell = SettingsInfoCell.inflate(context, null);
        firstDayCell.setTitle("First day of week");

        // Must come after firstDayCell is assigned, since refreshFirstDayOfWeek writes its label
        // into it.
        refreshFirstDayOfWeek();

        container.addView(firstDayCell);

        final SettingsFragment fragment = this;

        firstDayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog reports a change through onFirstDayChanged, which redraws the cell
                // from the stored value.
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final FirstDayOfWeekDialog firstDayOfWeekDialog = FirstDayOfWeekDialog.newInstance();
                firstDayOfWeekDialog.setTargetFragment(fragment, 0);
                firstDayOfWeekDialog.show(fragmentManager, "first_day_of_week_dialog");
            }
        });
    }

    private void buildNotificationsSection(Context context, final LinearLayout container) {
        // Add notifications category header cell
        SettingsGroupTitleCell notificationsTitleCell = SettingsGroupTitleCell.inflate(context, container);
        notificationsTitleCell.setTitle("Notifications");
        container.addView(notificationsTitleCell);

        // Add notification settings cells

        final SettingsToggleCell uploadCell = SettingsToggleCell.inflate(context, null);
        final SettingsToggleCell newLikeCell = SettingsToggleCell.inflate(context, null);
        final SettingsToggleCell newCommentCell = SettingsToggleCell.inflate(context, null);
        final SettingsToggleCell newTagCell = SettingsToggleCell.inflate(context, null);

        uploadCell.setTitle("Upload");
        uploadCell.setSubTitle("Display notification when upload starts and finishes");
        // Each toggle follows one pattern: a click flips the cell's own checked state and then
        // stores that new state in PreferenceStore, so the cell and the preference stay in step.
        // The initial state is read from PreferenceStore before the cell is added.
        uploadCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                uploadCell.setChecked(!uploadCell.isChecked());
                PreferenceStore.setNotificationUploadProgressChecked(uploadCell.isChecked());
            }
        });
        uploadCell.setChecked(PreferenceStore.isNotificationUploadProgressChecked());
        container.addView(uploadCell);

        newLikeCell.setTitle("New Like");
        newLikeCell.setSubTitle("Display notification when you've got a new like");
        newLikeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                newLikeCell.setChecked(!newLikeCell.isChecked());
                PreferenceStore.setNotificationNewLikeChecked(newLikeCell.isChecked());
            }
        });
        newLikeCell.setChecked(PreferenceStore.isNotificationNewLikeChecked());
        container.addView(newLikeCell);

        newCommentCell.setTitle("New Comment");
        newCommentCell.setSubTitle("Display notification when you've got a new comment");
        newCommentCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                newCommentCell.setChecked(!newCommentCell.isChecked());
                PreferenceStore.setNotificationNewCommentChecked(newCommentCell.isChecked());
            }
        });
        newCommentCell.setChecked(PreferenceStore.isNotificationNewCommentChecked());
        container.addView(newCommentCell);

        newTagCell.setTitle("New Tag");
        newTagCell.setSubTitle("Display notification when you've been tagged in a moment");
        newTagCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                newTagCell.setChecked(!newTagCell.isChecked());
                PreferenceStore.setNotificationNewFaceTagChecked(newTagCell.isChecked());
            }
        });
        newTagCell.setChecked(PreferenceStore.isNotificationNewFaceTagChecked());
        container.addView(newTagCell);
    }

    @Override
    public void onFirstDayChanged() {
        refreshFirstDayOfWeek();
    }

    /**
     * Maps the stored day to a label: Calendar.SUNDAY (1), Calendar.MONDAY (2), Calendar.SATURDAY
     * (7), and 0 for the system default. Any other value leaves infoValue null, and that null is
     * passed to setBigTitle.
     */
    private void refreshFirstDayOfWeek() {
        String infoValue = null;
        int value = PreferenceStore.getWeekStartsOnDay();
        switch (value) {
            case Calendar.SUNDAY:
                infoValue = "Sunday";
                break;
            case Calendar.MONDAY:
                infoValue = "Monday";
                break;
            case Calendar.SATURDAY:
                infoValue = "Saturday";
                break;
            case 0:
                infoValue = "System default";
                break;
        }
        firstDayCell.setBigTitle(infoValue);
    }


    /**
     * Adds the Customer Care and Service Status links, a terms-of-service cell that is filled in
     * when the user fetch returns, and a version cell that unlocks developer mode.
     */
    public void buildToolsSection(Context context, final LinearLayout container) {
        // Add tools category header cell
        SettingsGroupTitleCell toolsTitleCell = SettingsGroupTitleCell.inflate(context, container);
        toolsTitleCell.setTitle("Tools");
        container.addView(toolsTitleCell);

        // Add customer care link cell
        SettingsBasicCell customerCareCell = SettingsBasicCell.inflate(context, container);
        customerCareCell.setTitle("Customer Care");
        customerCareCell.setSubTitle("Check out our FAQs & don't hesitate to get in touch");
        container.addView(customerCareCell);
        customerCareCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A fresh CustomTabsIntent is built on every click, so it carries arrowBitmap once
                // LoadArrowTask has finished.
                CustomTabsManager.openUrl(getActivity(), createCustomTabsIntent(), WebViewActivity.CARE_URI, new WebViewFallback());
                AnalyticsTracker.trackOpenedHelp();
            }
        });

        // Add service status link cell
        SettingsBasicCell serviceStatusCell = SettingsBasicCell.inflate(context, container);
        serviceStatusCell.setTitle("Service Status");
        serviceStatusCell.setSubTitle("See whether there are any disruptions in the Narrative service currently");
        container.addView(serviceStatusCell);
        serviceStatusCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CustomTabsManager.openUrl(getActivity(), createCustomTabsIntent(), WebViewActivity.STATUS_URI, new WebViewFallback());
            }
        });

        // Added to the list at once with only a title; its subtitle and click handler arrive only
        // if the user request succeeds.
        final SettingsBasicCell tosCell = SettingsBasicCell.inflate(context, container);
        tosCell.setTitle("Terms of service");

        // Fetches the current user; the profile is saved even after the fragment has gone, while
        // all UI work waits for the isAdded check.
        apiClient.getUser("me", new Response.Listener<User>() {
            @Override
            public void onResponse(final User user) {
                PreferenceStore.saveProfile(user);
                tosVersion = user.getTosVersionAccepted();
                Timber.e("tos from user is %d", user.getTosVersionAccepted());
                // The screen may have been left meanwhile; its resources are then out of reach.
                if (!isAdded()) {
                    return;
                }
                // The terms view opens only when the accepted version equals the app's tos_version
                // resource. A mismatch in either direction shows the warning subtitle and leaves
                // the cell without a click handler.
                if (tosVersion == getResources().getInteger(R.integer.tos_version)) {
                    tosCell.setSubTitle("Latest version accepted (click to view)");
                    tosCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Reads the bundled combined terms on each click and renders the text
                            // as HTML in the dialog message.
                            String text = RawResourceReader.read(R.raw.combined_tos_pp_v2, getResources());
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setMessage(Html.fromHtml(text))
                                    .setTitle("Terms of service and Privacy Policy")
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                // Empty handler; AlertDialog dismisses itself after
                                                // any button click.
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }
                                    );
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    });
                } else {
                    tosCell.setSubTitle("Latest version not accepted. This should not happen, please contact support");
                    //TODO: log something informative
                    Timber.d("tos version accepted %d", tosVersion);
                    Timber.d("tos version %d", getResources().getInteger(R.integer.tos_version));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // On failure the terms cell keeps only its title.
                Timber.e("could not load me from api");
            }
        });
        container.addView(tosCell);

        try {
            // Looks up this app's own package; a NameNotFoundException skips the version cell
            // entirely.
            final PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            final SettingsBasicCell versionCell = SettingsBasicCell.inflate(context, container);
            versionCell.setTitle("Version");
            // Combines the app version name with the device maker, model and OS release.
            versionCell.setSubTitle(pInfo.versionName + " on " + Build.MANUFACTURER + " " + Build.MODEL + " with Android " + Build.VERSION.RELEASE);
            if (AppSettings.isDeveloperMode()) {
                versionCell.setEnabled(false);
            }
            versionCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Taps 1 to 4 show nothing; taps 5 to 7 show a countdown, for example tap 5
                    // gives 8 - 5 = 3 more; tap 8 turns developer mode on, appends the development
                    // section and disables the cell.
                    devModeTapCount++;

                    if (devModeTapCount > 4) {
                        // Cancelling the previous toast first makes each tap's message replace the
                        // last one instead of waiting behind it.
                        if (toast != null) {
                            toast.cancel();
                        }
                        if (devModeTapCount >= 8) {
                            toast = Toast.makeText(getActivity(), "Developer mode activated.", Toast.LENGTH_SHORT);
                            AppSettings.setDeveloperMode(true);
                            // Appended to the same container after the tools section, since the
                            // other sections are already built.
                            buildDevelopmentSection(getActivity(), container);
                            versionCell.setEnabled(false);
                        } else {
                            toast = Toast.makeText(getActivity(), "Click " + (8 - devModeTapCount) + " times more to activate Developer mode.", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                }
            });
            container.addView(versionCell);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Failed to create version cell");
        }
    }

    @NonNull
    private CustomTabsIntent createCustomTabsIntent() {
        return new TabsIntentBuilder()
                .setUrlBarHiding()
                .setToolbarColor(getContext(), R.color.story_red_one)
                .setStartAnimations(getContext(), R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .setCloseButtonIcon(arrowBitmap)
                .build();
    }

    /**
     * Adds diagnostic cells and tools: build info, API endpoint switching, clearing of the local
     * database and the image cache, the legacy video toggle and auth token copying.
     */
    public void buildDevelopmentSection(Context context, LinearLayout container) {
        // Add development category header cell
        SettingsGroupTitleCell developmentTitleCell = SettingsGroupTitleCell.inflate(context, container);
        developmentTitleCell.setTitle("Development");
        container.addView(developmentTitleCell);

        SettingsBasicCell buildTimeCell = SettingsBasicCell.inflate(context, container);
        buildTimeCell.setTitle("Build time");
        buildTimeCell.setSubTitle("2017-04-05 11:14 +0000");
        buildTimeCell.setEnabled(false);
        container.addView(buildTimeCell);

        // Add git sha cell
        SettingsBasicCell gitShaCell = SettingsBasicCell.inflate(context, container);
        gitShaCell.setTitle("Built from Git SHA (Click to copy)");
        gitShaCell.setSubTitle(TextUtils.isEmpty("a42a25ffb1ee82e1b60d31b35878c8f04f538c62") ? "Not available" : "a42a25ffb1ee82e1b60d31b35878c8f04f538c62");
        container.addView(gitShaCell);
        gitShaCell.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(final View v) {
                // Copies the same commit string that the subtitle shows, as plain text.
                final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clip = ClipData.newPlainText("Git SHA", "a42a25ffb1ee82e1b60d31b35878c8f04f538c62");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Git SHA copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        final SettingsBasicCell setServerEndpointCell = SettingsBasicCell.inflate(context, container);
        setServerEndpointCell.setTitle("API Endpoint");
        setServerEndpointCell.setSubTitle("Currently talking to: " + AppSettings.getApiEndpoint() + " | second way to edit: long click 'Welcome to Narrative' in login)");
        container.addView(setServerEndpointCell);

        // Add button to clear local database
        final SettingsBasicCell clearDatabaseCell = SettingsBasicCell.inflate(context, container);
        clearDatabaseCell.setTitle("Clear local database");
        // The size is read once when the section is built and again right after each clear.
        clearDatabaseCell.setSubTitle("Database size: " + getDatabaseSizeText());
        container.addView(clearDatabaseCell);
        clearDatabaseCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears all repositories, then rereads the database size so the subtitle reflects
                // the result.
                RepositoryProvider.clearAll();
                clearDatabaseCell.setSubTitle("Database size: " + getDatabaseSizeText());
            }
        });


        final SettingsFragment fragment = this;

        setServerEndpointCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // A chosen endpoint is reported to onEndpointChanged, which opens the logout
                // dialog.
                final ApiEndpointDialogFragment apiEndpointDialog = ApiEndpointDialogFragment.newInstance();
                apiEndpointDialog.setTargetFragment(fragment, 0);
                apiEndpointDialog.show(fragmentManager, "api_endpoint_dialog");
            }
        });

        // Add button to clear cached images
        SettingsBasicCell clearImagesCacheCell = SettingsBasicCell.inflate(context, container);
        clearImagesCacheCell.setTitle("Clear image cache");
        clearImagesCacheCell.setSubTitle("Delete all cached images, requiring them to be downloaded again");
        container.addView(clearImagesCacheCell);
        clearImagesCacheCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AccountUtils.clearCache(getActivity());
                Toast.makeText(getActivity(), "Cache cleared", Toast.LENGTH_SHORT).show();
            }
        });

        final SettingsToggleCell legacyVideoCell = SettingsToggleCell.inflate(context, null);
        legacyVideoCell.setTitle("Legacy video");
        legacyVideoCell.setSubTitle("Check to revert to legacy video mode (Slow)");
        legacyVideoCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                legacyVideoCell.setChecked(!legacyVideoCell.isChecked());
                PreferenceStore.setLegacyVideoChecked(legacyVideoCell.isChecked());
            }
        });
        legacyVideoCell.setChecked(PreferenceStore.isLegacyVideoChecked());
        container.addView(legacyVideoCell);

        final SettingsBasicCell userTokenCell = SettingsBasicCell.inflate(context, container);
        userTokenCell.setTitle("User token");
        userTokenCell.setSubTitle("Copy user token to clipboard");
        container.addView(userTokenCell);

        userTokenCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // blockingGetAuthToken blocks until the authenticator answers, so it runs in
                // doInBackground, and the clipboard write waits for onPostExecute on the main
                // thread.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(final Void... params) {
                        final AccountManager am = AccountManager.get(NarrativeApplication.getInstance());
                        final Account account = AccountUtils.getAccount();
                        String token = null;
                        if (account != null) {
                            try {
                                // With notifyAuthFailure false, no sign-in notification is raised
                                // when no token can be issued; token stays null on any caught
                                // failure or when no account exists.
                                token = am.blockingGetAuthToken(account, "com.lanmetia.main", false);
                            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                                Timber.e(e, "Failed to get auth token for copying to clipboard");
                            }
                        }
                        return token;
                    }

                    @SuppressLint("NewApi")
                    @Override
                    protected void onPostExecute(final String token) {
                        // Whatever came back, including null, is put on the clipboard and the
                        // toast is shown.
                        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        final ClipData clip = ClipData.newPlainText("Narrative token", token);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Token copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        });
    }

    /**
     * Divides the reported size by 1024 and labels the result KiB; with an integral size, 5000
     * shows as 4 KiB and anything under 1024 as 0 KiB.
     */
    private String getDatabaseSizeText() {
        return (NarrativeDatabase.getInstance().getDatabaseSize() / 1024) + " KiB";
    }


    @Override
    public void onEndpointChanged(final String endpoint) {
        // The endpoint argument is not read here; any change leads straight to the logout dialog.
        LogoutFragment.newInstance().show(getFragmentManager());
    }

    /**
     * Redraws the profile cell entirely from PreferenceStore, not from the network. It is called
     * after view creation, after a local name change or its rollback, and on each
     * user-modification broadcast.
     */
    public void updateProfileCell() {
        if (TextUtils.isEmpty(PreferenceStore.getUuid())) {
            //we don't have a uuid -> profile is empty
            return;
        }

        profileCell.setTitle(PreferenceStore.getFullName());
        profileCell.setSubTitle(PreferenceStore.getEmail());
        profileCell.setMomentCount(PreferenceStore.getStatisticsMomentCount());
        profileCell.setPhotoCount(PreferenceStore.getStatisticsPhotoCount());
        // Glide.with(this) ties the avatar load to this fragment's lifecycle; the circle crop is
        // applied before the image is set on the cell's avatar view.
        Glide.with(this).load(PreferenceStore.getAvatarUrl())
                .transform(new CircleCropTransformation(NarrativeApplication.getInstance()))
                .into(profileCell.getAvatarImageView());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the avatar picker is handled, and only when it returned an intent; its Uri goes to
        // the crop dialog, which calls onAvatarUploaded after the upload.
        if (requestCode == REQUEST_CODE_AVATAR_PICKER && data != null) {
            Uri selectedImage = data.getData();
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final CropAvatarDialogFragment cropAvatarFragment = CropAvatarDialogFragment.newInstance(selectedImage, 0);
            cropAvatarFragment.setTargetFragment(this, 0);
            cropAvatarFragment.show(fragmentManager, "crop_avatar_fragment");
        }
    }

    @Override
    public void onAvatarUploaded() {
        // Refetches the user so the new avatar URL lands in PreferenceStore; the cell is not
        // redrawn here, only by a later updateProfileCell call such as the broadcast receiver's.
        apiClient.getUser("me", new Response.Listener<User>() {
            @Override
            public void onResponse(final User user) {
                PreferenceStore.saveProfile(user);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                //failure is ignored
            }
        });
    }

    @Override
    public void onTextInputResult(final int requestCode, final String result, final Bundle args) {
        // Only the name dialog's id is handled; other request codes fall through with no effect.
        switch (requestCode) {
            case REQUEST_CODE_FULL_NAME:
                // The new name is stored and shown before the server answers, and previousName is
                // kept so the error listener can roll back. For example, changing A to B shows B
                // at once and returns to A if the update fails.
                final String previousName = PreferenceStore.getFullName();
                PreferenceStore.setFullName(result);
                updateProfileCell();

                Bundle bundle = new Bundle();
                bundle.putString("full_name", result);
                apiClient.updateUserName("me", bundle, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String string) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // This restores the name saved before the request, then redraws the cell
                        // and tells the user, unless the screen was left meanwhile.
                        PreferenceStore.setFullName(previousName);
                        if (!isAdded()) {
                            return;
                        }
                        updateProfileCell();
                        Toast.makeText(getActivity(), R.string.change_name_failed, Toast.LENGTH_SHORT).show();
                    }
                });

                break;
        }
    }


    private class ProfileUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // The filter registered in onResume admits only this action, so the check mirrors it.
            if (action.equals(BroadcastSender.userModificationAction)) {
                updateProfileCell();
            }
        }
    }

}
