/*
 * Drives a DLMS/COSEM session through an Hdlc instance: request methods ask pHdlc for the next
 * outgoing frame, and Submit methods pass the meter's reply frame to pHdlc for decoding. Most
 * operations come in pairs: a byte-array method does the work, and a String wrapper Base64-decodes
 * its input, calls that method, Base64-encodes any frame produced and turns a RuntimeException
 * into DlmsResult.Failure with message and stack trace. Request builders leave the request type,
 * input DTO and an empty response DTO in fields, and SubmitDeviceResponse reads those same fields,
 * so it must follow the builder whose reply it handles. Association is GetAARQRequest followed by
 * one or two SubmitAARQResponse calls, with pAarqOut telling which step comes next. Most
 * byte-array methods return next_req_available and Success without logging and log other results
 * at verbose level.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AccountOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.HDLCSetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IPV4SetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IPV6SetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LimiterOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataDlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataManufacturingSerialNumberOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileBufOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileCaptureOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileDlmsReq;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileFilter;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileSelectivity;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SecuritySetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TCPUDPSetUpOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenDlmsReq;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenRes;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;

import java.util.Arrays;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * One instance carries one session's state in its fields. Each request builder overwrites
 * pCosemRequestType, pDlmsIn and pDlmsOut, so building a second request before submitting the
 * first reply makes SubmitDeviceResponse decode against the second request's DTOs.
 */
public class Dlms {
    /**
     * Used only in the High_Level_GMAC branches of SubmitAARQResponse. The second HLS step
     * overwrites it with the first byte of the meter's reply, and that value stays for later calls
     * on this instance.
     */
    private byte pSecurityControl = 0x10;
    /**
     * Request type of the last operation built. It is set by GetAARQRequest,
     * GetGeneralClassRequest, SetTokenClassRequest and SetMeterDataClassRequest, and read by
     * SubmitDeviceResponse and by the first SubmitAARQResponse step when asking pHdlc to interpret
     * a reply.
     */
    private DataEnums.CosemRequestType pCosemRequestType;
    /**
     * Stored only by the six-argument constructor; the one-argument constructor leaves it null.
     */
    private DataEnums.ConnectionTypeDetailed pConnectionTypeDetailed;
    /**
     * Every request and Submit method in this class goes through this link. It is created by the
     * one-argument constructor, and by the others only for OnDemandSerial or OnDemandTcp.
     */
    private Hdlc pHdlc;
    /**
     * These two are created only when the connection type is TcpListener or UdpListener, and they
     * get no invocation counter; pHdlc stays null in those cases.
     */
    private Hdlc pHdlcTcpListner;
    private Hdlc pHdlcUdpListner;
    /**
     * Created once per instance and handed to the Hdlc at construction. SetUserSettings changes
     * this same object, and the builders read its security control, auth mechanism and keys at
     * call time.
     */
    private UserSettings pUserSettings;
    private DlmsConfiguration pDlmsConfiguration;
    /**
     * Input DTO of the last request built. SubmitDeviceResponse passes it to pHdlc with the reply
     * and reads its request id for logging.
     */
    private DlmsIn pDlmsIn;
    /**
     * Empty response DTO chosen by the last request builder to match the COSEM class and
     * attribute. SubmitDeviceResponse passes it to pHdlc with the reply and hands it back to the
     * caller.
     */
    private DlmsOut pDlmsOut;
    /**
     * Holds the client-to-server challenge made by GetAARQRequest. The second SubmitAARQResponse
     * step needs it to check the meter's HLS reply.
     */
    private AarqIn pAarqIn;
    /**
     * When null, the next SubmitAARQResponse call treats its frame as the AARE. When non-null, an
     * HLS reply frame was produced and the next call handles the meter's answer to it.
     */
    private AarqOut pAarqOut;
    private ActionTokenIn pActionTokenIn;
    /**
     * Built by the first SubmitAARQResponse step for High_Level and High_Level_GMAC. The second
     * step reuses it when interpreting the meter's action response.
     */
    private ActionAssociationLnIn pActionAssociationLnIn;
    private ActionAssociationLnOut pActionAssociationLnOut;
    private MeterDataIn pMeterDataIn;
    private Boolean pIsListenerEnabled;
    /**
     * Each String wrapper clears this to an empty string at the start and copies it into its
     * dlmsError after the call returns normally.
     */
    private String pDlmsError;
    /**
     * May be null. It is passed to the on-demand Hdlc and used as the invocation counter for the
     * client's GMAC reply in the first HLS step.
     */
    private Integer pInvocationCounter;

    /**
     * Uses a fresh DlmsConfiguration when none is given. It sets up pHdlc for OnDemandSerial with
     * isClient, listener and security all false and a null invocation counter, and leaves
     * pConnectionTypeDetailed null.
     */
    public Dlms(DlmsConfiguration dlmsConfiguration) {
        if (dlmsConfiguration == null) {
            pDlmsConfiguration = new DlmsConfiguration();
        } else {
            pDlmsConfiguration = dlmsConfiguration;
        }
        pUserSettings = new UserSettings();
        // we create a default hdlc for physical meter interface.
        pIsListenerEnabled = false;
        pInvocationCounter = null;
        pHdlc = new Hdlc(pUserSettings, pDlmsConfiguration, false, pIsListenerEnabled, false, DataEnums.ConnectionTypeDetailed.OnDemandSerial, pInvocationCounter);
    }

    /**
     * Same as the six-argument constructor with a null invocation counter.
     */
    public Dlms(boolean isClient, boolean isListenerEnabled, boolean isUseSecurity, DataEnums.ConnectionTypeDetailed connectionTypeDetailed
            , DlmsConfiguration dlmsConfiguration) {
        this(isClient, isListenerEnabled, isUseSecurity, connectionTypeDetailed, dlmsConfiguration, null);
    }

    /**
     * Same as the six-argument constructor with default configuration and a null invocation
     * counter.
     */
    public Dlms(boolean isClient, boolean isListenerEnabled, boolean isUseSecurity, DataEnums.ConnectionTypeDetailed connectionTypeDetailed) {
        this(isClient, isListenerEnabled, isUseSecurity, connectionTypeDetailed, null, null);
    }

    /**
     * A null dlmsConfiguration is replaced by a default one. At most one of pHdlc, pHdlcTcpListner
     * and pHdlcUdpListner is created, picked by connectionTypeDetailed; any other connection type
     * creates none of them.
     */
    public Dlms(boolean isClient, boolean isListenerEnabled, boolean isUseSecurity, DataEnums.ConnectionTypeDetailed connectionTypeDetailed, DlmsConfiguration dlmsConfiguration, Integer invocationCounter) {
        if (dlmsConfiguration == null) {
            pDlmsConfiguration = new DlmsConfiguration();
        } else {
            pDlmsConfiguration = dlmsConfiguration;
        }
        pUserSettings = new UserSettings();
        pIsListenerEnabled = isListenerEnabled;
        pConnectionTypeDetailed = connectionTypeDetailed;
        pInvocationCounter = invocationCounter;
        // Only the on-demand types pass invocationCounter on; the listener types use the Hdlc
        // constructor without it.
        if (connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandSerial || connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.OnDemandTcp) {
            pHdlc = new Hdlc(pUserSettings, pDlmsConfiguration, isClient, isListenerEnabled, isUseSecurity, connectionTypeDetailed, invocationCounter);
        } else if (connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.TcpListener) {
            pHdlcTcpListner = new Hdlc(pUserSettings, pDlmsConfiguration, isClient, isListenerEnabled, isUseSecurity, connectionTypeDetailed);
        } else if (connectionTypeDetailed == DataEnums.ConnectionTypeDetailed.UdpListener) {
            pHdlcUdpListner = new Hdlc(pUserSettings, pDlmsConfiguration, isClient, isListenerEnabled, isUseSecurity, connectionTypeDetailed);
        }
    }

    /**
     * @return Gson with Joda date and Base64 byte array adapters
     */
    private static Gson getGson() {
        // Builds a new Gson on each call, and setLenient relaxes parsing of incoming JSON.
        // SubmitDeviceResponse writes JSON and InterpretTokenReading reads it with these same
        // settings, so DTOs round-trip between them.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JodaDateDeserializer())
                .registerTypeHierarchyAdapter(byte[].class,
                        new DashboardIHDFragment.ByteArrayToBase64TypeAdapter())
                .setLenient()
                .create();
        return gson;
    }

    /**
     * Forwards to UserSettings.SetUserSettings with null for the four trailing settings. Call it
     * before GetAARQRequest, because that method and SubmitAARQResponse read the security control,
     * auth mechanism and keys when they run.
     */
    public final void SetUserSettings(DataEnums.ClientId clientId, DataEnums.AppContxt applicationContext, byte securityControl, DataEnums.AuthMechId authMechId, int invocationCounter, String transKey, String authKey) {
        pUserSettings.SetUserSettings(clientId, applicationContext, securityControl, authMechId, invocationCounter, transKey, authKey, null, null, null, null);
    }

    /**
     * String form of GetAARQRequest. requestData is output only and receives the AARQ frame as
     * Base64.
     */
    public final DlmsResult GetAARQRequest(int requestid, RefObjectDLMS<String> requestData, RefObjectDLMS<String> dlmsError) {
        requestData.argValue = "";
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetAARQRequest Data " + requestData.argValue);
            // The decoded value is discarded, because the byte-array overload sets data1 to null
            // before building the frame.
            RefObjectDLMS<byte[]> data1 = new RefObjectDLMS<byte[]>(android.util.Base64.decode(requestData.argValue, 0));
            result = GetAARQRequest(requestid, data1);
            Timber.v("GetAARQ result " + result.toString());
            // Flag 0 is Base64.DEFAULT, which wraps long output into lines and ends with a
            // newline; whatever reads this text must accept that.
            requestData.argValue = android.util.Base64.encodeToString(data1.argValue, 0);
            Timber.v("GetAARQ Response Data " + requestData.argValue);
            // dlmsError takes pDlmsError only when no exception was thrown.
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            // Every wrapper follows this pattern on an exception: the result becomes Failure and
            // dlmsError holds the exception message, a line separator and the stack trace text.
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetAARQRequest, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of SubmitAARQResponse. requestData is the received frame in Base64. data
     * receives the HLS reply frame when the first step builds one, or stays empty.
     */
    public final DlmsResult SubmitAARQResponse(int requestid, String requestData, RefObjectDLMS<String> data, RefObjectDLMS<String> dlmsError) {
        data.argValue = "";
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitAARQResponse Data " + requestData);
            // data1 starts with a decoded copy, but the byte-array overload sets it to null first,
            // so only the second decode is used as the frame.
            RefObjectDLMS<byte[]> data1 = new RefObjectDLMS<byte[]>(android.util.Base64.decode(requestData, 0));
            result = SubmitAARQResponse(requestid, android.util.Base64.decode(requestData, 0), data1);
            if (data1.argValue != null)
                data.argValue = android.util.Base64.encodeToString(data1.argValue, 0);
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitAARQResponse, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * data receives the next frame to send, if pHdlc produced one. data1 receives the decoded
     * response DTO as JSON.
     */
    public final DlmsResult SubmitDeviceResponse(String requestData, RefObjectDLMS<String> data, RefObjectDLMS<String> data1, RefObjectDLMS<String> dlmsError) {
        data.argValue = "";
        data1.argValue = "";
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitDeviceResponse Data " + requestData);
            RefObjectDLMS<byte[]> data2 = new RefObjectDLMS<byte[]>(null);
            // Starting data3 with pDlmsOut changes nothing, since the byte-array overload sets it
            // to pDlmsOut again.
            RefObjectDLMS<DlmsOut> data3 = new RefObjectDLMS<DlmsOut>(pDlmsOut);
            result = SubmitDeviceResponse(android.util.Base64.decode(requestData, 0), data2, data3);
            if (data2.argValue != null)
                data.argValue = android.util.Base64.encodeToString(data2.argValue, 0);

            // JSON is written only on Success. With next_req_available, data1 stays empty and data
            // holds the frame to send next.
            if (result == DlmsResult.Success) {
                Gson gson = getGson();
                data1.argValue = gson.toJson(data3.argValue);
            }
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitDeviceResponse, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of GetGeneralClassRequest. The request DTO is passed as is, and only the built
     * frame is Base64-encoded.
     */
    public final DlmsResult GetGeneralClassRequest(DlmsRequest requestData, RefObjectDLMS<String> reqData, RefObjectDLMS<String> dlmsError) {
        DlmsResult result = DlmsResult.unknown_result;
        reqData.argValue = "";
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetGeneralClassRequest Started ");
            RefObjectDLMS<byte[]> data1 = new RefObjectDLMS<byte[]>(null);
            result = GetGeneralClassRequest(requestData, data1);
            // An empty reqData means no frame was produced.
            if (data1.argValue != null) {
                reqData.argValue = android.util.Base64.encodeToString(data1.argValue, 0);
            }
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetGeneralClassRequest, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of GetSNRMRequest. As with GetAARQRequest, requestData is output only, and the
     * byte-array overload replaces the decoded input with null.
     */
    public final DlmsResult GetSNRMRequest(int requestId, RefObjectDLMS<String> requestData, RefObjectDLMS<String> dlmsError) {
        requestData.argValue = "";
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetSNRMRequest Data : " + requestData.argValue);
            RefObjectDLMS<byte[]> data = new RefObjectDLMS<byte[]>(android.util.Base64.decode(requestData.argValue, 0));
            result = GetSNRMRequest(requestId, data);
            requestData.argValue = android.util.Base64.encodeToString(data.argValue, 0);
            Timber.v("GetSNRM Response Data : " + requestData.argValue);
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetSNRMRequest, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of GetDISCRequest. requestData is output only and receives the DISC frame as
     * Base64.
     */
    public final DlmsResult GetDISCRequest(int requestId, RefObjectDLMS<String> requestData, RefObjectDLMS<String> dlmsError) {

        requestData.argValue = "";
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("GetDISCRequest data : " + requestData.argValue);
            RefObjectDLMS<byte[]> data = new RefObjectDLMS<byte[]>(android.util.Base64.decode(requestData.argValue, 0));
            result = GetDISCRequest(requestId, data);
            requestData.argValue = android.util.Base64.encodeToString(data.argValue, 0);
            Timber.v("GetDISCRequest response data : " + requestData.argValue);
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> GetDISCRequest, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of SetTokenClassRequest. requestData1 receives the Base64 action frame, or stays
     * empty if none was built.
     */
    public final DlmsResult SetTokenClassRequest(TokenDlmsReq requestData, RefObjectDLMS<String> requestData1, RefObjectDLMS<String> dlmsError) {
        DlmsResult result = DlmsResult.unknown_result;
        requestData1.argValue = "";
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            RefObjectDLMS<byte[]> data = new RefObjectDLMS<byte[]>(null);
            result = SetTokenClassRequest(requestData, data);
            if (data.argValue != null)
                requestData1.argValue = android.util.Base64.encodeToString(data.argValue, 0);
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SetTokenClassRequest, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of SetMeterDataClassRequest. Before the action is built, it fills the WAN
     * module's site identifier bytes from their text form.
     */
    public final DlmsResult SetMeterDataClassRequest(MeterDataDlmsRequest dlmsReq, RefObjectDLMS<String> requestData, RefObjectDLMS<String> dlmsError) {
        DlmsResult result = DlmsResult.unknown_result;
        requestData.argValue = "";
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            // The ternary yields null when wANModuleMethod or startCommissioning is missing. Only
            // a non-blank SiteIdentifierStr is converted, through AsciiToHex and then
            // HexStringToByteArray; otherwise SiteIdentifier keeps whatever it held.
            if (!StringHelper.isNullOrWhiteSpace(dlmsReq.wANModuleMethod == null || dlmsReq.wANModuleMethod.startCommissioning == null ? null : dlmsReq.wANModuleMethod.startCommissioning.SiteIdentifierStr))
                dlmsReq.wANModuleMethod.startCommissioning.SiteIdentifier = Interpretation.HexStringToByteArray(Interpretation.AsciiToHex(dlmsReq.wANModuleMethod.startCommissioning.SiteIdentifierStr));

            RefObjectDLMS<byte[]> data = new RefObjectDLMS<byte[]>(null);
            result = SetMeterDataClassRequest(dlmsReq, data);
            if (data.argValue != null) {
                requestData.argValue = android.util.Base64.encodeToString(data.argValue, 0);
            }
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SetMeterDataClassRequest, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * Reads an ActionTokenOut from JSON and returns the token response as JSON.
     */
    public final DlmsResult InterpretTokenReading(String tokenJson, RefObjectDLMS<String> tokenData, RefObjectDLMS<String> dlmsError) {
        // The result starts as Success and changes only if parsing, copying or serialising throws
        // a RuntimeException.
        DlmsResult result = DlmsResult.Success;
        dlmsError.argValue = "";
        tokenData.argValue = "";
        try {
            Gson gson = getGson();
            // Gson fills an ActionTokenOut from JSON such as the one SubmitDeviceResponse writes
            // after a SetTokenClassRequest, using the same getGson settings.
            ActionTokenOut tokenOut = gson.fromJson(tokenJson, new TypeToken<ActionTokenOut>() {}.getType());
            // The byte-array overload replaces the TokenRes placed here with a new one.
            RefObjectDLMS<TokenRes> tokenRes = new RefObjectDLMS<TokenRes>(new TokenRes());
            InterpretTokenReading(tokenOut, tokenRes);
            tokenData.argValue = gson.toJson(tokenRes.argValue);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> InterpretTokenReading, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of SendHdlcRR. data1 receives the RR frame as Base64, or stays empty.
     */
    public final DlmsResult SendRR(int requestid, RefObjectDLMS<String> data1, RefObjectDLMS<String> dlmsError) {
        DlmsResult result = DlmsResult.unknown_result;
        data1.argValue = "";
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            RefObjectDLMS<byte[]> data = new RefObjectDLMS<byte[]>(null);
            result = SendHdlcRR(requestid, data);
            if (data.argValue != null)
                data1.argValue = android.util.Base64.encodeToString(data.argValue, 0);
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SendRR, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * String form of SubmitSNRM. It produces no output frame, only the result and the error text.
     */
    public final DlmsResult SubmitSNRM(String requestData, int requestId, RefObjectDLMS<String> dlmsError) {
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitSNRM Data : " + requestData);
            result = SubmitSNRM(android.util.Base64.decode(requestData, 0), requestId);
            Timber.v("SubmitSNRM result : " + result.toString());
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitSNRM, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;

    }

    /**
     * String form of SubmitDISC. As with SubmitSNRM, only the result and the error text come back.
     */
    public final DlmsResult SubmitDISC(String requestData, int requestid, RefObjectDLMS<String> dlmsError) {
        DlmsResult result = DlmsResult.unknown_result;
        dlmsError.argValue = "";
        pDlmsError = "";
        try {
            Timber.v("SubmitDISC data : " + requestData);
            result = SubmitDISC(android.util.Base64.decode(requestData, 0), requestid);
            dlmsError.argValue = pDlmsError;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            dlmsError.argValue = ex.getMessage() + System.lineSeparator() + CommonUserFun.GetStackTrackString(ex);
            Timber.e("Sender -> SubmitDISC, result " + result.toString() + "Error Message " + dlmsError.argValue);
        }
        return result;
    }

    /**
     * Feeds the meter's answer to a DISC request into pHdlc and interprets it. The answer's bytes
     * also go in as data's starting value.
     */
    public final DlmsResult SubmitDISC(byte[] value, int req_id) {
        DlmsResult result = DlmsResult.unknown_result;
        try {
            // The frame is stored with Hdlc_FillResponse before Hdlc_InterpreteResponse is called,
            // the same order used by every Submit method here.
            pHdlc.Hdlc_FillResponse(value);
            RefObjectDLMS<byte[]> data = new RefObjectDLMS<byte[]>(value);
            result = pHdlc.Hdlc_InterpreteResponse(req_id, data);
            Timber.v("SubmitDISC Response : " + data.argValue + " result : " + result.toString());
            // Both hdlc_ua and hdlc_dm become Success, so a meter answering DM still gives Success
            // here, whereas SubmitSNRM accepts only hdlc_ua. next_req_available and Success pass
            // through; any other result is logged and returned unchanged.
            if (result == DlmsResult.hdlc_ua || result == DlmsResult.hdlc_dm)
                return DlmsResult.Success;
            else if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> SubmitDISC, result " + result.toString() + "requestid " + req_id);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitDISC, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SubmitDISC", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + req_id);
        }
        return result;
    }

    /**
     * Feeds the meter's answer to an SNRM request into pHdlc and interprets it, in the same order
     * as SubmitDISC.
     */
    public final DlmsResult SubmitSNRM(byte[] data, int req_id) {
        DlmsResult result = DlmsResult.unknown_result;
        byte[] value = null;
        try {
            pHdlc.Hdlc_FillResponse(data);
            RefObjectDLMS<byte[]> dlmsDefObj = new RefObjectDLMS<byte[]>(data);
            result = pHdlc.Hdlc_InterpreteResponse(req_id, dlmsDefObj);
            value = dlmsDefObj.argValue;
            // Only hdlc_ua becomes Success. Unlike in SubmitDISC, hdlc_dm falls through to the log
            // and comes back unchanged.
            if (result == DlmsResult.hdlc_ua)
                return DlmsResult.Success;
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> SubmitSNRM, result " + result.toString() + "requestid " + req_id);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitSNRM, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SubmitSNRM", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + req_id);
        }
        return result;
    }

    /**
     * Builds the token action. The request type becomes Action, the input is an ActionTokenIn
     * copied from req, and the response slot becomes an ActionTokenOut under TokenGateway, which
     * SubmitDeviceResponse later returns with the meter's answer.
     */
    public final DlmsResult SetTokenClassRequest(TokenDlmsReq req, RefObjectDLMS<byte[]> requestData) {
        requestData.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;
        try {
            pCosemRequestType = DataEnums.CosemRequestType.Action;
            pActionTokenIn = new ActionTokenIn(req.getRequestId()
                    , pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pActionTokenIn.class_id = req.class_id;
            pActionTokenIn.AttributeId = req.AttributeId;
            pActionTokenIn.MethodId = req.MethodId;
            // req.Token must be Base64 text. Malformed input makes decode throw
            // IllegalArgumentException, which the catch below turns into Failure.
            pActionTokenIn.token = Base64.decode(req.Token, 0);
            pActionTokenIn.token_size = req.TokenSize;
            pActionTokenIn.ObisCode = req.ObisCode;
            // pDlmsIn and pActionTokenIn are the same object, so SubmitDeviceResponse interprets
            // the reply against this token input.
            pDlmsIn = pActionTokenIn;
            pDlmsOut = new ActionTokenOut();
            pDlmsOut.class_id = DataEnums.ClassId.TokenGateway;
            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, requestData);
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> SetTokenClassRequest, result " + result.toString() + "requestid " + req.getRequestId());
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SetTokenClassRequest, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SetTokenClassRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + req.getRequestId());
        }
        return result;
    }

    /**
     * Builds a Get request for one attribute. Every branch copies the request id, client system
     * title, security control, class id, attribute id and OBIS code into pDlmsIn, and the switch
     * picks the response DTO that matches the COSEM class, and for MeterData_class also the
     * attribute.
     */
    public final DlmsResult GetGeneralClassRequest(DlmsRequest requestDlms, RefObjectDLMS<byte[]> data) {
        data.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;

        try {
            pCosemRequestType = DataEnums.CosemRequestType.Get;
            switch (requestDlms.class_id) {
                case Association_LN:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = DataEnums.ClassId.Association_LN;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new AssociationLNOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Association_LN;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;
                case Data_class:
                case Reg_class:
                case Ext_reg_class:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new DataOut();
                    pDlmsOut.class_id = requestDlms.class_id;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;
                case Profile_class:
                    // Profile_class requests must arrive as ProfileDlmsReq. Any other subtype
                    // makes this cast throw ClassCastException, which the catch turns into
                    // Failure.
                    ProfileDlmsReq preq = (ProfileDlmsReq) requestDlms;
                    pDlmsIn = new ProfileIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    // Only a Buffer_Data read with a ProfileFilter takes its selectivity from
                    // GetProfileSelectivity. A filter on any other attribute, or no filter at all,
                    // gives a ProfileSelectivity with SelectivityType None.
                    if (preq.ProfileFilter != null) {
                        if (DataEnums.AttrProfileClass.forValue(preq.AttributeId) == DataEnums.AttrProfileClass.Buffer_Data)
                            ((ProfileIn) pDlmsIn).profileSelectivity = GetProfileSelectivity(preq.ProfileFilter);
                        else {
                            ProfileSelectivity pr = new ProfileSelectivity();
                            pr.SelectivityType_2 = DataEnums.SelectivityType.None;
                            ((ProfileIn) pDlmsIn).profileSelectivity = pr;
                        }
                    } else {
                        ProfileSelectivity pr = new ProfileSelectivity();
                        pr.SelectivityType_2 = DataEnums.SelectivityType.None;
                        ((ProfileIn) pDlmsIn).profileSelectivity = pr;
                    }
                    // Only Capture_Objects and Buffer_Data get profile response types. Other
                    // attributes get the generic DlmsGenOut, and its class_id and AttributeId are
                    // set below.
                    if (DataEnums.AttrProfileClass.forValue(preq.AttributeId) == DataEnums.AttrProfileClass.Capture_Objects)
                        pDlmsOut = new ProfileCaptureOut();
                    else if (DataEnums.AttrProfileClass.forValue(preq.AttributeId) == DataEnums.AttrProfileClass.Buffer_Data) {
                        pDlmsOut = new ProfileBufOut();
                    } else {
                        pDlmsOut = new DlmsGenOut();
                    }
                    pDlmsOut.class_id = DataEnums.ClassId.Profile_class;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;
                case Clock_class:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new ClockOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Clock_class;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;
                case Security_setup_class:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new SecuritySetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Security_setup_class;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;
                case Limiter:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new LimiterOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Limiter;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case Account:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new AccountOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Account;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case MeterData_class:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    // For MeterData_class the attribute id picks one of sixteen response DTOs. The
                    // class id and attribute id are then written onto whichever one was chosen.
                    switch (DataEnums1.AttrMeterDataClass.forValue(requestDlms.AttributeId)) {
                        case logical_name:
                            pDlmsOut = new MeterDataOut();
                            break;
                        case general_information:
                            pDlmsOut = new MeterDataGeneralInformationOut();
                            break;
                        case electrical_parameters:
                            pDlmsOut = new MeterDataElectricalParametersOut();
                            break;
                        case account_information:
                            pDlmsOut = new MeterDataAccountInformationOut();
                            break;
                        case utrn_history:
                            pDlmsOut = new MeterDataUTRNHistoryOut();
                            break;
                        case supply_switch_information:
                            pDlmsOut = new MeterDataSupplySwitchInformationOut();
                            break;
                        case meter_generated_utrn:
                            pDlmsOut = new MeterDataMeterGeneratedUTRNOut();
                            break;
                        case han_diagnostic_information:
                            pDlmsOut = new MeterDataHANDiagnosticInformationOut();
                            break;
                        case account_balance:
                            pDlmsOut = new MeterDataAccountBalanceOut();
                            break;
                        case outstanding_debt:
                            pDlmsOut = new MeterDataOutstandingDebtOut();
                            break;
                        case accounting_energy_consumption_data:
                            pDlmsOut = new MeterDataAccountingEnergyConsumptionDataOut();
                            break;
                        case cost_of_consumption_information:
                            pDlmsOut = new MeterDataCostOfConsumptionInformationOut();
                            break;
                        case manufacturing_serial_number:
                            pDlmsOut = new MeterDataManufacturingSerialNumberOut();
                            break;
                        case counter_information:
                            pDlmsOut = new MeterDataCounterInformationOut();
                            break;
                        case auxiliary_accounting_energy_consumption_data:
                            pDlmsOut = new MeterDataAuxiliaryAccountingEnergyConsumptionDataOut();
                            break;
                        case auxiliary_cost_of_consumption_information:
                            pDlmsOut = new MeterDataAuxiliaryCostOfConsumptionInformationOut();
                            break;
                    }
                    pDlmsOut.class_id = DataEnums.ClassId.MeterData_class;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case Hdlc_setup_class:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new HDLCSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Hdlc_setup_class;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case Push_setup_class:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new PushSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.Push_setup_class;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case IPv4_Setup:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new IPV4SetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.IPv4_Setup;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case IPv6_Setup:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new IPV6SetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.IPv6_Setup;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                case TCP_UDP_Setup:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new TCPUDPSetUpOut();
                    pDlmsOut.class_id = DataEnums.ClassId.TCP_UDP_Setup;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;

                // Any class not listed above gets the generic DlmsIn with a DlmsGenOut carrying
                // the request's own class id.
                default:
                    pDlmsIn = new DlmsIn(requestDlms.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                    pDlmsIn.class_id = requestDlms.class_id;
                    pDlmsIn.AttributeId = requestDlms.AttributeId;
                    pDlmsOut = new DlmsGenOut();
                    pDlmsOut.class_id = requestDlms.class_id;
                    pDlmsOut.AttributeId = requestDlms.AttributeId;
                    pDlmsIn.ObisCode = requestDlms.ObisCode;
                    break;
            }
            // The built frame lands in data. pCosemRequestType, pDlmsIn and pDlmsOut stay set so
            // that SubmitDeviceResponse can interpret the reply.
            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, data);
            if (result != DlmsResult.next_req_available && result != DlmsResult.Success)
                Timber.v("Sender -> GetGeneralClassRequest, result " + result.toString() + "requestid " + requestDlms.getRequestId());
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetGeneralClassRequest, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "GetGeneralClassRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestDlms.getRequestId());
        }
        // Unlike the other builders, this method logs the final result on every path, Success
        // included.
        Timber.v("GetGeneralClassRequest result " + result.toString());
        return result;

    }

    /**
     * Builds a MeterData action from req, copying the method id, switch information, event
     * acknowledgement and WAN module method. The response slot is a plain MeterDataOut whatever
     * the method, so SubmitDeviceResponse returns that type for the reply.
     */
    public final DlmsResult SetMeterDataClassRequest(MeterDataDlmsRequest req, RefObjectDLMS<byte[]> data) {
        data.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;
        try {
            pCosemRequestType = DataEnums.CosemRequestType.Action;
            pMeterDataIn = new MeterDataIn(req.getRequestId(), pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pMeterDataIn.class_id = req.class_id;
            pMeterDataIn.AttributeId = req.AttributeId;
            pMeterDataIn.MethodId = req.MethodId;
            pMeterDataIn.SwitchInformation = req.SwitchInformation;
            pMeterDataIn.AcknowledgeEventInformation = req.AcknowledgeEventInformation;
            pMeterDataIn.wANModuleMethod = req.wANModuleMethod;
            pMeterDataIn.ObisCode = req.ObisCode;
            pDlmsIn = pMeterDataIn;
            pDlmsOut = new MeterDataOut();
            pDlmsOut.class_id = DataEnums.ClassId.MeterData_class;
            result = pHdlc.PerformCosemOperation(pCosemRequestType, pDlmsIn, data);
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> SetMeterDataClassRequest, result " + result.toString() + "requestid " + req.getRequestId());
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SetMeterDataClassRequest, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SetMeterDataClassRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + req.getRequestId());
        }
        return result;
    }

    /**
     * Asks pHdlc for an RR frame for requestId. Non-success results are returned without logging;
     * only a thrown exception is logged.
     */
    public final DlmsResult SendHdlcRR(int requestId, RefObjectDLMS<byte[]> data) {
        data.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;
        try {
            result = pHdlc.Hdlc_SendRR(requestId, data);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SendHdlcRR, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SendHdlcRR", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestId);
        }
        return result;
    }

    /**
     * Handles the AARE and, for HLS, the reply to the authentication challenge.
     */
    public final DlmsResult SubmitAARQResponse(int requestid, byte[] requestData, RefObjectDLMS<byte[]> data) {
        DlmsResult result = DlmsResult.unknown_result;
        data.argValue = null;
        try {
            // The first call after GetAARQRequest, or any call after pAarqOut was cleared, treats
            // requestData as the AARE.
            if (pAarqOut == null) {
                pHdlc.Hdlc_FillResponse(requestData);
                pAarqOut = new AarqOut();
                RefObjectDLMS<byte[]> aarq = new RefObjectDLMS<>(requestData);
                RefObjectDLMS<byte[]> calledAPTitle = new RefObjectDLMS<>(null);
                // pCosemRequestType and pAarqIn come from GetAARQRequest, so no other request
                // builder may run in between. aarq carries the frame in, and its possibly changed
                // value is read back into requestData.
                result = pHdlc.InterpretCompleteInformation(pCosemRequestType, pAarqIn, pAarqOut, aarq, calledAPTitle);
                requestData = aarq.argValue;
                if (result == DlmsResult.Success) {
                    // After a successful AARE, only High_Level and High_Level_GMAC build a
                    // reply_to_HLS_authentication action into data. MD5, SHA1, SHA256 and ECDSA
                    // throw UnsupportedOperationException, caught below as Failure, and any other
                    // mechanism sends nothing.
                    switch (pUserSettings.getAuthMechId()) {
                        case High_Level:
                            // The reply buffer starts at the challenge's length. EncryptWithAES
                            // may replace it, so the array is read back from reply afterwards.
                            byte[] replyBytes = new byte[pAarqOut.Challenge_S_to_C.length];
                            RefObjectDLMS<byte[]> reply = new RefObjectDLMS<byte[]>(replyBytes);
                            // The server-to-client challenge from the AARE is AES-encrypted with
                            // getTransKey(), and the result alone is the HLS reply.
                            AesHelper.EncryptWithAES(pUserSettings.getTransKey(), pAarqOut.Challenge_S_to_C, reply);
                            replyBytes = reply.argValue;
                            pActionAssociationLnIn = new ActionAssociationLnIn(requestid, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                            pActionAssociationLnIn.class_id = DataEnums.ClassId.Association_LN;
                            pActionAssociationLnIn.MethodId = DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.getValue();
                            pActionAssociationLnIn.rep_hls = new byte[replyBytes.length];
                            // The action targets logical name 0.0.40.0.0.255 with the method id of
                            // reply_to_HLS_authentication.
                            pActionAssociationLnIn.SetObisCode("0.0.40.0.0.255");
                            System.arraycopy(replyBytes, 0, pActionAssociationLnIn.rep_hls, 0, replyBytes.length);
                            // pHdlc writes the action frame into data. A non-null data is what
                            // keeps pAarqOut set for the second step.
                            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, data);
                            break;
                        case High_Level_GMAC:
                            RefObjectDLMS<AesGcmData> dlmsData = new RefObjectDLMS<AesGcmData>(null);
                            // The encryption input combines pSecurityControl, the client system
                            // title, the server's challenge, both keys and pInvocationCounter. A
                            // non-Success result skips the reply and leaves data null.
                            result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMEncryptionInput(pSecurityControl, pDlmsConfiguration.ClientSystemTitle, pAarqOut.Challenge_S_to_C,
                                    pUserSettings.getTransKey(), pUserSettings.getAuthKey(), dlmsData, pInvocationCounter));
                            if (result != DlmsResult.Success)
                                break;
                            DlmsExtension.ToDlmsResult(AesHelper.AesGcmEncrypt(dlmsData.argValue, 12));
                            // reply is the security control byte, the invocation counter and the GMAC tag
                            byte[] ba1 = {pSecurityControl};
                            // After AesGcmEncrypt, dlmsData supplies the invocation counter bytes
                            // and the GMac that follow the security control byte.
                            byte[] ba2 = CommonUserFun.ConcatByteArray(Extension.ToBytes(dlmsData.argValue.InvocationCounter), dlmsData.argValue.GMac);
                            // For example, if ba2 is n bytes long, bytes1 is n + 1 bytes, with the
                            // security control at index 0 and ba2 copied from index 1.
                            byte[] bytes1 = new byte[ba1.length + ba2.length];
                            System.arraycopy(ba1, 0, bytes1, 0, ba1.length);
                            System.arraycopy(ba2, 0, bytes1, ba1.length, ba2.length);
                            pActionAssociationLnIn = new ActionAssociationLnIn(requestid, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
                            pActionAssociationLnIn.class_id = DataEnums.ClassId.Association_LN;
                            pActionAssociationLnIn.MethodId = DataEnums.AssociationLNMethodId.reply_to_HLS_authentication.getValue();
                            pActionAssociationLnIn.rep_hls = new byte[bytes1.length];
                            pActionAssociationLnIn.SetObisCode("0.0.40.0.0.255");
                            System.arraycopy(bytes1, 0, pActionAssociationLnIn.rep_hls, 0, bytes1.length);
                            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, data);
                            break;
                        case High_Level_MD5:
                        case High_Level_SHA1:
                        case High_Level_SHA256:
                        case High_Level_ECDSA:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        default:
                            break;
                    }
                }
            } else {
                // Second step: requestData is the meter's answer to the HLS action. It is
                // interpreted against pActionAssociationLnIn into a new ActionAssociationLnOut,
                // and data may receive a further frame.
                pHdlc.Hdlc_FillResponse(requestData);
                pActionAssociationLnOut = new ActionAssociationLnOut();

                RefObjectDLMS<byte[]> encObj = new RefObjectDLMS<byte[]>(null);
                result = pHdlc.InterpretCompleteInformation(DataEnums.CosemRequestType.Action, pActionAssociationLnIn, pActionAssociationLnOut, data, encObj);
                if (result == DlmsResult.Success) {
                    switch (pUserSettings.getAuthMechId()) {
                        case High_Level:
                            // The client's own challenge is encrypted again with getTransKey() and
                            // must equal encChallenge_C_to_S byte for byte; otherwise the result
                            // is HLS_Association_Failed.
                            byte[] replyBytes1 = new byte[pAarqIn.Challenge_C_to_S.length];
                            RefObjectDLMS<byte[]> reply1 = new RefObjectDLMS<byte[]>(replyBytes1);
                            AesHelper.EncryptWithAES(pUserSettings.getTransKey(), pAarqIn.Challenge_C_to_S, reply1);
                            replyBytes1 = reply1.argValue;
                            if (!Arrays.equals(replyBytes1, pActionAssociationLnOut.encChallenge_C_to_S))
                                result = DlmsResult.HLS_Association_Failed;
                            break;
                        case High_Level_GMAC:
                            // Byte 0 of the meter's reply becomes pSecurityControl for this check
                            // and for later GMAC work on this instance. The bytes from
                            // SubArray(reply, 1, 4) are read as the meter's invocation counter.
                            pSecurityControl = pActionAssociationLnOut.encChallenge_C_to_S[0];
                            int invokeCounter = Extension.ToInt32(Extension.SubArray(pActionAssociationLnOut.encChallenge_C_to_S, 1, 4));
                            RefObjectDLMS<AesGcmData> dlmsData = new RefObjectDLMS<AesGcmData>(null);
                            // The expected tag is computed from the server system title taken from
                            // the AARE and the client's own challenge, the reverse pairing of the
                            // first step.
                            result = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMEncryptionInput(pSecurityControl, pAarqOut.ServerSystemTitle, pAarqIn.Challenge_C_to_S,
                                    pUserSettings.getTransKey(), pUserSettings.getAuthKey(), dlmsData, invokeCounter));
                            if (result == DlmsResult.Success) {
                                result = DlmsExtension.ToDlmsResult(AesHelper.AesGcmEncrypt(dlmsData.argValue, 12));
                                byte[] ba0 = {pSecurityControl};
                                byte[] ba1 = CommonUserFun.ConcatByteArray(Extension.ToBytes(dlmsData.argValue.InvocationCounter), dlmsData.argValue.GMac);
                                byte[] bytes1 = new byte[ba0.length + ba1.length];
                                System.arraycopy(ba0, 0, bytes1, 0, ba0.length);
                                System.arraycopy(ba1, 0, bytes1, ba0.length, ba1.length);
                                // The rebuilt security control, counter and GMAC tag must equal
                                // the meter's whole reply byte for byte; any difference marks HLS
                                // as failed.
                                if (!Arrays.equals(bytes1, pActionAssociationLnOut.encChallenge_C_to_S)) {
                                    result = DlmsResult.HLS_Association_Failed;
                                }
                            }
                            break;
                        case High_Level_MD5:
                        case High_Level_SHA1:
                        case High_Level_SHA256:
                        case High_Level_ECDSA:
                            throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
                        default:
                            break;
                    }
                }
            }
            // If no frame was produced for sending, pAarqOut is cleared so the next call starts
            // again with an AARE. This covers mechanisms that send no HLS reply, a failed AARE and
            // a second step that leaves data null.
            if (data.argValue == null)
                pAarqOut = null;
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> SubmitAARQResponse, result " + result.toString() + "requestid " + requestid);
        } catch (RuntimeException ex) {
            // An exception also clears pAarqOut, so a failed exchange does not leave the next call
            // in the second step.
            pAarqOut = null;
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitAARQResponse, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SubmitAARQResponse", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestid);
        }
        return result;
    }

    /**
     * Asks pHdlc for a DISC frame, which arrives in dataObj. The meter's answer is handled by
     * SubmitDISC.
     */
    public final DlmsResult GetDISCRequest(int requestid, RefObjectDLMS<byte[]> dataObj) {
        dataObj.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;
        try {
            result = pHdlc.SendDISC(requestid, dataObj);
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> GetDISCRequest, result " + result.toString() + "requestid " + requestid);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetDISCRequest, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "GetDISCRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestid);
        }
        return result;
    }

    /**
     * Asks pHdlc for an SNRM frame, which arrives in dataObj. The meter's answer is handled by
     * SubmitSNRM.
     */
    public final DlmsResult GetSNRMRequest(int requestid, RefObjectDLMS<byte[]> dataObj) {
        dataObj.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;
        try {
            result = pHdlc.SendSNRM(requestid, dataObj);
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> GetSNRMRequest, result " + result.toString() + "requestid " + requestid);
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetSNRMRequest, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "GetSNRMRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestid);
        }
        return result;
    }

    /**
     * Copies DataValue and StCode from the token action response into a new TokenRes. dlmsOut must
     * be an ActionTokenOut, or the cast throws ClassCastException; the returned result is always
     * Success.
     */
    public final DlmsResult InterpretTokenReading(DlmsOut dlmsOut, RefObjectDLMS<TokenRes> tokenRes) {
        DlmsResult result = DlmsResult.Success;
        tokenRes.argValue = new TokenRes();
        tokenRes.argValue.TokenResponseStatus.DataValue = ((ActionTokenOut) dlmsOut).DataValue;
        tokenRes.argValue.TokenResponseStatus.StCode = ((ActionTokenOut) dlmsOut).StCode;
        return result;
    }

    /**
     * Starts the association. A fresh AarqIn takes the maximum receive APDU size and the client
     * system title from the configuration, plus the current security control. pCosemRequestType is
     * set to Aarq so that the first SubmitAARQResponse step interprets the AARE.
     */
    public final DlmsResult GetAARQRequest(int requestid, RefObjectDLMS<byte[]> dataObj) {
        DlmsResult result = DlmsResult.unknown_result;
        dataObj.argValue = null;
        try {
            pAarqIn = new AarqIn(requestid, pDlmsConfiguration.ClientSystemTitle, pUserSettings.getSecurityControl());
            pAarqIn.MaxApduSizeRecv = pDlmsConfiguration.MaxApduSizeRecv;
            // The 16-byte random challenge stays in pAarqIn until the second SubmitAARQResponse
            // step checks the meter's reply against it. Calling GetAARQRequest again replaces it.
            pAarqIn.Challenge_C_to_S = SecurityHelper.GetRandomBytes(16);
            pAarqIn.ClientSystemTitle = pDlmsConfiguration.ClientSystemTitle;
            pCosemRequestType = DataEnums.CosemRequestType.Aarq;
            result = pHdlc.PerformCosemOperation(DataEnums.CosemRequestType.Aarq, pAarqIn, dataObj);
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            // Both paths return result; they differ only in logging.
            Timber.v("Sender -> GetAARQRequest, result " + result.toString() + "requestid " + requestid);
            return result;
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> GetAARQRequest, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "GetAARQRequest", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + requestid);
        }
        return result;
    }

    /**
     * Interprets the reply to the last request built. dlmsOut is set to pDlmsOut before decoding,
     * so the caller gets that DTO even when the result is a failure.
     */
    public final DlmsResult SubmitDeviceResponse(byte[] resData, RefObjectDLMS<byte[]> dataObj, RefObjectDLMS<DlmsOut> dlmsOut) {
        dataObj.argValue = null;
        DlmsResult result = DlmsResult.unknown_result;
        dlmsOut.argValue = pDlmsOut;
        try {
            // The frame is stored first. InterpretCompleteInformation then decodes it using
            // pCosemRequestType, pDlmsIn and pDlmsOut, and may put a further frame to send in
            // dataObj.
            pHdlc.Hdlc_FillResponse(resData);
            RefObjectDLMS<byte[]> calledApTitle = new RefObjectDLMS<byte[]>(null);
            result = pHdlc.InterpretCompleteInformation(pCosemRequestType, pDlmsIn, pDlmsOut, dataObj, calledApTitle);
            if (result == DlmsResult.next_req_available || result == DlmsResult.Success)
                return result;
            Timber.v("Sender -> SubmitDeviceResponse, result " + result.toString() + "requestid " + pDlmsIn.getRequestId());
        } catch (RuntimeException ex) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> SubmitDeviceResponse, result " + result.toString() + "Error Message "
                    + String.format("%1$s | %2$s | %3$s", "SubmitDeviceResponse", ex.getMessage(), CommonUserFun.GetStackTrackString(ex)) + "requestid " + pDlmsIn.getRequestId());
        }
        return result;
    }

    private ProfileSelectivity GetProfileSelectivity(ProfileFilter preq) {
        return null;
    }

}
