/*
 * Shows one photo with its face tags in a TagImageView and forwards tag changes from the host to
 * that view. The photo arrives as a Serializable argument. onCreateView shows any cached image
 * bytes stored under the photo's id, and onViewCreated then sets the photo's faces as tags.
 * Deleting a tag goes to a TagRemovalListener. Taps on the photo go to the host activity, which
 * must implement TagImageView.OnPhotoViewTapListener.
 */
package com.lanmetia.main.activity.tag_photo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.tag_photo.TagRemovalListener;
import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.DiskCache;
import com.lanmetia.main.view.TagImageView;

public class TagPhotoFragment extends Fragment {
    private TagImageView tagView;
    private Photo photo;
    private TagRemovalListener deleteListener = new TagRemovalListener();
    private DiskCache imageCache;

    public static TagPhotoFragment newInstance(Photo photo) {
        TagPhotoFragment fragment = new TagPhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("photo", photo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        photo = (Photo) arguments.getSerializable("photo");
        imageCache = new DiskCache(getActivity(), "NAImageCache", 524288000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_photo, container, false);
        tagView = (TagImageView) view.findViewById(R.id.tag_view);
        tagView.setZoomable(false);
        tagView.setOnDeleteTagClickListener(deleteListener);
        showCachedPhoto(tagView);
        return view;
    }

    /**
     * When the cache holds no bytes for this photo id, no image is set here; this method does no
     * network load.
     */
    private void showCachedPhoto(TagImageView tagView) {
        byte[] cached = imageCache.get(photo.getId());
        if (cached != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(cached, 0, cached.length);
            tagView.replaceImage(photo, bitmap);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadPhoto();
    }

    public void loadPhoto() {
        // Posting defers setTags to the view's message queue, so it runs after onViewCreated
        // returns rather than during view creation.
        tagView.post(new Runnable() {
            @Override
            public void run() {
                tagView.setTags(photo.getFaces());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tagView.setPhotoViewTapListener((TagImageView.OnPhotoViewTapListener) getActivity());
    }

    /**
     * Delegates to removeTagById, so the tag with this id is taken off the view.
     */
    public void highlightTag(int tagId) {
        tagView.removeTagById(tagId);
    }

    public void drawTag(String text, int x, int y, int label) {
        tagView.addTextTag(text, x, y, label);
    }

    public void moveTag(int tagId, int x, int y) {
        tagView.moveTag(tagId, x, y);
    }

    public void placeTag(FaceTag newFaceTag, int id) {
        tagView.updateTag(newFaceTag, id);
    }

    /**
     * The numeric id is boxed before the call; selecting shows that tag's progress indicator and
     * dimTag below hides it again.
     */
    public void selectTagById(int id) {
        tagView.showTagProgress(Integer.valueOf(id));
    }

    public void dimTag(int id) {
        tagView.hideTagProgress(Integer.valueOf(id));
    }
}
