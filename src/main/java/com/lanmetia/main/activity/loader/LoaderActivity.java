/*
 * Turns a profile uuid from the launching intent into a User fetch, then hands the fetched User to
 * ProfileActivity. onCreate builds the request through RequestFactory with a success listener and
 * an error listener, and both finish this activity. onDestroy cancels a request that is still
 * pending. Without the profile_uuid extra no request is built, and the activity stays open on the
 * loader layout.
 */
package com.lanmetia.main.activity.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.profile.ProfileActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;

/**
 * Loads the profile with the given uuid and opens it in a {@link ProfileActivity}.
 */
public class LoaderActivity extends Activity
{
    @Nullable
    private RequestFactory profileLoader;

    /**
     * Kept so onDestroy can cancel it; it stays null when the intent has no profile_uuid.
     */
    @Nullable
    private Request request;

    /**
     * Create intent for the loader with the given profile uuid
     */
    public static Intent createIntent(Context context, String profileUuid)
    {
        Intent intent = new Intent(context, LoaderActivity.class);
        intent.putExtra("profile_uuid", profileUuid);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        profileLoader = new RequestFactory();

        if(getIntent().hasExtra("profile_uuid"))
        {
            String uuid = getIntent().getStringExtra("profile_uuid");

            // create the request
            request = profileLoader.getUser(uuid, new Response.Listener<User>()
            {
                @Override
                public void onResponse(User response)
                {
                    // start a new profile activity
                    String startedFrom = getIntent().getStringExtra("started_from");
                    Intent profileIntent = ProfileActivity.createIntent(LoaderActivity.this, response, startedFrom);
                    startActivity(profileIntent);

                    // close this activity
                    finish();
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError errorResponse)
                {
                    // show toast with failed status
                    Toast.makeText(getApplicationContext(), R.string.load_profile_failed, Toast.LENGTH_SHORT).show();

                    // close this activity
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // cancel the request
        if(request != null)
        {
            // Volley does not deliver a response to a cancelled request, so neither listener runs
            // after this activity is destroyed.
            request.cancel();
            request = null;
        }

        profileLoader = null;
    }
}
