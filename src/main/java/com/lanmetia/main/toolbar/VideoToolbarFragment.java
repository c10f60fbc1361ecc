/*
 * Toolbar for a single video with share, download, edit-caption, favorite and delete buttons. Each
 * button's clicks and long clicks go to the base class handlers. The video comes from the fragment
 * arguments and is read in onCreate. Its entry's favorite flag sets the switcher's starting state
 * when the view is built.
 */
package com.lanmetia.main.toolbar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.view.FavoriteButtonSwitcher;

public class VideoToolbarFragment extends BaseToolbarFragment {

    public static VideoToolbarFragment newInstance(@NonNull Video video) {
        // Capacity 1 fits the single argument stored.
        Bundle args = new Bundle(1);
        args.putSerializable("video", video);
        VideoToolbarFragment frag = new VideoToolbarFragment();
        frag.setArguments(args);
        return frag;
    }

    private Video video;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so video is set by the time the switcher state is
        // read below.
        video = (Video) getArguments().get("video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_toolbar, container, false);

        shareButton = v.findViewById(R.id.share);
        downloadButton = v.findViewById(R.id.download);
        editCaptionButton = v.findViewById(R.id.edit_caption);
        favoriteSwitcher = (FavoriteButtonSwitcher) v.findViewById(R.id.favorite_switcher);
        deleteButton = v.findViewById(R.id.delete);

        shareButton.setOnClickListener(this);
        shareButton.setOnLongClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadButton.setOnLongClickListener(this);
        editCaptionButton.setOnClickListener(this);
        editCaptionButton.setOnLongClickListener(this);
        // Mirrors the stored favorite flag; later toggles go to the ActionListener through
        // onFavorite and onUnfavorite.
        favoriteSwitcher.setDisplayAsFavorite(video.getEntry().isFavorite());
        favoriteSwitcher.setOnFavoriteClickListener(this);
        favoriteSwitcher.setOnLongClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        return v;
    }
}
