/*
 * Pairs a commissioning status with a flag for whether the end-commissioning command succeeded.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public class CommissioningResponse {
    public CommissioningStatus commissioningStatus;
    public boolean isEndCommissioningCommandExecutedSuccessfully;
}
