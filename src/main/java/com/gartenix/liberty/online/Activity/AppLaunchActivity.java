package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Comms.Protocol.Pact.CurrentTask;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;

/**
 * Entry screen of the Liberty part. Seeds the local rows the other screens read (customer,
 * settings, token-rejection reasons), runs the start-up server check (Common.updateService) and,
 * when it answers, opens registration (no profile yet: FIRST_RUN not set) or the main screen.
 */
public class AppLaunchActivity extends BaseActivity {

    public static SharedPreferences settings;

    private static AppLaunchActivity instance;

    /**
     * Screen-density variant of the utility logo asked from the server ("logo_" + tag + ".png").
     */
    public String tag;

    public static AppLaunchActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity has opened the time-change page; it starts this screen again once the
        // device time is automatic.
        if (!Common.isTimeAutomatic(this)) {
            finish();
            return;
        }
        // Set only after the time check, so a launch that finishes at once leaves getInstance() as
        // it was.
        instance = this;

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.libertylogo);
        setContentView(logo);

        // Mode 0 is MODE_PRIVATE. The file name is the literal "PREFS_NAME", so every reader of
        // this static field's file must use that same string.
        settings = getSharedPreferences("PREFS_NAME", 0);
        // For example, a 420 dpi screen is above DENSITY_XHIGH (320) and at most DENSITY_XXHIGH
        // (480), so the tag is "xxhdpi".
        tag = densityTag(getResources().getDisplayMetrics().densityDpi);
        seedLocalRows();

        // The ordinal is passed, not the constant, so reordering CurrentTask changes what
        // updateService receives. A missing FIRST_RUN counts as false and gives Applaunch.
        int flag = settings.getBoolean("FIRST_RUN", false) ? CurrentTask.Online.ordinal() : CurrentTask.Applaunch.ordinal();
        new Common(this).updateService(this, flag);
    }

    /**
     * Each bucket takes every density up to its own ceiling, and anything above DENSITY_XXHIGH
     * gets "xxxhdpi".
     */
    private static String densityTag(int dpi) {
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /**
     * Creates the rows the rest of the part reads without checks, with the part's defaults; values
     * already stored are kept.
     */
    private void seedLocalRows() {
        Encryption encryption = new Encryption();

        IxriniaCustomerInfoTable customerInfo = DBHelper.GetDBCostumerModel();
        if (customerInfo == null) {
            customerInfo = new IxriniaCustomerInfoTable();
        }
        // Only fields still null get a default, so values the server stored earlier survive every
        // launch.
        if (customerInfo.getFeatureFlag() == null) {
            customerInfo.setFeatureFlag("0");
        }
        if (customerInfo.getBluetoothFlag() == null) {
            customerInfo.setBluetoothFlag("0");
        }
        if (customerInfo.getCurrencyMultiplier() == null) {
            // The currency fields are stored encrypted, the form Encryption.decrypt reads back.
            customerInfo.setCurrencyMultiplier(encryption.encrypt(Constants.DEFAULT_CURRENCY_MULTIPLIER));
        }
        if (customerInfo.getCurrencyDescription() == null) {
            customerInfo.setCurrencyDescription(encryption.encrypt(Constants.DEFAULT_CURRENCY_DESCRIPTION));
        }
        // The app version is rewritten on every launch. If reading it fails, the old value stays
        // and the row is still saved.
        try {
            customerInfo.setAppVersion(Shared.getAppVersion(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBHelper.SaveCustomerInfo(customerInfo);

        if (DBHelper.GetSettingsModel() == null) {
            IxriniaSettingsTable settingsTable = new IxriniaSettingsTable();
            settingsTable.setTheme("0");
            settingsTable.setLowCreditLimit(Constants.INITIAL_LOW_CREDIT_LIMIT);
            settingsTable.setTokenServiceTimer(Constants.TOKEN_SERVICE_TIMER);
            settingsTable.setAbcServiceTimer(Constants.ABC_SERVICE_TIMER);
            settingsTable.setAutoBluetoothState("On");
            settingsTable.setAutoSyncFlag(Constants.DEFAULT_SERVICE_ON);
            DBHelper.SaveSettings(settingsTable);
        }

        // codes and reasons are parallel arrays. They must keep the same length and order, since
        // reasons[i] is the text of codes[i].
        int[] codes = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 121};
        int[] reasons = {R.string.reason101, R.string.reason102, R.string.reason103, R.string.reason104,
                R.string.reason105, R.string.reason106, R.string.reason107, R.string.reason108, R.string.reason109,
                R.string.reason110, R.string.reason111, R.string.reason112, R.string.reason113, R.string.reason114,
                R.string.reason121};
        for (int i = 0; i < codes.length; i++) {
            // Only codes with no row are inserted, so a text stored earlier is kept even if the
            // string resource or device language changes.
            if (DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(codes[i]) == null) {
                IxriniaTokenRejectionReasonTable reason = new IxriniaTokenRejectionReasonTable();
                reason.setRejectionCode(codes[i]);
                reason.setRejectionReason(getString(reasons[i]));
                DBHelper.SaveIxriniaTokenRejectionReasonModel(reason);
            }
        }
    }

    /**
     * No profile yet: the offline profile screen without network; with it, the hand-off to the main
     * app's registration that Profile's Register button makes (UserRegistrationActivity has no body).
     */
    public void callUserRegistrationPage() {
        // With network, the local session is deleted and the app closes showing the register
        // message; this screen is not finished here.
        if (new Common(this).isNetworkAvailable(this)) {
            Shared.deleteLocalSessionAndCloseAppWithMessage(this, getString(R.string.message_register_sumo), false);
            return;
        }
        startActivity(new Intent(this, NoInternetUserRegistrationActivity.class));
        finish();
    }

    public void callMainActivity() {
        Shared.callNextActivity(this, MainActivity.class, true);
    }
}
