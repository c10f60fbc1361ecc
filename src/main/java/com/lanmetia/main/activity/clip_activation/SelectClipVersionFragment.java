/*
 * Shows the clip-choice screen. Tapping the first or second clip option asks the hosting
 * ActivateClipActivity to show that clip's setup, tapping the no-clip option finishes the
 * activity, and the help text opens a care article in a Custom Tab. A CustomTabsManager is bound
 * to the activity from onStart until onStop.
 */
package com.lanmetia.main.activity.clip_activation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.statuspage.WebViewActivity;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.customtabs.CustomTabsManager;
import com.lanmetia.main.customtabs.TabsIntentBuilder;
import com.lanmetia.main.customtabs.WebViewFallback;
import com.lanmetia.main.ui.LogoutView;

public class SelectClipVersionFragment extends BaseFragment
{
    private LogoutView host;

    private CustomTabsManager tracker;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The hosting context must implement LogoutView. Other callbacks also cast the activity to
        // ActivateClipActivity, so it must be that class.
        this.host = (LogoutView) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tracker = new CustomTabsManager();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Paired with unbind in onStop, so the binding lasts only while the fragment is started.
        tracker.bind(getActivity());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        tracker.unbind(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Called on every resume, as the scan screen does.
        this.host.showFailure();

        ((ActivateClipActivity)getActivity()).getSupportActionBar().setTitle(R.string.activation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_select_clip_version, container, false);

        LinearLayout clip1 = (LinearLayout) view.findViewById(R.id.clip_1);
        LinearLayout clip2 = (LinearLayout) view.findViewById(R.id.clip_2);
        LinearLayout noClip = (LinearLayout) view.findViewById(R.id.no_clip);

        TextView clipHelpText = (TextView)view.findViewById(R.id.clip_help_text);

        clipHelpText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens WebViewActivity.CARE_ARTICLE_URI, passing a WebViewFallback to openUrl as
                // the fallback.
                CustomTabsManager.openUrl(getActivity(), buildCustomTabsIntent(), WebViewActivity.CARE_ARTICLE_URI, new WebViewFallback());
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all three options and tells them apart by view id; any other
                // id does nothing.
                switch (view.getId()) {
                    case R.id.clip_1:
                        ((ActivateClipActivity) getActivity()).showClipOneSetup();
                        break;
                    case R.id.clip_2:
                        ((ActivateClipActivity) getActivity()).showClipTwoSetup();
                        break;
                    case R.id.no_clip:
                        // Choosing no clip closes the whole activity rather than just this
                        // fragment.
                        getActivity().finish();
                        break;
                }
            }
        };

        clip1.setOnClickListener(clickListener);
        clip2.setOnClickListener(clickListener);
        noClip.setOnClickListener(clickListener);

        return view;
    }

    @NonNull
    private CustomTabsIntent buildCustomTabsIntent()
    {
        // Uses getContext, which needs the fragment to be attached; it is only called from the
        // help-text click handler. The intent hides the URL bar on scroll, uses a white toolbar
        // and slides the tab in from the right.
        return new TabsIntentBuilder()
                .setUrlBarHiding()
                .setToolbarColor(getContext(), R.color.white)
                .setStartAnimations(getContext(), R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .build();
    }
}
