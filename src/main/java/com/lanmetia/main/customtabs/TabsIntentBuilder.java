/*
 * Wraps a Custom Tabs intent builder with chainable setters that resolve resources and skip
 * options the running Android version or the arguments can't support; build then produces the
 * final intent from everything set so far.
 */
package com.lanmetia.main.customtabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;

public class TabsIntentBuilder
{
    private final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

    public TabsIntentBuilder setUrlBarHiding()
    {
        builder.enableUrlBarHiding();
        return this;
    }

    public TabsIntentBuilder setToolbarColor( @NonNull Context context, @ColorRes int resId )
    {
        // Context.getColor exists from API 23 and applies the theme; older releases fall back to
        // the Resources method.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            builder.setToolbarColor( context.getColor( resId ) );
        }
        else {
            builder.setToolbarColor( context.getResources().getColor( resId ) );
        }

        return this;
    }

    public TabsIntentBuilder setStartAnimations( @NonNull Context context, @AnimRes int openResId, @AnimRes int closeResId )
    {
        // Below JELLY_BEAN the call is skipped and no start animations are set on the intent.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            builder.setStartAnimations( context, openResId, closeResId );
        }

        return this;
    }

    public TabsIntentBuilder setCloseButtonIcon( @Nullable Bitmap bitmap )
    {
        // A null bitmap leaves the builder's close icon unset instead of passing null through.
        if( bitmap != null ) {
            builder.setCloseButtonIcon( bitmap );
        }

        return this;
    }

    @NonNull
    public CustomTabsIntent build()
    {
        return builder.build();
    }


}
