/*
 * Drives an optional payment wrapper class that is loaded by name at runtime and reached only
 * through reflection. The four-argument a must run first: it builds the wrapper with the handler e
 * as its callback and starts an availability check. The two-argument a then reuses that instance
 * to call makePayment. Both methods refresh the listener a from SINGLETON.f when it is set.
 * Handler e routes the wrapper's callbacks by method name to that listener. It also updates
 * SINGLETON's e collection and b field.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.util.a_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Wrapper class for samsung pay
 */

public class d extends b {

    /**
     * Holds the reflectively built wrapper; it stays null until the four-argument a succeeds.
     */
    public Object b_2;
    public Activity c;
    public UpiConfig d;

    @Override
    public void a(Context context, String txnId, String totalAmount, String productInfo) {
        c = (Activity) context;
        if (com.payu.upisdk.b.SINGLETON != null && com.payu.upisdk.b.SINGLETON.f != null)
            a = com.payu.upisdk.b.SINGLETON.f;
        try {
            ClassLoader cl = d.class.getClassLoader();
            // The lookup needs a constructor taking an InvocationHandler, and setAccessible lets a
            // non-public one be used. If the class is not present, the exception is caught and
            // logged, and b_2 stays null.
            Constructor<?> cons = cl.loadClass("com.payu.samsungpay.SamsungWrapper").getDeclaredConstructor(InvocationHandler.class);
            cons.setAccessible(true);
            // The field e is already set here because field initializers run when the object is
            // constructed, before any method call.
            b_2 = cons.newInstance(e);

            PayUAnalytics mPayUAnalytics = (PayUAnalytics) new AnalyticsFactory(c.getApplicationContext()).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS);
            Method method = b_2.getClass().getMethod("checkSamsungPayAvailability",
                    String.class, String.class, String.class, Context.class);
            method.invoke(b_2, txnId, totalAmount, productInfo, context);
        } catch (Exception e) {
            a_2.a("Class Name: " + d.class.getCanonicalName() + "Sampay ca exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void a(Activity activity, String payuPostData) {
        try {
            if (com.payu.upisdk.b.SINGLETON != null && com.payu.upisdk.b.SINGLETON.f != null)
                a = com.payu.upisdk.b.SINGLETON.f;
            this.c = activity;
            d = new UpiConfig();
            d.setPayuPostData(payuPostData);
            PayUAnalytics mPayUAnalytics = (PayUAnalytics) new AnalyticsFactory(activity.getApplicationContext()).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS);

            // Depends on b_2 from the earlier call. If it is null, getClass throws inside this
            // try, the exception is logged, and no payment starts.
            Method method = b_2.getClass().getMethod("makePayment",
                    Activity.class, String.class);

            a_2.a("Class Name: " + this.getClass().getCanonicalName() + "Sampay Methods" + b_2.getClass().getMethods());
            a_2.a("Class Name: " + this.getClass().getCanonicalName() + "Sampay Methods Length" + b_2.getClass().getMethods().length);
            method.invoke(b_2, activity, payuPostData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback names are matched case-insensitively, and every path returns null. Any callback the
     * wrapper invokes must therefore have a void or reference return type.
     */
    public InvocationHandler e = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equalsIgnoreCase("onSamsungPaySuccess")) {
                a_2.a("Class Name: " + getClass().getCanonicalName() + "Sampay PAYMENT_OPTION_SUCCESS");
                if (a != null) {
                    // Concatenating with "" turns a null first argument into the text "null"
                    // rather than failing.
                    a.onPaymentSuccess(args[0] + "", null);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayFailure")) {
                if (a != null) {
                    a.onPaymentFailure(args[0] + "", null);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationSuccess")) {
                a_2.a("Class Name: " + getClass().getCanonicalName() + "Sampay " + "ispaymentoption available init sucess upidk samsung");
                if (a != null) {
                    // The option name is recorded only when a listener exists, but the SINGLETON.b
                    // field is set to this wrapper either way.
                    com.payu.upisdk.b.SINGLETON.e.add(PaymentOption.SAMSUNGPAY.getPaymentName());
                }
                com.payu.upisdk.b.SINGLETON.b = d.this;
                if (a != null) {
                    a.isPaymentOptionAvailable(true, PaymentOption.SAMSUNGPAY);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationFailure")) {
                // Reads the second argument, so this callback must supply at least two arguments
                // or an ArrayIndexOutOfBoundsException is thrown.
                String result = args[1] + "";
                a_2.a("Class Name: " + getClass().getCanonicalName() + "Sampay " + "ispaymentoption available init failure upidk sam wrapper 0: " + args[0] + "  1:" + args[1] + "");
                if (a != null) {
                    a.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
                }
                com.payu.upisdk.b.SINGLETON.e.remove(PaymentOption.SAMSUNGPAY.getPaymentName());
            }
            return null;
        }
    };
}
