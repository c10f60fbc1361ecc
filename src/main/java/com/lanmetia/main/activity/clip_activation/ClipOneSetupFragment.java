/*
 * Shows the setup screen for the first clip model inside ActivateClipActivity. Each resume hides
 * the host's next item through showFailure and sets the toolbar title. Tapping the help text opens
 * a care article in a custom tab through CustomTabsManager.openUrl, with a WebViewFallback passed
 * along. The manager is bound in onStart and unbound in onStop, so it is held only while the
 * fragment is started. The host must implement LogoutView and be an ActivateClipActivity, or the
 * casts in onAttach and onResume throw ClassCastException.
 */
package com.lanmetia.main.activity.clip_activation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.statuspage.WebViewActivity;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.customtabs.CustomTabsManager;
import com.lanmetia.main.customtabs.TabsIntentBuilder;
import com.lanmetia.main.customtabs.WebViewFallback;
import com.lanmetia.main.ui.LogoutView;

public class ClipOneSetupFragment extends BaseFragment {

    private CustomTabsManager analytics;
    private LogoutView listener;
    private TextView helpText;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        listener = ((LogoutView) context);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new CustomTabsManager();
    }

    @Override public void onResume() {
        super.onResume();
        listener.showFailure();

        ((ActivateClipActivity) getActivity()).getSupportActionBar().setTitle(R.string.activate_clip_1);
    }

    @Override public void onStart() {
        super.onStart();
        analytics.bind(getActivity());
    }

    @Override public void onStop() {
        super.onStop();
        analytics.unbind(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clip_one_setup, container, false);

        // helpText is set here because onViewCreated, which runs after onCreateView returns,
        // attaches the click listener to it.
        helpText = ((TextView) view.findViewById(R.id.clip_one_help_text));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent ctb = buildCustomTabIntent();
                CustomTabsManager.openUrl(getActivity(), ctb, WebViewActivity.CARE_ARTICLE_URI_2, new WebViewFallback());
            }
        });
    }

    @NonNull
    private CustomTabsIntent buildCustomTabIntent() {
        // The tab uses a white toolbar and the same slide-in and slide-out animations as the
        // fragment transitions in ActivateClipActivity.
        return new TabsIntentBuilder()
                .setUrlBarHiding()
                .setToolbarColor(getContext(), R.color.white)
                .setStartAnimations(getContext(), R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .build();
    }
}
