/*
 * Runs a two-page sign-up form: the first page collects name, country, birth year, gender and an
 * optional avatar, and the second page collects email and password. Every field change calls
 * supportInvalidateOptionsMenu, so onCreateOptionsMenu rebuilds a single NEXT or CREATE action.
 * Its enabled state comes from isNextPageValid or isCreateFormValid, and isNextPageValid also
 * switches pager swiping on or off. CREATE calls submitSignUp, which sends the fields. On success
 * it adds a LoginFragment with no view, whose callbacks onLoginSuccess and onLoginError finish the
 * flow. An avatar pick passes through onActivityResult, pendingImageUri, onResumeFragments, the
 * crop dialog and onCropped, in that order.
 */
package com.lanmetia.main.activity.create_account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.Option;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.api.model.UserAttributes;
import com.lanmetia.main.authenticator.LoginFragment;
import com.lanmetia.main.base.AuthenticatorActivity2;
import com.lanmetia.main.dialog.CropAvatarDialogFragment;
import com.lanmetia.main.dialog.LoadingDialog;
import com.lanmetia.main.dialog.TosDialog;
import com.lanmetia.main.exception.MomentException;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.session.Base64Utils;
import com.lanmetia.main.session.RawResourceReader;
import com.lanmetia.main.session.SpanFormatter;
import com.lanmetia.main.view.StoppableViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the listener for the LoginFragment added after a successful sign-up and for the avatar
 * crop dialog.
 */
public class CreateAccountActivity extends AuthenticatorActivity2 implements
        LoginFragment.LoginFragmentListener,
        CropAvatarDialogFragment.CropListener {

    /**
     * Swiping is off at start and is switched by isNextPageValid, so page changes otherwise come
     * from the menu action or the back button.
     */
    private StoppableViewPager pager;
    private Spinner countrySpinner;
    private Spinner birthYearSpinner;
    private ImageView avatarView;
    private ImageView avatarOverlay;
    private EditText firstName;
    private EditText lastName;
    private RadioGroup genderGroup;
    private AutoCompleteTextView email;
    private EditText emailRepeat;
    private EditText password;
    private TextView passwordLengthHint;
    private TextView errorText;
    private TextView tosText;

    private RequestFactory signUpManager = new RequestFactory();

    /**
     * Full-size crop result from onCropped; it stays null unless the user crops an image, and
     * submitSignUp sends an avatar only when it is set.
     */
    private Bitmap avatarBitmap;
    /**
     * Set in onActivityResult and read in onResumeFragments, which shows the crop dialog and then
     * resets this to null so the dialog is not shown twice.
     */
    private Uri pendingImageUri = null;

    private AccountManager accountManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        accountManager = AccountManager.get(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Create Account");

        pager = (StoppableViewPager) findViewById(R.id.pager);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        birthYearSpinner = (Spinner) findViewById(R.id.birth_year_spinner);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarOverlay = (ImageView) findViewById(R.id.avatar_overlay);
        // Shows the default avatar circle-cropped, with avatar_background drawn while it loads;
        // onCropped later replaces it with the user's image.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.default_avatar))
                .placeholder(R.drawable.avatar_background)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(NarrativeApplication.getInstance())})
                .into(avatarView);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        genderGroup = (RadioGroup) findViewById(R.id.gender_radio_group);
        errorText = (TextView) findViewById(R.id.signup_error_text);
        email = (AutoCompleteTextView) findViewById(R.id.email);
        emailRepeat = (EditText) findViewById(R.id.email_repeat);
        password = (EditText) findViewById(R.id.password);
        passwordLengthHint = (TextView) findViewById(R.id.password_length);
        tosText = (TextView) findViewById(R.id.tos_text);

        // The adapter hands back the two page views already in the layout instead of inflating new
        // ones.
        CreatePagerAdapter adapter = new CreatePagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Rebuilding the menu switches the single action between NEXT on page 0 and CREATE
                // on page 1.
                supportInvalidateOptionsMenu();
                if (position == 0) {
                    AnalyticsTracker.trackOnboardingCreateAccountPersonalInfo();
                } else if (position == 1) {
                    AnalyticsTracker.trackOnboardingCreateAccountEmailPassword();
                }
            }
        });
        // Stays disabled until isNextPageValid finds every first-page field filled in.
        pager.setPagingEnabled(false);

        // Reads the countries JSON resource into one string, joining lines with no separator; on
        // an IOException the failure is logged and parsing goes on with whatever text was read.
        InputStream list = getResources().openRawResource(R.raw.countries);
        BufferedReader reader = new BufferedReader(new InputStreamReader(list));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                stringBuilder.append(line);
            }
            list.close();
        } catch (IOException e) {
            Timber.e(e, "Failed to read list of countries");
        }
        Option[] countries = (Option[]) new Gson().fromJson(stringBuilder.toString(), Option[].class);
        List<Option> countryList = new ArrayList<Option>(Arrays.asList(countries));
        // Index 0 holds a placeholder; the spinner listener and isNextPageValid treat position 0
        // as no country chosen.
        countryList.add(0, new Option("Country"));
        final ArrayAdapter<Option> adapter2 = new ArrayAdapter<Option>(this, R.layout.signup_spinner_text_item_default, countryList);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter2);
        // Preselects the country whose value matches the network country code, ignoring case. The
        // loop does not stop at a match, so the last match wins; with no match the spinner stays
        // on the placeholder.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCountry = tm.getNetworkCountryIso();
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getValue().equalsIgnoreCase(simCountry)) {
                    countrySpinner.setSelection(i);
                }
            }
        }

        // Users must be at least 13 years old
        int year = Calendar.getInstance().get(Calendar.YEAR) - 13;
        // Index 0 holds the label and index i holds year - i, so index 1 is the current year minus
        // 14 and index 119 is the current year minus 132.
        CharSequence[] yearList = new CharSequence[120];
        for (int i = yearList.length - 1; i >= 1; i--) {
            yearList[i] = "" + (year - i);
        }
        yearList[0] = "Year of birth";
        final ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(this, R.layout.signup_spinner_text_item_default, yearList);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthYearSpinner.setAdapter(adapter3);

        // Opens an image picker with request code 1, the only code onActivityResult acts on.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });

        // Shared by both spinners. getChildAt(0) is the view showing the current selection, which
        // is drawn in the hint colour while the placeholder at position 0 is selected and in black
        // otherwise.
        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                supportInvalidateOptionsMenu();
                clearNameFocus();
                if (position != 0) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.signup_hint_color));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                supportInvalidateOptionsMenu();
            }
        };

        countrySpinner.setOnItemSelectedListener(itemSelectedListener);
        birthYearSpinner.setOnItemSelectedListener(itemSelectedListener);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                supportInvalidateOptionsMenu();
                clearNameFocus();
            }
        });

        // Attached to the name and password fields. It refreshes the menu and shows the length
        // hint while the password is under 8 characters, the same minimum isCreateFormValid
        // checks.
        TextWatcher watcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                supportInvalidateOptionsMenu();
                if (password.getText().toString().length() < 8) {
                    passwordLengthHint.setVisibility(View.VISIBLE);
                } else {
                    passwordLengthHint.setVisibility(View.GONE);
                }
            }
        };

        // Shows a neutral icon while either email field is empty, a checkmark when the two match
        // ignoring case, and a cross otherwise, then refreshes the menu.
        TextWatcher emailTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (email.getText().length() < 1 || emailRepeat.getText().length() < 1) {
                    updateEmailMatchIcon(0);
                } else if (email.getText().toString().equalsIgnoreCase(emailRepeat.getText().toString())) {
                    updateEmailMatchIcon(R.drawable.match_checkmark);
                } else {
                    updateEmailMatchIcon(R.drawable.mismatch_cross);
                }
                supportInvalidateOptionsMenu();
            }
        };

        firstName.addTextChangedListener(watcher1);
        lastName.addTextChangedListener(watcher1);
        password.addTextChangedListener(watcher1);

        email.addTextChangedListener(emailTextWatcher);
        emailRepeat.addTextChangedListener(emailTextWatcher);

        // A link movement method is needed so the clickable spans in the legal text respond to
        // taps.
        tosText.setMovementMethod(LinkMovementMethod.getInstance());
        tosText.setText(SpanFormatter.buildLegalText(new SpanFormatter.LegalLinkListener() {
            @Override
            public void onTermsClicked() {
                showTermsOfService();
            }

            @Override
            public void onPrivacyClicked() {
                showPrivacyPolicy();
            }
        }));

        // Offers email suggestions; picking one also fills the repeat field, which in turn fires
        // the match watcher.
        email.setAdapter(AccountUtils.getEmailAdapter(this));
        email.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the person selects an e-mail from the dropdown, auto-populate the email
                // repeat field as well and set focus to the password field
                String selectedEmail = (String) parent.getAdapter().getItem(position);
                emailRepeat.setText(selectedEmail);
                password.requestFocus();
            }
        });
    }

    private void clearNameFocus() {
        firstName.clearFocus();
        lastName.clearFocus();
    }

    /**
     * An id of 0 selects the ic_dummy_email_match drawable; any other id is drawn as given, in the
     * end position of the repeat field.
     */
    private void updateEmailMatchIcon(@DrawableRes int iconDrawable) {
        if (iconDrawable == 0) {
            emailRepeat.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, getResources().getDrawable(R.drawable.ic_dummy_email_match), null);
        } else {
            emailRepeat.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, getResources().getDrawable(iconDrawable), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the activity resumes, it asks the account manager to remove each account of
        // this type, with no callback, so it does not wait for removal to finish.
        final Account availableAccounts[] = accountManager.getAccountsByType("com.lanmetia.main");
        for (Account account: availableAccounts) {
            accountManager.removeAccount(account, null, null);
        }
    }

    /**
     * The "signing_up" tag ties this dialog to dismissSigningUpDialog, which looks it up by that
     * tag.
     */
    private void showSigningUpDialog() {
        LoadingDialog loadingDialog = LoadingDialog.newInstance("Signing up");
        loadingDialog.show(getSupportFragmentManager(), "signing_up");
    }

    private void dismissSigningUpDialog() {
        // Does nothing if no dialog with that tag is attached.
        LoadingDialog loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("signing_up");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // On the second page, back returns to the first page instead of leaving the activity.
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = null;

        if (pager.getCurrentItem() == 0) {
            // The item is added with id Menu.NONE, which is 0, and that is the value
            // onOptionsItemSelected matches as case 0.
            item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "NEXT");
            if (isNextPageValid()) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        } else if (pager.getCurrentItem() == 1) {
            item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "CREATE");
            if (isCreateFormValid()) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private boolean isCreateFormValid() {
        return !TextUtils.isEmpty(email.getText().toString())
                && !TextUtils.isEmpty(emailRepeat.getText().toString())
                && password.getText().toString().length() >= 8
                && email.getText().toString().trim().equalsIgnoreCase(emailRepeat.getText().toString().trim());
    }

    /**
     * This check has a side effect: it disables paging and turns it back on only when the first
     * page is complete. It runs on every menu rebuild, so swiping follows the form state.
     */
    private boolean isNextPageValid() {
        // Paging is only enabled while the first page is complete
        pager.setPagingEnabled(false);

        if (TextUtils.isEmpty(firstName.getText().toString())
                || TextUtils.isEmpty(lastName.getText().toString())
                || countrySpinner.getSelectedItemPosition() == 0
                || birthYearSpinner.getSelectedItemPosition() == 0
                || genderGroup.getCheckedRadioButtonId() == -1) {
            return false;
        } else {
            pager.setPagingEnabled(true);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Matches the single NEXT or CREATE item, whose id is 0.
            case 0:
                if (pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(1, true);
                } else if (pager.getCurrentItem() == 1) {
                    submitSignUp();
                }
                break;
            case android.R.id.home:
                // Move back a page if we're on the second (right now that's the only other page)
                if (pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(0, true);
                } else {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows the progress dialog and hides any earlier error before building the request.
     */
    private void submitSignUp() {
        showSigningUpDialog();
        errorText.setVisibility(View.GONE);

        final Bundle args = new Bundle();
        // The two name fields are joined with one space into a single full name.
        args.putString("full_name", firstName.getText().toString() + " " + lastName.getText().toString());
        args.putString("email", email.getText().toString());
        args.putString("password", password.getText().toString());
        // Parses the selected year string; CREATE is reachable only after the first page passed
        // isNextPageValid, so the selection is not the label at index 0.
        args.putInt("birth_year", Integer.valueOf((String) birthYearSpinner.getSelectedItem()));
        // Sends only the first character of the checked radio button's label.
        args.putString("gender", "" + ((RadioButton)genderGroup.findViewById(genderGroup.getCheckedRadioButtonId())).getText().charAt(0));
        args.putInt("tos_version_accepted", getResources().getInteger(R.integer.tos_version));
        if (avatarBitmap != null) {
            // The full-size cropped bitmap is sent Base64-encoded.
            args.putString("avatar", Base64Utils.encodeBitmap(avatarBitmap));
        }
        args.putString("country", ((Option)countrySpinner.getSelectedItem()).getValue());

        // On success the returned token is not used. Instead a LoginFragment with no view is
        // added, which logs in with the same email and password and reports to onLoginSuccess or
        // onLoginError. The signing-up dialog stays open until one of those runs.
        signUpManager.signUp(args, new Response.Listener<String>() {
            @Override
            public void onResponse(String authToken) {
                final LoginFragment fragment = LoginFragment.newInstance(args.getString("email"), args.getString("password"));
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, "fragment_login");
                ft.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Timber.e(e, "Failed to sign up");
                // Field errors arrive as a MomentException cause. The checks run in the order
                // passwords, emails, then full names, and each later hit overwrites the error
                // text. So with both a password and an email error, the email message is shown and
                // the email field ends up focused.
                if (e.getCause() instanceof MomentException) {
                    UserAttributes moment = ((MomentException) e.getCause()).getMoment();
                    if (moment.getPasswords().size() > 0) {
                        password.requestFocus();
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText((String) moment.getPasswords().get(0));
                    }
                    if (moment.getEmails().size() > 0) {
                        email.requestFocus();
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText((String) moment.getEmails().get(0));
                    }
                    if (moment.getFullNames().size() > 0) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText((String) moment.getFullNames().get(0));
                    }
                } else {
                    // Any other failure gets a generic toast with no field detail.
                    Toast.makeText(getApplicationContext(), R.string.sign_up_failed, Toast.LENGTH_SHORT).show();
                }

                // Runs on every failure path. The success path dismisses the dialog in
                // onLoginSuccess or onLoginError instead.
                dismissSigningUpDialog();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a result from the image picker that carries data is kept.
        if (requestCode == 1 && data != null) {
            // The crop dialog is not shown here but deferred to onResumeFragments, where fragment
            // transactions can be committed once the activity's fragment state has been restored.
            pendingImageUri = data.getData();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingImageUri != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final CropAvatarDialogFragment dlgFragment = CropAvatarDialogFragment.newInstance(
                    pendingImageUri, 2);
            // The URI is cleared right after the dialog is shown, so a later resume does not open
            // it again.
            dlgFragment.show(fragmentManager, "crop_avatar_fragment");
            pendingImageUri = null;
        }
    }

    @Override
    public void onCropped(Bitmap bitmap, Bitmap bitmapSmall) {
        if (bitmap != null) {
            this.avatarBitmap = bitmap;
        }
        if (bitmapSmall != null) {
            avatarView.setImageBitmap(bitmapSmall);
            avatarOverlay.setImageResource(R.drawable.checkmark_icon);
            avatarOverlay.setBackgroundResource(R.drawable.green_circle);
        }
    }

    /**
     * Shows the terms text from a raw resource in a TosDialog, passing the same version number
     * that submitSignUp reports as accepted.
     */
    public void showTermsOfService() {
        String btText = RawResourceReader.read(R.raw.tos_v2, getResources());
        TosDialog termsDialog = TosDialog.newInstance(getResources().getInteger(R.integer.tos_version), getString(R.string.tos_dialog_text), btText, false);
        termsDialog.show(getSupportFragmentManager(), "tos_dialog");
    }

    /**
     * Uses the same dialog class, version number and "tos_dialog" tag as the terms, with only the
     * body text taken from a different raw resource.
     */
    public void showPrivacyPolicy() {
        String btText = RawResourceReader.read(R.raw.pp_v2, getResources());
        TosDialog ppDialog = TosDialog.newInstance(getResources().getInteger(R.integer.tos_version), getString(R.string.tos_dialog_text), btText, false);
        ppDialog.show(getSupportFragmentManager(), "tos_dialog");
    }

    @Override
    public void onLoginSuccess(@NonNull final User user) {
        AnalyticsTracker.alias(user.getUuid());
        AnalyticsTracker.trackCreateAccount();
        returnAccount(this, user);

        dismissSigningUpDialog();

        startActivity(MainActivity.createTabIntent(getApplicationContext(), 0));
        finish();
    }

    @Override
    public void onLoginError(VolleyError e) {
        Timber.d(e, "Failed to login");
        dismissSigningUpDialog();
        Toast.makeText(getApplicationContext(), R.string.sign_up_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Serves the pager's existing child views rather than creating pages, so getCount must match
     * the number of children laid out inside the pager.
     */
    class CreatePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return pager.getChildAt(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the view itself, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
