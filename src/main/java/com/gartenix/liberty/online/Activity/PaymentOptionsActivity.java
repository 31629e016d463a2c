/*
 * Hosts the payment-gateway selection screen by placing a PaymentOptionsFragment in
 * R.id.container. Callers store the gateway map through the static setPaymentGatewayDisctionary
 * before the activity starts, because onCreate hands that static map and the intent extras to the
 * new fragment. Results from launched activities are passed on to that fragment unless the
 * selected gateway is PayU. State lives in static fields, so every instance shares it and it
 * survives between launches.
 */
package com.gartenix.liberty.online.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.DataContract.PaymentGateway;
import com.gartenix.liberty.online.Fragment.PaymentOptionsFragment;
import com.gartenix.liberty.online.PaymentGateway.PaymentGatewayType;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;

import java.util.Map;

public class PaymentOptionsActivity extends BaseActivity {
    /**
     * Read in onCreate; it stays null unless setPaymentGatewayDisctionary was called first, and in
     * that case the fragment receives null.
     */
    static Map<String, PaymentGateway> paymentGatewayDictionary;
    /**
     * Replaced by the intent extras in each onCreate, so a value set through setBundle only lasts
     * until the next creation.
     */
    static Bundle bundle;
    static Common commonObject;
    PaymentGatewayType paymentGatewayType;

    public static Bundle getBundle() {
        return bundle;
    }

    public static PaymentOptionsActivity getInstance() {
        return new PaymentOptionsActivity();
    }

    /**
     * Sets up a non-cancelable progress dialog for the given activity on the static commonObject,
     * then returns a plain new instance from getInstance().
     */
    public static PaymentOptionsActivity getInstance(AppCompatActivity activity) {
        commonObject = new Common();
        try {
            commonObject.mProgressDlg = new ProgressDialog(activity);
            commonObject.mProgressDlg.setCancelable(false);
        } catch (Exception ex) {
            commonObject.mProgressDlg.dismiss();
            ex.printStackTrace();
        }
        return getInstance();
    }


    public static void setPaymentGatewayDisctionary(Map<String, PaymentGateway> paymentGatewayDisctionary) {
        PaymentOptionsActivity.paymentGatewayDictionary = paymentGatewayDisctionary;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PaymentOptionsFragment.SelectedPaymtGateway is static, so this reads the last selection;
        // when it is PayU the result is not forwarded.
        if (PaymentOptionsFragment.SelectedPaymtGateway != PaymentGatewayType.PayU) {
            Fragment childFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (childFragment instanceof PaymentOptionsFragment) {
                childFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the payment screen out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.fragment_payment_options_wrapper);

        Shared.commonActivityHeaderEvent(this, Shared.getStringWrapper(this, R.string.selectPG));

        PaymentOptionsActivity.bundle = getIntent().getExtras();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();
        fragment.setPaymentGatewayDisctionary(PaymentOptionsActivity.paymentGatewayDictionary);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        // Commits even if the activity state was already saved, at the cost of the fragment
        // possibly being lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }


    public void setBundle(Bundle bundle) {
        PaymentOptionsActivity.bundle = bundle;
    }

    /**
     * Method to set the Payement Gateway Type for this transaction
     *
     * @param paymentGatewayType valid PaymentGatewayType
     */
    public void setPaymentGateway(PaymentGatewayType paymentGatewayType) {
        this.paymentGatewayType = paymentGatewayType;
    }
}
