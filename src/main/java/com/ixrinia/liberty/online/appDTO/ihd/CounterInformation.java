/*
 * Holds an array of CounterDetails entries in a single public field.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public class CounterInformation {
    public CounterDetails[] Counter_Information;
}
