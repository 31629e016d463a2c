package com.ixrinia.liberty.online.paymentGateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;
import com.ixrinia.liberty.online.activity.PaymentOptionsActivitySumo;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;
import com.ixrinia.liberty.online.paymentGateway.IPGInterface.SumoBillDeskDataListener;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Callback handed to the BillDesk library with the payment request. When BillDesk reports the
 * payment, the pipe-separated status message goes to the payment options screen: to its listener
 * while that screen is still open, otherwise by reopening PaymentOptionsActivitySumo with the
 * message under "BILLDESK_PAYMENT_RESPONSE".
 */
public class SumoBillDeskCallBack implements LibraryPaymentStatusProtocol, Parcelable {

    /**
     * Static, as the callback is re-created from its parcel inside the library: one listener and
     * one screen for every instance.
     */
    private static SumoBillDeskDataListener listener;
    /**
     * Held weakly so a closed payment screen can still be collected while the library holds this
     * callback.
     */
    private static WeakReference<SumoPaymentOptionsFragment> fragmentRef = new WeakReference<>(null);

    public SumoBillDeskCallBack(SumoPaymentOptionsFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        // Each new callback drops the previous listener; setCustomObjectListener has to come after
        // the constructor.
        listener = null;
    }

    /**
     * Nothing is read from or written to the parcel: an instance has no state of its own, only the
     * statics.
     */
    protected SumoBillDeskCallBack(Parcel in) {
    }

    public void setCustomObjectListener(SumoBillDeskDataListener dataListener) {
        listener = dataListener;
    }

    @Override
    public void paymentStatus(String status, Activity context) {
        Timber.v("BillDesk payment status : %s", status);
        SumoPaymentOptionsFragment fragment = fragmentRef.get();
        // The listener is used only while the screen is still attached; otherwise the screen is
        // opened again from its saved bundle.
        if (listener != null && fragment != null && fragment.isAdded()) {
            listener.onDataLoaded(status);
        } else {
            Intent intent = new Intent(context, PaymentOptionsActivitySumo.class);
            Bundle bundle = SumoPaymentOptionsFragment.getBundle();
            // The saved bundle is copied so the response key is not added to the shared one.
            bundle = (bundle != null) ? new Bundle(bundle) : new Bundle();
            bundle.putString("BILLDESK_PAYMENT_RESPONSE", status);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // BillDesk's activity is closed on both paths.
        context.finish();
    }

    @Override
    public void onError(Exception error) {
        // Errors, cancellation and retry are only logged; the payment screen is not told of them.
        Timber.e(error, "BillDesk error");
    }

    @Override
    public void cancelTransaction() {
        Timber.v("BillDesk transaction cancelled");
    }

    @Override
    public void tryAgain() {
        Timber.v("BillDesk try again");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SumoBillDeskCallBack> CREATOR = new Creator<SumoBillDeskCallBack>() {
        @Override
        public SumoBillDeskCallBack createFromParcel(Parcel in) {
            return new SumoBillDeskCallBack(in);
        }

        @Override
        public SumoBillDeskCallBack[] newArray(int size) {
            return new SumoBillDeskCallBack[size];
        }
    };
}
