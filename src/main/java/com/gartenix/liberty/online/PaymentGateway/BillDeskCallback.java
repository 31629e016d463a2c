/*
 * Receives payment results from the BillDesk SDK and sends the status string back to
 * PaymentOptionsActivity. paymentStatus puts the status into an intent, sets that intent as the
 * calling activity's result, merges it into the bundle from PaymentOptionsFragment, then starts
 * PaymentOptionsActivity and finishes the caller. The error, cancel and retry callbacks only log.
 * Parcelable support lets an instance travel in an Intent, but no fields are written or read, and
 * the listener lives in a static field shared by every instance.
 */
package com.gartenix.liberty.online.PaymentGateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;
import com.gartenix.liberty.online.Activity.PaymentOptionsActivity;
import com.gartenix.liberty.online.Fragment.PaymentOptionsFragment;
import com.gartenix.liberty.online.PaymentGateway.IPGInterface.BillDeskDataListener;

import static android.app.Activity.RESULT_OK;
import static com.gartenix.liberty.online.Shared.Constants.INTENT_BILLDESK_STATUS_RESPONSE;

public class BillDeskCallback implements LibraryPaymentStatusProtocol, Parcelable {

    String logTag = "Callback ::: > ";

    public BillDeskCallback() {
        Log.v(logTag, "CallBack()....");
        // Because the listener is static, every instance built with this constructor clears a
        // listener set earlier on any instance, so setCustomObjectListener has to be called after
        // construction. The Parcel constructor leaves it untouched.
        listener = null;
    }

    private static BillDeskDataListener listener;

    public void setCustomObjectListener(BillDeskDataListener listener) {
        BillDeskCallback.listener = listener;
    }


    @Override
    public void paymentStatus(String status, Activity context) {
        Log.v(logTag, "paymentStatus(String status, Activity context)....::::status:::::" + status);
        // The same intent carries the status under INTENT_BILLDESK_STATUS_RESPONSE, serves as the
        // activity result and then starts PaymentOptionsActivity.
        Intent intent = new Intent(context, PaymentOptionsActivity.class);
        intent.putExtra(INTENT_BILLDESK_STATUS_RESPONSE, status);
        context.setResult(RESULT_OK, intent);
        // Reuses the fragment's bundle when it has one so its extras travel with the status;
        // otherwise a fresh bundle holds only the status.
        Bundle bundle = PaymentOptionsFragment.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("BILLDESK_PAYMENT_RESPONSE", status);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Finishing after startActivity closes the SDK-hosting activity, and the result set above
        // is delivered at that point.
        context.finish();
    }

    @Override
    public void onError(Exception error) {
        Log.v(logTag, "onError()...." + error.getMessage());
    }

    @Override
    public void cancelTransaction() {
        Log.v(logTag, "cancelTransaction()....");
    }

    @Override
    public void tryAgain() {
        Log.v(logTag, "tryAgain()....");
    }

    @Override
    public int describeContents() {
        Log.v(logTag, "describeContents()....");
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written, so createFromParcel yields a fresh instance with no state besides
        // the shared static listener.
        Log.v(logTag, "writeToParcel(Parcel dest, int flags)....");
    }

    public BillDeskCallback(Parcel in) {
        Log.v(logTag, "CallBack(Parcel in)....");
    }

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel goes through
     * BillDeskCallback(Parcel), which reads nothing.
     */
    public static final Creator CREATOR = new Creator() {
        String creatorLogTag = "Callback --- Parcelable.Creator ::: > ";

        @Override
        public BillDeskCallback[] newArray(int size) {
            Log.v(creatorLogTag, "Object[] newArray(int size)....");
            return new BillDeskCallback[size];
        }

        @Override
        public BillDeskCallback createFromParcel(Parcel in) {
            Log.v(creatorLogTag, "CallBackActivity createFromParcel(Parcel in)....");
            return new BillDeskCallback(in);
        }

    };
}
