/*
 * Handles the empty-bodied reply to submitting an installation job, reading the outcome from the
 * X-StatusCode response header rather than from the shared validator. Once that header yields a
 * return code, a local installation-history row is built from the job. On success, unless
 * skipLocalRecord is set, the row is stored as Submitted together with a consumer-info row. A
 * not-authentic code stores nothing. Any other recognised code stores the row as Pending with the
 * status description. Every recognised code is passed to the callback, while a missing or
 * unrecognised header ends in an alert.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class InstallationJobCallback implements Callback<Void> {
  final InstallationJob job;
  /**
   * When true, no local rows are written on any path, but the callback still receives the return
   * code.
   */
  final boolean skipLocalRecord;
  /**
   * Called without a null check on every recognised-code path, so it must be supplied.
   */
  final IAnonymousCallback callback;
  final Activity activity;

  InstallationJobCallback(InstallationJob job, boolean skipLocalRecord, IAnonymousCallback callback, Activity activity) {
    this.job = job;
    this.skipLocalRecord = skipLocalRecord;
    this.callback = callback;
    this.activity = activity;
  }

  @Override
  public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
    t.printStackTrace();

    if ((t.getMessage() != null) && (!t.getMessage().isEmpty())) {
      if (t.getMessage().contains("timed out"))
        Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
      else
        Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
    } else
      Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
  }

  @Override
  public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
    // This validator is filled only from the header below; ReturnCode keeps its initial value if
    // the header is absent or cannot be mapped.
    final ApiResponseValidator validator = new ApiResponseValidator();

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // The result status is carried in the X-StatusCode header
        String xStatusCode = "";
        // A parse or mapping error is only logged, leaving the raw header string available for the
        // alert branches after the null check.
        try {
          xStatusCode = response.headers().get("X-StatusCode");
          if (xStatusCode != null && !xStatusCode.isEmpty()) {
            // XStatusCode is assigned before the enum lookup, so it can be set even when the
            // lookup then fails.
            validator.XStatusCode = Integer.parseInt(xStatusCode);
            validator.ReturnCode = ApiEnums.ReturnCodes.valueOf(Integer.parseInt(xStatusCode));
          }
        } catch (Exception ex) {
          Timber.e(ex);
        }

        if (validator.ReturnCode != null) {

          // The row is prepared before branching because both the Submitted and Pending paths
          // store it; the service point number is encrypted, while the meter number is stored as
          // given.
          Encryption encryption = new Encryption();

          InstallationHistoryTable table = new InstallationHistoryTable();

          table.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
          table.setJobId(job.JobID);
          table.setServicePointNo(encryption.encrypt(job.ServicePointNo));
          table.setMeterNo(job.MeterNo);
          table.setSupplyType(job.SupplyType.getValue());
          table.setLastUpdateDate(Utils.getCurrentDate());

          if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
            if (!skipLocalRecord) {
              // The workflow status is stored as the decimal string of the enum value, with the
              // enum name as its description.
              table.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Submitted.getValue()));
              table.setStatusDescription(ApiEnums.JobWorkflowStatus.Submitted.toString());

              AppController.InsertInstallationJobRecord(table);

              // A failure to store consumer info is logged and does not stop the job row or the
              // callback.
              try {
                InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();

                installerConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                installerConsumerInfoTable.setMeterNo(job.MeterNo);
                installerConsumerInfoTable.setSupplyType(job.SupplyType.getValue());
                installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(job.ServicePointNo));
                installerConsumerInfoTable.setIsMeterInfoCalled(false);

                AppController.InsertInstallerConsumerInfo(installerConsumerInfoTable, true);
              } catch (Exception ex) {
                Timber.e(ex, "InsertInstallerConsumerInfo");
              }
            }

            callback.execute(validator.ReturnCode);
          } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_Not_Authentic)
            callback.execute(validator.ReturnCode);
          else {
            // Codes other than success and not-authentic record the job locally as Pending, with
            // the server description of the status code.
            if (!skipLocalRecord) {
              String statusDescription = Shared.getDescriptionByXStatusCode(activity, Integer.parseInt(Objects.requireNonNull(xStatusCode)));
              table.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Pending.getValue()));
              table.setStatusDescription(statusDescription);

              AppController.InsertInstallationJobRecord(table);
            }

            callback.execute(validator.ReturnCode);
          }
        } else if (xStatusCode == null || xStatusCode.isEmpty())
          Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        else
          Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, Integer.parseInt(xStatusCode)));
      }
    };

    // Only accepted HTTP codes reach the header parsing; other codes dismiss the progress message
    // and show the HTTP description.
    int code = response.code();
    if (APIClientWorker.acceptedStatusCodeList.contains(code))
      runnable.run();
    else {
      Shared.dismissProgressMessage(activity);
      Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(code));
    }
  }
}
