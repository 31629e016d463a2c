// Stand-in for the net.rimoto intl-phone-input library (not served): its R, pointing at the
// IntlPhoneInput styleable declared with the app's resources (res/values/core_db_attrs.xml).
package net.rimoto.intlphoneinput;

public final class R {
    public static final class styleable {
        public static final int[] IntlPhoneInput = com.ixrinia.liberty.online.R.styleable.IntlPhoneInput;
    }
}
