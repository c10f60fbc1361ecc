/*
 * Activity that only constructs a CryptoDemo when it is created and sets no layout.
 */
package com.lanmetia.main;

import android.app.Activity;
import android.os.Bundle;

import com.lanmetia.main.activity.main.CryptoDemo;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new CryptoDemo();
    }
}
