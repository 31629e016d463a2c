/*
 * Holds an FAQ request's user type, supply type and utility short code.
 */
package com.ixrinia.liberty.online.appDTO;

public class FAQRequestVO {
    public String userType;
    public String supplyType;
    public String utilityShortCode;
}
