/*
 * Shows the My Clip screen: newIntent builds an explicit intent that starts it, and onCreate only
 * sets the activity_my_clip layout.
 */
package com.lanmetia.main.activity.myclip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmetia.main.R;

/**
 * {@link AppCompatActivity} for My Clip screen
 */
public class MyClipActivity extends AppCompatActivity {
    /**
     * Builds an intent with no extras, so starting the screen needs only a Context.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, MyClipActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clip);
    }
}
