/*
 * Sends the app's server requests through Retrofit and routes each reply back to screens and
 * callbacks. A typical call fixes its session with sessionId, picks that session's server with
 * getSessionUrl and its MobileAuthorization header with getMobileAuthorization, then enqueues the
 * call with replyCallback, statusCallback or a separate callback class. The generic callbacks
 * accept only HTTP 200, 201, 202 and 204, read the server code through responseValidator, dismiss
 * any progress dialog and end in the caller's success or failure hook. The static apiUrl is the
 * shared default: login, OTP and guest checks use it or the login's own URL with "0:" credentials,
 * while later calls need a stored session.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.activity.PostStartUpActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.oauth.SumoOAuthClient;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.interfaces.IExternalApi;
import com.ixrinia.liberty.online.webAPI.interfaces.ISumoApi;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationJobRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.PushDeviceRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.ResendOtpRequest;
import com.ixrinia.liberty.online.webAPI.vo.VerifyOtpRequest;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Retrofit layer of the app: builds each server request, sends it through {@link ISumoApi} (or
 * {@link IExternalApi}) and hands the reply to the callback classes of this package or to the
 * caller's callbacks. The server's result code travels in the "X-StatusCode" response header.
 */
public class APIClientWorker {

    /**
     * Default server when no session or login names one. Read once from the system property
     * "sumo.api.url"; tests and runs point it at a local server with {@link #setApiUrl(String)}.
     */
    private static String apiUrl = withoutTrailingSlash(System.getProperty("sumo.api.url", "https://s1.meterapp.example/mobileapi"));

    /**
     * HTTP codes whose reply is processed; any other code shows its HTTP description.
     */
    public static final List<Integer> acceptedStatusCodeList = Arrays.asList(200, 201, 202, 204);

    /**
     * Header read by responseValidator. Its value is trimmed and parsed as a decimal integer, so a
     * reply without this header, or with a non-numeric value, is treated as UnKnown rather than
     * failing.
     */
    private static final String X_STATUS_CODE = "X-StatusCode";

    /**
     * The class holds only static members and is never instantiated; every call goes through the
     * static methods and shares the one apiUrl.
     */
    private APIClientWorker() {
    }

    // region Base URL and headers

    public static String getApiUrl() {
        // Returns the default server without a trailing slash, as normalised by the field
        // initializer and by setApiUrl. getSessionUrl falls back to it, and the guest check and
        // logins without their own URL send to it.
        return apiUrl;
    }

    /**
     * Replaces the default server for every later call that falls back to it. Sessions that have
     * their own stored URL are unaffected, because getSessionUrl prefers that URL.
     */
    public static void setApiUrl(String url) {
        // Normalised before storing, so "host/api/" and "host/api" give the same value; a null url
        // is stored as null.
        apiUrl = withoutTrailingSlash(url);
    }

    private static String withoutTrailingSlash(String url) {
        // Strips every trailing slash, not just one: "a/b//" becomes "a/b/" and then "a/b". The
        // null check returns a null argument unchanged instead of throwing, and a string of only
        // slashes ends as an empty string.
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The server URL stored for a session, or the default server when the session has none.
     */
    static String getSessionUrl(long appRegistrationId) {
        // A failure while reading the logged-in user is swallowed by getLoggedInUser, so this
        // method falls back to the default server instead of throwing.
        AppUserDTO user = getLoggedInUser();
        String url = (user != null) ? user.getSumoHesUrl(appRegistrationId) : null;
        // No user, or a null or empty URL from getSumoHesUrl, leads to apiUrl. Example: session 42
        // with no stored URL is sent to the default server.
        return Shared.isNullOrEmpty(url) ? apiUrl : url;
    }

    /**
     * The MobileAuthorization header: "Basic " + Base64("appRegistrationId:sessionPassword"), with
     * the session password the server gave at OTP verification ("0:" before login).
     */
    static String getMobileAuthorization(long appRegistrationId) {
        // Starts empty, so every path that finds no stored password ends in the pre-login form of
        // the credentials.
        String password = "";
        AppUserDTO user = getLoggedInUser();
        // Registration id 0 or below, which the guest, login, OTP and resend calls pass, skips the
        // session lookup altogether.
        if (user != null && appRegistrationId > 0) {
            ConsumerAppDTO consumer = user.getSpecificConsumerSession(appRegistrationId);
            InstallerAppDTO installer = user.getSpecificInstallerSession(appRegistrationId);
            // The consumer session is tried first; the installer session is used only when the
            // consumer session is missing or has no password, so an id found in both uses the
            // consumer password.
            if (consumer != null && consumer.crypticSessionPassword != null) {
                password = consumer.crypticSessionPassword;
            } else if (installer != null && installer.crypticSessionPassword != null) {
                password = installer.crypticSessionPassword;
            }
        }
        // When no password was found the id part is forced to 0, even for a positive id. Example:
        // id 42 with password "pw" gives "42:pw"; id 42 with no password gives "0:".
        String credentials = (password.isEmpty() ? 0 : appRegistrationId) + ":" + password;
        // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
        // would break the request. "42:pw" encodes to "NDI6cHc=", giving "Basic NDI6cHc=".
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static AppUserDTO getLoggedInUser() {
        try {
            // Any exception from the session lookup is logged and turned into null, so callers
            // treat a failed lookup exactly like having no logged-in user.
            return BaseSessionActivity.getLoggedInUserInfo();
        } catch (Exception ex) {
            Timber.e(ex);
            return null;
        }
    }

    /**
     * Builds the typed interface for the given base URL on every call; the Retrofit instance for
     * that URL comes from SumoApiClient together with the context.
     */
    private static ISumoApi api(Context context, String baseUrl) {
        return SumoApiClient.getRetrofit(context, baseUrl).create(ISumoApi.class);
    }

    /**
     * The session a request goes out under: its own registration id or, when the caller left it
     * unset, the active user's, which is then set on the request too.
     */
    private static long sessionId(MobileAppRequest request) {
        // Zero or a negative id means unset. The request is changed in place so the body sent
        // matches the id used for the URL and the header: a request with id 0 while session 17 is
        // active goes out as 17.
        if (request.getAppRegistrationID() <= 0) {
            request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
        }
        return request.getAppRegistrationID();
    }

    /**
     * Ties the server choice to the same session id that getMobileAuthorization uses, so URL and
     * credentials always come from one session.
     */
    private static ISumoApi sessionApi(Context context, long appRegistrationId) {
        return api(context, getSessionUrl(appRegistrationId));
    }

    // endregion

    // region Response rules

    /**
     * Reads the server result code from the "X-StatusCode" header. A missing or unreadable header
     * counts as UnKnown. IsContinue is false only when a non-silent reply arrives for a screen that
     * is already closing, so nothing is shown on it any more.
     */
    public static ApiResponseValidator responseValidator(Response<?> response, long appRegistrationId,
                                                         Enums.AppUserType appUserType, Activity activity) {
        // Non-silent overload: a reply arriving for a finishing or destroyed activity is reported
        // with IsContinue false.
        return responseValidator(response, appRegistrationId, appUserType, activity, false);
    }

    public static ApiResponseValidator responseValidator(Response<?> response, long appRegistrationId,
                                                         Enums.AppUserType appUserType, Activity activity,
                                                         boolean silent) {
        ApiResponseValidator validator = new ApiResponseValidator();
        // UnKnown is preset, so a missing or blank header, a non-numeric value or a failure while
        // reading headers all leave this value in place.
        validator.XStatusCode = ApiEnums.ReturnCodes.UnKnown.getValue();
        try {
            String xStatusCode = response.headers().get(X_STATUS_CODE);
            // Whitespace around the number is allowed: " 200 " parses as 200. A value such as
            // "abc" throws NumberFormatException, which the catch below logs while XStatusCode
            // keeps UnKnown.
            if (xStatusCode != null && !xStatusCode.trim().isEmpty()) {
                validator.XStatusCode = Integer.parseInt(xStatusCode.trim());
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        // ReturnCode is derived after the try, so it always reflects the final XStatusCode,
        // whether parsed from the header or left at the preset.
        validator.ReturnCode = ApiEnums.ReturnCodes.valueOf(validator.XStatusCode);
        Timber.v("X-StatusCode %d (%s) for %d as %s", validator.XStatusCode, validator.ReturnCode, appRegistrationId, appUserType);
        // Silent calls and calls without an activity always continue; otherwise a finishing or
        // destroyed activity stops processing. Example: silent false with a finishing activity
        // gives false, and both generic callbacks then return without running any hook.
        validator.IsContinue = silent || activity == null || !(activity.isFinishing() || activity.isDestroyed());
        return validator;
    }

    /**
     * Reports the outcome of an app status or version check to the caller's status callback, or
     * runs the completion when there is no status callback.
     */
    public static void executeAppStatusCallBack(boolean checkResponse, Runnable completion,
                                                IAnonymousCallback statusCallback, AppStatusResponse response) {
        // With a status callback, the completion is not run here; it travels inside
        // AppStatusCallback for the callee to run. The version limits stay unset when no response
        // is given, as when the check failed.
        if (statusCallback != null) {
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = checkResponse;
            appStatusCallback.callback = completion;
            if (response != null) {
                appStatusCallback.minAppVersion = response.getMinAppVersion();
                appStatusCallback.maxAppVersion = response.getMaxAppVersion();
            }
            statusCallback.execute(appStatusCallback);
        } else if (completion != null) {
            // Without a status callback the completion runs at once; with neither a status
            // callback nor a completion nothing happens.
            completion.run();
        }
    }

    private static String failureMessage(Context context, Throwable t) {
        // Only a message containing "timed out" maps to the timeout text. A null message or any
        // other error text gets the server-not-responding text.
        if (t.getMessage() != null && t.getMessage().contains("timed out")) {
            return context.getString(R.string.connectionTimeOut);
        }
        return context.getString(R.string.serverNotResponding);
    }

    private static void showProgress(Activity activity, boolean showProgress) {
        // Needs both the flag and an activity. Callers pass !silent, so silent calls show nothing;
        // the dialog is dismissed later by the reply callbacks, not here.
        if (showProgress && activity != null) {
            Shared.showProgressMessage(activity, activity.getString(R.string.progress_processing));
        }
    }

    /**
     * Callback for a reply with a body. Bodies that carry their own status (XStatusLocal) get the
     * header code copied in and always go to onSuccess, which reads the code; other bodies go to
     * onSuccess on Success (or "no data") only. Transport errors and rejected HTTP codes are shown
     * (unless silent) and end in onFail.
     */
    private static <T> Callback<T> replyCallback(final Activity activity, final long appRegistrationId,
                                                 final boolean silent, final T emptyBody,
                                                 final IAnonymousCallback<Void, T> onSuccess, final Runnable onFail) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                // HTTP codes outside 200, 201, 202 and 204 never reach the header check: a 500,
                // for example, shows the HTTP description and runs onFail.
                if (!acceptedStatusCodeList.contains(response.code())) {
                    fail(HTTPCodes.getHTTPCodeDescription(response.code()));
                    return;
                }
                // The user type is read from the session when the reply arrives and is used only
                // for logging inside responseValidator.
                ApiResponseValidator validator = responseValidator(response, appRegistrationId,
                        BaseSessionActivity.getAppUserType(), activity, silent);
                // A reply for a closing screen is dropped: neither onSuccess nor onFail runs, and
                // the progress dialog is left to the closing screen.
                if (!validator.IsContinue) {
                    return;
                }
                // A 204 reply, or any reply with no body, is replaced by emptyBody so onSuccess
                // gets a usable object. DownloadFAQ passes null here, so such a reply reaches its
                // handler as null.
                T body = (response.body() != null) ? response.body() : emptyBody;
                // Copying the header code into the body lets onSuccess decide by code, because
                // XStatusLocal bodies skip the success check below.
                if (body instanceof XStatusLocal) {
                    ((XStatusLocal) body).XStatusCode = validator.XStatusCode;
                }
                // Two cases reach onSuccess: any XStatusLocal body whatever its code, and any
                // other body whose code is Success or Database_NO_Data_Found. Any other body with
                // another code goes to fail with the description of that code.
                if (body instanceof XStatusLocal || validator.ReturnCode == ApiEnums.ReturnCodes.Success
                        || validator.ReturnCode == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                    if (activity != null) {
                        Shared.dismissProgressMessage(activity);
                    }
                    // onSuccess may be null; the progress dialog is dismissed even then.
                    if (onSuccess != null) {
                        onSuccess.execute(body);
                    }
                } else {
                    fail(Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                Timber.e(t);
                // Without an activity there is no resource to read, so the raw exception message
                // is used; fail shows no dialog without an activity, so it only matters to
                // onFail's side effects.
                fail(activity != null ? failureMessage(activity, t) : t.getMessage());
            }

            // Shared by the HTTP-code, server-code and transport paths: progress is dismissed even
            // for silent calls, the dialog appears only when not silent, and onFail runs in every
            // case, with or without an activity.
            private void fail(String message) {
                if (activity != null) {
                    Shared.dismissProgressMessage(activity);
                    if (!silent) {
                        Shared.showAlertDialog(activity, message);
                    }
                }
                if (onFail != null) {
                    onFail.run();
                }
            }
        };
    }

    /**
     * Callback for a reply without a body: the result code comes only from the header and is handed
     * to onResult; transport errors and rejected HTTP codes are shown (unless silent) and end in
     * onFail.
     */
    private static Callback<Void> statusCallback(final Activity activity, final long appRegistrationId,
                                                 final boolean silent,
                                                 final IAnonymousCallback<Void, ApiResponseValidator> onResult,
                                                 final Runnable onFail) {
        return new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Same HTTP-code filter as replyCallback; this callback never reads a body.
                if (!acceptedStatusCodeList.contains(response.code())) {
                    fail(HTTPCodes.getHTTPCodeDescription(response.code()));
                    return;
                }
                ApiResponseValidator validator = responseValidator(response, appRegistrationId,
                        BaseSessionActivity.getAppUserType(), activity, silent);
                // Unlike replyCallback, every server code, success or not, goes to onResult and
                // the caller decides what each means. onResult is called without a null check, so
                // every caller must pass one.
                if (validator.IsContinue) {
                    if (activity != null) {
                        Shared.dismissProgressMessage(activity);
                    }
                    onResult.execute(validator);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Timber.e(t);
                fail(activity != null ? failureMessage(activity, t) : t.getMessage());
            }

            // Same rules as replyCallback's fail: dismiss progress, show the message unless
            // silent, then run onFail when given.
            private void fail(String message) {
                if (activity != null) {
                    Shared.dismissProgressMessage(activity);
                    if (!silent) {
                        Shared.showAlertDialog(activity, message);
                    }
                }
                if (onFail != null) {
                    onFail.run();
                }
            }
        };
    }

    /**
     * Shows the description of a non-success code (unless silent).
     */
    private static void showStatus(Activity activity, ApiResponseValidator validator, boolean silent) {
        // Nothing is shown without an activity or for silent calls, and no callback runs here;
        // each caller adds its own follow-up.
        if (activity != null && !silent) {
            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
        }
    }

    // endregion

    // region Launch, version and status

    public static void checkAppVersionForGuestUser(Activity activity, Runnable success,
                                                   IAnonymousCallback<Void, AppStatusCallback> failure) {
        MobileAppRequest request = new MobileAppRequest();
        // The guest check has no session, so it goes to the default server with the OAuth header
        // and the id-0 authorization; MobileAppVersionCallback handles the outcome.
        api(activity, apiUrl).checkAppVersionForGuestUser(SumoOAuthClient.getAuthorizationHeader(),
                getMobileAuthorization(0), request)
                .enqueue(new MobileAppVersionCallback(request, activity, success, failure));
    }

    public static void checkAppStatusAtLaunch(Activity activity, long appRegistrationId, String phoneNo,
                                              Runnable success, IAnonymousCallback<Void, AppStatusCallback> failure) {
        MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.setPhoneNo(phoneNo);
        // Uses the server and session password stored for this registration id;
        // AppStatusResponseCallback holds the result handling and gets the id for it.
        sessionApi(activity, appRegistrationId).checkAppStatus(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new AppStatusResponseCallback(request, activity, success, failure, appRegistrationId));
    }

    /**
     * Asks the server for the installer's status: true when the account is active again, false when
     * it is still expired, null when the check failed.
     */
    public static void checkInstallerAccountExpiredStatus(final Activity activity, final InstallerAppDTO installer,
                                                          final IAnonymousCallback<Void, Boolean> onResult) {
        final MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(installer.appRegistrationId);
        request.setPhoneNo(installer.phoneNo);
        // A separate callback is used because the result has three values (true, false, null)
        // instead of success and failure, and no dialog is shown to the user.
        sessionApi(activity, installer.appRegistrationId).checkAppStatus(getMobileAuthorization(installer.appRegistrationId), request)
                .enqueue(new Callback<AppStatusResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<AppStatusResponse> call, @NonNull Response<AppStatusResponse> response) {
                        // The progress dialog is dismissed first, for every reply, so it closes
                        // even when onResult receives null.
                        Shared.dismissProgressMessage(activity);
                        // A rejected HTTP code counts as a failed check (null), not as an expired
                        // account.
                        if (!acceptedStatusCodeList.contains(response.code())) {
                            onResult.execute(null);
                            return;
                        }
                        ApiResponseValidator validator = responseValidator(response, installer.appRegistrationId,
                                Enums.AppUserType.Installer, activity);
                        // For a closing screen onResult is not called at all.
                        if (!validator.IsContinue) {
                            return;
                        }
                        // Success clears the local expired flag and, when a body is present,
                        // refreshes the stored user details from its AppData before reporting
                        // true.
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            AppController.UpdateInstallerAccountExpiredStatus(installer.appRegistrationId, false);
                            if (response.body() != null) {
                                AppController.UpdateUserDetails(response.body().getAppData(), installer.appRegistrationId);
                            }
                            onResult.execute(true);
                        } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                            // Only this code marks the account expired locally and reports false.
                            AppController.UpdateInstallerAccountExpiredStatus(installer.appRegistrationId, true);
                            onResult.execute(false);
                        } else {
                            // Any other server code leaves the local flag as it was and reports
                            // null.
                            onResult.execute(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<AppStatusResponse> call, @NonNull Throwable t) {
                        Timber.e(t);
                        Shared.dismissProgressMessage(activity);
                        // A transport error is only logged and also reports null.
                        onResult.execute(null);
                    }
                });
    }

    /**
     * Reads the current consumer's details (the AppData of the status check) and stores them.
     */
    public static void fetchCurrentConsumerDetailsFromServer(final Activity activity,
                                                             final IAnonymousCallback<Boolean, MobileAppData> onResult) {
        // Only the default consumer session is queried. Without a logged-in user or a default
        // consumer nothing is sent and onResult is never called.
        final ConsumerAppDTO consumer = getLoggedInUser() != null ? getLoggedInUser().getDefaultConsumerSession() : null;
        if (consumer == null) {
            return;
        }
        MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(consumer.appRegistrationId);
        request.setPhoneNo(consumer.phoneNo);
        // Through replyCallback with an empty AppStatusResponse: Success, no-data or an
        // XStatusLocal body stores the details; other codes show their description, and no onFail
        // is given.
        sessionApi(activity, consumer.appRegistrationId).checkAppStatus(getMobileAuthorization(consumer.appRegistrationId), request)
                .enqueue(replyCallback(activity, consumer.appRegistrationId, false, new AppStatusResponse(),
                        new IAnonymousCallback<Void, AppStatusResponse>() {
                            @Override
                            public Void execute(AppStatusResponse response) {
                                // The details are stored before onResult runs, so the caller
                                // already sees the updated local data; onResult may be null.
                                AppController.UpdateUserDetails(response.getAppData(), consumer.appRegistrationId);
                                if (onResult != null) {
                                    onResult.execute(response.getAppData());
                                }
                                return null;
                            }
                        }, null));
    }

    // endregion

    // region Login, OTP and registration

    public static void loginConsumer(Activity activity, ConsumerLoginDTO login, IAnonymousCallback<Void, ConsumerLoginDTO> callback) {
        // Without overwriteBaseUrl, or with no URL, the login always goes to the default server
        // and is flagged as such. A login that names its own URL and sets overwriteBaseUrl keeps
        // that URL, and the flag is left as it was.
        if (!login.overwriteBaseUrl || Shared.isNullOrEmpty(login.sumoHesUrl)) {
            login.sumoHesUrl = apiUrl;
            login.isResponseFromDefaultSumoHesUrl = true;
        }
        // Registration has no session yet, so the header carries the "0:" credentials; the chosen
        // URL stays in login for the OTP step.
        RegisterMobileUserRequest request = newRegisterRequest(login);
        api(activity, login.sumoHesUrl).registerConsumer(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new RegisterMobileUserCallback(request, activity, login, callback));
    }

    /**
     * Same URL rule as loginConsumer against the secondary-consumer endpoint; only
     * RegisterSecondaryConsumerUserCallback handles the reply, with no caller callback.
     */
    public static void loginSecondaryConsumer(Activity activity, ConsumerLoginDTO login) {
        if (!login.overwriteBaseUrl || Shared.isNullOrEmpty(login.sumoHesUrl)) {
            login.sumoHesUrl = apiUrl;
            login.isResponseFromDefaultSumoHesUrl = true;
        }
        RegisterMobileUserRequest request = newRegisterRequest(login);
        api(activity, login.sumoHesUrl).loginSecondaryConsumer(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new RegisterSecondaryConsumerUserCallback(request, activity, login));
    }

    /**
     * Same URL rule as the consumer logins.
     */
    public static void loginInstaller(Activity activity, InstallerLoginDTO login) {
        if (!login.overwriteBaseUrl || Shared.isNullOrEmpty(login.sumoHesUrl)) {
            login.sumoHesUrl = apiUrl;
            login.isResponseFromDefaultSumoHesUrl = true;
        }
        // An installer is identified by phone number alone; no consumer info is sent.
        RegisterMobileUserRequest request = new RegisterMobileUserRequest();
        request.setPhoneNo(login.mobileNo);
        api(activity, login.sumoHesUrl).registerInstaller(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new RegisterInstallerUserCallback(request, activity, login));
    }

    /**
     * Copies the consumer identification typed at login into the request object, field for field,
     * as given.
     */
    private static RegisterMobileUserRequest newRegisterRequest(ConsumerLoginDTO login) {
        ConsumerAppUserInfo consumerInfo = new ConsumerAppUserInfo();
        consumerInfo.setSupplyType(login.supplyType);
        consumerInfo.setMeterNo(login.meterNo);
        consumerInfo.setServicePointNo(login.servicePointNo);
        consumerInfo.setCompanyName(login.companyName);
        consumerInfo.setUtilityRefNo(login.utilityRefNumber);
        RegisterMobileUserRequest request = new RegisterMobileUserRequest();
        request.setPhoneNo(login.mobileNo);
        request.setConsumerInfo(consumerInfo);
        return request;
    }

    private static VerifyOtpRequest newVerifyOtpRequest(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        VerifyOtpRequest request = new VerifyOtpRequest();
        request.setPhoneNo(appUser.phoneNo);
        request.setOTP(appUser.otp);
        // AppRequestID links the OTP to the registration reply. Only the first entry of
        // ListConsumerInfo is sent; a null or empty list sends none.
        request.setAppRequestID(registration.AppRequestID);
        if (registration.ListConsumerInfo != null && registration.ListConsumerInfo.size() > 0) {
            request.setConsumerInfo(registration.ListConsumerInfo.get(0));
        }
        // The stored push token travels with the verification request.
        request.setPushDeviceId(AppController.GetAppPushNotificationToken());
        try {
            // Key pair of this registration request; the server encrypts host secrets with it.
            request.setPublicKey(CryptoUtil.getPublicKeyAsXml(activity, registration.AppRequestID));
        } catch (Exception ex) {
            // A failure to produce the key is logged and the request is still sent, without a
            // public key.
            Timber.e(ex, "Public key unavailable");
        }
        return request;
    }

    /**
     * OTP verification goes to the URL chosen at login (appUser.sumoHesUrl) with the "0:"
     * credentials; the three verify calls differ only in endpoint and result callback.
     */
    public static void verifyOTPConsumer(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        VerifyOtpRequest request = newVerifyOtpRequest(activity, appUser, registration);
        api(activity, appUser.sumoHesUrl).verifyConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new ConsumerOtpVerifyCallback(request, activity, appUser));
    }

    public static void verifyOTPSecondaryConsumer(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        VerifyOtpRequest request = newVerifyOtpRequest(activity, appUser, registration);
        api(activity, appUser.sumoHesUrl).verifySecondaryConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new VerifyOtpCallback(request, activity, appUser));
    }

    public static void verifyOTPInstaller(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        VerifyOtpRequest request = newVerifyOtpRequest(activity, appUser, registration);
        api(activity, appUser.sumoHesUrl).verifyInstallerOTP(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new InstallerOtpVerifyCallback(request, activity, appUser));
    }

    /**
     * Same identification as verification (phone, request id, first consumer info) but without
     * OTP, push token or key.
     */
    private static ResendOtpRequest newResendOtpRequest(AppUserDTO appUser, RegisterMobileUserResponse registration) {
        ResendOtpRequest request = new ResendOtpRequest();
        request.setPhoneNo(appUser.phoneNo);
        request.setAppRequestId(registration.AppRequestID);
        if (registration.ListConsumerInfo != null && registration.ListConsumerInfo.size() > 0) {
            request.setConsumerInfo(registration.ListConsumerInfo.get(0));
        }
        return request;
    }

    /**
     * The three resend calls share ResendOtpCallback and differ only in endpoint.
     */
    public static void resendConsumerOTP(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        ResendOtpRequest request = newResendOtpRequest(appUser, registration);
        api(activity, appUser.sumoHesUrl).resendConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new ResendOtpCallback(request, activity, appUser));
    }

    public static void resendSecondaryConsumerOTP(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        ResendOtpRequest request = newResendOtpRequest(appUser, registration);
        api(activity, appUser.sumoHesUrl).resendSecondaryConsumerOTP(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new ResendOtpCallback(request, activity, appUser));
    }

    public static void resendInstallerOTP(Activity activity, AppUserDTO appUser, RegisterMobileUserResponse registration) {
        ResendOtpRequest request = newResendOtpRequest(appUser, registration);
        api(activity, appUser.sumoHesUrl).resendInstallerOTP(SumoOAuthClient.getAuthorizationHeader(), getMobileAuthorization(0), request)
                .enqueue(new ResendOtpCallback(request, activity, appUser));
    }

    /**
     * Deregisters a consumer session on the server; on success the local session is deleted and the
     * dashboard restarts.
     */
    public static void deRegisterConsumer(final Activity activity, final Enums.AppUserType appUserType, final MobileAppRequest request) {
        // sessionId fills in the active session when the request has none, so by default the
        // active session is the one deregistered.
        final long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).deRegisterConsumer(getMobileAuthorization(appRegistrationId), request)
                .enqueue(statusCallback(activity, appRegistrationId, false, new IAnonymousCallback<Void, ApiResponseValidator>() {
                    @Override
                    public Void execute(ApiResponseValidator validator) {
                        // Only on Success is the local consumer deleted, and that happens before
                        // the dashboard opens, so the dashboard no longer finds it.
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            Timber.v("Deregistered %s %d", appUserType, appRegistrationId);
                            AppController.DeleteConsumerByAppRegistrationId(appRegistrationId, activity);
                            Shared.callNextActivity(activity, OnlineConsumerDashboardActivity.class, true);
                        } else {
                            // Other codes only show their description; the local session stays, so
                            // deregistration can be tried again.
                            showStatus(activity, validator, false);
                        }
                        return null;
                    }
                }, null));
    }

    public static void deRegisterInstaller(final Activity activity, final MobileAppRequest request) {
        final long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).deRegisterInstaller(getMobileAuthorization(appRegistrationId), request)
                .enqueue(statusCallback(activity, appRegistrationId, false, new IAnonymousCallback<Void, ApiResponseValidator>() {
                    @Override
                    public Void execute(ApiResponseValidator validator) {
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            // The local record is removed before the next screen starts, so the
                            // launcher sees only the remaining accounts.
                            AppController.DeleteInstallerByAppRegistrationId(appRegistrationId);
                            // The launcher opens the remaining account or, after the last one, the user-type choice.
                            Shared.callNextActivity(activity, PostStartUpActivity.class, true);
                        } else {
                            showStatus(activity, validator, false);
                        }
                        return null;
                    }
                }, null));
    }

    // endregion

    // region Secondary consumers

    public static void getSecondaryConsumerList(Activity activity, long appRegistrationId,
                                                IAnonymousCallback<Void, SecondaryUserOperationDTO> onSuccess, Runnable onFail,
                                                SecondaryConsumerInfoTable secondaryConsumer,
                                                boolean showProgress) {
        MobileAppRequest request = new MobileAppRequest();
        request.setAppRegistrationID(appRegistrationId);
        AppUserDTO user = getLoggedInUser();
        ConsumerAppDTO consumer = user != null ? user.getSpecificConsumerSession(appRegistrationId) : null;
        // The phone number is added only when this session is found locally; otherwise the request
        // goes without it.
        if (consumer != null) {
            request.setPhoneNo(consumer.phoneNo);
        }
        // Progress is shown only when asked for; DeleteSlaveCallback dismisses it and handles the
        // reply.
        showProgress(activity, showProgress);
        // The callback's first argument is true exactly when a secondaryConsumer was passed, and
        // that consumer is handed over with it.
        sessionApi(activity, appRegistrationId).listSecondaryConsumers(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new DeleteSlaveCallback(secondaryConsumer != null, secondaryConsumer, request, activity, onSuccess,
                        appRegistrationId, onFail));
    }

    public static void addSecondaryConsumer(Activity activity, AddSlaveConsumerRequest request,
                                            IAnonymousCallback<Void, AddSlaveConsumerResponse> onSuccess, Runnable onFail) {
        long appRegistrationId = sessionId(request);
        // replyCallback with an empty response object, so a body-less success still gives
        // onSuccess a non-null AddSlaveConsumerResponse.
        sessionApi(activity, appRegistrationId).addSecondaryConsumer(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, false, new AddSlaveConsumerResponse(), onSuccess, onFail));
    }

    /**
     * Deletes a secondary consumer on the server; on success hands back the deleted slave's request
     * id, which the caller removes locally.
     */
    public static void masterDeleteSecondaryConsumer(final Activity activity, final DeleteConsumerSlaveUserRequest request,
                                                     final IAnonymousCallback<Void, Long> onSuccess, final Runnable onFail) {
        final long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).deregisterSecondaryConsumer(getMobileAuthorization(appRegistrationId), request)
                .enqueue(statusCallback(activity, appRegistrationId, false, new IAnonymousCallback<Void, ApiResponseValidator>() {
                    @Override
                    public Void execute(ApiResponseValidator validator) {
                        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            if (onSuccess != null) {
                                // When ConsumerSlavesInfo is null, 0 is handed back instead of an
                                // id.
                                onSuccess.execute(request.ConsumerSlavesInfo != null ? request.ConsumerSlavesInfo.AppRequestId : 0L);
                            }
                        } else {
                            // A server error shows its description before onFail runs; a transport
                            // or HTTP-code error reaches onFail through statusCallback's own fail
                            // path instead.
                            showStatus(activity, validator, false);
                            if (onFail != null) {
                                onFail.run();
                            }
                        }
                        return null;
                    }
                }, onFail));
    }

    // endregion

    // region Online recharge (vend)
    // The last argument of the vend, history, token and ABC calls below is "silent", as the callers
    // pass it: true for background and auto-sync calls (no progress, no dialogs), false for a request
    // the user started, which shows progress and its outcome.

    /**
     * Registers a vend before payment: Success goes to onSuccess; any other code goes to onFailure
     * with the code in the response (the incomplete/in-progress codes are for the caller to
     * handle, the others are shown first). Transport errors give onFailure(null).
     */
    public static void registerVendRequest(final Activity activity, RegisterVendRequest request,
                                           final IAnonymousCallback<Void, RegisterVendResponse> onSuccess,
                                           final IAnonymousCallback<Void, RegisterVendResponse> onFailure) {
        // onSuccess and onFailure are called without null checks, so both must be given.
        long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).registerVendRequest(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, false, new RegisterVendResponse(),
                        new IAnonymousCallback<Void, RegisterVendResponse>() {
                            @Override
                            public Void execute(final RegisterVendResponse response) {
                                // The code comes from the body. A non-success code reaches this
                                // point only for an XStatusLocal body; for other bodies
                                // replyCallback sends such codes to its fail path, which shows the
                                // description and then runs onFailure(null).
                                ApiEnums.ReturnCodes code = response.getReturnCode();
                                if (code == ApiEnums.ReturnCodes.Success) {
                                    onSuccess.execute(response);
                                } else if (code == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found
                                        || code == ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress) {
                                    // These two codes go back to the caller with the full response
                                    // and without a dialog.
                                    onFailure.execute(response);
                                } else {
                                    // onFailure(null) is handed to the dialog as its action, so
                                    // for other codes the caller hears of the failure only through
                                    // that dialog.
                                    Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, response.XStatusCode),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    onFailure.execute(null);
                                                }
                                            });
                                }
                                return null;
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Transport errors and rejected HTTP codes end here, after
                                // replyCallback has dismissed progress and shown its message.
                                onFailure.execute(null);
                            }
                        }));
    }

    public static void getNewVend(Activity activity, MobileAppVendRequest request,
                                  IAnonymousCallback<Void, MobileAppVendResponse> onSuccess, Runnable onFail,
                                  String zIndexPinCode, boolean silent) {
        long appRegistrationId = sessionId(request);
        // Progress is shown only when not silent; the same flag goes to replyCallback and
        // suppresses its dialogs.
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).getNewVend(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new MobileAppVendResponse(), onSuccess, onFail));
    }

    public static void cancelRegisterVendRequest(Activity activity, CancelAppVendRequest request,
                                                 IAnonymousCallback<Void, MobileAppVendResponse> onSuccess, Runnable onFail,
                                                 boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).cancelRegisterVendRequest(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new MobileAppVendResponse(), onSuccess, onFail));
    }

    public static void checkIncompleteVendTransaction(Activity activity, CheckAppIncompleteVendRequest request,
                                                      IAnonymousCallback<Void, CheckAppIncompleteVendResponse> onSuccess,
                                                      Runnable onFail, boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        // CheckAppIncompleteVendCallback gets the silent flag as well and handles the reply.
        sessionApi(activity, appRegistrationId).checkIncompleteVendTransaction(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new CheckAppIncompleteVendCallback(request, activity, silent, onSuccess, onFail));
    }

    /**
     * Reports whether a vend token reached the meter; the third argument asks for progress and
     * dialogs, without it the call is silent.
     */
    public static void submitVendUtrnCodeTransferResponse(Context context, AppUtrnTransferStatusRequest request,
                                                          boolean showProgress) {
        long appRegistrationId = sessionId(request);
        // Progress needs an Activity; with any other Context the call runs without it.
        if (showProgress && context instanceof Activity) {
            showProgress((Activity) context, true);
        }
        // The callback's silent flag is the inverse of showProgress: a call made without progress
        // also shows no dialogs.
        sessionApi(context, appRegistrationId).submitVendUtrnCodeTransferResponse(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new AppUtrnTransferStatusCallback(request, !showProgress, context));
    }

    // endregion

    // region Histories

    public static void getConsumerVendingHistory(Activity activity, AppVendingHistoryRequest request,
                                                 IAnonymousCallback<Void, AppVendHistoryResponse> onSuccess, Runnable onFail,
                                                 boolean silent) {
        // Each history call has the same shape: fill in the session, show progress unless silent,
        // and use replyCallback with an empty response so an empty reply still yields an object.
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).getVendingHistoryForConsumer(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new AppVendHistoryResponse(), onSuccess, onFail));
    }

    public static void getInstallerVendingHistory(Activity activity, InstallerAppVendHistoryRequest request,
                                                  IAnonymousCallback<Void, AppVendHistoryResponse> onSuccess, Runnable onFail,
                                                  boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).getVendingHistoryForInstaller(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new AppVendHistoryResponse(), onSuccess, onFail));
    }

    public static void getRefundTokenHistory(Activity activity, AppTransHistoryRequest request,
                                             IAnonymousCallback<Void, RefundCodeHistoryResponse> onSuccess, Runnable onFail,
                                             boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).getRefundCodeHistory(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new RefundCodeHistoryResponse(), onSuccess, onFail));
    }

    public static void getRetainTokenHistory(Activity activity, AppTransHistoryRequest request,
                                             IAnonymousCallback<Void, RetainCreditHistoryResponse> onSuccess, Runnable onFail,
                                             boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).getRetainCreditHistory(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new RetainCreditHistoryResponse(), onSuccess, onFail));
    }

    public static void getSupplyControlTokenHistory(Activity activity, AppTransHistoryRequest request,
                                                    IAnonymousCallback<Void, SupplyControlHistoryResponse> onSuccess, Runnable onFail,
                                                    boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).getSupplyControlHistory(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new SupplyControlHistoryResponse(), onSuccess, onFail));
    }

    public static void getMeterResetTokenHistory(Activity activity, AppMeterTransHistoryRequest request,
                                                 IAnonymousCallback<Void, MeterResetHistoryResponse> onSuccess, Runnable onFail,
                                                 boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        // Differs from the other histories only in its request type and endpoint.
        sessionApi(activity, appRegistrationId).getMeterResetHistory(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new MeterResetHistoryResponse(), onSuccess, onFail));
    }

    // endregion

    // region Token transactions

    public static void processAndPayRefundCode(Activity activity, AppRefundCodeRequest request,
                                               IAnonymousCallback<Void, RefundCodeResponse> onSuccess, Runnable onFail,
                                               boolean silent) {
        // Follows the history pattern: progress and dialogs depend on silent, and an empty reply
        // becomes an empty RefundCodeResponse.
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        sessionApi(activity, appRegistrationId).processAndPayRefundCode(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new RefundCodeResponse(), onSuccess, onFail));
    }

    public static void getMeterResetToken(Activity activity, AppMeterResetRequest request,
                                          IAnonymousCallback<Void, MeterResetResponse> onSuccess, Runnable onFail,
                                          boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        // Same pattern as the refund call, with an empty MeterResetResponse as fallback.
        sessionApi(activity, appRegistrationId).getMeterReset(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, silent, new MeterResetResponse(), onSuccess, onFail));
    }

    public static void syncAbc(Activity activity, Enums.AppUserType appUserType,
                               MeterReadingTable meterReadingTable,
                               InstallerMeterReadingTable installerMeterReadingTable,
                               ABCCodeMobileAppRequest request, IAnonymousCallback<Void, ABCSyncAppDTO> onSuccess,
                               Runnable onFail, boolean silent) {
        long appRegistrationId = sessionId(request);
        showProgress(activity, !silent);
        // ABCCodeResponseCallback receives both reading tables, the user type and silent along
        // with the request.
        sessionApi(activity, appRegistrationId).syncAbc(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new ABCCodeResponseCallback(request, appUserType, activity, silent, meterReadingTable,
                        installerMeterReadingTable, onSuccess, onFail));
    }

    // endregion

    // region Installation and meter removal

    public static void getPendingInstallationJob(Activity activity, AppInstallationHistoryRequest request,
                                                 IAnonymousCallback<Void, AppInstallationHistoryResponse> onSuccess, Runnable onFail) {
        long appRegistrationId = sessionId(request);
        // InstallationHistoryCallback handles the reply; no progress dialog is shown here.
        sessionApi(activity, appRegistrationId).getPendingInstallationJob(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new InstallationHistoryCallback(request, activity, onSuccess, onFail));
    }

    public static void getInstallationJobInfo(Activity activity, MobileAppJobIDRequest request,
                                              IAnonymousCallback<Void, AppInstallationJobResponse> onSuccess) {
        // Uses the active session directly; the request's own registration id is neither read nor
        // set here.
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        sessionApi(activity, appRegistrationId).getInstallationJobInfo(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, false, new AppInstallationJobResponse(), onSuccess, null));
    }

    /**
     * Submits an installation job. With needFilePathUpdates (the WAN commissioning path) the local
     * job record is left to the commissioning screen.
     */
    public static void modifyInstallationJob(Activity activity, InstallationJob job,
                                             IAnonymousCallback<Void, ApiEnums.ReturnCodes> onResult,
                                             boolean needFilePathUpdates, DataEnums.WANAntennaType antennaType) {
        // The request is built here from the active session instead of by the caller.
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        AppInstallationJobRequest request = new AppInstallationJobRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.setInstallationJob(job);
        request.AntennaType = antennaType;
        AppUserDTO user = getLoggedInUser();
        InstallerAppDTO installer = user != null ? user.getSpecificInstallerSession(appRegistrationId) : null;
        // The phone number is included only when that installer session is found locally.
        if (installer != null) {
            request.setPhoneNo(installer.phoneNo);
        }
        // InstallationJobCallback gets the job and needFilePathUpdates and reports the result code
        // to onResult.
        sessionApi(activity, appRegistrationId).modifyInstallationJob(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new InstallationJobCallback(job, needFilePathUpdates, onResult, activity));
    }

    public static void processNoWanReInstallation(Activity activity, AppNoWanReInstallationRequest request,
                                                  IAnonymousCallback<Void, Long> onSuccess) {
        long appRegistrationId = sessionId(request);
        // NoWanReInstallationCallback receives the request and reports to onSuccess.
        sessionApi(activity, appRegistrationId).processNoWanReInstallation(getMobileAuthorization(appRegistrationId), request)
                .enqueue(new NoWanReInstallationCallback(activity, onSuccess, request));
    }

    public static void updateGatewayAntennaInformation(final Activity activity,
                                                       final IAnonymousCallback<Void, ApiEnums.ReturnCodes> onResult,
                                                       AppGatewayAntennaRequest request) {
        long appRegistrationId = sessionId(request);
        // Every server code is passed to onResult; a rejected HTTP code or transport error shows a
        // dialog and runs no callback.
        sessionApi(activity, appRegistrationId).SaveGatewayAntennaInformation(getMobileAuthorization(appRegistrationId), request)
                .enqueue(statusCallback(activity, appRegistrationId, false, new IAnonymousCallback<Void, ApiResponseValidator>() {
                    @Override
                    public Void execute(ApiResponseValidator validator) {
                        // onResult is called without a null check, so it must be given.
                        onResult.execute(validator.ReturnCode);
                        return null;
                    }
                }, null));
    }

    public static void getBasicMeterInfo(Activity activity, AppMeterInfoRequest request,
                                         IAnonymousCallback<Void, AppMeterInfoResponse> onSuccess, Runnable onFail) {
        long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).getMeterInfo(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, false, new AppMeterInfoResponse(), onSuccess, onFail));
    }

    public static void getMeterRemovalJob(Activity activity, AppMeterRemovalHistoryRequest request,
                                          IAnonymousCallback<Void, AppMeterRemovalResponse> onSuccess) {
        long appRegistrationId = sessionId(request);
        // No onFail is given, so a failure only shows its dialog; the same holds for the removal
        // job below.
        sessionApi(activity, appRegistrationId).getInstallerMeterRemovalHistory(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, false, new AppMeterRemovalResponse(), onSuccess, null));
    }

    public static void processMeterRemovalJob(Activity activity, AppMeterRemovalRequest request,
                                              IAnonymousCallback<Void, AppMeterRemovalJobResponse> onSuccess) {
        long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).processInstallerMeterRemovalJob(getMobileAuthorization(appRegistrationId), request)
                .enqueue(replyCallback(activity, appRegistrationId, false, new AppMeterRemovalJobResponse(), onSuccess, null));
    }

    /**
     * Sends a meter removal settlement; the result code of the header goes to onResult.
     */
    public static void processMeterRemovalSettlementToken(Activity activity, AppMeterSettlementRequest request,
                                                          final IAnonymousCallback<Void, Integer> onResult) {
        long appRegistrationId = sessionId(request);
        sessionApi(activity, appRegistrationId).processInstallerMeterRemovalSettlement(getMobileAuthorization(appRegistrationId), request)
                .enqueue(statusCallback(activity, appRegistrationId, false, new IAnonymousCallback<Void, ApiResponseValidator>() {
                    @Override
                    public Void execute(ApiResponseValidator validator) {
                        // The raw header integer is passed, including the UnKnown value when the
                        // header was missing or unreadable.
                        onResult.execute(validator.XStatusCode);
                        return null;
                    }
                }, null));
    }

    // endregion

    // region Background sync, push token, FAQ

    public static void SyncFavSessionHistories(final Activity activity, MobileAppFavSessionRequest request,
                                               final Runnable onSuccess, final Runnable onFail) {
        long appRegistrationId = sessionId(request);
        // Silent: no dialogs. The activity only decides whether a reply for a closing screen is
        // dropped.
        sessionApi(activity, appRegistrationId).saveFavouriteSessionAppReading(getMobileAuthorization(appRegistrationId), request)
                .enqueue(statusCallback(activity, appRegistrationId, true, new IAnonymousCallback<Void, ApiResponseValidator>() {
                    @Override
                    public Void execute(ApiResponseValidator validator) {
                        // Success runs onSuccess, any other code onFail; onFail also covers
                        // transport errors and rejected HTTP codes through statusCallback.
                        Runnable next = (validator.ReturnCode == ApiEnums.ReturnCodes.Success) ? onSuccess : onFail;
                        if (next != null) {
                            next.run();
                        }
                        return null;
                    }
                }, onFail));
    }

    /**
     * Sends the stored push token for every session of the current user; the token is marked synced
     * once a server accepts it.
     */
    public static void pushFirebaseTokenToServer(Context context) {
        final String token = AppController.GetAppPushNotificationToken();
        AppUserDTO user = getLoggedInUser();
        // Nothing is sent without a token, a logged-in user or a user type.
        if (Shared.isNullOrEmpty(token) || user == null || user.appUserType == null) {
            return;
        }
        // One handler serves all sessions; each session that accepts the token marks the same
        // token synced again, so one success is enough.
        IAnonymousCallback<Void, ApiResponseValidator> onResult = new IAnonymousCallback<Void, ApiResponseValidator>() {
            @Override
            public Void execute(ApiResponseValidator validator) {
                if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                    AppController.UpdateAppPushNotificationTokenSyncStatus(token, true);
                }
                return null;
            }
        };
        // The user type selects a single list: a user is handled either as installer or as
        // consumer, never both.
        if (user.appUserType == Enums.AppUserType.Installer) {
            if (user.installerAppDTOList != null) {
                // Installer sessions are sent without an id check, unlike consumer sessions below.
                for (InstallerAppDTO installer : user.installerAppDTOList) {
                    PushDeviceRequest request = newPushDeviceRequest(installer.appRegistrationId, installer.phoneNo, token);
                    // Each session goes to its own server with its own credentials. A null
                    // activity means no progress or dialogs, and responseValidator always lets the
                    // reply continue.
                    sessionApi(context, installer.appRegistrationId)
                            .pushInstallerNotificationIdToServer(getMobileAuthorization(installer.appRegistrationId), request)
                            .enqueue(statusCallback(null, installer.appRegistrationId, true, onResult, null));
                }
            }
        } else if (user.consumerAppDTOList != null) {
            for (ConsumerAppDTO consumer : user.consumerAppDTOList) {
                // Consumer sessions with id 0 or below are skipped.
                if (consumer.appRegistrationId <= 0) {
                    continue;
                }
                PushDeviceRequest request = newPushDeviceRequest(consumer.appRegistrationId, consumer.phoneNo, token);
                sessionApi(context, consumer.appRegistrationId)
                        .pushConsumerNotificationIdToServer(getMobileAuthorization(consumer.appRegistrationId), request)
                        .enqueue(statusCallback(null, consumer.appRegistrationId, true, onResult, null));
            }
        }
    }

    private static PushDeviceRequest newPushDeviceRequest(long appRegistrationId, String phoneNo, String token) {
        PushDeviceRequest request = new PushDeviceRequest();
        request.setAppRegistrationID(appRegistrationId);
        request.setPhoneNo(phoneNo);
        request.setPushDeviceId(token);
        return request;
    }

    /**
     * Downloads the FAQ PDF for a user type, supply type and utility; the open body goes to
     * onSuccess, which writes it to a file.
     */
    public static void DownloadFAQ(final Activity activity, final FAQRequestVO faqRequest,
                                   final IAnonymousCallback<Void, FaqDTO> onSuccess) {
        long appRegistrationId = AppController.GetActiveAppRegistrationID();
        Map<String, String> query = new HashMap<>();
        // Null filters are left out of the query instead of being sent empty, so the server sees
        // only the filters given.
        if (faqRequest.userType != null) query.put("userType", faqRequest.userType);
        if (faqRequest.supplyType != null) query.put("supplyType", faqRequest.supplyType);
        if (faqRequest.utilityShortCode != null) query.put("utilityShortCode", faqRequest.utilityShortCode);
        sessionApi(activity, appRegistrationId).getFAQ(getMobileAuthorization(appRegistrationId), query)
                .enqueue(replyCallback(activity, appRegistrationId, false, null, new IAnonymousCallback<Void, ResponseBody>() {
                    @Override
                    public Void execute(ResponseBody body) {
                        // The body is handed on unread and open; the onSuccess handler must read
                        // and close it.
                        FaqDTO faqDTO = new FaqDTO();
                        faqDTO.responseBody = body;
                        faqDTO.faqRequestVO = faqRequest;
                        onSuccess.execute(faqDTO);
                        return null;
                    }
                }, null));
    }

    // endregion

    // region External (payment gateway) API

    private static IExternalApi externalApi(Context context, String baseUrl) {
        // Same Retrofit source as api, with the external interface; the base URL is the gateway's
        // URL.
        return SumoApiClient.getRetrofit(context, baseUrl).create(IExternalApi.class);
    }

    /**
     * [Test] Posts the gateway's notify data to its notify URL as the gateway itself would. BillDesk
     * takes the whole message in "msg"; PayU takes its response JSON as form fields.
     */
    public static void callNotifyStub(Enums.PaymentGatewayType paymentGatewayType, String notifyData, String notifyUrl) {
        // Only logs the outcome; nothing reaches any screen.
        Callback<Void> logOnly = new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                Timber.v("Notify stub : HTTP %d", response.code());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Timber.e(t, "Notify stub");
            }
        };
        // This gateway type gets the notify data unchanged; the other gets it split into form
        // fields.
        if (paymentGatewayType == Enums.PaymentGatewayType.BillDesk) {
            externalApi(null, notifyUrl).notifyBillDesk(notifyData).enqueue(logOnly);
        } else if (paymentGatewayType == Enums.PaymentGatewayType.PayU) {
            Map<String, String> f = new HashMap<>();
            try {
                // JSON null values become null fields. A value that is an object or array makes
                // getAsString throw, and the catch keeps the fields read before it.
                com.google.gson.JsonObject json = new com.google.gson.JsonParser().parse(notifyData).getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
                    f.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
            } catch (Exception ex) {
                // Data that is not JSON leaves the map empty, so every field below is sent as
                // null.
                Timber.e(ex, "Notify data is not JSON");
            }
            // Keys are looked up by the exact names, and case, the form expects; a missing key
            // gives null.
            externalApi(null, notifyUrl).notifyPayU(f.get("udf1"), f.get("udf2"), f.get("udf3"), f.get("udf4"), f.get("udf5"),
                    f.get("txnid"), f.get("amount"), f.get("mihpayid"), f.get("bank_ref_num"), f.get("firstname"),
                    f.get("lastName"), f.get("error"), f.get("email"), f.get("error_Message"), f.get("hash"), f.get("mode"),
                    f.get("addedon"), f.get("additionalCharges"), f.get("net_amount_debit"), f.get("status")).enqueue(logOnly);
        }
    }

    /**
     * Asks BillDesk for the user's stored-card hash: the request's user card hash message goes to the
     * gateway's bill URL in "msg"; the reply (a JSON string) goes to onSuccess.
     */
    public static void getUserCardHashFromBillDesk(final Activity activity, String userCardsHash, String billUrl,
                                                   String secretKey, final IAnonymousCallback<Void, String> onSuccess,
                                                   final Runnable onFail) {
        Map<String, String> query = new HashMap<>();
        // The card hash message is sent as the "msg" query parameter.
        query.put("msg", userCardsHash);
        // billUrl serves both as the Retrofit base and as the request URL argument.
        externalApi(activity, billUrl).getUserCardHash(billUrl, query).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Only the HTTP code and body are checked; no X-StatusCode is read from this
                // reply. An accepted code with no body counts as failure.
                if (acceptedStatusCodeList.contains(response.code()) && response.body() != null) {
                    onSuccess.execute(response.body());
                } else if (onFail != null) {
                    onFail.run();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Transport errors are logged and end in onFail; nothing is shown.
                Timber.e(t);
                if (onFail != null) {
                    onFail.run();
                }
            }
        });
    }

    // endregion
}
