/*
 * Lists payment gateways with fixed integer codes from 0 to 6. A static map filled when the class
 * loads turns a code back into its constant.
 */
package com.gartenix.liberty.online.PaymentGateway;

import java.util.LinkedHashMap;
import java.util.Map;

public enum PaymentGatewayType {
    Unknown(0), Citrus(1), PayU(2),BillDesk(3),TechProcess(4),CCAvenue(5),Atom(6);

    private int value;
    /**
     * Keys are autoboxed Integer codes; LinkedHashMap keeps declaration order.
     */
    private static Map map = new LinkedHashMap<>();

    PaymentGatewayType(int value) {
        this.value = value;
    }

    static {
        for (PaymentGatewayType pageType : PaymentGatewayType.values()) {
            map.put(pageType.value, pageType);
        }
    }

    /**
     * Overloads Enum.valueOf(String) with a lookup by code, e.g. valueOf(3) gives BillDesk, while
     * valueOf(7) finds no key and returns null.
     */
    public static PaymentGatewayType valueOf(int BrandId) {
        return (PaymentGatewayType) map.get(BrandId);
    }

    public int getValue() {
        return value;
    }

}
