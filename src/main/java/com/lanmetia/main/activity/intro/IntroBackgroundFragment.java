/*
 * Displays one intro slide, made of a background image and a line of text that are both given as
 * resource ids. newInstance stores the ids in the arguments Bundle, onCreate copies them into
 * fields, and onCreateView sets the text and loads the image through Glide.
 */
package com.lanmetia.main.activity.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;

public class IntroBackgroundFragment extends Fragment
{
    private ImageView imageView;

    private int imageRes;

    private TextView textView;

    private int textRes;

    //region Creation

    /**
     * newInstance
     *
     * @return IntroBackgroundFragment
     */
    public static IntroBackgroundFragment newInstance(int imageRes, int textRes)
    {
        IntroBackgroundFragment fragment = new IntroBackgroundFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("imageRes", imageRes);
        bundle.putInt("textRes", textRes);
        fragment.setArguments(bundle);

        return fragment;
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments survive fragment recreation, so the ids are read from them each time. For
        // an instance not built through newInstance, getArguments is null.
        imageRes = getArguments().getInt("imageRes");
        textRes = getArguments().getInt("textRes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.layout_intro_background_fragment, container, false);

        imageView = (ImageView)rootView.findViewById(R.id.image);
        textView = (TextView)rootView.findViewById(R.id.text);

        textView.setText(getString(textRes));

        // The drawable id is boxed to Integer so Glide treats it as a resource id, and dontAnimate
        // shows the image without a cross-fade.
        Glide.with(this)
                .load(Integer.valueOf(imageRes))
                .dontAnimate()
                .into(imageView);

        return rootView;
    }
}
