package com.lanmetia.main.base;

import android.support.v4.app.Fragment;

import com.lanmetia.main.NarrativeApplication;

public class BaseFragment extends Fragment {

    public void onReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests registered under this fragment once it is destroyed.
        NarrativeApplication.getRequestManager(getActivity()).cancelAll(this);
    }

}
