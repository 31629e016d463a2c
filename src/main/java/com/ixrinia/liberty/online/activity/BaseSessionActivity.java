/*
 * Serves as the base for the app's signed-in screens and keeps state that all of them share
 * through static fields: the last created activity, two supply colours and a remote-config object
 * that is built lazily. Other screens fill the public g* fields while a task requested by an
 * external app is running. On back press, setResultForExternalApp packs those fields into the
 * result Intent and clearExternalAppVariables then resets them. The permission, Bluetooth and
 * location helpers each create a PermissionUtils to make the request, and
 * onRequestPermissionsResult passes the system's answer on to it. Outside an external call, back
 * press reopens the home fragment for the user type, and a second press within 2000 milliseconds
 * closes the app.
 */
package com.ixrinia.liberty.online.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerParametersDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.ExternalAppEnums.TokenSendToMeterStatus;
import com.ixrinia.liberty.online.common.ExternalAppEnums.TokenSyncToServerStatus;
import com.ixrinia.liberty.online.common.IPermissionResultCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectionHomeFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerHomeFragment;
import com.ixrinia.liberty.online.utils.PermissionUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Implements IPermissionResultCallback with four callbacks that only log, so a subclass overrides
 * the ones it needs to act on.
 */
public abstract class BaseSessionActivity extends AppCompatActivity implements IPermissionResultCallback{
    public static final String TAG = "DELTA LOG";
    @SuppressLint("StaticFieldLeak")
    private static Activity activity = null;
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * Its Task chooses which extras setResultForExternalApp writes; a null value or a null Task
     * leads to RESULT_CANCELED instead.
     */
    static InstallerParametersDTO externalAppCallInfo;
    /**
     * Both colours stay 0 until some instance runs onCreate, since static ints start at zero.
     */
    private static int electricityColor;
    private static int gasColor;
    /**
     * Chooses the onBackPressed path: true returns a result to the calling app, false uses
     * double-press-to-exit.
     */
    public static boolean isCalledFromAnotherApp = false;

    // region Values returned to the external app
    public static int gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();
    /**
     * Together with gInstallationJobSubmitStatus above, these public static fields are written by
     * other screens during an external task and read only in setResultForExternalApp;
     * clearExternalAppVariables resets each of them to the same defaults as these initialisers.
     */
    public static int gDecommissionTokenSendToMeterStatus = TokenSendToMeterStatus.Unknown.getValue();
    public static ExternalAppEnums.TokenSendToMeterStatus gInitTokenSendToMeterStatus = TokenSendToMeterStatus.Unknown;
    public static ExternalAppEnums.MeterRemovalStatus gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Unknown;
    public static ExternalAppEnums.FTAManagementStatus gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Unknown;
    public static String gFTANumber = "";
    /**
     * A token or message that is never set goes back to the caller as the literal "NA", while
     * gFTANumber goes back as an empty string.
     */
    public static String gDecommissionToken = "NA";
    public static int gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
    public static String gSettlementToken = "NA";
    public static String gMessage = "NA";
    public static Long gJobId = 0L;

    public static TokenSendToMeterStatus gSendTokenToMeterStatus = TokenSendToMeterStatus.Unknown;
    public static int gTokenSyncStatus = TokenSyncToServerStatus.Unknown.getValue();
    /**
     * Both Double fields stay null until a refund flow sets them, and a null is put into the
     * result Intent as a null extra.
     */
    public static Double gRefundAmount = null;
    public static Double gConsumerCreditAccountBalance = null;

    public static TokenSendToMeterStatus gSupplyControlTokenStatus = TokenSendToMeterStatus.Unknown;

    /**
     * Meter reset status; setResultForExternalApp sends it under the SUPPLY_CONTROL_TOKEN_STATUS
     * key.
     */
    public static TokenSendToMeterStatus gMeterResetTokenStatus = TokenSendToMeterStatus.Unknown;

    /**
     * Belongs to each instance: the first back press sets it and a delayed runnable clears it
     * after 2000 milliseconds, so only a second press inside that window closes the app.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Each request helper replaces this with a new PermissionUtils, so onRequestPermissionsResult
     * forwards results only to the most recent one.
     */
    private PermissionUtils permissionUtils;
    /**
     * Static and shared by every instance, and this class only ever increments it, so
     * check_app_permissions shows its settings dialog from its second request onward for the rest
     * of the process.
     */
    public static int check_permission_counter = 0;
    public static boolean isAddMore = false;
    //endregion

    // region Permission Result Methods

    public void PermissionGranted() {
        // Only logs; the same holds for the three callbacks below.
        Timber.v("PERMISSION GRANTED");
    }

    public void PartialPermissionGranted() {
        Timber.v("PERMISSION PARTIALLY GRANTED");
    }

    public void PermissionDenied() {
        Timber.v("PERMISSION DENIED");
    }

    public void NeverAskAgain() {
        Timber.v("PERMISSION NEVER ASK AGAIN");
    }

    // endregion

    //region Local Methods

    public static FirebaseRemoteConfig GetFirebaseRemoteConfigObject() {
        // Each call retries configuration while the field is null, so for a non-consumer user this
        // returns null every time; once a consumer has been configured, the same object is
        // returned.
        if (mFirebaseRemoteConfig == null) {
            configureRemoteConfigObject();
        }
        return mFirebaseRemoteConfig;
    }

    public static int GetSupplyTypeColor(ApiEnums.SupplyType supplyType) {
        // Gas maps to gasColor; null and every other supply type fall back to electricityColor,
        // and both are 0 before any onCreate.
        if (supplyType == null) {
            return electricityColor;
        } else if (supplyType == ApiEnums.SupplyType.Gas) {
            return gasColor;
        } else {
            return electricityColor;
        }
    }

    public static void clearExternalAppVariables() {
        // Must run after setResultForExternalApp; otherwise the caller would receive these
        // defaults rather than the task's results.
        isCalledFromAnotherApp = false;
        externalAppCallInfo = null;
        gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();
        gDecommissionTokenSendToMeterStatus = TokenSendToMeterStatus.Unknown.getValue();
        gDecommissionToken = "NA";
        gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
        gSettlementToken = "NA";
        gMessage = "NA";
        gJobId = 0L;

        gInitTokenSendToMeterStatus = TokenSendToMeterStatus.Unknown;
        gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Unknown;

        gSendTokenToMeterStatus = TokenSendToMeterStatus.Unknown;
        gTokenSyncStatus = TokenSyncToServerStatus.Unknown.getValue();
        gRefundAmount = null;
        gConsumerCreditAccountBalance = null;

        gSupplyControlTokenStatus = TokenSendToMeterStatus.Unknown;
        gMeterResetTokenStatus = TokenSendToMeterStatus.Unknown;

        gFTAManagementStatus = ExternalAppEnums.FTAManagementStatus.Unknown;
        gFTANumber = "";
    }

    public static void clearLoggedInUserInfo(boolean isLogoutForce) {
        // Delegates entirely to AppController; the flag is passed through unchanged.
        AppController.ResetAppUser(isLogoutForce);
    }

    public static Activity getActivity() {
        // Returns the last instance created, or null if none has been created yet.
        return activity;
    }

    public static Enums.AppUserType getAppUserType() {
        // Returns Unknown when no user is logged in; otherwise returns that user's type.
        return getLoggedInUserInfo() != null ? getLoggedInUserInfo().appUserType : Enums.AppUserType.Unknown;
    }

    /**
     * It will return the logged-in user object
     *
     * @return User Object
     */
    public static AppUserDTO getLoggedInUserInfo() {
        return AppController.GetAppUser();
    }

    static void setExternalAppCallInfo(InstallerParametersDTO installerParametersInfo) {
        // Package-private, so only classes in this package can start an external task context.
        externalAppCallInfo = installerParametersInfo;
    }

    public static InstallerParametersDTO getExternalAppCallInfo() {
        return externalAppCallInfo;
    }

    private void setResultForExternalApp() {
        // Builds the reply Intent for the calling app. With no call info or no Task it sets
        // RESULT_CANCELED with an empty Intent. Otherwise it writes the extras for the task and
        // sets RESULT_OK. If writing an extra throws, the exception is logged and RESULT_OK is
        // still set with whatever extras were already written. A Task that matches no case gets
        // RESULT_OK and no extras.
        Intent returnToExternalApp = new Intent();
        if (BaseSessionActivity.externalAppCallInfo == null || BaseSessionActivity.externalAppCallInfo.Task == null) {
            setResult(RESULT_CANCELED, returnToExternalApp);
        } else {
            try {
                switch (BaseSessionActivity.externalAppCallInfo.Task) {
                    case SearchMeter:
                        // TASK_MESSAGE is always sent; JOB_STATUS is sent only when the init-token
                        // status is not null.
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        if (gInitTokenSendToMeterStatus != null) {
                            returnToExternalApp.putExtra("JOB_STATUS", gInitTokenSendToMeterStatus.getValue());
                            Timber.v("JOB_STATUS : %s", gInitTokenSendToMeterStatus.toString());
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case Installation:
                        // The raw int status is sent as it is; the enum lookup below only feeds
                        // the log line and has its own catch, so a failed lookup cannot drop
                        // extras already written.
                        returnToExternalApp.putExtra("JOB_STATUS", gInstallationJobSubmitStatus);
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        returnToExternalApp.putExtra("JOB_ID", gJobId);
                        try {
                            if (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus) != null) {
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus).toString());
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case MeterRemoval:
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        // Both tokens and their statuses are sent unconditionally, so a caller
                        // that aborts early receives "NA" tokens and Unknown statuses.
                        returnToExternalApp.putExtra("DECOM_TOKEN", gDecommissionToken);
                        returnToExternalApp.putExtra("DECOM_TOKEN_STATUS", gDecommissionTokenSendToMeterStatus);
                        returnToExternalApp.putExtra("SETTLEMENT_TOKEN", gSettlementToken);
                        returnToExternalApp.putExtra("SETTLEMENT_TOKEN_STATUS", gSettlementTokenSyncStatus);
                        if (gMeterRemovalStatus != null) {
                            returnToExternalApp.putExtra("METER_REMOVAL_STATUS", gMeterRemovalStatus.getValue());
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case CheckInstallationStatus:
                        // Uses the same keys and fields as Installation, but the int in
                        // gInstallationJobSubmitStatus is read as an ApiEnums.JobWorkflowStatus
                        // for logging.
                        returnToExternalApp.putExtra("JOB_STATUS", gInstallationJobSubmitStatus);
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        returnToExternalApp.putExtra("JOB_ID", gJobId);
                        try {
                            ApiEnums.JobWorkflowStatus status = ApiEnums.JobWorkflowStatus.valueOf(gInstallationJobSubmitStatus);
                            if (status != null) {
                                Timber.v("JOB_STATUS : %s", status.toString());
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case RetainRefundTransaction:
                        // RETAIN_TOKEN_STATUS is skipped only when the status is null; the refund
                        // status, amount, balance and message are always sent, with null amounts
                        // sent as null extras.
                        if (gSendTokenToMeterStatus != null) {
                            returnToExternalApp.putExtra("RETAIN_TOKEN_STATUS", gSendTokenToMeterStatus.getValue());
                            Timber.v("RETAIN_TOKEN_STATUS : " + gSendTokenToMeterStatus.getValue());
                        }
                        returnToExternalApp.putExtra("REFUND_TOKEN_STATUS", gTokenSyncStatus);
                        returnToExternalApp.putExtra("REFUND_AMOUNT", gRefundAmount);
                        returnToExternalApp.putExtra("CREDIT_BALANCE", gConsumerCreditAccountBalance);
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        Timber.v("REFUND_TOKEN_STATUS : " + gTokenSyncStatus);
                        Timber.v("REFUND_AMOUNT : " + gRefundAmount);
                        Timber.v("CREDIT_BALANCE : " + gConsumerCreditAccountBalance);
                        Timber.v("%s : %s", "TASK_MESSAGE", gMessage);
                        break;
                    case SupplyControlTransaction:
                        // Sends the supply-control status when it is not null, plus the message.
                        if (gSupplyControlTokenStatus != null) {
                            returnToExternalApp.putExtra("SUPPLY_CONTROL_TOKEN_STATUS", gSupplyControlTokenStatus.getValue());
                            Timber.v("SUPPLY_CONTROL_TOKEN_STATUS : " + gSupplyControlTokenStatus.getValue());
                        }
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        Timber.v("%s : %s", "TASK_MESSAGE", gMessage);
                        break;
                    case MeterResetTransaction:
                        if (gMeterResetTokenStatus != null) {
                            // Same key as supply control, so a caller of this task reads the meter
                            // reset status from SUPPLY_CONTROL_TOKEN_STATUS.
                            returnToExternalApp.putExtra("SUPPLY_CONTROL_TOKEN_STATUS", gMeterResetTokenStatus.getValue());
                            Timber.v("SUPPLY_CONTROL_TOKEN_STATUS : " + gMeterResetTokenStatus.getValue());
                        }
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        Timber.v("%s : %s", "TASK_MESSAGE", gMessage);
                        break;
                    case FTAPairing:
                    case FTAUnpairing:
                        // Pairing and unpairing share this branch; FTA_NUMBER goes out only
                        // together with a non-null JOB_STATUS.
                        returnToExternalApp.putExtra("TASK_MESSAGE", gMessage);
                        if (gFTAManagementStatus != null) {
                            returnToExternalApp.putExtra("JOB_STATUS", gFTAManagementStatus.getValue());
                            returnToExternalApp.putExtra("FTA_NUMBER", gFTANumber);
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            // Reached after the try block whether or not it threw, so any Task that reaches this
            // branch is reported as RESULT_OK.
            setResult(RESULT_OK, returnToExternalApp);
        }
    }

    /**
     * Test Method
     */
    private void setResultForExternalAppForTesting() {
        Intent returnToExternalApp = new Intent();
        if (BaseSessionActivity.externalAppCallInfo == null || BaseSessionActivity.externalAppCallInfo.Task == null) {
            setResult(RESULT_CANCELED, returnToExternalApp);
        } else {
            try {
                switch (BaseSessionActivity.externalAppCallInfo.Task) {
                    case SearchMeter:
                        returnToExternalApp.putExtra("TASK_MESSAGE", "Test");
                        if (gInitTokenSendToMeterStatus != null) {
                            returnToExternalApp.putExtra("JOB_STATUS", TokenSendToMeterStatus.Accepted.getValue());
                            Timber.v("JOB_STATUS : %s", gInitTokenSendToMeterStatus.toString());
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case Installation:
                        returnToExternalApp.putExtra("JOB_STATUS", ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue());
                        returnToExternalApp.putExtra("TASK_MESSAGE", "Test");
                        returnToExternalApp.putExtra("JOB_ID", 0L);
                        try {
                            if (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus) != null) {
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus).toString());
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case MeterRemoval:
                        returnToExternalApp.putExtra("TASK_MESSAGE", "Test");
                        returnToExternalApp.putExtra("DECOM_TOKEN", "Test");
                        returnToExternalApp.putExtra("DECOM_TOKEN_STATUS", TokenSendToMeterStatus.Accepted.getValue());
                        returnToExternalApp.putExtra("SETTLEMENT_TOKEN", "Test");
                        returnToExternalApp.putExtra("SETTLEMENT_TOKEN_STATUS", TokenSyncToServerStatus.Synced.getValue());
                        if (gMeterRemovalStatus != null) {
                            returnToExternalApp.putExtra("METER_REMOVAL_STATUS", ExternalAppEnums.MeterRemovalStatus.Success.getValue());
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case CheckInstallationStatus:
                        returnToExternalApp.putExtra("JOB_STATUS", ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue());
                        returnToExternalApp.putExtra("TASK_MESSAGE", "Test");
                        try {
                            ApiEnums.JobWorkflowStatus status = ApiEnums.JobWorkflowStatus.valueOf(gInstallationJobSubmitStatus);
                            if (status != null) {
                                Timber.v("JOB_STATUS : %s", status.toString());
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                        Timber.v("TASK_MESSAGE : %s", gMessage);
                        break;
                    case RetainRefundTransaction:
                        if (gSendTokenToMeterStatus != null) {
                            returnToExternalApp.putExtra("RETAIN_TOKEN_STATUS", TokenSendToMeterStatus.Accepted.getValue());
                            Timber.v("RETAIN_TOKEN_STATUS : " + gSendTokenToMeterStatus.getValue());
                        }
                        returnToExternalApp.putExtra("REFUND_TOKEN_STATUS", TokenSyncToServerStatus.Synced.getValue());
                        returnToExternalApp.putExtra("REFUND_AMOUNT", 0L);
                        returnToExternalApp.putExtra("CREDIT_BALANCE", 0L);
                        returnToExternalApp.putExtra("TASK_MESSAGE", "Test");
                        Timber.v("REFUND_TOKEN_STATUS : " + gTokenSyncStatus);
                        Timber.v("REFUND_AMOUNT : " + gRefundAmount);
                        Timber.v("CREDIT_BALANCE : " + gConsumerCreditAccountBalance);
                        Timber.v("%s : %s", "TASK_MESSAGE", gMessage);
                        break;
                    case SupplyControlTransaction:
                        if (gSupplyControlTokenStatus != null) {
                            returnToExternalApp.putExtra("SUPPLY_CONTROL_TOKEN_STATUS", TokenSendToMeterStatus.Accepted.getValue());
                            Timber.v("SUPPLY_CONTROL_TOKEN_STATUS : " + gSupplyControlTokenStatus.getValue());
                        }
                        returnToExternalApp.putExtra("TASK_MESSAGE", "Test");
                        Timber.v("%s : %s", "TASK_MESSAGE", gMessage);
                        break;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            setResult(RESULT_OK, returnToExternalApp);
        }
    }

    /**
     * Returns true on API 30 and below without checking anything. From API 31 (above R, which is
     * 30), it returns false whenever fine location is not granted, after asking for it through a
     * new PermissionUtils and incrementing the shared counter. Example: the first call moves the
     * counter from 0 to 1 and only asks. The second call moves it to 2 and, if the system reports
     * that no rationale should be shown, also offers a dialog that opens the app's settings.
     */
    public boolean check_app_permissions() {
        boolean b = true;
        ArrayList<String> listPermissionNeeded = new ArrayList<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R/*android 12 SDKINT*/) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
                listPermissionNeeded.addAll(Arrays.asList(permissions));
                if (!Utils.hasPermissions(this, permissions)) {
                    permissionUtils = new PermissionUtils(this);
                    permissionUtils.check_permission(listPermissionNeeded, getString(R.string.location_permission_denied), 1);
                    check_permission_counter++;
                }
                if (check_permission_counter > 1) {
                    // getActivity() is the last created instance, which may differ from this one,
                    // and the rationale check runs against it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), listPermissionNeeded.get(0))) {
                        Shared.showAlertDialog(this, getString(R.string.location_permission_denied), getString(R.string.open_setting), getString(R.string.cancel), true, true, new Runnable() {
                            @Override
                            public void run() {
                                // Tries this app's details page first; if no activity handles that
                                // Intent, it falls back to the system list of application
                                // settings.
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    BaseSessionActivity.getActivity().startActivity(intent);
                                } catch (final ActivityNotFoundException e) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    BaseSessionActivity.getActivity().startActivity(intent);
                                }
                            }
                        }, null);
                    }
                }

                b = false;
            }
        }
        return b;
    }

    public boolean hasPermission(String permission) {
        // True only when the permission is currently granted; this never triggers a request.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void configureRemoteConfigObject() {
        // The user type is read at call time, so if onCreate runs before a consumer logs in, the
        // object stays null until GetFirebaseRemoteConfigObject is called later.
        if (getAppUserType() == Enums.AppUserType.RegisteredConsumer || getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            //Get the Firebase Remote Configuration object
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            //Set Remote Config Settings
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString())) {
                builder.setMinimumFetchIntervalInSeconds(60);
            }

            FirebaseRemoteConfigSettings configSettings = builder.build();
            // Both setters are asynchronous and neither is awaited, so a fetch that starts right
            // after this may run before the settings or XML defaults are applied.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
    }

    public void openURL(String url) {
        // startActivity throws ActivityNotFoundException when no app can handle the URI, and this
        // method does not catch it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    public boolean startBluetooth() {
        // Below API 31 (S) this returns true with no checks or dialog. From API 31 it collects
        // whichever of scan, connect and advertise are missing, requests them and returns false.
        // Example: if only BLUETOOTH_ADVERTISE is missing, a list of one is requested, the dialog
        // is shown and the result is false.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ArrayList<String> listPermissionNeeded = new ArrayList<>();

            if (!hasPermission(Manifest.permission.BLUETOOTH_SCAN)) {
                listPermissionNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            if (!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                listPermissionNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }

            if (!hasPermission(Manifest.permission.BLUETOOTH_ADVERTISE)) {
                listPermissionNeeded.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            }

            if (!listPermissionNeeded.isEmpty()) {
                hasPermission = false;
                permissionUtils = new PermissionUtils(this);
                permissionUtils.check_permission(listPermissionNeeded, getString(R.string.bluetooth_permission_reason), 1);
            }
        }

        // The dialog offering Bluetooth settings appears together with the permission request, not
        // after it.
        if (!hasPermission) {
            Shared.showAlertDialog(this,
                    getString(R.string.bluetooth_permission_reason),
                    getString(R.string.open_setting),
                    getString(R.string.cancel),
                    true,
                    true,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(i);
                        }
                    },
                    null);
        }

        return hasPermission;
    }

    public boolean startGPS() {
        // Returns true only if the GPS provider is on and check_app_permissions passes. If no
        // LocationManager is available, GPS counts as off, so the dialog is shown and the result
        // is false.
        boolean isGpsPermission = true;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);


            // Requests both location permissions only when neither is granted; with only coarse
            // location granted nothing is asked here, but on API 31 and above
            // check_app_permissions still asks for fine location.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
                if (!Utils.hasPermissions(this, permissions)) {
                    ArrayList<String> listPermissionNeeded = new ArrayList<>(Arrays.asList(permissions));
                    permissionUtils = new PermissionUtils(this);
                    permissionUtils.check_permission(listPermissionNeeded, getString(R.string.location_permission_reason), 1);
                }
            }
        }
        // Prompts to open location source settings whenever GPS is off, even if a permission
        // request was just made above.
        if (!gps_enabled) {
            Shared.showAlertDialog(this, getString(R.string.location_permission_reason), getString(R.string.open_setting), getString(R.string.cancel), true, true, new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            }, null);
        }

        // The && short-circuits, so when GPS is off check_app_permissions is never called and no
        // fine-location request or counter increment happens.
        return gps_enabled && check_app_permissions() && isGpsPermission;
    }
    //endregion

    //region Overridden Methods

    @Override
    public void onBackPressed() {
        try {
            // Hides the keyboard before either path, so it is dismissed even when the activity
            // closes.
            Shared.hideKeyBoard(this);

            Timber.v("onBackPressed");

            Timber.v("isCalledFromAnotherApp : %s", isCalledFromAnotherApp);
            // External-call path: the result is set first and the shared fields are cleared
            // second, and only then does the default back handling run.
            if (isCalledFromAnotherApp == true) {
                //Code to return to External APP
                setResultForExternalApp();
                clearExternalAppVariables();
                super.onBackPressed();
            } else {
                // A second press while the flag is still true closes the app and returns, so no
                // fragment swap or new timer is started.
                if (this.doubleBackToExitPressedOnce) {
                    Timber.v("doubleBackToExitPressedOnce : %s", true);
                    Shared.closeApp(this);
                    return;
                } else {
                    Timber.v("doubleBackToExitPressedOnce : %s", false);
                }
                this.doubleBackToExitPressedOnce = true;
                Timber.v("getAppUserType() : %s", getAppUserType());
                // A first press reopens the home fragment for the user type when that type's
                // container exists in the current layout, and shows a toast otherwise; an Unknown
                // user always gets the toast, and a type with no case only sets the flag.
                switch (getAppUserType()) {
                    case Unknown:
                        Shared.showToastMsg(BaseSessionActivity.this, getString(R.string.backPressMsg));
                        break;
                    case OfflineConsumer:
                        if (findViewById(R.id.container) != null) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ConsumerConnectionHomeFragment()).commit();
                        } else {
                            Shared.showToastMsg(BaseSessionActivity.this, getString(R.string.backPressMsg));
                        }
                        break;
                    case RegisteredConsumer:
                    case SecondaryConsumer:
                        if (findViewById(R.id.online_container) != null) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.online_container, new ConsumerDashboardFragment()).commit();
                        } else {
                            Shared.showToastMsg(BaseSessionActivity.this, getString(R.string.backPressMsg));
                        }
                        break;
                    case Installer:
                        if (findViewById(R.id.installer_container) != null) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, new InstallerHomeFragment()).commit();
                        } else {
                            Shared.showToastMsg(BaseSessionActivity.this, getString(R.string.backPressMsg));
                        }
                        break;
                }
                // Clears the flag after 2000 milliseconds. Example: press at 0 ms, which swaps or
                // toasts; press at 1500 ms, which closes the app; if the second press comes at
                // 2500 ms instead, it is treated as a new first press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BaseSessionActivity.this.doubleBackToExitPressedOnce = false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);
            }
        } catch (Exception ex) {
            // Any exception in either path is printed and swallowed, so a failed back press leaves
            // the activity open.
            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Shared.setGUI(true);
        // Points the static activity at this instance, so every newly created subclass becomes
        // what getActivity() returns.
        activity = this;

        // Runs on every creation, so for consumers it reapplies the remote-config settings, and
        // for other users it leaves the field unchanged.
        configureRemoteConfigObject();

        try {
            // Parsed again on each creation into the shared statics; if parsing throws, the
            // previous values, or 0, remain.
            electricityColor = Color.parseColor("#4B8EAB");
            gasColor = Color.parseColor("#DEAE2A");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Only the PermissionUtils from this instance's latest request gets the result; if this
        // instance never made a request, nothing beyond the superclass handling runs.
        if (permissionUtils != null)
            permissionUtils.onRequestPermissionsResult(code, permissions, grantResults);
    }

    //endregion
}
