/*
 * Receives the consumer that the user picked from the multiple-records list shown by
 * RegisterMobileUserRunnable. It copies that consumer's identifying fields into the shared
 * loginDto and re-issues the secondary-consumer login.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

class SupplierSelectionCallback implements IAnonymousCallback<Void, ConsumerAppUserInfo> {
    final RegisterMobileUserRunnable runnable;

    SupplierSelectionCallback(RegisterMobileUserRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Void execute(ConsumerAppUserInfo consumerAppUserInfo) {
        try {
            // The company name, meter number and utility reference are written into the same
            // loginDto that the retried login sends.
            runnable.callback.loginDto.companyName = consumerAppUserInfo.getCompanyName();
            runnable.callback.loginDto.meterNo = consumerAppUserInfo.getMeterNo();
            runnable.callback.loginDto.utilityRefNumber = consumerAppUserInfo.getUtilityRefNo();
            APIClientWorker.loginSecondaryConsumer(runnable.callback.hostActivity, runnable.callback.loginDto);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
