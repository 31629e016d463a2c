/*
 * Combines a country spinner and a phone number field into one view, using libphonenumber to
 * parse, validate and format what is typed. Construction inflates the layout, fills the spinner
 * from CountriesFetcher, and preselects a country from the device's line-1 number, the network
 * country or the locale. mSelectedCountry is shared state: a spinner selection sets it, and every
 * parse uses its ISO code as the default region. Typing a number whose region is recognised moves
 * the spinner, and a selection change swaps in a formatting watcher for that country. Validity
 * flips go to the setOnValidityChange listener, and the keyboard's Done action reports current
 * validity to the setOnKeyboardDone listener.
 */
package com.ixrinia.liberty.online.handler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ixrinia.liberty.online.R;

import java.util.Locale;

import net.rimoto.intlphoneinput.CountriesFetcher;
import net.rimoto.intlphoneinput.Country;
import net.rimoto.intlphoneinput.CountrySpinnerAdapter;

public class SumoIntlPhoneInput extends RelativeLayout {

    /**
     * Country code of the device locale, read once per instance; it is the first formatting region
     * and the fallback in setEmptyDefault when no usable code is given.
     */
    private final String DEFAULT_COUNTRY = Locale.getDefault().getCountry();

    /**
     * Replaced rather than changed on each country selection, because the platform watcher fixes
     * its formatting region when it is constructed.
     */
    private PhoneNumberWatcher mPhoneNumberWatcher = new PhoneNumberWatcher(DEFAULT_COUNTRY);
    private final PhoneNumberUtil mPhoneUtil = PhoneNumberUtil.getInstance();

    public EditText mPhoneEdit;
    private Spinner mCountrySpinner;

    /**
     * Its ISO code is the default region for every parse; while it is null, parsing only succeeds
     * for numbers written with a leading '+'.
     */
    private Country mSelectedCountry;
    private CountriesFetcher.CountryList mCountries;

    private CountrySpinnerAdapter mCountrySpinnerAdapter;

    private IntlPhoneInputListener mIntlPhoneInputListener;

    public SumoIntlPhoneInput(Context context) {
        super(context);
        init(null);
    }

    public SumoIntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Order matters: the spinner and country list must exist before setDefault selects a country
     * and possibly calls setNumber, and the watcher is attached before that so a default number is
     * formatted like typed input; no validity listener can be set yet, so nothing is reported
     * here.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.intl_phone_input, this);

        mCountrySpinner = (Spinner) findViewById(R.id.intl_phone_edit__country);

        mCountrySpinnerAdapter = new CountrySpinnerAdapter(getContext());
        mCountrySpinner.setAdapter(mCountrySpinnerAdapter);
        mCountries = CountriesFetcher.getCountries(getContext());
        mCountrySpinnerAdapter.addAll(mCountries);

        mCountrySpinner.setOnItemSelectedListener(mCountrySpinnerListener);
        setFlagDefaults(attrs);

        mPhoneEdit = (EditText) findViewById(R.id.intl_phone_edit__phone);
        mPhoneEdit.addTextChangedListener(mPhoneNumberWatcher);
        setDefault();
        setEditTextDefaults(attrs);

    }

    private void setDefault() {
        try {
            TelephonyManager tMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

            // Without phone-state permission this call can throw SecurityException, which the
            // catch below turns into the locale-country default.
            @SuppressLint("MissingPermission") String phoneNo = tMgr.getLine1Number();
            if (phoneNo != null && !phoneNo.isEmpty()) {
                setNumber(phoneNo);
            } else {
                // Gets the ISO country code of the current network.
                String iso = tMgr.getNetworkCountryIso();
                // A null or empty network code is handled inside setEmptyDefault.
                setEmptyDefault(iso);
            }
        } catch (SecurityException e) {
            setEmptyDefault();
        }
    }

    /**
     * Reads the library's IntlPhoneInput styleable; null attrs, as for a view built in code, keeps
     * the layout's own text settings.
     */
    private void setEditTextDefaults(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, net.rimoto.intlphoneinput.R.styleable.IntlPhoneInput);

        try {
            // Index 6 is read as a pixel text size with text_size_default as fallback, and applied
            // in px units so the dimension is not scaled a second time.
            int textSize = a.getDimensionPixelSize(6,
                    getResources().getDimensionPixelSize(R.dimen.text_size_default));

            mPhoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // -1 marks the attribute as absent and leaves the layout's colour in place; index 5
            // below is handled the same way for the hint colour.
            int textColor = a.getColor(4, -1);

            if (textColor != -1) {
                mPhoneEdit.setTextColor(textColor);
            }

            int textHint = a.getColor(5, -1);
            if (textHint != -1) {
                mPhoneEdit.setHintTextColor(textHint);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if a getter throws.
            a.recycle();
        }
    }

    private void setFlagDefaults(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, net.rimoto.intlphoneinput.R.styleable.IntlPhoneInput);
        // The right side has its own default dimension while the other three share
        // flag_default_padding; the padding goes on the spinner that shows the flag.
        int paddingRight = a.getDimensionPixelSize(1,
                getResources().getDimensionPixelSize(R.dimen.flag_default_padding_right));
        int paddingLeft = a.getDimensionPixelSize(2,
                getResources().getDimensionPixelSize(R.dimen.flag_default_padding));
        int paddingTop = a.getDimensionPixelSize(3,
                getResources().getDimensionPixelSize(R.dimen.flag_default_padding));
        int paddingBottom = a.getDimensionPixelSize(0,
                getResources().getDimensionPixelSize(R.dimen.flag_default_padding));
        mCountrySpinner.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        a.recycle();
    }

    public CharSequence getError() {
        return mPhoneEdit.getError();
    }

    /**
     * @return If the phone is available, this method will parse the phone number and return the
     * result in E164 format without its '+', the form the app stores phone numbers in
     */
    public String getNumber() {
        // Null when the text is empty or does not parse. For example, "07911 123456" with GB
        // selected gives "447911123456".
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        if (phoneNumber == null) {
            return null;
        }
        // An E164 string always starts with '+', which substring(1) drops.
        return mPhoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);

    }

    /**
     * Parses the raw field text, spaces and dashes from the formatter included, with the selected
     * country as default region; a failed parse, such as empty text, yields null instead of an
     * exception.
     */
    public Phonenumber.PhoneNumber getPhoneNumber() {
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = mPhoneUtil
                    .parse(mPhoneEdit.getText().toString(), mSelectedCountry == null ? null : mSelectedCountry.getIso());
        } catch (NumberParseException e) {
        }
        return phoneNumber;
    }

    public Country getSelectedCountry() {
        return mSelectedCountry;
    }

    public String getText() {
        return getNumber();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(mPhoneEdit.getWindowToken(), 0);
    }

    /**
     * A successful parse alone does not mean validity; isValidNumber also checks length and prefix
     * against the region's metadata.
     */
    public boolean isValid() {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        return phoneNumber != null && mPhoneUtil.isValidNumber(phoneNumber);
    }

    private void setEmptyDefault() {
        setEmptyDefault(null);
    }

    /**
     * A null or empty code falls back to the locale country, and a code missing from the list
     * falls back to its first entry.
     */
    public void setEmptyDefault(String iso) {
        if (iso == null || iso.isEmpty()) {
            iso = DEFAULT_COUNTRY;
        }

        int index = mCountries.indexOfIso(iso);
        if (index == -1) {
            index = 0;
        }
        // Assigned here as well as through the spinner, so parsing sees the country without
        // relying on the spinner listener.
        mSelectedCountry = mCountries.get(index);
        mCountrySpinner.setSelection(index);
    }

    /**
     * Passed on to both children, since disabling a layout does not disable the views inside it.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        mPhoneEdit.setEnabled(isEnabled);
        mCountrySpinner.setEnabled(isEnabled);
    }

    public void setError(CharSequence error) {
        mPhoneEdit.setError(error);
    }

    /**
     * Parses with the current country as default region, moves the spinner to the number's own
     * region when the list has it, and shows the national form; for example "+447911123456"
     * selects GB and becomes "07911 123456". On a parse failure the field is left unchanged and
     * the trace is printed.
     */
    public void setNumber(String number) {
        try {
            Phonenumber.PhoneNumber phoneNumber = mPhoneUtil
                    .parse(number, mSelectedCountry == null ? null : mSelectedCountry.getIso());

            if (mCountries != null && mCountries.size() > 0) {
                int index = mCountries
                        .indexOfIso(mPhoneUtil.getRegionCodeForNumber(phoneNumber));
                if (index != -1) {
                    mSelectedCountry = mCountries.get(index);
                    mCountrySpinner.setSelection(index);
                }
            }

            // setText also passes through the watcher, which parses the text again and updates
            // validity.
            mPhoneEdit.setText(mPhoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    public void setOnKeyboardDone(final IntlPhoneInputListener doneListener) {
        mPhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneListener.done(SumoIntlPhoneInput.this, isValid());
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs after the callback.
                return false;
            }
        });

    }

    /**
     * The watcher calls this listener only when validity flips, not on every keystroke.
     */
    public void setOnValidityChange(IntlPhoneInputListener listener) {
        mIntlPhoneInputListener = listener;
    }

    public void setError(CharSequence error, Drawable drawable) {
        mPhoneEdit.setError(error, drawable);
    }

    private final AdapterView.OnItemSelectedListener mCountrySpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            mSelectedCountry = mCountrySpinnerAdapter.getItem(position);

            // The old watcher is removed first so only one formatter reacts to later edits.
            mPhoneEdit.removeTextChangedListener(mPhoneNumberWatcher);
            boolean wasValid = mPhoneNumberWatcher.lastValidity;
            mPhoneNumberWatcher = new PhoneNumberWatcher(mSelectedCountry.getIso());
            // Carrying the flag over keeps the new watcher from reporting again a validity the
            // listener already received.
            mPhoneNumberWatcher.lastValidity = wasValid;
            mPhoneEdit.addTextChangedListener(mPhoneNumberWatcher);

            setHint();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Sets a fixed hint only when libphonenumber has an example mobile number for the region; the
     * example's digits themselves are not used.
     */
    private void setHint() {
        if (mPhoneEdit != null && mSelectedCountry != null && mSelectedCountry.getIso() != null) {
            PhoneNumberUtil phoneNumberUtil = mPhoneUtil;
            Phonenumber.PhoneNumber exampleNumber =
                    phoneNumberUtil.getExampleNumberForType(mSelectedCountry.getIso(), PhoneNumberUtil.PhoneNumberType.MOBILE);

            if (exampleNumber != null) {
                mPhoneEdit.setHint("Mobile number");
            }
        }
    }

    /**
     * Used for both Done and validity callbacks; view is this input.
     */
    public interface IntlPhoneInputListener {
        void done(View view, boolean isValid);
    }

    /**
     * After the platform formatter handles an edit, the typed text also steers the spinner and
     * drives validity callbacks.
     */
    private class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {
        /**
         * Starts false, so nothing is reported until the input first becomes valid. A replacement
         * watcher takes over the value of the watcher it replaces.
         */
        private boolean lastValidity;

        public PhoneNumberWatcher() {
            super();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public PhoneNumberWatcher(String countryCode) {
            super(countryCode);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            try {
                Phonenumber.PhoneNumber phoneNumber = mPhoneUtil
                        .parse(s.toString(), mSelectedCountry == null ? null : mSelectedCountry.getIso());
                // Null when the number matches no region, in which case the spinner is left as it
                // is.
                String country = mPhoneUtil.getRegionCodeForNumber(phoneNumber);

                if (country != null) {
                    int index = mCountries.indexOfIso(country);
                    // A change of selection reaches mCountrySpinnerListener, which replaces this
                    // watcher with one for the new country.
                    mCountrySpinner.setSelection(index);
                }
            } catch (NumberParseException e) {
            }
            if (mIntlPhoneInputListener != null) {
                // Reported only on a flip: typing "0791" then "07911 123456" with GB selected
                // gives one true callback, and further digits give one false.
                boolean validity = isValid();
                if (validity != lastValidity) {
                    mIntlPhoneInputListener.done(SumoIntlPhoneInput.this, validity);
                }
                lastValidity = validity;
            }
        }
    }
}
