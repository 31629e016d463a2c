package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * Adds another connection to a logged-in consumer: the registration form with isAddMore set, so
 * the OTP screen and its callbacks come back here, and back returns to the consumer dashboard.
 * An optional "supply_type" extra (ApiEnums.SupplyType value) preselects the supply type.
 */
public class AddMoreConsumerAccountActivitySumo extends LoginConsumerActivitySumo {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which clears it; setting it earlier would be undone.
        isAddMore = true;
        ((TextView) findViewById(R.id.text_login_title)).setText(R.string.title_add_consumer_account);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("supply_type")) {
            // Any value other than Gas selects electricity.
            boolean isGas = getIntent().getExtras().getInt("supply_type") == ApiEnums.SupplyType.Gas.getValue();
            radioSupplyType.check(isGas ? R.id.radio_gas : R.id.radio_electricity);
        }
    }

    @Override
    public void onBackPressed() {
        Shared.callNextActivity(this, OnlineConsumerDashboardActivity.class, true);
    }
}
