/*
 * Pairs a counter kind from CounterType with its value, which may be null.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public class CounterDetails {
    public CounterType counter_type;
    public Double counter_value;
}
