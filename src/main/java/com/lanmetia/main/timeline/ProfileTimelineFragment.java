/*
 * Reuses the public paging timeline to show one user's shared entries below a header with their
 * avatar, name and country. The user comes from the "user" argument; when that is missing, it is
 * built from stored preferences for the current user. Its uuid drives createRequest, which pages
 * through that user's timeline using the inherited cursor logic. A scroll listener turns the
 * header name's screen position into translation and alpha fractions for the host, and
 * getActivity() is cast to ProfileActivity in several places, so the fragment works only inside
 * that activity. Tapping a different user pushes a new instance onto the back stack.
 */
package com.lanmetia.main.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.profile.ProfileActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.api2.GetTimelineRequest;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;

public class ProfileTimelineFragment extends PublicTimelineFragment {

    /**
     * Set in onViewCreated. When it came from arguments, a recreated view keeps the existing
     * object instead of reading the argument again.
     */
    private User profile;
    private View headerView;
    private RequestFactory profileSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileSource = new RequestFactory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated without a parent and handed to the adapter as the list header; the scroll
        // listener and bindProfile look up its children.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_header, null);
        adapter.setHeaderView(headerView);

        Bundle args = getArguments();

        if (args == null || args.getSerializable("user") == null) {
            profile = new User();
            profile.setUuid(PreferenceStore.getUuid());
            profile.setAvatarUrl(PreferenceStore.getAvatarUrl());
            profile.setFullName(PreferenceStore.getFullName());
            profile.setFullCountry(PreferenceStore.getCountryName());
        }
        else if (profile == null) {
            profile = (User) args.getSerializable("user");
        }

        bindProfile(profile.getAvatarUrl(), profile.getFullName(), profile.getFullCountry());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs only once the list holds more than one data item.
                if (adapter.dataCount() > 1) {
                    TextView headerName = (TextView) headerView.findViewById(R.id.profile_name);
                    int[] loc = new int[2];

                    headerName.getLocationOnScreen(loc);

                    // Example with an action bar height of 56 and a name height of 40: begin = 66,
                    // fadeBegin = 60, fadeRange = 30. A name top at y = 66 gives translation 0 and
                    // alpha −0.2; at y = 36 it gives 1.0 and 0.8. The fractions are not clamped
                    // here.
                    int actionBarHeight = ((ProfileActivity) getActivity()).getSupportActionBar().getHeight();
                    float begin = actionBarHeight + headerName.getHeight() * 0.25f;
                    float fadeBegin = actionBarHeight + headerName.getHeight() * 0.1f;
                    float fadeRange = headerName.getHeight() + actionBarHeight - begin;

                    ((ProfileActivity) getActivity()).updateTranslation((begin - loc[1]) / fadeRange);
                    ((ProfileActivity) getActivity()).updateAlpha((fadeBegin - loc[1]) / fadeRange);
                }
            }
        });
    }

    @Override
    protected boolean isNearEnd() {
        return layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() - 10;
    }

    /**
     * Pushes the name to the host's title and the avatar URL to the host, crops the header avatar
     * to a circle with Glide, and hides the country line when the country is null or empty.
     */
    private void bindProfile(String avatarUrl, String fullName, String country) {
        ((ProfileActivity) getActivity()).setTitle(fullName);

        ImageView profileAvatar = (ImageView) headerView.findViewById(R.id.profile_avatar);
        TextView profileName = (TextView) headerView.findViewById(R.id.profile_name);
        TextView profileCountry = (TextView) headerView.findViewById(R.id.profile_country);

        Glide.with(this)
                .load(avatarUrl)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(NarrativeApplication.getInstance())})
                .into(profileAvatar);

        ((ProfileActivity) getActivity()).setAvatar(avatarUrl);

        profileName.setText(fullName);

        if (country == null || country.isEmpty()) {
            profileCountry.setVisibility(View.GONE);
        }
        else {
            profileCountry.setText(country);
        }

        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Request createRequest(String cursor) {
        // Same listener flow as the parent, but it requests the timeline for this profile's uuid.
        // onLoadFinished clears the in-flight request, so the next page can be requested.
        return profileSource.getUserTimeline(profile.getUuid(), cursor, pageSize, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((FeedPage) response);
            }

            public void handleResponse(FeedPage response) {
                onTimelineLoaded(response);
                onLoadFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onTimelineError(error);
                onLoadFinished();
            }
        });
    }

    @Override
    protected void onTimelineLoaded(FeedPage response) {
        super.onTimelineLoaded(response);

        // The "has not shared moments" text appears whenever a page comes back with no results; it
        // is looked up in the activity layout rather than in the fragment's view.
        if (response.getResults().isEmpty()) {
            TextView noMomentsText = (TextView) getActivity().findViewById(R.id.no_moments_text);
            noMomentsText.setText(getString(R.string.user_has_not_shared_moments, profile.getFullName()));
            noMomentsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getVisibility() == ItemAdapter.Visibility.PROFILE) {
            // Passes the "started_from" argument to analytics, or null when the fragment has no
            // arguments.
            AnalyticsTracker.trackOpenedProfilePage(getArguments() == null ? null : getArguments().getString("started_from"));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_timeline;
    }

    @Override
    protected ItemAdapter.Visibility getVisibility() {
        return ItemAdapter.Visibility.PROFILE;
    }

    @Override
    protected String getSource() {
        return "profile page";
    }

    @Override
    protected void openProfile(User profile) {
        // A different user gets a new fragment that replaces this one and is added to the back
        // stack, so Back returns here. Tapping the user already shown just calls onReady.
        if (!this.profile.getUuid().equals(profile.getUuid())) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new ProfileTimelineFragment();
            Bundle args = new Bundle();

            args.putSerializable("user", profile);
            args.putString("started_from", "profile page");
            fragment.setArguments(args);

            transaction.replace(R.id.fragment, fragment).addToBackStack(null).commit();

            ((ProfileActivity)getActivity()).resetActionBar();
        }
        else {
            onReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        headerView = null;

        // Cancels this fragment's outstanding GetTimelineRequest instances on the request
        // factory's queue once the view is gone.
        profileSource.cancelMatching(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return (request instanceof GetTimelineRequest);
            }
        });
    }

}
