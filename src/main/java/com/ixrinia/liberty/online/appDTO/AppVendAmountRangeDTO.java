/*
 * Holds a vend amount range as maximum, minimum and resolution Doubles.
 */
package com.ixrinia.liberty.online.appDTO;

public class AppVendAmountRangeDTO {

    public Double maxValue;
    public Double minValue;
    public Double resolution;
}
