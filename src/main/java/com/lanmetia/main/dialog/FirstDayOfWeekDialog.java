/*
 * Lets the user pick the first day of the week from a list, saves the choice in preferences as a
 * Calendar day constant, and tells the target fragment, if one is set, that it changed.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanmetia.main.R;
import com.lanmetia.main.preferences.PreferenceStore;

import java.util.Calendar;

public class FirstDayOfWeekDialog extends DialogFragment {

    public interface OnFirstDayChangedListener {
        void onFirstDayChanged();
    }

    public static FirstDayOfWeekDialog newInstance() {
        return new FirstDayOfWeekDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Select first day of week")
                .setItems(R.array.first_days_of_week, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1 maps to Monday, 2 to Saturday and 3 to Sunday; index 0, or any
                        // other index, leaves day at 0, and that value is stored.
                        int day = 0;
                        switch (which) {
                            case 1:
                                day = Calendar.MONDAY;
                                break;
                            case 2:
                                day = Calendar.SATURDAY;
                                break;
                            case 3:
                                day = Calendar.SUNDAY;
                                break;
                        }

                        PreferenceStore.setWeekStartsOnDay(day);

                        // The target fragment must implement OnFirstDayChangedListener, or this
                        // cast throws.
                        if (getTargetFragment() != null) {
                            ((OnFirstDayChangedListener) getTargetFragment()).onFirstDayChanged();
                        }
                    }
                })
                .create();
    }
}
