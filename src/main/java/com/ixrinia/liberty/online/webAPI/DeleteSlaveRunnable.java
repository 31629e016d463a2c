/*
 * Interprets an accepted delete or view secondary-consumer response. The response body, the
 * owner's delete flag and the owner's consumer table are packed into a SecondaryUserOperationDTO.
 * The response is then run through APIClientWorker.responseValidator, and its return code chooses
 * between handing that DTO to the owner's callback, forcing re-authentication, or showing an
 * error.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class DeleteSlaveRunnable implements Runnable {
    final DeleteSlaveCallback owner;
    final Response apiResponse;

    DeleteSlaveRunnable(DeleteSlaveCallback owner, Response apiResponse) {
        this.owner = owner;
        this.apiResponse = apiResponse;
    }

    @Override
    public void run() {
        try {
            // A null body is replaced by an empty response object, so the callback still receives
            // a DTO whose viewConsumerSlaveResponse field is not null.
            ViewConsumerSlaveResponse viewConsumerSlaveResponse = apiResponse.body() != null ? (ViewConsumerSlaveResponse) apiResponse.body() : new ViewConsumerSlaveResponse();
            SecondaryUserOperationDTO secondaryUserOperationDTO = new SecondaryUserOperationDTO();
            secondaryUserOperationDTO.isDeleteSlaveOperation = owner.isDeleteSlave;
            secondaryUserOperationDTO.secondaryConsumerInfoTable = owner.consumerTable;
            secondaryUserOperationDTO.viewConsumerSlaveResponse = viewConsumerSlaveResponse;

            ApiResponseValidator responseValidator = APIClientWorker.responseValidator(apiResponse, owner.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), owner.hostActivity);
            // When the validator says not to continue, this method takes no further action.
            if (responseValidator.IsContinue) {
                // "No pending request" is treated the same as success, so the callback runs in
                // both cases.
                if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success || responseValidator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Slave_No_Pending_Request) {
                    Shared.dismissProgressMessage(owner.hostActivity);
                    if (owner.callback != null)
                        owner.callback.execute(secondaryUserOperationDTO);

                } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_Not_Authentic) {
                    // The progress message is not dismissed on this path. Closing the dialog runs
                    // NotAuthenticRunnable, which removes the local consumer and opens the
                    // dashboard.
                    NotAuthenticRunnable notAuthenticRunnable = new NotAuthenticRunnable(this);
                    Shared.showAlertDialog(owner.hostActivity, owner.hostActivity.getString(R.string.error_user_not_authentic), notAuthenticRunnable);
                } else {
                    Shared.dismissProgressMessage(owner.hostActivity);
                    // Other return codes are mapped to text through the validator's X status code.
                    Shared.showAlertDialog(owner.hostActivity, Shared.getDescriptionByXStatusCode(owner.hostActivity, responseValidator.XStatusCode), owner.onDismiss);
                }

            }
        } catch (Exception ex) {
            // The exception is logged and then rethrown, so the failure still reaches the caller
            // after it is recorded.
            Timber.e(ex);
            throw ex;
        }
    }
}
