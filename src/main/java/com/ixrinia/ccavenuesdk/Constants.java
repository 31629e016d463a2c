/*
 * Key of the intent extra that carries the payment status string.
 */
package com.ixrinia.ccavenuesdk;

public class Constants {
    public static final String INTENT_CCAVENUE_STATUS_RESPONSE="INTENT_CCAVENUE_STATUS_RESPONSE";
}
