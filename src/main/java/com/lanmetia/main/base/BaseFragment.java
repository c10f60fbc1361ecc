package com.lanmetia.main.base;

import android.support.v4.app.Fragment;

import com.lanmetia.main.NarrativeApplication;

public class BaseFragment extends Fragment {

    public void onReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this destroyed fragment to the leak watcher held by the application.
        NarrativeApplication.getRequestManager(getActivity()).watch(this);
    }

}
