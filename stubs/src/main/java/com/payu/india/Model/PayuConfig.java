/*
 * Stand-in for the PayU India SDK's configuration (the PayU SDK is not available to this build):
 * the environment (0 production, 2 sandbox) travels to the PayUBaseActivity stand-in. Only the
 * members the app calls.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayuConfig implements Parcelable {
    private int environment;

    public PayuConfig() {
    }

    protected PayuConfig(Parcel in) {
        environment = in.readInt();
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(environment);
    }

    public static final Creator<PayuConfig> CREATOR = new Creator<PayuConfig>() {
        @Override
        public PayuConfig createFromParcel(Parcel in) {
            return new PayuConfig(in);
        }

        @Override
        public PayuConfig[] newArray(int size) {
            return new PayuConfig[size];
        }
    };
}
