/*
 * Pairs a UTRN rejection reason code with its text form.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class UtrnRejectionDTO {

    public ApiEnums.UtrnRejectionReason UtrnRejectionReason;
    public String RejectionReasonString;
}
