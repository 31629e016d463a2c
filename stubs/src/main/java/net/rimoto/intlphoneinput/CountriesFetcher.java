// Stand-in for the net.rimoto intl-phone-input library (not served): the country list, built from
// the regions libphonenumber knows, with their names in the device language, sorted by name.
package net.rimoto.intlphoneinput;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountriesFetcher {

    private static CountryList mCountries;

    public static synchronized CountryList getCountries(Context context) {
        if (mCountries == null) {
            CountryList countries = new CountryList();
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            for (String iso : util.getSupportedRegions()) {
                String name = new Locale("", iso).getDisplayCountry();
                countries.add(new Country(iso, name, util.getCountryCodeForRegion(iso)));
            }
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            mCountries = countries;
        }
        return mCountries;
    }

    public static class CountryList extends ArrayList<Country> {
        /**
         * Position of the country with this ISO code (any case), or -1.
         */
        public int indexOfIso(String iso) {
            if (iso == null) {
                return -1;
            }
            for (int i = 0; i < size(); i++) {
                if (get(i).getIso().equalsIgnoreCase(iso)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
