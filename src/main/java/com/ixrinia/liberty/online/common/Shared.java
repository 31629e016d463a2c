/*
 * Static helpers used across the app. They keep at most one alert and one progress dialog, held in
 * static fields. Each show closes the previous dialog of its kind, and each kind closes the other.
 * All dialog work is posted to the activity's UI thread and is skipped when GUI output is off or
 * the activity is finishing. The file maps meter status bits, legacy reason codes and reject
 * frames to ApiEnums rejection reasons. It builds database rows from server logs and meter
 * readings, encrypting service point numbers and reading blocks with Encryption, and passes them
 * to AppController or DBHelper. Currency and session lookups read the logged-in user from
 * BaseSessionActivity.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.VendAmountRangeAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.AppVendAmountRangeDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerParametersDTO;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AppVendAmountInfoDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryAccountingEnergyConsumptionData;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryConsumptionCostInformation;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.ConsumerLoadLimitConfiguration;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountingEnergyConsumption;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataConsumptionCost;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataHanDiagnosticInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataMeterGeneratedUtrn;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerConnectDeviceFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeElectricityFragment;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerHomeGasFragment;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerMeterListFragment;
import com.ixrinia.liberty.online.services.MeterAlertService;
import com.ixrinia.liberty.online.services.RestartMeterAlertServiceBroadcastReceiver;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.MeterRemovalJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetLog;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlLog;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Process-wide helpers of the app: one alert and one progress dialog at a time (held in static
 * fields, shown on the UI thread so callers may run on worker threads), navigation, status and
 * enum texts, token rejection rules, and the writes of server logs and meter readings through
 * AppController/DBHelper.
 */
public final class Shared {

    /**
     * Only static members; no instance is ever created.
     */
    private Shared() {
    }

    /**
     * Builder of the current list dialog; the supplier/user selection runnables replace it.
     */
    static AlertDialog.Builder alertDialogBuilder;
    /**
     * Last installation list fetched from the server (written by InstallationHistoryCallback).
     */
    public static AppInstallationHistoryResponse appInstallationHistoryResponse;

    /**
     * When false, guiActivity returns null for every context, so alerts, progress dialogs, their
     * dismissal and toasts all do nothing.
     */
    private static boolean isGUI = true;
    /**
     * The single alert shown by showDialog. The next showDialog dismisses it, and so does
     * showProgressMessage.
     */
    private static AlertDialog alertDialog;
    /**
     * The single progress dialog. A new showProgressMessage replaces it, and showDialog and the
     * prompt helpers dismiss it.
     */
    private static ProgressDialog mProgressDlg;
    /**
     * Overwritten by every showProgressMessage, including with null. The second progress button
     * reads it only when clicked.
     */
    private static Runnable progressCancelAction;

    /**
     * Authority passed to FileProvider.getUriForFile when sharing logs; it has to match a
     * FileProvider declared by the app, or getUriForFile fails.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.ixrinia.liberty.online.provider";
    /**
     * Returned by getCurrencyMultiplier when the active session has no multiplier.
     */
    private static final String DEFAULT_CURRENCY_MULTIPLIER = "100";
    /**
     * Pattern used for token receive times written here, for parsing transaction times in
     * parseTokenDate, and as formatDate's default.
     */
    private static final String TOKEN_DATE_TIME_FORMAT = "dd MMM yyyy hh:mm:ss a";

    // ------------------------------------------------------------------------------------------
    // 1.1 Dialogs and UI helpers
    // ------------------------------------------------------------------------------------------

    public static void setGUI(boolean isGUI) {
        // Turns all dialog and toast output on or off for the whole process.
        Shared.isGUI = isGUI;
    }

    /**
     * Dialogs are shown only for a live Activity while GUI output is on.
     */
    private static Activity guiActivity(Context context) {
        // Contexts that are not an Activity, such as an application, service or receiver context,
        // give null, so the dialog helpers return without showing anything.
        if (isGUI && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Plain message with an OK button that only closes the dialog; it is not cancelable and has no
     * Cancel button.
     */
    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, message, (Runnable) null);
    }

    /**
     * runnableYes runs after the OK button has closed the dialog.
     */
    public static void showAlertDialog(Context context, String message, @Nullable Runnable runnableYes) {
        showAlertDialog(context, message, null, null, false, false, runnableYes, null);
    }

    /**
     * negativeText alone adds no button; the Cancel button appears only when isNegative is true.
     */
    public static void showAlertDialog(Context context, String message, @Nullable String positiveText, @Nullable String negativeText,
                                       boolean isNegative, boolean cancelable, @Nullable Runnable runnableYes) {
        showAlertDialog(context, message, positiveText, negativeText, isNegative, cancelable, runnableYes, null);
    }

    public static void showAlertDialog(Context context, String message, @Nullable String positiveText, @Nullable String negativeText,
                                       boolean isNegative, boolean cancelable, @Nullable Runnable runnableYes, @Nullable Runnable runnableNo) {
        showAlertDialog(context, message, positiveText, negativeText, isNegative, cancelable, runnableYes, runnableNo, false, null);
    }

    /**
     * @param isNeutral   adds a third button that only closes the dialog
     * @param neutralText its label
     */
    public static void showAlertDialog(final Context context, final String message, @Nullable final String positiveText,
                                       @Nullable final String negativeText, final boolean isNegative, final boolean cancelable,
                                       @Nullable final Runnable runnableYes, @Nullable final Runnable runnableNo,
                                       final boolean isNeutral, @Nullable final String neutralText) {
        // Alerts built here have no title and no icon (0 means no icon); the titled prompts go
        // through showDialog directly.
        showDialog(context, null, 0, message, positiveText, negativeText, isNegative, cancelable, runnableYes, runnableNo, isNeutral, neutralText);
    }

    private static void showDialog(final Context context, @Nullable final String title, final int iconRes, final String message,
                                   @Nullable final String positiveText, @Nullable final String negativeText,
                                   final boolean isNegative, final boolean cancelable,
                                   @Nullable final Runnable runnableYes, @Nullable final Runnable runnableNo,
                                   final boolean isNeutral, @Nullable final String neutralText) {
        try {
            // The activity is checked on the calling thread, so a finishing activity never gets a
            // post.
            final Activity activity = guiActivity(context);
            if (activity == null) {
                return;
            }
            // Building and showing happen on the UI thread, so callers may call from worker
            // threads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null labels become the OK and Cancel strings, so positiveText and
                        // negativeText are optional.
                        String yes = Utils.nullToReplaceString(positiveText, context.getString(R.string.ok));
                        String no = Utils.nullToReplaceString(negativeText, context.getString(R.string.cancel));
                        // Only one alert at a time: the previous one is closed first.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        if (title != null) {
                            builder.setTitle(title);
                        }
                        if (iconRes != 0) {
                            builder.setIcon(iconRes);
                        }
                        builder.setMessage(message);
                        builder.setCancelable(cancelable);
                        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before runnableYes runs, so a runnable that
                                // shows a new alert is not shown over this one.
                                dialog.cancel();
                                if (runnableYes != null) {
                                    runnableYes.run();
                                }
                            }
                        });
                        // The negative button runs runnableNo after closing the dialog; without
                        // isNegative, runnableNo is never reachable.
                        if (isNegative) {
                            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    if (runnableNo != null) {
                                        runnableNo.run();
                                    }
                                }
                            });
                        }
                        // The neutral button only closes the dialog and runs nothing; its label
                        // falls back to Cancel.
                        if (isNeutral) {
                            builder.setNeutralButton(Utils.nullToReplaceString(neutralText, context.getString(R.string.cancel)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                        }
                        // Stored so that the next showDialog or showProgressMessage can dismiss
                        // it.
                        alertDialog = builder.create();
                        alertDialog.show();
                        // A shown alert replaces any progress dialog.
                        dismissProgressMessage(context);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Error prompt: error title and icon, a single OK, not cancelable.
     */
    public static void displayErrorPrompt(Context context, String message) {
        displayErrorPrompt(context, message, null);
    }

    public static void displayErrorPrompt(Context context, String message, @Nullable Runnable onOk) {
        // Closes any progress before the error shows. With a non-Activity context both this call
        // and the prompt do nothing.
        dismissProgressMessage(context);
        if (context != null) {
            showDialog(context, context.getString(R.string.title_error), R.drawable.ic_ux_error, message,
                    null, null, false, false, onOk, null, false, null);
        }
    }

    /**
     * Success prompt: the same dialog as the error prompt, with the success title and the accepted
     * icon.
     */
    public static void displaySuccessPrompt(Context context, String message) {
        displaySuccessPrompt(context, message, null);
    }

    public static void displaySuccessPrompt(Context context, String message, @Nullable Runnable onOk) {
        dismissProgressMessage(context);
        if (context != null) {
            showDialog(context, context.getString(R.string.title_success), R.drawable.ic_ux_accepted, message,
                    null, null, false, false, onOk, null, false, null);
        }
    }

    /**
     * Confirmation for a critical operation (arm/disconnect supply); the callback runs only on
     * confirm.
     */
    public static void displayCriticalConfirmation(Context context, String message, final IAnonymousCallback<Void, Void> onConfirm) {
        // Both buttons get explicit labels (confirm and Cancel), and the dialog is not cancelable.
        // Cancel runs nothing, and onConfirm receives null as its argument.
        if (context == null) {
            return;
        }
        showDialog(context, context.getString(R.string.title_confirmation), R.drawable.ic_ux_error, message,
                context.getString(R.string.alert_confirm), context.getString(R.string.cancel), true, false,
                new Runnable() {
                    @Override
                    public void run() {
                        if (onConfirm != null) {
                            onConfirm.execute(null);
                        }
                    }
                }, null, false, null);
    }

    /**
     * Spinner with only the message, no buttons, not cancelable, centred.
     */
    public static void showProgressMessage(Context context, String message) {
        showProgressMessage(context, message, false);
    }

    /**
     * isBottomPosition moves the spinner window to the bottom centre instead of the middle.
     */
    public static void showProgressMessage(Context context, String message, boolean isBottomPosition) {
        showProgressMessage(context, message, null, null, false, null, null, isBottomPosition);
    }

    /**
     * Same as the full overload, centred.
     */
    public static void showProgressMessage(Context context, String message, @Nullable String actionCancelButtonName,
                                           @Nullable String actionPositiveButtonName, boolean cancelable,
                                           @Nullable Runnable cancelAction, @Nullable Runnable actionPositiveButton) {
        showProgressMessage(context, message, actionCancelButtonName, actionPositiveButtonName, cancelable, cancelAction, actionPositiveButton, false);
    }

    /**
     * Progress spinner with optional buttons: the cancel-named button runs cancelAction, the
     * second one runs actionPositiveButton. An empty message shows only the spinner.
     */
    public static void showProgressMessage(final Context context, final String message, @Nullable final String actionCancelButtonName,
                                           @Nullable final String actionPositiveButtonName, final boolean cancelable,
                                           @Nullable final Runnable cancelAction, @Nullable final Runnable actionPositiveButton,
                                           final boolean isBottomPosition) {
        try {
            final Activity activity = guiActivity(context);
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replaces any earlier progress dialog, so only the newest one is on
                        // screen.
                        if (mProgressDlg != null) {
                            mProgressDlg.dismiss();
                            mProgressDlg = null;
                        }
                        mProgressDlg = new ProgressDialog(context);
                        mProgressDlg.setCancelable(cancelable);
                        mProgressDlg.setMessage(message);
                        // The second button runs this runnable through the static field, not
                        // directly.
                        progressCancelAction = actionPositiveButton;
                        // The button named actionCancelButtonName is put in the BUTTON_POSITIVE
                        // slot and runs cancelAction. It is added only when the name is not empty.
                        if (!Utils.nullToReplaceString(actionCancelButtonName).isEmpty()) {
                            mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, actionCancelButtonName, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (cancelAction != null) {
                                        cancelAction.run();
                                    }
                                }
                            });
                        }
                        // The button named actionPositiveButtonName is put in the BUTTON_NEGATIVE
                        // slot and runs the runnable stored in progressCancelAction. It is added
                        // only when the name is not empty.
                        if (!Utils.nullToReplaceString(actionPositiveButtonName).isEmpty()) {
                            mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, actionPositiveButtonName, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (progressCancelAction != null) {
                                        progressCancelAction.run();
                                    }
                                }
                            });
                        }
                        // Shown before the alert is dismissed; the two steps swap which kind of
                        // dialog is visible.
                        mProgressDlg.show();
                        // Showing progress closes any alert: only one of the two is visible.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        if (mProgressDlg.getWindow() != null) {
                            // With no message, the window background is made transparent so only
                            // the spinner shows.
                            if (isNullOrEmpty(message)) {
                                mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            }
                            // Bottom placement keeps the screen content above the spinner visible.
                            if (isBottomPosition) {
                                mProgressDlg.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            }
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Needs a live Activity with GUI output on; otherwise the call does nothing and the progress
     * dialog stays.
     */
    public static void dismissProgressMessage(final Context context) {
        try {
            final Activity activity = guiActivity(context);
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mProgressDlg != null) {
                            mProgressDlg.dismiss();
                            mProgressDlg = null;
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Short toast on the main thread; any context (also a receiver's or a service's) is accepted.
     */
    public static void showToastMsg(final Context context, final String message) {
        try {
            // Unlike the dialogs, toasts accept any context, but they are still skipped when GUI
            // output is off or the activity is finishing.
            if (!isGUI || context == null) {
                return;
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // Posted to the main looper so that worker threads, receivers and services can call
            // it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The application context keeps the toast from holding on to an activity.
                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void hideKeyBoard(Context context) {
        try {
            // Works only for an Activity that has a focused view; in any other case nothing
            // happens.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Closes every activity of the task and ends the process (the second back press of the
     * double-press exit).
     */
    public static void closeApp(Activity activity) {
        // finishAffinity closes every activity of the task; the process is then killed even if
        // finishing threw.
        try {
            hideKeyBoard(activity);
            activity.finishAffinity();
        } catch (Exception e) {
            Timber.e(e);
        }
        // Kills the current process right away, so no code after a closeApp call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * "Connect the meter first" alert, with a button that opens the connect page of the consumer
     * (localId 0) or the installer.
     */
    public static void showAlertDialogWithConnectDevice(final Context context, final long localId) {
        // A null context shows nothing. A context that is not a FragmentActivity gets the plain
        // alert, without the connect button, because navigation needs its fragment manager.
        if (context == null) {
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            showAlertDialog(context, context.getString(R.string.connectFreedom));
            return;
        }
        // OK only closes the dialog. The negative button, labelled with the connect-device title,
        // runs the navigation below.
        showAlertDialog(context, context.getString(R.string.connectFreedom), context.getString(R.string.ok),
                context.getString(R.string.title_connect_device), true, false, null, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentActivity activity = (FragmentActivity) context;
                            // localId 0 opens the consumer connect page: offline consumers in
                            // R.id.container, others in R.id.online_container. It goes on the back
                            // stack, so Back returns to the previous page.
                            if (localId == 0) {
                                activity.getSupportFragmentManager().beginTransaction()
                                        .replace(BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer
                                                ? R.id.container : R.id.online_container, ConsumerConnectDeviceFragment.newInstance())
                                        .addToBackStack(null).commit();
                            } else {
                                // Any other localId is handed to the installer dashboard, which
                                // opens its connect page for that local id.
                                com.ixrinia.liberty.online.activity.InstallerDashboardActivity.showConnectDeviceFragment(
                                        activity.getSupportFragmentManager(), localId);
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                });
    }

    /**
     * Asks for a whole number of days; the callback gets it, or null on cancel or bad input.
     */
    public static void GetNumberOfDaysFromUser(final Activity activity, final String title, final IAnonymousCallback<Void, Integer> callback) {
        // A null or finishing activity shows nothing and the callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EditText input = new EditText(activity);
                    // The number keyboard limits what is typed, but parsing below still decides
                    // the value.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setHint(activity.getString(R.string.hint_number_of_days));
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setView(input)
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Integer.valueOf on the trimmed text: " 7 " gives 7, while an
                                    // empty field or a number too large for an int gives null.
                                    Integer days = null;
                                    try {
                                        days = Integer.valueOf(input.getText().toString().trim());
                                    } catch (Exception ignored) {
                                    }
                                    dialog.dismiss();
                                    // The callback runs on the UI thread after the dialog is
                                    // closed. Because the dialog is not cancelable, only OK or
                                    // Cancel ends it.
                                    callback.execute(days);
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    callback.execute(null);
                                }
                            })
                            .show();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * Shows the allowed vend amounts: minimum, maximum and step, and the list of ranges.
     */
    public static void displayNumericRangeInfoPrompt(final Context context, final AppVendAmountInfoDTO dto) {
        // Nothing is shown without a live activity, with GUI output off, or with no DTO.
        final Activity activity = guiActivity(context);
        if (activity == null || dto == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_numeric_range_info, null);
                    TextView caption = view.findViewById(R.id.tv_range_caption);
                    TextView limits = view.findViewById(R.id.tv_range_limits);
                    RecyclerView rangeList = view.findViewById(R.id.rv_range_list);
                    caption.setText(Utils.nullToReplaceString(dto.caption));
                    // The limits are written in plain notation: a minimum of 1.0E7 shows as
                    // "10000000", 5.0 as "5.0", and a null value as empty text.
                    limits.setText(activity.getString(R.string.vend_amount_limits,
                            plain(dto.minLimit), plain(dto.maxLimit), plain(dto.resolution)));
                    // Without ranges, the header and the list are hidden and only the caption and
                    // the limits remain.
                    if (dto.appVendAmountRangeDTOList != null && !dto.appVendAmountRangeDTOList.isEmpty()) {
                        rangeList.setLayoutManager(new LinearLayoutManager(activity));
                        // The range adapter also receives the minimum limit as text, for the start
                        // of the first range.
                        rangeList.setAdapter(new VendAmountRangeAdapter(dto.appVendAmountRangeDTOList, plain(dto.minLimit)));
                    } else {
                        view.findViewById(R.id.ll_range_header).setVisibility(View.GONE);
                        rangeList.setVisibility(View.GONE);
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.title_vend_amount_range))
                            .setView(view)
                            .setPositiveButton(activity.getString(R.string.ok), null)
                            .show();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, and toPlainString then removes the exponent
     * form.
     */
    private static String plain(Double value) {
        return value == null ? "" : BigDecimal.valueOf(value).toPlainString();
    }

    /**
     * The list dialog is built by UserInfoSelectionRunnable on the UI thread; a null activity or
     * list shows nothing.
     */
    public static void displaySupplierOptions(Activity activity, List<ConsumerAppUserInfo> list, IAnonymousCallback<Void, ConsumerAppUserInfo> callback) {
        if (activity != null && list != null) {
            activity.runOnUiThread(new UserInfoSelectionRunnable(list, activity, callback));
        }
    }

    public static void displaySupplyTypeOptions(Activity activity, ApiEnums.SupportedSupply supportedSupply, IAnonymousCallback<Void, ApiEnums.SupplyType> callback) {
        // Converts the SupportedSupply bit set into supply type names first.
        displaySupplyTypeOptions(activity, getSupportedSupplyTypeList(supportedSupply), callback);
    }

    /**
     * Single-choice list of supply type names; the callback gets the chosen type, or null on
     * cancel.
     */
    public static void displaySupplyTypeOptions(final Activity activity, final List<String> supplyTypes, final IAnonymousCallback<Void, ApiEnums.SupplyType> callback) {
        if (activity == null || supplyTypes == null) {
            return;
        }
        // Rows are the names exactly as given, so a chosen row maps back through
        // SupplyType.valueOf.
        final String[] items = supplyTypes.toArray(new String[0]);
        showChoiceDialog(activity, activity.getString(R.string.select_supply_type), items, new IAnonymousCallback<Void, Integer>() {
            @Override
            public Void execute(Integer which) {
                ApiEnums.SupplyType type = null;
                if (which != null) {
                    try {
                        // A row that is not the name of a SupplyType constant is logged, and the
                        // callback then receives null.
                        type = ApiEnums.SupplyType.valueOf(items[which]);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                // Called once per closing: with the chosen type, or with null for Cancel or an
                // unknown name.
                callback.execute(type);
                return null;
            }
        });
    }

    public static void displayRefundCodePaymentOptions(final Activity activity, final List<ApiEnums.TransactionPaymentMode> modes,
                                                       final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> callback) {
        if (activity == null || modes == null) {
            return;
        }
        // Rows are localized labels. The row index maps back to the same position in modes, so the
        // order of the labels has to follow the list.
        String[] items = new String[modes.size()];
        for (int i = 0; i < modes.size(); i++) {
            items[i] = getDescriptionByEnum(activity, ApiEnums.TransactionPaymentMode.class.getSimpleName(), modes.get(i).name());
        }
        showChoiceDialog(activity, activity.getString(R.string.select_payment_mode), items, new IAnonymousCallback<Void, Integer>() {
            @Override
            public Void execute(Integer which) {
                callback.execute(which == null ? null : modes.get(which));
                return null;
            }
        });
    }

    /**
     * List dialog: a tap reports the row index, Cancel reports null.
     */
    private static void showChoiceDialog(final Activity activity, final String title, final String[] items, final IAnonymousCallback<Void, Integer> onChoice) {
        // Not cancelable, so only a row tap or Cancel closes the dialog; each of them calls
        // onChoice once, with the index or with null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Kept in the shared static builder field, which the supplier and user
                    // selection runnables also set.
                    alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(title);
                    alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onChoice.execute(which);
                        }
                    });
                    alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onChoice.execute(null);
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.create().show();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * Asks for a refund code typed by hand; the callback gets the text (possibly empty), or is
     * not called on cancel.
     */
    public static void displayManualRefundCodePopup(final Activity activity, final IAnonymousCallback<Void, String> callback) {
        // A null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EditText input = new EditText(activity);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setHint(activity.getString(R.string.hint_refund_code));
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.title_refund_token))
                            .setView(input)
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Only OK calls back, with the trimmed text, which may be
                                    // empty. Cancel has no listener, so it just closes the dialog.
                                    callback.execute(input.getText().toString().trim());
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.cancel), null)
                            .show();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * Alert offering to fetch the consumer's details (and with them the meter key) from the
     * server.
     */
    public static void displayConsumerAlertDialogWithGetMeterInfo(final Activity activity, String message,
                                                                  final IAnonymousCallback<Boolean, MobileAppData> onSuccess) {
        if (activity == null) {
            return;
        }
        // The positive button, labelled for fetching details, starts the server fetch and hands
        // onSuccess to AppController. Cancel does nothing.
        showAlertDialog(activity, message, activity.getString(R.string.fetchConsumerDetails), activity.getString(R.string.cancel),
                true, false, new Runnable() {
                    @Override
                    public void run() {
                        AppController.FetchCurrentConsumerDetailsFromServer(activity, onSuccess);
                    }
                }, null);
    }

    /**
     * Builds "Label: value" lines separated by newlines; the first line has no leading newline. A
     * null or empty value becomes "--", so every label is always printed.
     */
    private static void appendLine(StringBuilder sb, Context context, int labelRes, Object value) {
        String text = value == null ? "" : value.toString();
        if (isNullOrEmpty(text)) {
            text = "--";
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(context.getString(labelRes)).append(": ").append(text);
    }

    /**
     * A null date gives null, which appendLine shows as "--". An empty format uses the token
     * pattern. A pattern that SimpleDateFormat rejects falls back to Utils.formatDateTime.
     */
    private static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(isNullOrEmpty(format) ? TOKEN_DATE_TIME_FORMAT : format, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return Utils.formatDateTime(date);
        }
    }

    /**
     * A null or empty amount gives null, so the line shows "--". Otherwise the currency is turned
     * into its symbol: "GBP" and "12.50" give "£ 12.50".
     */
    private static String amountWithCurrency(String currency, Object amount) {
        if (amount == null || isNullOrEmpty(amount.toString())) {
            return null;
        }
        return Utils.nullToReplaceString(convertCurrencySymbolToUniversalSymbolicRepresentation(currency)) + " " + amount;
    }

    /**
     * A non-null type is appended in brackets after the title, for example " (Gas)"; a null type
     * leaves the title alone.
     */
    private static String supplyTitle(Context context, int titleRes, ApiEnums.SupplyType supplyType) {
        String title = context.getString(titleRes);
        return supplyType == null ? title : title + " (" + supplyType.name() + ")";
    }

    /**
     * The detail dialogs are cancelable and have only OK, with no icon.
     */
    private static void showDetails(Context context, String title, String message) {
        showDialog(context, title, 0, message, null, null, false, true, null, null, false, null);
    }

    /**
     * Nothing is shown for a null context or token.
     */
    public static void displayTokenDetails(Context context, TokenInfoTable token, String dateTimeFormat, ApiEnums.SupplyType supplyType,
                                           String defaultCurrency, String meterCurrency) {
        if (context == null || token == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, context, R.string.label_transaction_no, token.getTransactionNumber());
        appendLine(sb, context, R.string.label_token, Utils.getDisplayToken(token.getTokenString()).trim());
        // The token's own currency wins, and defaultCurrency is used only when the token has none.
        appendLine(sb, context, R.string.label_amount, amountWithCurrency(
                isNullOrEmpty(token.getCurrencyDescription()) ? defaultCurrency : token.getCurrencyDescription(), token.getAmount()));
        appendLine(sb, context, R.string.label_issue_date, formatDate(token.getTokenIssueDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_received_date, token.getTokenReceiveDateTime());
        appendLine(sb, context, R.string.label_sent_date, token.getTransactionDateTime());
        appendLine(sb, context, R.string.label_status, getTokenRejectionReasonForDisplay(context, token.getApiRejectCode(), token.getStatus()));
        // The updated balance is shown in the meter's currency, which may differ from the vend
        // currency above.
        appendLine(sb, context, R.string.label_updated_balance, amountWithCurrency(meterCurrency, token.getUpdatedAccountBalance()));
        // TokenSource.valueOf takes the stored int. A code it does not know gives null, and the
        // line shows "--".
        Enums.TokenSource source = Enums.TokenSource.valueOf(token.getTokenSource());
        appendLine(sb, context, R.string.label_token_source, source == null ? null : source.name());
        showDetails(context, supplyTitle(context, R.string.title_token_details, supplyType), sb.toString());
    }

    public static void displayRechargeDetails(Context context, RechargeInfoTable recharge, String dateTimeFormat) {
        if (context == null || recharge == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, context, R.string.label_transaction_no, recharge.getTransactionID());
        appendLine(sb, context, R.string.label_token, Utils.getDisplayToken(recharge.getToken()).trim());
        appendLine(sb, context, R.string.label_amount, amountWithCurrency(recharge.getCurrencyDescription(), recharge.getAmount()));
        appendLine(sb, context, R.string.label_issue_date, formatDate(recharge.getIssueDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_received_date, recharge.getTokenReceiveDateTime());
        appendLine(sb, context, R.string.label_status, getTokenRejectionReasonForDisplay(context, recharge.getApiRejectCode(), recharge.getStatus()));
        // Unlike the token details, the balance is shown without a currency and the title has no
        // supply type.
        appendLine(sb, context, R.string.label_updated_balance, recharge.getUpdatedAccountBalance());
        showDetails(context, context.getString(R.string.title_token_details), sb.toString());
    }

    public static void displayRetainRefundTokenDetails(Context context, RetainTokenInfoTable token, String dateTimeFormat, ApiEnums.SupplyType supplyType) {
        if (context == null || token == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, context, R.string.label_transaction_no, token.getTransactionId());
        appendLine(sb, context, R.string.label_meter_no, token.getMeterNo());
        appendLine(sb, context, R.string.label_token, Utils.getDisplayToken(token.getToken()).trim());
        // The retain amount is written in plain notation and without a currency; a null amount
        // shows "--".
        appendLine(sb, context, R.string.label_amount, token.getRetainAmount() == null ? null : BigDecimal.valueOf(token.getRetainAmount()).toPlainString());
        appendLine(sb, context, R.string.label_issue_date, formatDate(token.getIssueDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_sent_date, formatDate(token.getSentToMeterDate(), dateTimeFormat));
        // Status comes from transactionStatusText, so a stored reject code takes precedence over
        // the transaction status.
        appendLine(sb, context, R.string.label_status, transactionStatusText(context, token.getTransactionStatus(), token.getTokenRejectCode()));
        showDetails(context, supplyTitle(context, R.string.title_retain_token_details, supplyType), sb.toString());
    }

    public static void displayMeterResetTokenDetails(Context context, MeterResetTokenInfoTable token, String dateTimeFormat, ApiEnums.SupplyType supplyType) {
        if (context == null || token == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, context, R.string.label_transaction_no, token.getTransactionId());
        appendLine(sb, context, R.string.label_meter_no, token.getMeterNo());
        appendLine(sb, context, R.string.label_token, Utils.getDisplayToken(token.getToken()).trim());
        appendLine(sb, context, R.string.label_issue_date, formatDate(token.getIssueDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_sent_date, formatDate(token.getSentToMeterDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_remark, token.getRemark());
        appendLine(sb, context, R.string.label_status, transactionStatusText(context, token.getTransactionStatus(), token.getTokenRejectCode()));
        showDetails(context, supplyTitle(context, R.string.title_meter_reset_token_details, supplyType), sb.toString());
    }

    public static void displaySupplyControlTokenDetails(Context context, SupplyControlTokenInfoTable token, String dateTimeFormat, ApiEnums.SupplyType supplyType) {
        if (context == null || token == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, context, R.string.label_transaction_no, token.getTransactionId());
        appendLine(sb, context, R.string.label_meter_no, token.getMeterNo());
        appendLine(sb, context, R.string.label_token, Utils.getDisplayToken(token.getToken()).trim());
        // The stored ints go back to enums and then to localized labels; an unknown value shows
        // "--".
        ApiEnums.SupplyControlOperationType operationType = ApiEnums.SupplyControlOperationType.valueOf(token.getOperationType());
        ApiEnums.SupplyControlMode mode = ApiEnums.SupplyControlMode.valueOf(token.getMode());
        appendLine(sb, context, R.string.label_operation_type, operationType == null ? null
                : getDescriptionByEnum(context, ApiEnums.SupplyControlOperationType.class.getSimpleName(), operationType.name()));
        appendLine(sb, context, R.string.label_mode, mode == null ? null
                : getDescriptionByEnum(context, ApiEnums.SupplyControlMode.class.getSimpleName(), mode.name()));
        appendLine(sb, context, R.string.label_issue_date, formatDate(token.getIssueDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_sent_date, formatDate(token.getSentToMeterDate(), dateTimeFormat));
        appendLine(sb, context, R.string.label_remark, token.getRemark());
        appendLine(sb, context, R.string.label_status, transactionStatusText(context, token.getTransactionStatus(), token.getTokenRejectCode()));
        showDetails(context, supplyTitle(context, R.string.title_supply_control_token_details, supplyType), sb.toString());
    }

    /**
     * Any non-zero reject code wins, and its text comes from the rejection reason, or the generic
     * rejection text when the code is unknown. With no reject code, the status constant's name is
     * shown with spaces for underscores, or null ("--") when the status is unknown.
     */
    private static String transactionStatusText(Context context, int transactionStatus, int rejectCode) {
        if (rejectCode != 0) {
            return getTokenRejectionReasonForDisplay(context, rejectCode, "");
        }
        Enums.TokenTransactionStatus status = Enums.TokenTransactionStatus.valueOf(transactionStatus);
        return status == null ? null : status.name().replace('_', ' ');
    }

    // ------------------------------------------------------------------------------------------
    // 1.2 Navigation
    // ------------------------------------------------------------------------------------------

    public static void callNextActivity(Activity activity, Class<?> nextActivity, boolean isFinish) {
        // Starts the next activity without extras.
        callNextActivity(activity, nextActivity, isFinish, null);
    }

    /**
     * @param activity     current activity
     * @param nextActivity activity to start
     * @param isFinish     finish the current activity, or keep it in the back stack
     * @param bundle       extras for the next activity (ignored when empty)
     */
    public static void callNextActivity(Activity activity, Class<?> nextActivity, boolean isFinish, Bundle bundle) {
        Intent intent = new Intent(activity, nextActivity);
        // An empty bundle adds no extras, so the next activity sees the same intent as without
        // one.
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        if (isFinish) {
            // The current activity finishes only after startActivity, so the back stack never goes
            // empty in between.
            activity.finish();
        }
    }

    /**
     * Opens the consumer home of the supply type, whose tabs hold the issued token history.
     */
    public static void RedirectToTokenHistoryFragment(FragmentActivity activity, ApiEnums.SupplyType supplyType) {
        if (activity == null) {
            return;
        }
        // Only Gas opens the gas home; Electricity, Heat and null all open the electricity home.
        Fragment fragment = supplyType == ApiEnums.SupplyType.Gas
                ? ConsumerHomeGasFragment.newInstance()
                : ConsumerHomeElectricityFragment.newInstance();
        // Replaces the online container without adding to the back stack.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commit();
    }

    public static void goToInstallerMeterListFragment(FragmentActivity activity, Enums.InstallerSecondaryTask task) {
        if (activity == null) {
            return;
        }
        // The meter list opens with a null first argument and the given task, in place of the
        // installer container, without a back stack entry.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null, task)).commit();
    }

    // ------------------------------------------------------------------------------------------
    // 1.3 Messages and enum descriptions
    // ------------------------------------------------------------------------------------------

    /**
     * Text of a server X-StatusCode (an ApiEnums.ReturnCodes value); unknown codes give the
     * generic error with the code.
     */
    public static String getDescriptionByXStatusCode(Context context, int statusCode) {
        // A code ReturnCodes does not know, or a known code without a string resource, gives the
        // generic text with the code, for example errorDefault + " (9999)".
        ApiEnums.ReturnCodes returnCode = ApiEnums.ReturnCodes.valueOf(statusCode);
        if (returnCode != null) {
            String text = getEnumString(context, ApiEnums.ReturnCodes.class.getSimpleName(), returnCode.name());
            if (text != null) {
                return text;
            }
        }
        return context.getString(R.string.errorDefault) + " (" + statusCode + ")";
    }

    public static String getCommunicationErrorMessage(Context context, Enums.CommunicationErrorCodes errorCode, String detail) {
        int res;
        // A null code uses the generic helper error, as InternalError and any unlisted code do.
        if (errorCode == null) {
            res = R.string.helper_error;
        } else {
            switch (errorCode) {
                case MeterNotResponding:
                    res = R.string.noComms;
                    break;
                case InvalidUTRN:
                    res = R.string.errorEnterToken;
                    break;
                case InvalidCommand:
                    res = R.string.invalid_command;
                    break;
                case InvalidProtocol:
                    res = R.string.comms_protocol_not_supported;
                    break;
                case BLEDisconnected:
                    res = R.string.ble_disconnected;
                    break;
                case InternalError:
                default:
                    res = R.string.helper_error;
                    break;
            }
        }
        String message = context.getString(res);
        // Non-empty detail text goes on a new line under the message.
        if (!isNullOrEmpty(detail)) {
            message = message + "\n" + detail;
        }
        return message;
    }

    /**
     * Label of an enum constant: the string resource "EnumName_CONSTANT", else the constant's name
     * with spaces for underscores.
     */
    public static String getDescriptionByEnum(Context context, String enumName, String constantName) {
        // A null constant gives "". For UtrnRejectionReason and Over_Debt, the resource
        // "UtrnRejectionReason_Over_Debt" is used when present, otherwise "Over Debt". With no
        // context, the spaced name is used.
        if (constantName == null) {
            return "";
        }
        String text = context == null ? null : getEnumString(context, enumName, constantName);
        return text != null ? text : constantName.replace('_', ' ');
    }

    public static String getDescriptionByEnum(String enumName, String constantName) {
        // Uses the application instance, for callers that have no context.
        return getDescriptionByEnum(SumoProgram.getInstance(), enumName, constantName);
    }

    private static String getEnumString(Context context, String enumName, String constantName) {
        try {
            // getIdentifier returns 0 when no such string exists. A second lookup uses R's own
            // package, for builds whose package name differs from it.
            int id = context.getResources().getIdentifier(enumName + "_" + constantName, "string", context.getPackageName());
            if (id == 0 && !context.getPackageName().equals(R.class.getPackage().getName())) {
                id = context.getResources().getIdentifier(enumName + "_" + constantName, "string", R.class.getPackage().getName());
            }
            // null means no resource, and callers then fall back to their own text.
            return id == 0 ? null : context.getString(id);
        } catch (Exception e) {
            return null;
        }
    }

    public static String GetConnectionStatusDescription(Context context, ApiEnums.ConnectionStatus status) {
        // A null status gives "", which lets callers show the label unconditionally.
        if (status == null) {
            return "";
        }
        return getDescriptionByEnum(context, ApiEnums.ConnectionStatus.class.getSimpleName(), status.name());
    }

    public static String GetCommissioningStatusDescription(Context context, CommissioningStatus status) {
        // A null status is described as Unknown, so the result is never empty because of a missing
        // status.
        if (status == null) {
            status = CommissioningStatus.Unknown;
        }
        return getDescriptionByEnum(context, CommissioningStatus.class.getSimpleName(), status.name());
    }

    /**
     * Line added under "accepted" for a supply control token: supply armed/connected or
     * disconnected.
     */
    public static String GetSupplyControlTokenAcceptedString(Context context, int operationType, int mode) {
        // ForceConnect always means connected, whatever the mode. ConnectDisconnect depends on the
        // mode: Connect means armed, Disconnect means disconnected. Any other combination gives
        // "".
        if (operationType == ApiEnums.SupplyControlOperationType.ForceConnect.getValue()) {
            return context.getString(R.string.supply_control_connected);
        }
        if (operationType == ApiEnums.SupplyControlOperationType.ConnectDisconnect.getValue()) {
            if (mode == ApiEnums.SupplyControlMode.Connect.getValue()) {
                return context.getString(R.string.supply_control_armed);
            } else if (mode == ApiEnums.SupplyControlMode.Disconnect.getValue()) {
                return context.getString(R.string.supply_control_disconnected);
            }
        }
        return "";
    }

    public static String GetConnectionName(ConsumerAppDTO consumerAppDTO, String defaultTitle) {
        // A connection name that is null or empty falls back to the caller's title.
        if (consumerAppDTO != null && !isNullOrEmpty(consumerAppDTO.connectionName)) {
            return consumerAppDTO.connectionName;
        }
        return defaultTitle;
    }

    // ------------------------------------------------------------------------------------------
    // 1.4 Token rejection reasons and send rules
    // ------------------------------------------------------------------------------------------

    /**
     * API rejection reason of a meter status bit mask; null when the token was accepted.
     */
    public static ApiEnums.UtrnRejectionReason getApiTokenRejectionReason(TokenTransferBitMask bitMask) {
        // Both null and Transaction_Successful give null, so callers read null as accepted. Note
        // that Old_Transaction_Time_Seed maps to too old, while Invalid_Transaction_Time_Seed maps
        // to too new.
        if (bitMask == null) {
            return null;
        }
        switch (bitMask) {
            case Transaction_Successful:
                return null;
            case Authentication_Fail:
                return ApiEnums.UtrnRejectionReason.Authentication_Failure;
            case Duplicate_Transaction_Non_Engineering:
                return ApiEnums.UtrnRejectionReason.Duplicate_Non_Enggineering_Transaction;
            case Duplicate_Transaction_Engineering:
                return ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
            case Invalid_Parameter_Value:
                return ApiEnums.UtrnRejectionReason.Invalid_Parametric_Value;
            case Invalid_Tariff_Class:
                return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Class;
            case Invalid_Tariff_Index:
                return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Index;
            case Max_Credit_Limit_Exceeded:
                return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
            case Invalid_Transaction_Type:
                return ApiEnums.UtrnRejectionReason.Invalid_Transaction_Type;
            case Over_Debt:
                return ApiEnums.UtrnRejectionReason.Over_Debt;
            case In_Sufficient_Balance_for_Refund:
                return ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund;
            case Old_Transaction_Time_Seed:
                return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_Old;
            case Invalid_Transaction_Time_Seed:
                return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_New;
            case Invalid_Meter_Mode:
                return ApiEnums.UtrnRejectionReason.Invalid_Meter_Mode;
            case Invalid_Change_Limit_and_Flags:
                return ApiEnums.UtrnRejectionReason.Invalid_Change_Limits_And_Flags;
            case Meter_is_Dormant:
                return ApiEnums.UtrnRejectionReason.Meter_is_Dormant;
            case Insufficient_Digits:
                return ApiEnums.UtrnRejectionReason.Incomplete_Data_Entry;
            // Reserved and any unlisted bit give Unknown, never null.
            case Reserved_by_IPD00102:
            default:
                return ApiEnums.UtrnRejectionReason.Unknown;
        }
    }

    /**
     * Legacy meter reason codes 101..115 stand for the API reasons 1..15 (101 authentication
     * failure, 102 duplicate token, ...); 121 and anything else is Unknown.
     */
    public static ApiEnums.UtrnRejectionReason getRejectionReasonByFreedomReasonCode(int reasonCode) {
        // 103 gives UtrnRejectionReason.valueOf(3). The values 100, 116 and 121, and any code
        // whose difference has no reason, give Unknown.
        if (reasonCode > 100 && reasonCode <= 115) {
            ApiEnums.UtrnRejectionReason reason = ApiEnums.UtrnRejectionReason.valueOf(reasonCode - 100);
            if (reason != null) {
                return reason;
            }
        }
        return ApiEnums.UtrnRejectionReason.Unknown;
    }

    public static String getTokenRejectionReasonForDisplay(Context context, int apiRejectCode, String status) {
        // The order is: the localized reason for a known non-zero code, then the given status
        // text, then the generic rejection text.
        if (apiRejectCode != 0) {
            ApiEnums.UtrnRejectionReason reason = ApiEnums.UtrnRejectionReason.valueOf(apiRejectCode);
            if (reason != null) {
                return getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), reason.name());
            }
        }
        if (!isNullOrEmpty(status)) {
            return status;
        }
        return context.getString(R.string.rejectedReasonGeneric);
    }

    public static boolean isTokenRejectedDueToDuplicateToken(int apiRejectCode) {
        // Only these three codes count as a duplicate; 0 and every other code give false.
        return apiRejectCode == ApiEnums.UtrnRejectionReason.Duplicate_Non_Enggineering_Transaction.getValue()
                || apiRejectCode == ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction.getValue()
                || apiRejectCode == ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed.getValue();
    }

    /**
     * Rejections caused by a passing condition (communication, busy meter, meter time, broken
     * entry), for which the same token may be sent again.
     */
    public static boolean IsRejectedTokenAllowedForReEnable(int apiRejectCode) {
        // A code with no reason, including 0 when no constant has that value, gives false.
        ApiEnums.UtrnRejectionReason reason = ApiEnums.UtrnRejectionReason.valueOf(apiRejectCode);
        if (reason == null) {
            return false;
        }
        switch (reason) {
            case Communication_Error:
            case Communication_Service_Error:
            case Resource_Busy:
            case Transaction_Time_Seed_Is_Too_New:
            case Invalid_MeterTime:
            case Meter_Is_In_Bad_Time_State:
            case Incomplete_Data_Entry:
                return true;
            default:
                return false;
        }
    }

    /**
     * A part counts as applied, so the next part may follow, when the meter accepted it or reports
     * it as a duplicate (already applied).
     */
    public static boolean AllowNextToken(SendTokenStatus sendTokenStatus) {
        // No status, or an empty list of bits, never allows the next part.
        if (sendTokenStatus == null || sendTokenStatus.StatusDescriptionList == null || sendTokenStatus.StatusDescriptionList.isEmpty()) {
            return false;
        }
        // Transaction_Successful anywhere in the list is enough, whatever else the list holds.
        if (sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
            return true;
        }
        // Otherwise every bit has to be one of the two duplicate kinds.
        // [Duplicate_Transaction_Engineering] allows the next part, while
        // [Duplicate_Transaction_Engineering, Over_Debt] stops at Over_Debt and does not.
        for (TokenTransferBitMask bitMask : sendTokenStatus.StatusDescriptionList) {
            if (bitMask != TokenTransferBitMask.Duplicate_Transaction_Engineering
                    && bitMask != TokenTransferBitMask.Duplicate_Transaction_Non_Engineering) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejection reason of a meter's "E5" reject frame (10 hex chars). The reason byte is at 2..4:
     * 101..114 and 121 are coded reasons (text from the rejection reason table), 255 means the
     * meter sent the reason as text, which follows the frame in rawBuffer as reversed hex ASCII
     * ending with 0D.
     */
    public static UtrnRejectionDTO computeReasonCode(String e5Response, String rawBuffer, Context context) {
        // Starts with an empty text. A code outside the handled ranges, or a failure, returns the
        // DTO with the text empty and the reason left unset.
        UtrnRejectionDTO rejection = new UtrnRejectionDTO();
        rejection.RejectionReasonString = "";
        try {
            // The two hex digits after the frame's first byte give the reason: "FF" is 255, and
            // "65" is 101.
            int reasonCode = Utils.hexToDecimal(e5Response.substring(2, 4));
            if (reasonCode == 255) {
                // The text packet is decoded to characters and then reversed, because the meter
                // sends the text back to front.
                String reasonText = Utils.reverseString(Utils.HexToString(getDisplayPacket(e5Response, rawBuffer))).trim();
                Timber.v("Reject reason : %s", reasonText);
                // Compared without regard to case. "duplicate" maps to reason 102 and the
                // engineering duplicate, and "CREDIT HI" maps to reason 107 and the maximum credit
                // limit.
                if (reasonText.equalsIgnoreCase("duplicate")) {
                    rejection.RejectionReasonString = context.getString(R.string.reason102);
                    rejection.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
                } else if (reasonText.equalsIgnoreCase("CREDIT HI")) {
                    rejection.RejectionReasonString = context.getString(R.string.reason107);
                    rejection.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
                } else if (reasonText.isEmpty()) {
                    rejection.RejectionReasonString = context.getString(R.string.rejectedReasonGeneric);
                    rejection.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Unknown;
                } else {
                    // Any other text is built into a sentence: the generic reason, the text in
                    // lower case, then " token.".
                    rejection.RejectionReasonString = context.getString(R.string.reasonGeneric) + " " + reasonText.toLowerCase() + " token.";
                    rejection.UtrnRejectionReason = ApiEnums.UtrnRejectionReason.Unknown;
                }
            } else if ((reasonCode >= 101 && reasonCode <= 114) || reasonCode == 121) {
                // The text comes from the stored rejection reason table; a missing row leaves the
                // text empty. 121 reaches the mapping below and becomes Unknown.
                TokenRejectionReasonTable reasonItem = DBHelper.GetRejectionReason(reasonCode);
                if (reasonItem != null && reasonItem.getRejectionReason() != null) {
                    rejection.RejectionReasonString = reasonItem.getRejectionReason();
                }
                rejection.UtrnRejectionReason = getRejectionReasonByFreedomReasonCode(reasonCode);
            }
        } catch (Exception e) {
            // A response shorter than four characters, a null context or a parse error is logged,
            // and whatever was set so far is returned.
            Timber.e(e);
        }
        return rejection;
    }

    /**
     * The display text packet that follows the reject frame: leading 00 bytes skipped, up to the
     * 0D terminator.
     */
    private static String getDisplayPacket(String e5Response, String rawBuffer) {
        // Without a raw buffer there is no text, and the caller then gets the generic rejection.
        if (rawBuffer == null) {
            return "";
        }
        int start = rawBuffer.indexOf(e5Response);
        // When the frame is not found in the buffer, the whole buffer is treated as the text
        // packet.
        String rest = start >= 0 ? rawBuffer.substring(start + e5Response.length()) : rawBuffer;
        // Skips leading "00" pairs only; zero pairs inside the text are kept.
        while (rest.startsWith("00")) {
            rest = rest.substring(2);
        }
        // Steps through whole hex pairs, so "0D" is found only at even offsets. "0000ABCD0D12"
        // gives "ABCD". Without a terminator the result is "".
        for (int i = 0; i + 2 <= rest.length(); i += 2) {
            if (rest.startsWith("0D", i)) {
                return rest.substring(0, i);
            }
        }
        return "";
    }

    // ------------------------------------------------------------------------------------------
    // 1.5 Token and meter data DB writes
    // ------------------------------------------------------------------------------------------

    /**
     * Stores a vend log from the server as a pending token (merged with an existing row of the
     * same token or transaction).
     */
    public static boolean InsertTokenInfo(VendingHistoryLog log, long appRegistrationId, String currency, Enums.TokenSource tokenSource, Long localId) {
        // A null log stores nothing and gives false.
        if (log == null) {
            return false;
        }
        Encryption encryption = new Encryption();
        TokenInfoTable tokenData = new TokenInfoTable();
        tokenData.setTransactionNumber(log.TransactionID);
        tokenData.setTokenString(log.UtrnCode);
        // VendAmount is stored as plain text, so 1.0E7 is written as "10000000"; null stays null.
        tokenData.setAmount(log.VendAmount == null ? null : BigDecimal.valueOf(log.VendAmount).toPlainString());
        tokenData.setCurrencyDescription(currency);
        tokenData.setTokenIssueDate(log.IssueDate);
        tokenData.setMeterSerialNo(log.MeterNo);
        // The service point is stored encrypted, the same way the other token tables in this file
        // store it.
        tokenData.setServicePointNumber(encryption.encrypt(log.ServicePointNo));
        if (log.SupplyType != null) {
            tokenData.setSupplyType(log.SupplyType.getValue());
        }
        if (log.UtrnCodeType != null) {
            // The ordinal of UtrnCodeType is stored, so the stored meaning depends on the order of
            // the enum's constants.
            tokenData.setTokenType(log.UtrnCodeType.ordinal());
        }
        tokenData.setTariffCode(log.TariffCode);
        tokenData.setMerchantTransId(log.MerchantTransId);
        tokenData.setConnectionRefNo(log.ConnectionRefNo);
        if (log.CreditLeft != null) {
            tokenData.setBalanceCredit(log.CreditLeft);
        }
        if (log.DebtDeduction != null) {
            tokenData.setDebtDeduction(log.DebtDeduction);
        }
        if (log.RejectionReason != null) {
            tokenData.setApiRejectCode(log.RejectionReason.getValue());
        }
        tokenData.setReasonCode(log.ReasonCode);
        // Pending is written both as text and as its numeric value, and the counter starts at 0.
        tokenData.setStatus(Enums.TokenTransactionStatus.Pending.toString());
        tokenData.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        tokenData.setTokenCounter(0);
        tokenData.setTokenReceiveDateTime(Utils.formatDateTime(new Date(), TOKEN_DATE_TIME_FORMAT));
        // tokenSource must not be null, because its value is read here.
        tokenData.setTokenSource(tokenSource.getValue());
        // Left unsynced so that the later status sync to the server can report it.
        tokenData.setIsTokenStatusSyncedToServer(false);
        tokenData.setAppRegistrationId(appRegistrationId);
        tokenData.setLocalId(localId);
        return AppController.InsertTokenInfo(tokenData);
    }

    /**
     * The parsed values are stored as they come, with no encryption or conversion. The caller
     * supplies the receive time text.
     */
    public static boolean InsertTokenInfoFromParsedTokenDto(ParsedTokenDTO tokenDTO, long appRegistrationId, Enums.TokenSource tokenSource,
                                                            String receivedDateTime, Long localId) {
        if (tokenDTO == null) {
            return false;
        }
        TokenInfoTable tokenData = new TokenInfoTable();
        tokenData.setAmount(tokenDTO.Amount);
        tokenData.setCurrencyDescription(tokenDTO.Currency);
        tokenData.setTransactionNumber(tokenDTO.TransactionId);
        tokenData.setTokenString(tokenDTO.RawToken);
        tokenData.setStatus(Enums.TokenTransactionStatus.Pending.toString());
        tokenData.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        tokenData.setMeterSerialNo(tokenDTO.MeterNo);
        tokenData.setTokenCounter(0);
        tokenData.setTokenReceiveDateTime(receivedDateTime);
        tokenData.setTokenIssueDate(tokenDTO.IssueDate);
        tokenData.setSupplyType(tokenDTO.SupplyType);
        tokenData.setTokenType(tokenDTO.TokenType);
        tokenData.setLocalId(localId);
        tokenData.setAppRegistrationId(appRegistrationId);
        tokenData.setIsTokenStatusSyncedToServer(false);
        tokenData.setTokenSource(tokenSource.getValue());
        return AppController.InsertTokenInfo(tokenData);
    }

    /**
     * A single numeric token typed by the consumer; the answer tells a duplicate or deleted token
     * from a stored one.
     */
    public static Enums.TokenParseStatus InsertManualToken(long appRegistrationId, String token, String meterNo) {
        // A typed token has transaction number 0 and is recorded with the Copy source.
        TokenInfoTable tokenData = new TokenInfoTable();
        tokenData.setTransactionNumber(0);
        tokenData.setTokenString(token);
        tokenData.setMeterSerialNo(meterNo);
        tokenData.setStatus(Enums.TokenTransactionStatus.Pending.toString());
        tokenData.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        tokenData.setTokenCounter(0);
        tokenData.setTokenReceiveDateTime(Utils.formatDateTime(new Date(), TOKEN_DATE_TIME_FORMAT));
        tokenData.setTokenSource(Enums.TokenSource.Copy.getValue());
        tokenData.setIsTokenStatusSyncedToServer(false);
        tokenData.setAppRegistrationId(appRegistrationId);
        // Without a transaction number it is not in send-all: it is sent from its own row.
        tokenData.setAllowSingleSend(true);
        // The TokenParseStatus returned by AppController tells a duplicate or deleted token apart
        // from a stored one.
        return AppController.InsertManualTokenInfo(tokenData);
    }

    /**
     * A null log stores nothing. The row starts as Pending with the current time as its update
     * time.
     */
    public static void InsertRetainTokenInfo(RetainCreditLog log, long appRegistrationId, long localId) {
        if (log == null) {
            return;
        }
        RetainTokenInfoTable table = new RetainTokenInfoTable();
        table.setAppRegistrationId(appRegistrationId);
        table.setLocalId(localId);
        table.setTransactionId(log.TransactionID);
        table.setJobId(log.JobID);
        table.setToken(log.UtrnCode);
        table.setRetainAmount(log.Amount);
        table.setIssueDate(log.IssueDate);
        table.setMeterNo(log.MeterNo);
        table.setMeterVariantId(log.MeterVariantID);
        // The service point is encrypted; the amount and the dates are stored as the server sent
        // them.
        table.setServicePointNo(new Encryption().encrypt(log.ServicePointNo));
        if (log.SupplyType != null) {
            table.setSupplyType(log.SupplyType.getValue());
        }
        if (log.ConnectionMode != null) {
            table.setConnectionMode(log.ConnectionMode.getValue());
        }
        table.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        table.setLastUpdatedOn(new Date());
        AppController.InsertUpdateRetainTokenInfo(table);
    }

    /**
     * A null log stores nothing. Enum fields that are null in the log are simply not set on the
     * row.
     */
    public static void InsertSupplyControlTokenInfo(SupplyControlLog log, long appRegistrationId, long localId) {
        if (log == null) {
            return;
        }
        SupplyControlTokenInfoTable table = new SupplyControlTokenInfoTable();
        table.setAppRegistrationId(appRegistrationId);
        table.setLocalId(localId);
        table.setTransactionId(log.TransactionID);
        table.setJobId(log.JobID);
        table.setToken(log.UtrnCode);
        table.setIssueDate(log.IssueDate);
        table.setMeterNo(log.MeterNo);
        table.setMeterVariantId(log.MeterVariantID);
        table.setServicePointNo(new Encryption().encrypt(log.ServicePointNo));
        table.setRemark(log.Remarks);
        if (log.SupplyType != null) {
            table.setSupplyType(log.SupplyType.getValue());
        }
        if (log.ConnectionMode != null) {
            table.setConnectionMode(log.ConnectionMode.getValue());
        }
        if (log.SupplyControlMode != null) {
            table.setMode(log.SupplyControlMode.getValue());
        }
        if (log.SupplyControlOpType != null) {
            table.setOperationType(log.SupplyControlOpType.getValue());
        }
        table.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        // Pending and not synced, so the outcome of sending it can be reported later.
        table.setIsSyncedToServer(false);
        table.setLastUpdatedOn(new Date());
        AppController.InsertUpdateSupplyControlTokenInfo(table);
    }

    /**
     * A null log stores nothing. A new or updated refund always starts as not processed.
     */
    public static void InsertUpdateRefundTokenInfo(RefundCodeLog log, long appRegistrationId, long localId) {
        if (log == null) {
            return;
        }
        RefundTokenInfoTable table = new RefundTokenInfoTable();
        table.setAppRegistrationId(appRegistrationId);
        table.setLocalId(localId);
        table.setTransactionId(log.TransactionID);
        table.setJobId(log.JobID);
        table.setToken(log.UtrnCode);
        table.setRefundAmount(log.Amount);
        table.setCreditAccountBalance(log.CreditAccountBalance);
        table.setRefundIssueDate(log.IssueDate);
        table.setTransactionDate(log.TransactionDate);
        table.setMeterNo(log.MeterNo);
        table.setMeterVariantId(log.MeterVariantID);
        table.setServicePointNo(new Encryption().encrypt(log.ServicePointNo));
        table.setRemarks(log.Remarks);
        if (log.PaymentMode != null) {
            table.setPaymentMode(log.PaymentMode.getValue());
        }
        if (log.SupplyType != null) {
            table.setSupplyType(log.SupplyType.getValue());
        }
        table.setIsRefundProcessed(false);
        table.setLastUpdatedOn(new Date());
        AppController.InsertUpdateRefundTokenInfo(table);
    }

    /**
     * A null log stores nothing. Unlike the other token rows, no service point is stored here.
     */
    public static void InsertMeterResetTokenInfo(MeterResetLog log, long appRegistrationId, long localId) {
        if (log == null) {
            return;
        }
        MeterResetTokenInfoTable table = new MeterResetTokenInfoTable();
        table.setAppRegistrationId(appRegistrationId);
        table.setLocalId(localId);
        table.setTransactionId(log.TransactionID);
        table.setJobId(log.JobID);
        table.setToken(log.UtrnCode);
        table.setIssueDate(log.IssueDate);
        table.setMeterNo(log.MeterNo);
        table.setMeterVariantId(log.MeterVariantID);
        table.setRemark(log.Remarks);
        if (log.SupplyType != null) {
            table.setSupplyType(log.SupplyType.getValue());
        }
        table.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
        table.setIsSyncedToServer(false);
        table.setLastUpdatedOn(new Date());
        AppController.InsertUpdateMeterResetTokenInfo(table);
    }

    /**
     * A null job stores nothing. A missing JobID or TCN is stored as 0.
     */
    public static void InsertUpdateMeterRemovalJob(MeterRemovalJob job, long appRegistrationId, long localId) {
        if (job == null) {
            return;
        }
        InstallerMeterRemovalTable table = new InstallerMeterRemovalTable();
        table.setAppRegistrationId(appRegistrationId);
        table.setLocalId(localId);
        table.setJobId(job.JobID == null ? 0 : job.JobID);
        table.setTCN(job.TCN == null ? 0 : job.TCN);
        table.setMeterNo(job.OldMeterNo);
        table.setServicePointNo(new Encryption().encrypt(job.ServicePointNo));
        if (job.SupplyType != null) {
            table.setSupplyType(job.SupplyType.getValue());
        }
        table.setDecommissionUTRN(job.DecommissionUtrnCode);
        table.setSettlementUTRN(job.SettlementUtrnCode);
        if (job.Status != null) {
            table.setJobStatus(job.Status.getValue());
        }
        if (job.JobState != null) {
            table.setMeterRemovalState(job.JobState.getValue());
        }
        if (job.LastModifiedDate != null) {
            // The server's change time is stored as text, through Utils.formatDateTime.
            table.setLastModifiedServerDate(Utils.formatDateTime(job.LastModifiedDate));
        }
        AppController.InsertUpdateMeterRemovalJob(table);
    }

    /**
     * Stores a meter (IHD) reading, its blocks encrypted as TableEncryption does, updates the
     * stored account balance and returns it.
     */
    public static String saveIHDData(IHDMasterMeterData data, long appRegistrationId, Enums.AppUserType appUserType, long localId, String meterNo) {
        // A null reading stores nothing and gives null.
        if (data == null) {
            return null;
        }
        String accountBalance = null;
        String accountCurrency = null;
        try {
            Encryption encryption = new Encryption();
            // One time value is used for the reading date and for every block timestamp, so all
            // blocks of one reading share it.
            String now = Utils.getCurrentDate();
            IHDMeterReadingTable reading = new IHDMeterReadingTable();
            reading.setAppRegistrationId(appRegistrationId);
            reading.setMeterSerialNo(meterNo);
            reading.setReadingDate(now);
            // These blocks are stored encrypted. The UTRN history and the meter-generated UTRN are
            // stored as given, and getMeterReadingFromAppDb decrypts exactly the encrypted ones.
            reading.setGeneralInfo(encryption.encrypt(data.GeneralInfo));
            reading.setGeneralInfoTimestamp(now);
            reading.setAccountInfo(encryption.encrypt(data.AccountInfo));
            reading.setAccountInfoTimestamp(now);
            reading.setElectricalInfo(encryption.encrypt(data.ElectricalInfo));
            reading.setElectricalInfoTimestamp(now);
            reading.setSupplySwitchInfo(encryption.encrypt(data.SwitchInfo));
            reading.setSupplySwitchInfoTimestamp(now);
            reading.setHANDiagnosticInfo(encryption.encrypt(data.HANInfo));
            reading.setHANDiagnosticInfoTimestamp(now);
            reading.setConsumptionInfo(encryption.encrypt(data.AccountingEnergyConsumptionInfo));
            reading.setConsumptionInfoTimestamp(now);
            reading.setCostInfo(encryption.encrypt(data.CostOfConsumptionInfo));
            reading.setCostInfoTimestamp(now);
            reading.setAuxiliaryAccountingEnergyConsumptionData(encryption.encrypt(data.AuxiliaryAccountingEnergyConsumptionData));
            reading.setAuxiliaryCostOfConsumptionInformation(encryption.encrypt(data.AuxiliaryCostOfConsumptionInformation));
            reading.setConsumerLoadLimitConfiguration(encryption.encrypt(data.ConsumerLoadLimitConfiguration));
            reading.setUTRNHistory(data.UTRNHistoryInfo);
            reading.setUTRNHistoryTimestamp(now);
            reading.setMeterGeneratedUTRN(data.MeterGeneratedUTRNInfo);
            reading.setMeterGeneratedUTRNTimestamp(now);
            reading.setAccountBalance(data.AccountBalance);
            reading.setOutstandingDebt(data.OutstandingDebt);
            reading.setCounterInformation(data.CounterInformation);
            // The reading is stored first, so the ABC, balance and event steps below depend only
            // on the data passed in.
            AppController.InsertUpdateIHDMeterReadings(reading);

            // The meter's ABC code is a meter reading to list and sync, stored once per code as
            // BluetoothCommunicationHelper.getABCResult stores the Freedom meter's
            MeterDataMeterGeneratedUtrn utrns = parse(ihdGson(), data.MeterGeneratedUTRNInfo, MeterDataMeterGeneratedUtrn.class);
            // Consumers only. A display value of "--" means the meter reported no ABC code.
            if (appUserType != Enums.AppUserType.Installer && utrns != null && !"--".equals(utrns.getABCForDisplay())) {
                String abc = utrns.getAuthenticated_billing_utrn();
                boolean stored = false;
                // Checks every stored reading of the registration; once a match is found, |= keeps
                // stored true, so each ABC code is inserted once.
                for (MeterReadingTable row : AppController.GetMeterReadings(appRegistrationId)) {
                    stored |= abc.equals(row.getABCToken());
                }
                if (!stored) {
                    // The new row is a Main reading marked NotSync, with the not-synced text.
                    AppController.InsertUpdateMeterReadInformation(new MeterReadingTable(appRegistrationId, meterNo, abc,
                            Utils.abc_getDBDateString(), Enums.SyncStatus.NotSync.toString(),
                            SumoProgram.getInstance().getString(R.string.abcNotSync), Enums.MeterReadingType.Main.toString(), now, null, null));
                }
            }

            // Account information is parsed with a plain Gson, unlike the other blocks.
            MeterDataAccountInformation accountInformation = parse(new Gson(), data.AccountInfo, MeterDataAccountInformation.class);
            if (accountInformation != null) {
                accountBalance = accountInformation.getAccount_balance();
                accountCurrency = accountInformation.getAccount_currency();
            }
            // When the account block has no usable balance, the reading's own AccountBalance is
            // used if it is not empty. Otherwise the result stays null or "--".
            if (isNullOrEmpty(accountBalance) || "--".equals(accountBalance)) {
                accountBalance = isNullOrEmpty(data.AccountBalance) ? accountBalance : data.AccountBalance;
            }
            if (!isNullOrEmpty(accountBalance) && !"--".equals(accountBalance)) {
                // Only a real balance is saved; "--" and empty never overwrite a stored balance.
                if (appUserType == Enums.AppUserType.Installer) {
                    // AppController passes these on as (meterNo, balance, currency) to DBHelper
                    AppController.InstallerSaveAccountBalance(appRegistrationId, localId, meterNo, accountBalance,
                            "--".equals(accountCurrency) ? null : accountCurrency);
                } else {
                    // Consumers store the balance with the reading time as its update time.
                    AppController.UpdateConsumerAccountBalance(appRegistrationId, accountBalance, now);
                }
            }
            // An installer's meter removal takes the settlement code the meter generated from the
            // reading row of the meter's local id
            if (appUserType == Enums.AppUserType.Installer && utrns != null && !"--".equals(utrns.getSettlementUTRNForDisplay())) {
                // Reuses the first reading row of the local id, or starts a new one, then
                // overwrites the id fields, the settlement code and the date.
                List<InstallerMeterReadingTable> rows = AppController.GetInstallerMeterReadingsByLocalId(appRegistrationId, localId);
                InstallerMeterReadingTable row = rows != null && !rows.isEmpty() ? rows.get(0) : new InstallerMeterReadingTable();
                row.setAppRegistrationId(appRegistrationId);
                row.setLocalId(localId);
                row.setMeterSerialNumber(meterNo);
                row.setSettlementToken(utrns.getSettlement_utrn());
                row.setReadingDate(now);
                AppController.InsertUpdateInstallerMeterReadInformation(row);
            }
            // The meter's active events (alerts) as it reported them in this reading
            MeterDataGeneralInformation generalInformation = parse(ihdGson(), data.GeneralInfo, MeterDataGeneralInformation.class);
            // Consumers only; the reported events are stored for the meter as an update dated now.
            if (appUserType != Enums.AppUserType.Installer && generalInformation != null && generalInformation.getEventList() != null) {
                AppController.InsertUpdateMeterEventRecord(meterNo, 0, generalInformation.getEventList(), new Date(), true);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        // May be null, "--" or a balance; after a failure, whatever was found before it is
        // returned.
        return accountBalance;
    }

    /**
     * Stores a push message (message encrypted) and tells the open screens about it.
     */
    public static void saveDataPartOfPushNotification(String title, String message, Date timestamp, long appRegistrationId, String meterNo) {
        // Failures are logged, and the broadcast is then not sent either.
        try {
            NotificationTable notification = new NotificationTable();
            notification.setTitle(title);
            // Stored encrypted and unread, while the broadcast below carries the plain text.
            notification.setMessage(new Encryption().encrypt(message));
            notification.setTimestamp(timestamp);
            notification.setAppRegistrationID(appRegistrationId);
            notification.setMeterNumber(meterNo);
            notification.setMarkAsRead(false);
            DBHelper.InsertNotification(notification);

            Intent pushNotification = new Intent(PushNotificationConfig.PUSH_NOTIFICATION);
            pushNotification.putExtra(PushNotificationConfig.DATA_MESSAGE_TITLE_NAME, title);
            pushNotification.putExtra(PushNotificationConfig.DATA_MESSAGE_VALUE_NAME, message);
            // LocalBroadcastManager reaches only receivers registered in this process, such as
            // open screens.
            LocalBroadcastManager.getInstance(SumoProgram.getInstance()).sendBroadcast(pushNotification);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Start of the next incremental history request: the newest local issue date, one day back so
     * that records issued around it are not missed. Null when there is no local record.
     */
    public static Date GetFromDateForVendingHistory(Date lastIssueDate) {
        // No local record gives null, which means the full history is requested.
        if (lastIssueDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastIssueDate);
        // Moves back one calendar day and keeps the time, so an issue time on day D at 14:30 gives
        // D−1 at 14:30.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    // ------------------------------------------------------------------------------------------
    // 1.6 Values, currency, session lookups
    // ------------------------------------------------------------------------------------------

    public static boolean isNullOrEmpty(String value) {
        // Whitespace is not empty: " " gives false.
        return value == null || value.isEmpty();
    }

    /**
     * Currency code or abbreviation as its symbol ("INR"/"Rs." to "₹", "GBP" to "£", ...);
     * anything else is returned as it is.
     */
    public static String convertCurrencySymbolToUniversalSymbolicRepresentation(String currency) {
        // A null currency gives null.
        if (currency == null) {
            return null;
        }
        // Matched after trimming and upper-casing with Locale.US, so " rs. " and "gbp" match.
        // Unmatched input is returned untrimmed.
        switch (currency.trim().toUpperCase(Locale.US)) {
            case "INR":
            case "RS":
            case "RS.":
            case "RUPEE":
            case "RUPEES":
                return "\u20B9";
            case "GBP":
                return "\u00A3";
            case "USD":
                return "$";
            case "EUR":
            case "EURO":
                return "\u20AC";
            case "GBX":
            case "PENCE":
                return "p";
            default:
                return currency;
        }
    }

    public static String getDisplayVendCurrencySymbol(long appRegistrationId) {
        // With no logged-in user the symbol is "".
        AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
        if (user == null) {
            return "";
        }
        if (user.appUserType == Enums.AppUserType.Installer) {
            // Installers fall back to their default session when the registration has none.
            // Consumers use only the specific session and get "" when it is missing.
            InstallerAppDTO installer = user.getSpecificInstallerSession(appRegistrationId);
            if (installer == null) {
                installer = user.getDefaultInstallerSession();
            }
            return installer == null ? "" : installer.getVendDisplayCurrencySymbol();
        }
        ConsumerAppDTO consumer = user.getSpecificConsumerSession(appRegistrationId);
        return consumer == null ? "" : consumer.getCurrencyFor(Enums.AmountType.VendUtrn);
    }

    /**
     * Currency multiplier of the active session; "100" when none is known.
     */
    public static String getCurrencyMultiplier() {
        // Reads the default session of the logged-in user, not a specific registration's.
        String multiplier = null;
        AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
        if (user != null) {
            if (user.appUserType == Enums.AppUserType.Installer) {
                InstallerAppDTO installer = user.getDefaultInstallerSession();
                multiplier = installer == null ? null : installer.currencyMultiplier;
            } else {
                ConsumerAppDTO consumer = user.getDefaultConsumerSession();
                multiplier = consumer == null ? null : consumer.currencyMultiplier;
            }
        }
        return isNullOrEmpty(multiplier) ? DEFAULT_CURRENCY_MULTIPLIER : multiplier;
    }

    public static Double GetConsumerLowCreditThresholdAmount(long appRegistrationId) {
        ConsumerInfoTable consumer = AppController.GetDBConsumerModel(appRegistrationId);
        return consumer == null ? null : consumer.getLowCreditThreshold();
    }

    /**
     * Balance at or below the threshold; a threshold kept in the lower currency is first turned
     * into the higher one with the multiplier.
     */
    public static boolean IsLowCredit(Double threshold, Double balance, Integer vendCurrencyMode, String currencyMultiplier) {
        // Without a threshold or a balance, the credit is never low.
        if (threshold == null || balance == null) {
            return false;
        }
        double limit = threshold;
        // Only a LowerCurrency threshold is divided. A threshold of 500 with multiplier "100"
        // gives a limit of 5.0, so a balance of 4.5 is low. A multiplier of 0 or one that cannot
        // be parsed leaves the threshold undivided.
        if (vendCurrencyMode != null && vendCurrencyMode == ApiEnums.CurrencyMode.LowerCurrency.getValue() && !isNullOrEmpty(currencyMultiplier)) {
            try {
                double multiplier = Double.parseDouble(currencyMultiplier);
                if (multiplier != 0) {
                    limit = threshold / multiplier;
                }
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        }
        // Inclusive: a balance exactly at the limit counts as low.
        return balance <= limit;
    }

    /**
     * Vend amount limits of a consumer: minimum, maximum and step, and the ranges (each range
     * ends at its CSV value and starts at the previous one), turned from the meter's currency into
     * the one amounts are entered in.
     */
    public static AppVendAmountInfoDTO getVendLimits(NumericParamInfoTable numericParam, Double currencyMultiplier) {
        // No parameters give null, and the caller shows no limits.
        if (numericParam == null) {
            return null;
        }
        double factor = 1;
        Integer meterMode = numericParam.getMeterCurrencyMode();
        Integer inOutMode = numericParam.getInOutCurrencyMode();
        // The factor stays 1 when the multiplier is null or 0, when either mode is missing, or
        // when the modes are equal. Meter LowerCurrency with entry in HigherCurrency and
        // multiplier 100 gives a factor of 0.01, so a minimum of 500 becomes 5.0.
        if (currencyMultiplier != null && currencyMultiplier != 0 && meterMode != null && inOutMode != null) {
            if (meterMode == ApiEnums.CurrencyMode.LowerCurrency.getValue() && inOutMode == ApiEnums.CurrencyMode.HigherCurrency.getValue()) {
                factor = 1 / currencyMultiplier;
            } else if (meterMode == ApiEnums.CurrencyMode.HigherCurrency.getValue() && inOutMode == ApiEnums.CurrencyMode.LowerCurrency.getValue()) {
                factor = currencyMultiplier;
            }
        }
        AppVendAmountInfoDTO dto = new AppVendAmountInfoDTO();
        dto.minLimit = numericParam.getMinValue() * factor;
        dto.maxLimit = numericParam.getMaxValue() * factor;
        // The step is scaled by the same factor, and a missing resolution stays null.
        dto.resolution = numericParam.getResolution() == null ? null : numericParam.getResolution() * factor;
        dto.caption = numericParam.getParameterName();
        // Ranges apply only when the flag is set and a CSV is present; otherwise the list stays
        // unset.
        if (numericParam.getIsRangeApplicable() && !isNullOrEmpty(numericParam.getRangeCsv())) {
            String[] ranges = numericParam.getRangeCsv().split(",");
            String[] resolutions = isNullOrEmpty(numericParam.getResolutionCsv()) ? new String[0] : numericParam.getResolutionCsv().split(",");
            List<AppVendAmountRangeDTO> list = new ArrayList<>();
            Double previous = dto.minLimit;
            for (int i = 0; i < ranges.length; i++) {
                try {
                    AppVendAmountRangeDTO range = new AppVendAmountRangeDTO();
                    // Each range starts where the previous one ended, and the first one at the
                    // minimum. A minimum of 5 with "10,50" gives 5–10 and 10–50.
                    range.minValue = previous;
                    range.maxValue = Double.parseDouble(ranges[i].trim()) * factor;
                    // The range's step comes from the resolution CSV at the same index, or from
                    // the overall step when that CSV is shorter.
                    range.resolution = i < resolutions.length ? Double.parseDouble(resolutions[i].trim()) * factor : dto.resolution;
                    list.add(range);
                    previous = range.maxValue;
                } catch (NumberFormatException e) {
                    Timber.e(e);
                }
            }
            dto.appVendAmountRangeDTOList = list;
        }
        return dto;
    }

    /**
     * "3,7,12" to the meter events with those codes, unknown codes skipped.
     */
    public static List<Enums.Event> getMeterEvent(String eventIdCsv) {
        // Always returns a list, empty for a null or empty CSV.
        List<Enums.Event> events = new ArrayList<>();
        if (isNullOrEmpty(eventIdCsv)) {
            return events;
        }
        for (String id : eventIdCsv.split(",")) {
            try {
                // "3,x,7" gives the events for 3 and 7, when Event knows them. "x" is logged, and
                // a code Event does not know is skipped without logging.
                Enums.Event event = Enums.Event.valueOf(Integer.parseInt(id.trim()));
                if (event != null) {
                    events.add(event);
                }
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        }
        return events;
    }

    /**
     * The stored meter (IHD) reading of a registration, decrypted and parsed; null when there is
     * none.
     */
    public static MeterDataRes getMeterReadingFromAppDb(long appRegistrationId) {
        // No stored reading gives null, not an empty response.
        IHDMeterReadingTable reading = AppController.GetIHDMeterReadingsByAppRegistrationId(appRegistrationId);
        if (reading == null) {
            return null;
        }
        Encryption encryption = new Encryption();
        Gson gson = ihdGson();
        MeterDataRes res = new MeterDataRes();
        res.AppRegId = appRegistrationId;
        // Each block is decrypted and then parsed. A block that is missing, cannot be decrypted or
        // is not valid JSON becomes null, without affecting the others.
        res.GeneralInformation = parse(gson, encryption.decrypt(reading.getGeneralInfo()), MeterDataGeneralInformation.class);
        res.AccountInformation = parse(gson, encryption.decrypt(reading.getAccountInfo()), MeterDataAccountInformation.class);
        res.ElectricalParameters = parse(gson, encryption.decrypt(reading.getElectricalInfo()), MeterDataElectricalParameters.class);
        res.SupplySwitchInformation = parse(gson, encryption.decrypt(reading.getSupplySwitchInfo()), MeterDataSupplySwitchInformation.class);
        res.HANDiagnosticInformation = parse(gson, encryption.decrypt(reading.getHANDiagnosticInfo()), MeterDataHanDiagnosticInformation.class);
        res.AccountingEnergyConsumption = parse(gson, encryption.decrypt(reading.getConsumptionInfo()), MeterDataAccountingEnergyConsumption.class);
        res.ConsumptionCost = parse(gson, encryption.decrypt(reading.getCostInfo()), MeterDataConsumptionCost.class);
        res.auxiliaryAccountingEnergyConsumptionData = parse(gson, encryption.decrypt(reading.getAuxiliaryAccountingEnergyConsumptionData()), AuxiliaryAccountingEnergyConsumptionData.class);
        res.auxiliaryConsumptionCostInformation = parse(gson, encryption.decrypt(reading.getAuxiliaryCostOfConsumptionInformation()), AuxiliaryConsumptionCostInformation.class);
        res.consumerLoadLimitConfiguration = parse(gson, encryption.decrypt(reading.getConsumerLoadLimitConfiguration()), ConsumerLoadLimitConfiguration.class);
        // These two blocks were stored unencrypted and are parsed directly.
        res.UTRNHistory = parse(gson, reading.getUTRNHistory(), MeterDataUtrnHistory.class);
        res.MeterGeneratedUTRN = parse(gson, reading.getMeterGeneratedUTRN(), MeterDataMeterGeneratedUtrn.class);
        // Only whole numbers are read: "12.5" or text gives null.
        res.accountBalance = parseLong(reading.getAccountBalance());
        res.outStandingDebt = parseLong(reading.getOutstandingDebt());
        res.manufacturingSerialNumber = reading.getMeterSerialNo();
        // Timestamps are attached only to blocks that parsed. The auxiliary and load limit blocks
        // have no stored timestamp.
        if (res.GeneralInformation != null) res.GeneralInformation.timestamp = reading.getGeneralInfoTimestamp();
        if (res.AccountInformation != null) res.AccountInformation.timestamp = reading.getAccountInfoTimestamp();
        if (res.ElectricalParameters != null) res.ElectricalParameters.timestamp = reading.getElectricalInfoTimestamp();
        if (res.SupplySwitchInformation != null) res.SupplySwitchInformation.timestamp = reading.getSupplySwitchInfoTimestamp();
        if (res.HANDiagnosticInformation != null) res.HANDiagnosticInformation.timestamp = reading.getHANDiagnosticInfoTimestamp();
        if (res.AccountingEnergyConsumption != null) res.AccountingEnergyConsumption.timestamp = reading.getConsumptionInfoTimestamp();
        if (res.ConsumptionCost != null) res.ConsumptionCost.timestamp = reading.getCostInfoTimestamp();
        if (res.UTRNHistory != null) res.UTRNHistory.timestamp = reading.getUTRNHistoryTimestamp();
        if (res.MeterGeneratedUTRN != null) res.MeterGeneratedUTRN.timestamp = reading.getMeterGeneratedUTRNTimestamp();
        return res;
    }

    /** Reads the meter's JSON as the DLMS layer wrote it: dates as yyyy-MM-dd'T'HH:mm:ss, byte arrays as Base64. */
    private static Gson ihdGson() {
        // A new Gson is built on each call; the byte array adapter comes from the IHD dashboard
        // fragment.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeHierarchyAdapter(byte[].class, new DashboardIHDFragment.ByteArrayToBase64TypeAdapter()).create();
    }

    /**
     * Empty input and JSON that cannot be parsed both give null, so callers only need a null
     * check.
     */
    private static <T> T parse(Gson gson, String json, Class<T> type) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Surrounding spaces are trimmed before parsing; empty or non-numeric text gives null.
     */
    private static Long parseLong(String value) {
        if (isNullOrEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Name of the last connected meter device, or the "no device" text.
     */
    public static String getLastConnectedDevice() {
        // The name is stored encrypted. A name that cannot be decrypted gives null, not the
        // fallback text.
        MeterConnectionInfoTable info = AppController.GetLastConnectedMeterInformation();
        if (info != null && !isNullOrEmpty(info.getDeviceName())) {
            // stored encrypted
            return new Encryption().decrypt(info.getDeviceName());
        }
        // With no stored connection or no name, the "no device" text is returned.
        return SumoProgram.getInstance().getString(R.string.toolbarConnectedDevice);
    }

    /**
     * True when any meter connection is stored for the registration; the dashboard card uses it to
     * choose between Connect device and Get balance.
     */
    public static boolean getLastConnectedDevice(long appRegistrationId) {
        return AppController.GetLastConnectedMeterInformation(appRegistrationId) != null;
    }

    /**
     * Names of the supply types in a SupportedSupply bit set (1 electricity, 2 gas, 4 heat); never
     * null.
     */
    public static List<String> getSupportedSupplyTypeList(ApiEnums.SupportedSupply supportedSupply) {
        // Never null. A value of 5 gives Electricity and Heat, and 7 gives all three, always in
        // that order.
        List<String> list = new ArrayList<>();
        if (supportedSupply == null) {
            return list;
        }
        int flags = supportedSupply.getValue();
        if ((flags & 1) != 0) {
            list.add(ApiEnums.SupplyType.Electricity.name());
        }
        if ((flags & 2) != 0) {
            list.add(ApiEnums.SupplyType.Gas.name());
        }
        if ((flags & 4) != 0) {
            list.add(ApiEnums.SupplyType.Heat.name());
        }
        return list;
    }

    public static ArrayList<InstallerConsumerInfoTable> getInstallerServicePointList(long appRegistrationId) {
        List<InstallerConsumerInfoTable> consumers = AppController.GetInstallerSpecificConsumers(appRegistrationId);
        // Returns a new list, empty when there are no consumers, which the caller may change.
        return consumers == null ? new ArrayList<InstallerConsumerInfoTable>() : new ArrayList<>(consumers);
    }

    /**
     * Payment gateway's mode name as the TransactionPaymentMode code; unknown gives Cash ("0").
     */
    public static String getPaymentMode(String paymentModeName) {
        // Matching is exact and case-sensitive: "wallet" or an unknown name gives Cash.
        ApiEnums.TransactionPaymentMode mode = ApiEnums.TransactionPaymentMode.Cash;
        if (paymentModeName != null) {
            switch (paymentModeName) {
                case "WALLET":
                case "Wallet":
                    mode = ApiEnums.TransactionPaymentMode.Wallet;
                    break;
                case "DEBIT_CARD":
                case "DC":
                case "Debit Card":
                    mode = ApiEnums.TransactionPaymentMode.Debit_Card;
                    break;
                case "CREDIT_CARD":
                case "CC":
                case "Credit Card":
                    mode = ApiEnums.TransactionPaymentMode.Credit_Card;
                    break;
                case "NET_BANKING":
                case "NB":
                case "Net Banking":
                    mode = ApiEnums.TransactionPaymentMode.NetBanking;
                    break;
                default:
                    break;
            }
        }
        // The numeric code of the mode, as text.
        return String.valueOf(mode.getValue());
    }

    /**
     * Whether a task handed over by another app carries what its page needs.
     */
    public static boolean ValidateInstallerParameters(InstallerParametersDTO params) {
        // A missing task or supply type is never valid.
        if (params == null || params.Task == null || params.SupplyType == null) {
            return false;
        }
        switch (params.Task) {
            case Installation:
            case CheckInstallationStatus:
                // Installation tasks need a positive job id.
                return params.InstallationJobId > 0;
            case SearchMeter:
            case RetainRefundTransaction:
            case SupplyControlTransaction:
            case MeterResetTransaction:
                return !isNullOrEmpty(params.MeterNo);
            case MeterRemoval:
                // Removal accepts either a service point or a meter number.
                return !isNullOrEmpty(params.ServicePointNo) || !isNullOrEmpty(params.MeterNo);
            case FTAPairing:
            case FTAUnpairing:
                return !isNullOrEmpty(params.FTAOperationMode);
            // Tasks not listed here are rejected.
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // 1.7 App info and files
    // ------------------------------------------------------------------------------------------

    /**
     * Dotted version name of the app ("" when unknown).
     */
    public static String getAppVersion() {
        try {
            Context context = SumoProgram.getInstance();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing version name gives "" instead of null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * Version for display: name and code, e.g. "2.1.14".
     */
    public static String getAppVersionName() {
        try {
            Context context = SumoProgram.getInstance();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version name and code joined by a dot; any lookup failure gives "".
            return info.versionName + "." + info.versionCode;
        } catch (Exception e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * The request must not be null. Null parts become empty, so userType "Consumer", supplyType
     * "Gas" and code "X" give "FAQ_Consumer_Gas_X.pdf".
     */
    public static String GetFAQFileName(FAQRequestVO faqRequestVO) {
        return "FAQ_" + Utils.nullToReplaceString(faqRequestVO.userType) + "_" + Utils.nullToReplaceString(faqRequestVO.supplyType)
                + "_" + Utils.nullToReplaceString(faqRequestVO.utilityShortCode) + ".pdf";
    }

    /**
     * Folder of the app's files and daily logs (as the log trees write them).
     */
    private static File getAppFolder() {
        // Android 11 and later use the app's own external files folder; earlier versions use the
        // public Documents folder. In both cases the path ends in "/SUMO".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new File(SumoProgram.getInstance().getExternalFilesDir(null) + "/SUMO");
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/SUMO");
    }

    private static List<File> getLogFiles() {
        List<File> files = new ArrayList<>();
        // A missing folder makes listFiles return null, which gives an empty list.
        File[] all = getAppFolder().listFiles();
        if (all != null) {
            for (File file : all) {
                // Only names of the form "log-" + date + ".txt", as the log trees write them, are
                // treated as logs.
                if (file.isFile() && file.getName().startsWith("log-") && file.getName().endsWith(".txt")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Shares the daily log files (e-mail or any other app), naming the sender in the subject and
     * text.
     */
    public static void ShareLogFiles(FragmentActivity activity, String senderName, String senderPhone) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : getLogFiles()) {
            // Each file goes out as a content URI from the app's FileProvider.
            uris.add(FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file));
        }
        // With no logs, a toast is shown and nothing is shared.
        if (uris.isEmpty()) {
            showToastMsg(activity, activity.getString(R.string.no_log_files));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_log_subject, Utils.nullToReplaceString(senderName)));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_log_body,
                Utils.nullToReplaceString(senderName), Utils.nullToReplaceString(senderPhone), getAppVersionName()));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the chosen app read the shared URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_log_chooser)));
    }

    /**
     * Deletes the daily log files dated more than the given number of days back.
     */
    public static void DeleteOlderLogFiles(int days) {
        try {
            // The cut-off is the current time minus the given number of days; with 7, files dated
            // before that moment are deleted.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -days);
            Date limit = calendar.getTime();
            for (File file : getLogFiles()) {
                // The date part is the text between "log-" and ".txt" in the file name.
                String datePart = file.getName().substring("log-".length(), file.getName().length() - ".txt".length());
                Date fileDate;
                try {
                    // Locks the shared format as the log trees do while they use it.
                    synchronized (Constants.LOG_FILE_NAME_FORMAT) {
                        fileDate = Constants.LOG_FILE_NAME_FORMAT.parse(datePart);
                    }
                } catch (Exception e) {
                    // A name that does not parse falls back to the file's last change time.
                    fileDate = new Date(file.lastModified());
                }
                // Only dates strictly before the cut-off are deleted; a failed delete is only
                // logged.
                if (fileDate != null && fileDate.before(limit) && !file.delete()) {
                    Timber.v("Unable to delete %s", file.getName());
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 1.8 BLE key and beacon (meter alert) service
    // ------------------------------------------------------------------------------------------

    /**
     * Meter BLE key decrypted with the request's private key; null when that fails.
     */
    public static String getPlainBleKey(Context context, long appRequestId, String rsaEncryptedKey) {
        try {
            // CryptoUtil decrypts with the key kept for the app request id; any failure gives
            // null.
            return CryptoUtil.rsaDecrypt(rsaEncryptedKey, context, appRequestId);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Restarts the meter alert service when a consumer wants alerts and it is not running (the
     * restart receiver does the work).
     */
    public static void checkBeaconService(Context context) {
        if (context == null) {
            return;
        }
        // An explicit broadcast to the restart receiver; the receiver decides whether the service
        // starts.
        context.sendBroadcast(new Intent(context, RestartMeterAlertServiceBroadcastReceiver.class));
    }

    @SuppressWarnings("deprecation")
    public static boolean isBeaconServiceRunning(Class<?> serviceClass, Context context) {
        // Matches the running services by class name; on newer Android versions getRunningServices
        // lists only the app's own services.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stops the meter alert service after a meter left it (its consumer row is already gone), then
     * restarts it for the meters still flagged for alerts, if any.
     */
    public static void removeMeterFromBeaconService(Context context, String meterNo) {
        try {
            Timber.v("Removing meter %s from beacon service", meterNo);
            // The meter number is only logged. The service is stopped outright and the broadcast
            // then lets it start again for the remaining meters.
            context.stopService(new Intent(context, MeterAlertService.class));
            checkBeaconService(context);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 1.9 Server sync
    // ------------------------------------------------------------------------------------------

    /**
     * Reports to the server every token the meter took (accepted or duplicate) that was not
     * reported yet.
     */
    public static void checkAndSyncTokenAcceptanceStatusWithServer(Activity activity, long appRegistrationId, String phoneNo, boolean silent) {
        try {
            // A null result sends nothing. Each pending row becomes one request.
            List<TokenInfoTable> pending = AppController.GetPendingRecordFoundForTokenStatusSyncingToServer(appRegistrationId);
            if (pending == null) {
                return;
            }
            for (TokenInfoTable token : pending) {
                AppUtrnTransferStatusRequest request = new AppUtrnTransferStatusRequest();
                request.TransactionID = token.getTransactionNumber();
                // A missing or unparsable transaction time is sent as the current time.
                request.UtrnTransferTime = parseTokenDate(token.getTransactionDateTime());
                // Every pending row is reported as accepted; a non-zero reject code, such as a
                // duplicate, is attached as the reason.
                request.IsUtrnAcceptedByMeter = true;
                if (token.getApiRejectCode() != 0) {
                    request.RejectionReason = ApiEnums.UtrnRejectionReason.valueOf(token.getApiRejectCode());
                }
                // A balance that cannot be parsed is sent as null.
                request.AccountBalance = parseDouble(token.getUpdatedAccountBalance());
                request.IssueDate = token.getTokenIssueDate();
                request.setAppRegistrationID(appRegistrationId);
                request.setPhoneNo(phoneNo);
                // The inverse of silent is passed on to AppController together with the request.
                AppController.SubmitVendUtrnCodeTransferResponse(activity, request, !silent);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Parsed with the token pattern in the default locale; failure is logged and gives the current
     * time.
     */
    private static Date parseTokenDate(String value) {
        if (!isNullOrEmpty(value)) {
            try {
                return new SimpleDateFormat(TOKEN_DATE_TIME_FORMAT, Locale.getDefault()).parse(value);
            } catch (Exception e) {
                Timber.v("Unparsed token date %s", value);
            }
        }
        return new Date();
    }

    /**
     * Surrounding spaces are trimmed first; empty or non-numeric text gives null.
     */
    private static Double parseDouble(String value) {
        if (isNullOrEmpty(value)) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sends the consumer's unsynced ABC meter readings to the server.
     */
    public static void syncConsumerABCReadingToServer(long appRegistrationId, FragmentActivity activity) {
        try {
            AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
            // Without a logged-in consumer session for the registration, nothing is sent.
            ConsumerAppDTO consumerAppDTO = user == null ? null : user.getSpecificConsumerSession(appRegistrationId);
            if (consumerAppDTO == null) {
                return;
            }
            List<MeterReadingTable> meterReadingTables = AppController.GetUnSyncedMeterReadings(appRegistrationId);
            if (meterReadingTables != null && meterReadingTables.size() > 0) {
                Timber.v("%s un-synced ABC transaction(s) found", meterReadingTables.size());
                for (MeterReadingTable meterReadingTable : meterReadingTables) {
                    // Each unsynced reading becomes one request, with the service point, supply
                    // type, phone and registration taken from the session, and the code from the
                    // reading.
                    ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
                    request.ServicePointNo = consumerAppDTO.servicePointNumber;
                    request.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                    request.UtrnCode = meterReadingTable.getABCToken();
                    request.Remarks = "Auto-synced from consumer app";
                    request.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                    request.setPhoneNo(consumerAppDTO.phoneNo);
                    AppController.SyncABC(activity, consumerAppDTO.appUserType, meterReadingTable, null, request, null, null, true);
                }
            } else {
                Timber.v("No un-synced ABC transaction(s) found");
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Whether the status API is due even though it ran today: the connection is not active, the
     * consumer is disabled, or a temporary connection has ended.
     */
    public static boolean ConsumerCallCheckStatusApi(ConsumerAppDTO consumerAppDTO) {
        // A null consumer never calls the API again.
        if (consumerAppDTO == null) {
            return false;
        }
        // A null status counts as active here, as it does on the dashboard card.
        if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
            return true;
        }
        if (!consumerAppDTO.isConsumerEnabled) {
            return true;
        }
        // A temporary connection is due only when its end time is set and strictly before now.
        return consumerAppDTO.connectionMode == ApiEnums.ConnectionMode.Temporary
                && consumerAppDTO.tempConnectionEndDateTime != null
                && consumerAppDTO.tempConnectionEndDateTime.before(new Date());
    }
}
