/*
 * Searches users by free text, lists the matches, and reports a tapped person to the host
 * activity. search() makes the container visible and sends a request stamped with its start time.
 * A response is applied only when its stamp is later than the last applied one, so a slow older
 * reply can't overwrite newer results. search() and clearResults() use the views built in
 * onCreateView and must not run before it.
 */
package com.lanmetia.main.activity.tag_photo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.api.model.UserProfileList;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.thumbnails.tag.TaggedPersonAdapter;

import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import timber.log.Timber;

public class PersonSearchFragment extends BaseFragment {
    private ListView resultList;
    private TaggedPersonAdapter adapter;
    private FrameLayout emptyView;
    /**
     * Start time of the search whose results are on screen. onCreate sets it to the creation time,
     * so only searches started after that can apply.
     */
    private DateTime lastSearchToken;
    private RequestFactory api = new RequestFactory();
    private OnPersonSelectedListener listener;
    private ViewGroup container;

    public static PersonSearchFragment newInstance() {
        return new PersonSearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new RequestFactory();
        lastSearchToken = new DateTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_search_person, container, false);
        resultList = (ListView) this.container.findViewById(R.id.tag_person_items);
        emptyView = (FrameLayout) this.container.findViewById(R.id.no_result);
        adapter = new TaggedPersonAdapter(getActivity(), new ArrayList<User>());
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                User person = (User) adapter.getItem(position);
                PersonSearchFragment.this.listener.onPersonSelected(person);
            }
        });
        return this.container;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement OnPersonSelectedListener or this cast throws; item
        // clicks in the list go through this field.
        listener = (OnPersonSelectedListener) getActivity();
    }

    public void search(final String query) {
        this.container.setVisibility(View.VISIBLE);

        // only results of searches newer than the last shown one are applied
        final DateTime token = new DateTime();
        api.searchUsers(query, new Response.Listener<UserProfileList>() {
            @Override
            public void onResponse(UserProfileList items) {
                // Example: "al" is sent at t1 and "ali" at t2. If the "ali" reply comes first, it
                // sets the stamp to t2, and the later "al" reply is dropped because t1 is not
                // after t2. Two searches stamped in the same millisecond compare equal, so the
                // second reply to arrive is dropped.
                if (token.isAfter(lastSearchToken)) {
                    lastSearchToken = token;
                    List<User> users = items.getItems();
                    // An empty item list shows the no-result view. A failed request changes
                    // nothing on screen and is only logged.
                    emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.replaceAll(users);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ex) {
                Timber.d(ex, "Failed to search for user '%s'", query);
            }
        });
    }

    /**
     * Leaves the container visible and the stamp unchanged, so a pending reply to a newer search
     * can still refill the list afterwards.
     */
    public void clearResults() {
        adapter.clear();
        emptyView.setVisibility(View.GONE);
    }

    public interface OnPersonSelectedListener {
        void onPersonSelected(User person);
    }
}
