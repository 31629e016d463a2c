/*
 * Processes a mobile app version reply on behalf of a MobileAppVersionCallback, reading its
 * request, hostActivity, completionRunnable and statusCallback through outer. Once
 * APIClientWorker.responseValidator lets the reply continue, supported versions store the bounds
 * and send an AppStatusCallback with checkResponse true to statusCallback. An unsupported version
 * opens AppVersionActivitySumo, and other codes show a dialog first. A null return code leads to
 * checkResponse false, and a validator refusal does nothing here.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;

import retrofit2.Response;

class MobileAppVersionRunnable implements Runnable {

    // region Class Members
    final MobileAppVersionCallback outer;
    /**
     * Raw Retrofit Response, so the body is cast below; a body of any other type throws
     * ClassCastException.
     */
    final Response httpResponse;
    // endregion

    // region Constructor
    MobileAppVersionRunnable(MobileAppVersionCallback outer,
                             Response httpResponse) {
        this.outer = outer;
        this.httpResponse = httpResponse;
    }
    // endregion

    // region Overrides
    @Override
    public void run() {
        // A missing body becomes an empty response, so the getters in the cases below still have
        // an object.
        MobileAppVersionResponse appVersionResponse =
            (this.httpResponse.body() != null) ? (MobileAppVersionResponse) this.httpResponse.body() : new MobileAppVersionResponse();
        ApiResponseValidator responseValidator = APIClientWorker.responseValidator(
            this.httpResponse, this.outer.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), this.outer.hostActivity);
        if (responseValidator.IsContinue) {
            // Needed because switching on a null enum value throws NullPointerException.
            if (responseValidator.ReturnCode != null) {
                switch (responseValidator.ReturnCode) {
                    case Success:
                    case MobileApp_Optional_Upgrade_New_Version:
                        // Both codes store the bounds with the return code value and pass them on
                        // with checkResponse true; completionRunnable is not run here when
                        // statusCallback is null.
                        AppController.UpdateAppVersionStatus(appVersionResponse.getMinAppVersion(),
                            appVersionResponse.getMaxAppVersion(), responseValidator.ReturnCode.getValue());
                        {
                            AppStatusCallback appStatusCallback = new AppStatusCallback();
                            appStatusCallback.checkResponse = true;
                            appStatusCallback.callback = this.outer.completionRunnable;
                            appStatusCallback.minAppVersion = appVersionResponse.getMinAppVersion();
                            appStatusCallback.maxAppVersion = appVersionResponse.getMaxAppVersion();
                            if (this.outer.statusCallback != null) {
                                this.outer.statusCallback.execute(appStatusCallback);
                            }
                        }
                        break;
                    case MobileApp_Version_Not_Supported:
                        AppController.UpdateAppVersionStatus(appVersionResponse.getMinAppVersion(),
                            appVersionResponse.getMaxAppVersion(), responseValidator.ReturnCode.getValue());
                        Shared.callNextActivity(this.outer.hostActivity, AppVersionActivitySumo.class, true);
                        break;
                    // Unknown codes also end on the version screen, but only after the user
                    // dismisses the description dialog.
                    default:
                        Shared.showAlertDialog(this.outer.hostActivity,
                            Shared.getDescriptionByXStatusCode(this.outer.hostActivity, responseValidator.XStatusCode), new Runnable() {
                                @Override
                                public void run() {
                                    Shared.callNextActivity(outer.hostActivity, AppVersionActivitySumo.class, true);
                                }
                            });
                        break;
                }
            } else {
                // Without a return code, dismissing the dialog sends checkResponse false and no
                // version bounds.
                Shared.showAlertDialog(this.outer.hostActivity,
                    Shared.getDescriptionByXStatusCode(this.outer.hostActivity, responseValidator.XStatusCode), new Runnable() {
                        @Override
                        public void run() {
                            AppStatusCallback appStatusCallback = new AppStatusCallback();
                            appStatusCallback.checkResponse = false;
                            appStatusCallback.callback = outer.completionRunnable;
                            if (outer.statusCallback != null) {
                                outer.statusCallback.execute(appStatusCallback);
                            }
                        }
                    });
            }
        }
    }
    // endregion

}
