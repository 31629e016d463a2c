/*
 * Stand-in for the PayU India SDK's entry point (the PayU SDK is not available to this build):
 * remembers the application context it is given. Only the members the app calls.
 */
package com.payu.india.Payu;

import android.content.Context;

public class Payu {
    private static Payu instance;
    private final Context context;

    private Payu(Context context) {
        this.context = context;
    }

    public static synchronized Payu setInstance(Context context) {
        instance = new Payu(context.getApplicationContext());
        return instance;
    }

    public static synchronized Payu getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
