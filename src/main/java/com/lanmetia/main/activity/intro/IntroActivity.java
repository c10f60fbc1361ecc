/*
 * Welcome screen that pages through four intro slides and offers three ways forward: create an
 * account, sign in, or continue without an account. Each path first records in PreferenceStore
 * whether an account is used, then starts the next activity. Create-account and sign-in are
 * started for a result with request codes 1 and 2. onActivityResult closes this screen only when
 * either returns RESULT_OK, so cancelling brings the user back here. The skip path starts its
 * activity without a result and leaves this screen on the back stack.
 */
package com.lanmetia.main.activity.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_activation.ActivateClipActivity;
import com.lanmetia.main.activity.create_account.CreateAccountActivity;
import com.lanmetia.main.activity.myclip.MyClipActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.authenticator.AuthenticatorActivity;
import com.lanmetia.main.bluetooth.BluetoothUtils;
import com.lanmetia.main.dialog.ApiEndpointDialogFragment;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.PreferenceStore;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity
{
    private ViewPager pager;
    private Button createAccountButton;
    private Button skipAccountButton;
    private TextView loginText;
    private CircleIndicator indicator;

    //region Creation
    public static Intent createIntent(Context context)
    {
        return new Intent(context, IntroActivity.class);
    }
    //endregion

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        pager = (ViewPager)findViewById(R.id.pager);
        createAccountButton = (Button)findViewById(R.id.create_account_button);
        skipAccountButton = (Button)findViewById(R.id.skip_account_button);
        indicator = (CircleIndicator)findViewById(R.id.indicator);

        loginText = (TextView)findViewById(R.id.login_text);
        // The login string is parsed as HTML so its markup shows as styled text in the TextView.
        loginText.setText(Html.fromHtml(getString(R.string.login_text)));

        // set up the pager
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With four pages and a limit of 4, every page stays in memory once created, so swiping
        // back does not rebuild a slide.
        pager.setOffscreenPageLimit(4);
        indicator.setViewPager(pager);

        // create account button
        createAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PreferenceStore.setUsingAccount(true);
                Intent createIntent = new Intent(getApplication(), CreateAccountActivity.class);
                // onActivityResult matches request code 1 and finishes this screen when the reply
                // is RESULT_OK.
                startActivityForResult(createIntent, 1);
            }
        });

        // skip account button
        skipAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The flag is written before the BLE check, so it is stored as false even when the
                // toast below stops the flow.
                PreferenceStore.setUsingAccount(false);

                // if BLE is not supported, show error
                if (!BluetoothUtils.isBleSupported())
                {
                    Toast.makeText(getApplicationContext(), R.string.device_no_ble, Toast.LENGTH_SHORT).show();
                    return;
                }

                // check if activation has already occurred
                Intent nextActivityIntent;

                // A stored clip MAC leads straight to the clip screen; without one, the user goes
                // through activation first.
                if(PreferenceStore.hasClipMac())
                {
                    // go to my clip when in this state
                    nextActivityIntent = MyClipActivity.newIntent(IntroActivity.this);
                }
                else
                {
                    nextActivityIntent = ActivateClipActivity.createIntent(IntroActivity.this);
                }

                startActivity(nextActivityIntent);
            }
        });

        // login link
        loginText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PreferenceStore.setUsingAccount(true);
                Intent signInIntent = AuthenticatorActivity.createIntent(IntroActivity.this, true);
                // Request code 2 gets the same handling as code 1 in onActivityResult.
                startActivityForResult(signInIntent, 2);
            }
        });

        // if developer mode... allow the api endpoint to be switched
        if(AppSettings.isDeveloperMode())
        {
            loginText.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ApiEndpointDialogFragment dialogFragment = ApiEndpointDialogFragment.newInstance();
                    dialogFragment.show(fragmentManager, "api_endpoint_dialog");
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also open sign-in.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This runs on every resume, so coming back from a cancelled child activity tracks the
        // screen again.
        AnalyticsTracker.trackOnboardingWelcomeScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only codes 1 and 2, used by the two startActivityForResult calls above, are handled;
        // other codes are ignored.
        switch(requestCode)
        {
            case 1:
            case 2:
                // only handle result when it was successful
                if(resultCode == Activity.RESULT_OK)
                {
                    // Finishing removes the intro from the back stack once an account flow
                    // succeeds, so Back does not return to it.
                    finish();
                }

                break;
        }
    }

    /**
     * Intro pager adapter for displaying the images
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter
    {
        //region Creation
        public IntroPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        //endregion

        @Override
        public Fragment getItem(int position)
        {
            IntroBackgroundFragment fragment;

            // Each position maps to one background image and one text. getCount keeps positions
            // within 0 to 3, so the default branch is reached only if the two disagree.
            switch(position)
            {
                case 0:
                    fragment = IntroBackgroundFragment.newInstance(R.drawable.intro_bg, R.string.intro_1);
                    break;

                case 1:
                    fragment = IntroBackgroundFragment.newInstance(R.drawable.intro_bg_2, R.string.intro_2);
                    break;

                case 2:
                    fragment = IntroBackgroundFragment.newInstance(R.drawable.intro_bg_3, R.string.intro_3);
                    break;

                case 3:
                    fragment = IntroBackgroundFragment.newInstance(R.drawable.intro_bg_4, R.string.intro_4);
                    break;

                default:
                    throw new IllegalStateException("No fragment for this position");
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            // This count must match the cases in getItem, or the pager asks for a position that
            // throws.
            return 4;
        }
    }
}
