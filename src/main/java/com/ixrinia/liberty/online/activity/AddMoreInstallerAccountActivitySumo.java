package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Adds another installer account: the installer login form with isAddMore set, so the OTP screen
 * and its callbacks come back here, and back returns to the installer dashboard.
 */
public class AddMoreInstallerAccountActivitySumo extends LoginInstallerActivitySumo {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which clears it; setting it earlier would be undone.
        isAddMore = true;
        ((TextView) findViewById(R.id.text_login_title)).setText(R.string.title_add_installer_account);
    }

    @Override
    public void onBackPressed() {
        Shared.callNextActivity(this, InstallerDashboardActivity.class, true);
    }
}
