/*
 * Shows one Photo passed in through the fragment arguments, handing view lookup and image loading
 * to a PhotoLoader created on first use. newInstance stores the Photo as a Serializable under
 * "photo" and onCreate reads it back. onViewCreated binds the loader to the inflated layout before
 * onStart begins a load, so the loader's views are set when loading starts.
 */
package com.lanmetia.main.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.Photo;

public class PhotoFragment extends BaseFragment {
    private PhotoLoader loader;
    private Photo photo;

    public static Fragment newInstance(Photo photo) {
        Fragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (Photo) getArguments().getSerializable("photo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_page_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getLoader().bindViews(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each start, so the image loads again whenever the fragment becomes visible
        // again.
        getLoader().loadImage(getContext(), getImageUrl());
    }

    private String getImageUrl() {
        // The landscape boolean resource picks the thumbnail URL; otherwise the full URL is used.
        return getResources().getBoolean(R.bool.landscape) ? photo.getThumbUrl() : photo.getUrl();
    }

    private PhotoLoader getLoader() {
        if (loader == null) {
            loader = new PhotoLoader();
        }
        return loader;
    }
}
