/*
 * Holds meter-generated UTRN tokens as hex strings and exposes each in two forms. A raw getter
 * decodes the hex to ASCII. A display getter first checks for null or empty, then passes the
 * decoded text to Utils.getDisplayToken, or returns "--".
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;

public class MeterDataMeterGeneratedUtrn {

    private String authenticated_billing_utrn;
    /**
     * Unlike the other tokens, this field is public, so it can be set directly from outside the
     * class.
     */
    public String auxiliary_authenticated_billing_utrn;
    private String settlement_utrn;
    private String refund_utrn;

    public Short version;
    public String timestamp;




    public String getABCForDisplay() {
        if (this.authenticated_billing_utrn != null && !this.authenticated_billing_utrn.isEmpty())
            return Utils.getDisplayToken(getAuthenticated_billing_utrn());
        else return "--";

    }

    public String getAuthenticated_billing_utrn() {
        // Decodes without any null or empty check; the display getters apply that check before
        // calling here.
        return  HexUtils.hexStringToAscii(authenticated_billing_utrn);
    }

    public String getAuxiliaryABCForDisplay() {

        if(auxiliary_authenticated_billing_utrn != null && !auxiliary_authenticated_billing_utrn.isEmpty())
            return Utils.getDisplayToken(getAuxiliaryAuthenticated_billing_utrn());
        else return "--";

    }

    public String getAuxiliaryAuthenticated_billing_utrn() {
        return HexUtils.hexStringToAscii(auxiliary_authenticated_billing_utrn);
    }


    public String getSettlementUTRNForDisplay() {
        if(settlement_utrn != null && !settlement_utrn.isEmpty())
            return Utils.getDisplayToken(getSettlement_utrn());
        else return "--";

    }

    public String getSettlement_utrn() {
        return HexUtils.hexStringToAscii(settlement_utrn);
    }

    public String getRefundUTRNForDisplay(){
        if(refund_utrn != null && !refund_utrn.isEmpty())
            return Utils.getDisplayToken(getRefund_utrn());
        else return "--";
    }

    public String getRefund_utrn() {
        return HexUtils.hexStringToAscii(refund_utrn);
    }
}
