package com.ixrinia.liberty.online.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;

/**
 * Hosts the payment fragment when a payment gateway reply comes back as a new screen; the intent
 * extras (RECHARGE_AMOUNT, the gateway response, ...) become the fragment's arguments. The
 * fragment finishes this screen when it is done.
 */
public class PaymentOptionsActivitySumo extends BaseSessionActivity
        implements ConsumerEnterTokenFragment.OnFragmentInteractionListener,
        ConsumerTokenHistoryFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Payment details must not show in screenshots or the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_payment_options_sumo);
        // On recreation the fragment is restored with its arguments, so it is added only once.
        if (savedInstanceState == null) {
            Fragment fragment = SumoPaymentOptionsFragment.newInstance();
            // An empty Bundle means the fragment never gets null arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commit();
        }
    }

    @Override
    public void onFragmentInteraction(String title) {
        if (getSupportActionBar() != null && title != null && !title.isEmpty()) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen instead of popping fragments and returns to the caller.
        finish();
    }
}
