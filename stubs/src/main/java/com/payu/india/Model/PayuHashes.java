/*
 * Stand-in for the PayU India SDK's hash set (the PayU SDK is not available to this build): holds
 * the server-made hashes the app passes to the PayUBaseActivity stand-in. Only the members the app
 * calls.
 */
package com.payu.india.Model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps the hashes in one Bundle parcelled whole; only the payment hash can be read back, whereas
 * the SDK class also has getters for the others, such as getVasForMobileSdkHash().
 */
public class PayuHashes implements Parcelable {
    private final Bundle hashes;

    public PayuHashes() {
        hashes = new Bundle();
    }

    protected PayuHashes(Parcel in) {
        hashes = in.readBundle(PayuHashes.class.getClassLoader());
    }

    public String getPaymentHash() {
        return hashes.getString("payment_hash");
    }

    public void setPaymentHash(String hash) { hashes.putString("payment_hash", hash); }
    public void setVasForMobileSdkHash(String hash) { hashes.putString("vas_for_mobile_sdk_hash", hash); }
    public void setPaymentRelatedDetailsForMobileSdkHash(String hash) { hashes.putString("payment_related_details_for_mobile_sdk_hash", hash); }
    public void setDeleteCardHash(String hash) { hashes.putString("delete_user_card_hash", hash); }
    public void setStoredCardsHash(String hash) { hashes.putString("get_user_cards_hash", hash); }
    public void setEditCardHash(String hash) { hashes.putString("edit_user_card_hash", hash); }
    public void setSaveCardHash(String hash) { hashes.putString("save_user_card_hash", hash); }
    public void setDeleteStoreCardCvv(String hash) { hashes.putString("delete_store_card_cvv_hash", hash); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(hashes);
    }

    public static final Creator<PayuHashes> CREATOR = new Creator<PayuHashes>() {
        @Override
        public PayuHashes createFromParcel(Parcel in) {
            return new PayuHashes(in);
        }

        @Override
        public PayuHashes[] newArray(int size) {
            return new PayuHashes[size];
        }
    };
}
