/*
 * Shown when registration finds no network, and offers two ways out. Retry closes the app, after
 * clearing the local session, once a network is available. Continue offline writes a default
 * offline profile into the stored customer record and settings, sets FIRST_RUN, and opens
 * MainActivity, which reads that record to build its drawer menu.
 */
package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

public class NoInternetUserRegistrationActivity extends BaseActivity
{

    /**
     * Holds the result of the latest network check made by the refresh button.
     */
    private boolean hasInternetAccess = false;

    IxriniaCustomerInfoTable customerInfo;
    IxriniaSettingsTable settingsTable;

    Button refreshButton;
    Button contOfflineButton;

    Encryption encryption;

    Common common;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_nointernetuseregistration);

        refreshButton = (Button) findViewById(R.id.refreshbutton);
        contOfflineButton = (Button) findViewById(R.id.contofflinebutton);

        encryption = new Encryption();

        common = new Common();

        // Loaded once here. The offline button later edits and saves this same instance.
        customerInfo = DBHelper.GetDBCostumerModel();

        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the network is back, clear the local session and close the app
               hasInternetAccess = common.isNetworkAvailable(NoInternetUserRegistrationActivity.this);

                // Without a network nothing happens, and the button can be pressed again.
                if (hasInternetAccess)
                {
                    Shared.deleteLocalSessionAndCloseAppWithMessage(NoInternetUserRegistrationActivity.this, getString(R.string.message_app_close), false);
                }
            }
        });

        contOfflineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // User requested to continue in offline mode

                // Default offline profile
                customerInfo.setUtilityName(encryption.encrypt(getString(R.string.offlineCompanyName)));
                customerInfo.setUserName(encryption.encrypt(getString(R.string.offlineUserName)));
                customerInfo.setFeatureFlag("0");// Online recharge feature is not available offline
                // These are positions into MainActivity's menu list. Listing 1 makes createMenu
                // save the Bluetooth flag, and listing 2 sets offlineAvailable. Position 4, which
                // MainActivity gates on featureFlag, is left out.
                customerInfo.setDynamicMenuString("1,2,3,6,7,8");
                DBHelper.SaveCustomerInfo(customerInfo);

                settingsTable = DBHelper.GetSettingsModel();
                settingsTable.setAutoBluetoothState("On");
                settingsTable.setAutoSyncFlag(false);
                DBHelper.SaveSettings(settingsTable);

                AppLaunchActivity.settings = getSharedPreferences("PREFS_NAME", 0);
                SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                // FIRST_RUN is set true here, while deregistration in MainActivity sets it false.
                editor.putBoolean("FIRST_RUN", true);
                // Commit the edits!
                editor.apply();

                // Finish current activity and open the main screen
                finish();
                // finish() only marks this activity to close, so the start request still goes out
                // and MainActivity replaces this screen.
                startActivity(new Intent(NoInternetUserRegistrationActivity.this, MainActivity.class));
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
