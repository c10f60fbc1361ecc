/*
 * Shows CaptionDialogFragment over a minimal host activity that implements its listener, types 150
 * characters and presses save. The host must receive the text cut to 140 characters together with
 * the caption the dialog was created with.
 */
package com.lanmetia.main.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;

import com.lanmetia.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptionDialogFragmentTest {
    /**
     * The dialog reports to the activity hosting it, so the host implements CaptionListener and
     * keeps both values for the assertions; it is public and static so Robolectric can create it.
     */
    public static class Host extends AppCompatActivity implements CaptionDialogFragment.CaptionListener {
        String newCaption;
        String oldCaption;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat and design widgets in the
            // dialog can inflate.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCaptionSaved(@NonNull String newCaption, String oldCaption) {
            this.newCaption = newCaption;
            this.oldCaption = oldCaption;
        }
    }

    @Test
    public void savedCaptionReachesTheHostCappedAt140Characters() {
        Host host = Robolectric.setupActivity(Host.class);
        CaptionDialogFragment fragment = CaptionDialogFragment.newInstance("old caption");
        fragment.show(host.getSupportFragmentManager(), "caption");
        // Runs the show transaction at once so getDialog returns the created dialog.
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();

        ((TextInputLayout) dialog.findViewById(R.id.caption_inputlayout)).getEditText()
                .setText(new String(new char[150]).replace('\0', 'x'));
        dialog.findViewById(R.id.save_button).performClick();

        // 150 characters typed, 140 delivered: the save cuts the text rather than refusing it.
        assertEquals(140, host.newCaption.length());
        assertEquals("old caption", host.oldCaption);
    }
}
