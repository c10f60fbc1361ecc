/*
 * Shows an image from a URL in a bound ImageView using Glide, keeping a progress bar visible until
 * the request ends. bindViews must run before loadImage, since loadImage uses both view fields. A
 * layout that lacks either view makes bindViews throw at once.
 */
package com.lanmetia.main.favorite;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmetia.main.R;

/** Loads an image from the given URL and shows the progress bar while it is loading. */
public class PhotoLoader {
    private ImageView imageView;
    private ProgressBar progressBar;

    public void bindViews(View view, Bundle savedInstanceState) {
        // savedInstanceState is not read; the views come only from the ids picture and
        // progress_bar.
        imageView = (ImageView) findRequiredView(view, R.id.picture);
        progressBar = (ProgressBar) findRequiredView(view, R.id.progress_bar);
    }

    private static View findRequiredView(View view, @IdRes int id) {
        View v = view.findViewById(id);
        if (v == null) {
            // The id is turned into its resource entry name so the error names the missing view.
            String name = view.getResources().getResourceEntryName(id);
            throw new IllegalArgumentException("Missing view: " + name);
        }
        return v;
    }

    public void loadImage(Context context, String url) {
        // The bar is shown before the request starts, and each listener callback hides it again.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its default failure handling on
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false;
                    }
                })
                .into(imageView);
    }
}
