/*
 * Shows a Video's first thumbnail and opens VideoActivity when it is tapped. The Video arrives as
 * a Serializable argument under "video" and is read in onCreate. onViewCreated binds a
 * PhotoLoader, created on first use, and sets the tap handler. onStart then loads the thumbnail
 * when there is one, reusing the photo page's loader and its progress bar.
 */
package com.lanmetia.main.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.video.VideoActivity;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.Thumbnail;
import com.lanmetia.main.model.Video;

import java.util.List;

public class VideoFragment extends BaseFragment {
    private PhotoLoader loader;
    private Video video;

    public static Fragment newInstance(Video video) {
        Fragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("video", video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (Video) getArguments().getSerializable("video");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_page_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getLoader().bindViews(view, savedInstanceState);
        // The tap handler goes on the same picture view that PhotoLoader binds and loads into.
        view.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the Video and the number 2 to VideoActivity.createIntent.
                Intent intent = VideoActivity.createIntent(getContext(), video, 2);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        final String imageUrl = getVideoUrl();
        // A video with no thumbnails gives null here, so no load starts and the progress bar keeps
        // whatever visibility the layout gives it.
        if (imageUrl != null) {
            getLoader().loadImage(getContext(), imageUrl);
        }
    }

    @Nullable
    private String getVideoUrl() {
        final List<Thumbnail> thumbnails = video.getThumbnails();
        String imageUrl = null;
        if (!thumbnails.isEmpty()) {
            final Thumbnail thumbnail = thumbnails.get(0);
            // Only the first thumbnail is used: landscape takes getUrl3 and portrait takes getUrl.
            imageUrl = getResources().getBoolean(R.bool.landscape) ? thumbnail.getUrl3() : thumbnail.getUrl();
        }
        return imageUrl;
    }

    private PhotoLoader getLoader() {
        if (loader == null) {
            loader = new PhotoLoader();
        }
        return loader;
    }
}
