// Stand-in for the net.rimoto intl-phone-input library (not served): spinner adapter showing each
// country as "Name (+code)".
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    public CountrySpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
