/*
 * Maps each server operation the mobile app uses to a Retrofit call, mostly objects POSTed as the
 * request body to paths relative to the base URL. Every call carries the MobileAuthorization
 * header, and the registration, OTP and version-check calls also take an Authorization header. A
 * call typed Void reports success only through its HTTP status. Each returned Call is single-use:
 * execute or enqueue it once, and clone it to retry.
 */
package com.ixrinia.liberty.online.webAPI.interfaces;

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
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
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
import com.ixrinia.liberty.online.webAPI.vo.AppSupplyControlRequest;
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

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * Liberty server service interface
 */
public interface ISumoApi {
    String authorizationHeaderKey = "Authorization";
    /**
     * Header carried by every endpoint here; when the value passed for it is null, Retrofit omits
     * the header rather than sending it empty.
     */
    String mobileAuthorizationHeaderKey = "MobileAuthorization";

    @GET("/App/Download/faq")
    @Streaming
    Call<ResponseBody> getFAQ(@Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
                              @QueryMap Map<String, String> role);

    /**
     * Posts to GetMobileAppInstallationList under a different Java name, with the history request
     * type; search by the path string when tracing this call.
     */
    @POST("GetMobileAppInstallationList")
    Call<AppInstallationHistoryResponse> getPendingInstallationJob(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppInstallationHistoryRequest installationHistoryRequest);

    @POST("GetNewVend")
    Call<MobileAppVendResponse> getNewVend(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppVendRequest vendRequest);

    /**
     * Returns the same MobileAppVendResponse as getNewVend.
     */
    @POST("CancelRegisterVendRequest")
    Call<MobileAppVendResponse> cancelRegisterVendRequest(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body CancelAppVendRequest vendRequest);

    /**
     * The response body is discarded; success is known only from the HTTP status.
     */
    @POST("ModifyMobileAppInstallationJob")
    Call<Void> modifyInstallationJob(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppInstallationJobRequest modifyJobRequest);

    /**
     * Takes both header values as separate arguments bound to different header names, so swapping
     * authHeader and mobileAuthorization sends each under the wrong name.
     */
    @POST("CheckAppForUpdate")
    Call<MobileAppVersionResponse> checkAppVersionForGuestUser(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppRequest checkAppVersionRequest);

    /**
     * Sends the generic MobileAppRequest body, also used by deRegisterInstaller, checkAppStatus,
     * listSecondaryConsumers and checkAppVersionForGuestUser.
     */
    @POST("DeregisterConsumerAppUser")
    Call<Void> deRegisterConsumer(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppRequest request);

    /**
     * Installer twin of deRegisterConsumer; both return only the HTTP status.
     */
    @POST("DeregisterInstallerAppUser")
    Call<Void> deRegisterInstaller(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppRequest request);

    /**
     * The Java name says secondary consumers while the server path says ViewConsumerSlaves; the
     * same naming split runs through the add, login, OTP and delete calls below.
     */
    @POST("ViewConsumerSlaves")
    Call<ViewConsumerSlaveResponse> listSecondaryConsumers(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppRequest request);

    /**
     * Unlike the login and OTP calls for secondary consumers, this one takes only the mobile
     * header.
     */
    @POST("AddConsumerSlaveUser")
    Call<AddSlaveConsumerResponse> addSecondaryConsumer(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AddSlaveConsumerRequest request);

    /**
     * Reuses the request and response types of registerConsumer and registerInstaller, and sends
     * both headers.
     */
    @POST("RegisterSlaveConsumerUser")
    Call<RegisterMobileUserResponse> loginSecondaryConsumer(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body RegisterMobileUserRequest request);

    /**
     * Same types as verifyConsumerOTP and verifyInstallerOTP; only the server path separates the
     * three.
     */
    @POST("VerifySlaveConsumerAppUserOtp")
    Call<VerifyOtpResponse> verifySecondaryConsumerOTP(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body VerifyOtpRequest request);

    /**
     * With a Void result, an accepted resend shows only as a successful HTTP status.
     */
    @POST("ResendSlaveConsumerAppUserOtp")
    Call<Void> resendSecondaryConsumerOTP(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body ResendOtpRequest request);

    /**
     * The only secondary consumer call with its own request type, and it returns no body.
     */
    @POST("DeleteConsumerSlave")
    Call<Void> deregisterSecondaryConsumer(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body DeleteConsumerSlaveUserRequest request);

    /**
     * A non-success HTTP status leaves the Response body null, with the payload in errorBody
     * instead.
     */
    @POST("GetInstallationJobInfo")
    Call<AppInstallationJobResponse> getInstallationJobInfo(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppJobIDRequest request);

    /**
     * The caller checks isSuccessful on the Response, since no body is parsed.
     */
    @POST("SubmitVendUtrnCodeTransferResponse")
    Call<Void> submitVendUtrnCodeTransferResponse(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppUtrnTransferStatusRequest request);

    /**
     * Like the other registration and OTP calls, takes both an Authorization and a
     * MobileAuthorization value.
     */
    @POST("RegisterConsumerAppUser")
    Call<RegisterMobileUserResponse> registerConsumer(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body RegisterMobileUserRequest request);

    /**
     * Same types as registerConsumer; only the server path separates installer from consumer
     * registration.
     */
    @POST("RegisterInstallerAppUser")
    Call<RegisterMobileUserResponse> registerInstaller(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body RegisterMobileUserRequest request);

    /**
     * VerifyOtpResponse is the type shared by all three OTP verification calls.
     */
    @POST("VerifyConsumerAppUserOtp")
    Call<VerifyOtpResponse> verifyConsumerOTP(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body VerifyOtpRequest request);

    /**
     * ResendOtpRequest is the body shared by all three resend calls, each returning Void.
     */
    @POST("ResendConsumerAppUserOtp")
    Call<Void> resendConsumerOTP(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body ResendOtpRequest request);

    /**
     * Installer counterpart of verifyConsumerOTP, with the same two headers and types.
     */
    @POST("VerifyInstallerAppUserOtp")
    Call<VerifyOtpResponse> verifyInstallerOTP(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body VerifyOtpRequest request);

    /**
     * Installer counterpart of resendConsumerOTP.
     */
    @POST("ResendInstallerAppUserOtp")
    Call<Void> resendInstallerOTP(
            @Header(authorizationHeaderKey) String authHeader,
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body ResendOtpRequest request);

    /**
     * Takes only the mobile header and the generic MobileAppRequest body.
     */
    @POST("CheckAppStatus")
    Call<AppStatusResponse> checkAppStatus(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppRequest request);

    /**
     * Both vending history calls return AppVendHistoryResponse but take different request types;
     * this one sends AppVendingHistoryRequest.
     */
    @POST("GetVendingHistory")
    Call<AppVendHistoryResponse> getVendingHistoryForConsumer(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppVendingHistoryRequest installerAppVendHistoryRequest);

    /**
     * Installer variant, sending InstallerAppVendHistoryRequest.
     */
    @POST("GetInstallerAppVendingHistory")
    Call<AppVendHistoryResponse> getVendingHistoryForInstaller(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body InstallerAppVendHistoryRequest installerAppVendHistoryRequest);

    /**
     * The Java name drops the installer part of the server path.
     */
    @POST("GetInstallerMeterInformation")
    Call<AppMeterInfoResponse> getMeterInfo(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppMeterInfoRequest infoRequest);


    /**
     * The server path names this CheckConsumerIncompleteTransaction.
     */
    @POST("CheckConsumerIncompleteTransaction")
    Call<CheckAppIncompleteVendResponse> checkIncompleteVendTransaction(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body CheckAppIncompleteVendRequest checkVendRequest);

    @POST("RegisterVendRequest")
    Call<RegisterVendResponse> registerVendRequest(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body RegisterVendRequest registerVendRequest);

    /**
     * Both push ID calls send PushDeviceRequest; only the consumer or installer path selects the
     * endpoint.
     */
    @POST("UpdateConsumerPushDeviceId")
    Call<Void> pushConsumerNotificationIdToServer(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body PushDeviceRequest request);

    /**
     * Installer counterpart of pushConsumerNotificationIdToServer.
     */
    @POST("UpdateInstallerPushDeviceId")
    Call<Void> pushInstallerNotificationIdToServer(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body PushDeviceRequest request);

    /**
     * Returns AppMeterRemovalJobResponse, while the removal history call returns
     * AppMeterRemovalResponse; keep them apart when parsing.
     */
    @POST("ProcessInstallerMeterRemovalJob")
    Call<AppMeterRemovalJobResponse> processInstallerMeterRemovalJob(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppMeterRemovalRequest request);

    /**
     *
     * @param mobileAuthorization identification key for server request
     * @param request appMeterSettlementRequest
     * @return retrofit2.Call<Void>
     */
    @POST("ProcessInstallerMeterRemovalSettlement")
    Call<Void> processInstallerMeterRemovalSettlement(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppMeterSettlementRequest request);

    /**
     * Takes AppMeterTransHistoryRequest, unlike the refund, retain credit and supply control
     * histories, which share AppTransHistoryRequest.
     */
    @POST("GetMeterResetHistory")
    Call<MeterResetHistoryResponse> getMeterResetHistory(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppMeterTransHistoryRequest request);


    /**
     * Its history counterpart is getRefundCodeHistory.
     */
    @POST("ProcessAndPayRefundCode")
    Call<RefundCodeResponse> processAndPayRefundCode(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppRefundCodeRequest request);

    /**
     * Shares AppTransHistoryRequest with two other history calls, so a field added to that type
     * reaches all three endpoints.
     */
    @POST("GetRefundCodeHistory")
    Call<RefundCodeHistoryResponse> getRefundCodeHistory(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppTransHistoryRequest request);

    /**
     * Same request type as getRefundCodeHistory; only the path and response type differ.
     */
    @POST("GetRetainCreditHistory")
    Call<RetainCreditHistoryResponse> getRetainCreditHistory(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppTransHistoryRequest request);

    /**
     * Third user of AppTransHistoryRequest.
     */
    @POST("GetSupplyControlHistory")
    Call<SupplyControlHistoryResponse> getSupplyControlHistory(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppTransHistoryRequest request);

    /**
     * Removal history type, distinct from the job reply of processInstallerMeterRemovalJob.
     */
    @POST("GetInstallerMeterRemovalHistory")
    Call<AppMeterRemovalResponse> getInstallerMeterRemovalHistory(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppMeterRemovalHistoryRequest request);

    /**
     * Void result; nothing is read back.
     */
    @POST("SaveFavouriteSessionAppReading")
    Call<Void> saveFavouriteSessionAppReading(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body MobileAppFavSessionRequest request);

    /**
     * Returns only the HTTP status.
     */
    @POST("ProcessNoWanReInstallation")
    Call<Void> processNoWanReInstallation(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppNoWanReInstallationRequest request);

    /**
     * This method name starts with a capital letter and matches the path exactly.
     */
    @POST("SaveGatewayAntennaInformation")
    Call<Void> SaveGatewayAntennaInformation(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppGatewayAntennaRequest request);

    /**
     * syncAbc maps to the ABCCodeMobileAppTransaction path.
     */
    @POST("ABCCodeMobileAppTransaction")
    Call<ABCCodeMobileAppResponse> syncAbc(@Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
                                        @Body ABCCodeMobileAppRequest request);

    /**
     * Despite the get prefix, this posts a transaction; its history counterpart is
     * getMeterResetHistory.
     */
    @POST("MeterResetTransaction")
    Call<MeterResetResponse> getMeterReset(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppMeterResetRequest request);

    /**
     * Its history counterpart is getSupplyControlHistory.
     */
    @POST("SupplyControlTransaction")
    Call<SupplyControlResponse> supplyControlTransaction(
            @Header(mobileAuthorizationHeaderKey) String mobileAuthorization,
            @Body AppSupplyControlRequest request);
}
