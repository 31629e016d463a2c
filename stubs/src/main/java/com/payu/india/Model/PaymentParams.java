/*
 * Stand-in for the PayU India SDK's payment parameters (the PayU SDK is not available to this
 * build): holds what the app sets, travels in an Intent to the PayUBaseActivity stand-in. Only the
 * members the app calls, plus the getters that stand-in reads.
 */
package com.payu.india.Model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds every value in one Bundle under its form-field name and parcels that Bundle whole; values
 * are read back only by get(name), whereas the SDK class has a getter per field, such as getKey().
 */
public class PaymentParams implements Parcelable {
    private final Bundle values;

    public PaymentParams() {
        values = new Bundle();
    }

    protected PaymentParams(Parcel in) {
        values = in.readBundle(PaymentParams.class.getClassLoader());
    }

    public String get(String name) {
        return values.getString(name);
    }

    public void setKey(String key) { values.putString("key", key); }
    public void setAmount(String amount) { values.putString("amount", amount); }
    public void setProductInfo(String productInfo) { values.putString("productinfo", productInfo); }
    public void setFirstName(String firstName) { values.putString("firstname", firstName); }
    public void setEmail(String email) { values.putString("email", email); }
    public void setPhone(String phone) { values.putString("phone", phone); }
    public void setSurl(String surl) { values.putString("surl", surl); }
    public void setFurl(String furl) { values.putString("furl", furl); }
    public void setNotifyURL(String notifyUrl) { values.putString("notifyurl", notifyUrl); }
    public void setUdf1(String udf1) { values.putString("udf1", udf1); }
    public void setUdf2(String udf2) { values.putString("udf2", udf2); }
    public void setUdf3(String udf3) { values.putString("udf3", udf3); }
    public void setUdf4(String udf4) { values.putString("udf4", udf4); }
    public void setUdf5(String udf5) { values.putString("udf5", udf5); }
    public void setTxnId(String txnId) { values.putString("txnid", txnId); }
    public void setUserCredentials(String userCredentials) { values.putString("user_credentials", userCredentials); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<PaymentParams> CREATOR = new Creator<PaymentParams>() {
        @Override
        public PaymentParams createFromParcel(Parcel in) {
            return new PaymentParams(in);
        }

        @Override
        public PaymentParams[] newArray(int size) {
            return new PaymentParams[size];
        }
    };
}
