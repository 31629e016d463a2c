/*
 * Runs one DLMS session with a meter as an Android AsyncTask: it opens the link, performs one
 * requested action (a meter read, a token batch, supply connect, alert acknowledge, or WAN or
 * no-WAN commissioning) and reports the outcome through the communication callback. The worker
 * thread in doInBackground drives each exchange, but every call on dlmsClient happens in
 * onProgressUpdate on the UI thread. The worker publishes a step with a CustomObject, waits on
 * locker, and goes on once that step notifies. Frames go out over the IConnection and come back
 * one at a time through getAcknowledgement; the library turns them into Base64 frames to send and
 * into text that Gson parses. The shared isContinue flag stops every later step once any step
 * fails, and request ids are incremented and passed along so each command continues the numbering.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningNextStep;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningResponse;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.ixrinia.liberty.online.appDTO.ihd.UtrnInfo;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleOutAcknowledgement;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleRequestId;
import com.ixrinia.liberty.online.common.CommissioningRuleEngine;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventInformation;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.EndCommissioning;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataDlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.StartCommissioning;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SwitchInformation;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenDlmsReq;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenRes;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.TokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSSubActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Task inputs are one pair of action type and payload; progress items pair a library step with the
 * CustomObject it works on; the result pairs a success flag with the action's result object.
 * onPostExecute drops the provider and Gson, so each run needs a new agent, and AsyncTask itself
 * allows one execution per instance.
 */
public class DLMSAgent extends AsyncTask<Pair<DLMSActionType, Object>, Pair<DLMSSubActionType, DLMSAgent.CustomObject>, Pair<Boolean, Object>> {
    /**
     * Receives progress text through log and the final onSuccess or onError; it is dereferenced
     * without a check, so it must be assigned before execute.
     */
    public ICommunicationCallback communicationCallback;
    /**
     * Receives commissioning status changes and new network parameters, always from UI-thread
     * steps; it must be assigned before a commissioning action runs.
     */
    public ICommissioningCallback commissioningCallback;
    /**
     * Holds the last non-null result of sendToken, assigned before the follow-up balance read
     * fills its IHDData.
     */
    public MultipleTokenSendStatusDTO tempResult;
    /**
     * Per-stage state for the association, the link disconnect and the link setup; the worker
     * builds each one and the UI-thread steps fill in the library's outputs.
     */
    private CustomObject dlmsAARQObject;
    private CustomObject dlmsDisconnectObject;
    private CustomObject dlmsSNRMObject;
    /**
     * Created by the Init step on the UI thread; doInBackground skips every exchange if it is
     * still null after that step.
     */
    private Dlms dlmsClient;
    /**
     * Shared gate for every stage: UI-thread steps write it from isValid before notifying locker,
     * and worker methods set it false on a missing reply or a lost device. Once false, the
     * remaining stages of the run are skipped.
     */
    private boolean isContinue;
    private final IConnection connection;
    private IDLMSConfigProvider configProvider;
    private Gson gson;
    /**
     * Written from outside through setIsDeviceConnected and read by the worker before each
     * exchange; volatile so a change made on another thread reaches the running loop.
     */
    private volatile boolean mIsDeviceConnected = true;
    /**
     * Set true only in onPreExecute and never cleared afterwards, so it tells whether the task has
     * been started, not whether it is still running.
     */
    private boolean mIsDlmsAgentStarted = false;
    /**
     * Monitor for the worker and UI handshake: the worker holds it while publishing a step and
     * waiting, and onProgressUpdate takes it to notify after the step.
     */
    private final Object locker = new Object();
    /**
     * Text that the NotifyOnly step logs; the worker sets it just before publishing that step.
     */
    private String messageToNotify = "";
    /**
     * sendRequestToMeter allows DLMS_RETRY_COUNT + 1 sends, four in all, and
     * submitResponseToLibrary applies the same bound to receive-ready replies.
     */
    private final Integer DLMS_RETRY_COUNT = 3;
    /**
     * Number of tokens in the batch and the 1-based position of the token being sent; both stay -1
     * until sendToken starts, and they feed the GetSendTokenRequest log line and
     * processAuthFailToken.
     */
    private int tokenCount=-1;
    private int tokenSequence=-1;

    /**
     * Builds the Gson used by the UI-thread parsing steps and reads the WAN commissioning
     * parameters once, so later changes in the provider do not reach the commissioning flows.
     */
    public DLMSAgent(IConnection connection, IDLMSConfigProvider configProvider) {
        setIsDlmsAgentStarted(false);
        this.connection = connection;
        this.configProvider = configProvider;
        this.gson = new GsonBuilder().setDateFormat(SPOT_DLMS_DATE_FORMAT).registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();

        // The final field assigned here is declared among the constants below.
        wanCommissioningConfigParameters = configProvider.GetWanCommissioningParameters();
    }

    /**
     * Logical name of the object the token request targets in InitializeSendTokenRequest.
     */
    private static final String SEND_TOKEN_OBIS = "0.0.19.40.0.255";
    /**
     * Logical name used for every meter-data read and for the connect-supply, alert-acknowledge
     * and WAN module method requests.
     */
    private static final String METER_DATA_CLASS_OBIS = "0.0.96.80.0.255";
    /**
     * Attribute ids of the meter-data object; readMeter places one in CustomObject.attributeId and
     * the read step narrows it to a byte.
     */
    private static final long GENERAL_INFO_ATTRIBUTE = 2;    //General information
    private static final long ELECTRICAL_PARAM_ATTRIBUTE = 3;  //Electrical parameters
    private static final long ACCOUNT_INFO_ATTRIBUTE = 4; //Account information
    private static final long UTRN_HISTORY_ATTRIBUTE = 5; //UTRN history
    private static final long SUPPLY_SWITCH_ATTRIBUTE = 6;     //Supply switch information
    private static final long METER_GEN_UTRN_ATTRIBUTE = 7;    //Meter Generated UTRN
    private static final long HAN_DIAG_ATTRIBUTE = 8; //HAN Diagnostic Read
    private static final long ACCOUNT_BALANCE = 9;  //Account balance
    private static final long OUTSTANDING_DEBT = 10; //Outstanding debt Read
    /**
     * Date pattern without a time zone, applied to Date fields by both Gson instances in this
     * class.
     */
    private static final String SPOT_DLMS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final long ACCOUNTING_ENERGY_CONSUMPTION_DATA_ATTRIBUTE = 11;
    private static final long COST_OF_CONSUMPTION_INFO_ATTRIBUTE = 12;
    private static final long MANUFACTURING_SERIAL_NUMBER = 13;
    private static final long COUNTER_INFORMATION = 14;
    private static final long AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA = 15;
    private static final long AUXILIARY_COST_OF_CONSUMPTION_INFORMATION = 16;
    private static final long CONSUMER_LOAD_LIMIT_CONFIGURATION = 17;
    private static final long SEND_TOKEN_ATTRIBUTE = 1;
    /**
     * Retry counts, delays in seconds and the installation inactivity timeout used by the
     * commissioning flows.
     */
    private final WanCommissioningConfigParameters wanCommissioningConfigParameters;

    /**
     * Reports whether onPreExecute has run for this instance.
     */
    public boolean getIsDlmsAgentStarted() {
        return this.mIsDlmsAgentStarted;
    }

    private void setIsDlmsAgentStarted(boolean value) {
        Timber.v("setIsDlmsAgentStarted : %s",value);
        this.mIsDlmsAgentStarted = value;
    }

    /**
     * Runs on the UI thread before doInBackground, so the started flag is already true when the
     * first worker step is published.
     */
    @Override
    protected void onPreExecute() {
        Timber.v("onPreExecute");
        setIsDlmsAgentStarted(true);
    }

    /**
     * Clearing this makes each later exchange skip its send and set isContinue false, and makes
     * readMeter mark its result PartiallyRead.
     */
    public void setIsDeviceConnected(boolean value){
        Timber.v("setIsDeviceConnected : %s",value);
        mIsDeviceConnected = value;
    }

    /**
     * Drives one run on the worker thread: the Init step creates the library client, a disconnect
     * resets the link, SNRM sets the link up, AARQ opens the association, and then the requested
     * action runs. Each stage after the disconnect runs only while isContinue is true and the task
     * is not cancelled. Returns a true pair with the action's result, null when nothing was
     * produced, or a false pair when an exception escapes.
     */
    @Override
    protected Pair<Boolean, Object> doInBackground(Pair<DLMSActionType, Object>... params) {
        try {
            // The lock is taken before publishing so the UI thread cannot notify before this
            // thread waits; onProgressUpdate needs the same lock to notify and only gets it once
            // wait releases it.
            synchronized (locker) {
                publishProgress(new Pair(DLMSSubActionType.Init, null));
                locker.wait();
            }
            if (dlmsClient != null) {
                // Reset to true before the link disconnect; a missing reply to the disconnect sets
                // it false, which also skips SNRM, AARQ and the action.
                isContinue = true;
                performDLMSDisconnect(1);
                // Request ids run 1 for the disconnect, 2 for SNRM and 3 for AARQ; the action
                // methods start from 3 and add to it.
                int requestId = 1;
                // Cancellation is only checked between stages; a cancel that interrupts the thread
                // makes the current wait throw, which ends the run through the catch below.
                if (isContinue && !isCancelled()) {
                    requestId=2;
                    performSNRM(requestId);
                }
                if (isContinue && !isCancelled()) {
                    requestId++;
                    performAARQ(requestId);
                }
                if (isContinue && !isCancelled()) {
                    // Only the first parameter pair is used; its second value must match the
                    // action, such as a DLMSReadType for Read or a Number for AcknowledgeAlert, or
                    // the cast throws and the run ends with a false pair.
                    DLMSActionType dlmsActionType = params[0].first;
                    IHDMasterMeterData ihdMeterData;
                    MultipleTokenSendStatusDTO sendTokenStatus;
                    switch (dlmsActionType) {
                        case Read:
                            messageToNotify="Reading data from meter. Please wait...";
                            publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
                            // readMeter returns null only when the device is already disconnected,
                            // and onPostExecute treats a null payload as an error.
                            ihdMeterData = readMeter(requestId, (DLMSReadType) params[0].second);
                            return new Pair<>(true, ihdMeterData);
                        case SendToken:
                        case SendTokenWithMinimumData:
                            // sendToken returns null when the device is disconnected or no token
                            // text was given; the switch then breaks to the final null return,
                            // which onPostExecute reports as an error.
                            sendTokenStatus = sendToken(requestId, params[0].second);
                            if(sendTokenStatus != null){
                                tempResult= sendTokenStatus;
                                // The balance read follows only when every token was attempted and
                                // a status list exists; a batch that stopped early is returned
                                // without meter data.
                                if(sendTokenStatus.AreAllTokensAttempted && sendTokenStatus.SendTokenStatus != null && sendTokenStatus.SendTokenStatus.StatusDescriptionList != null){
                                    if(sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)){
                                        try{
                                            messageToNotify="Token(s) accepted by Meter. Retrieving balance";
                                            publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
                                            // SendTokenWithMinimumData reads only account and
                                            // general information, while SendToken reads every
                                            // attribute.
                                            if (dlmsActionType == DLMSActionType.SendTokenWithMinimumData) {
                                                ihdMeterData = readMeter(requestId, DLMSReadType.CustomRead);
                                            } else {
                                                ihdMeterData = readMeter(requestId, DLMSReadType.All);
                                            }
                                            sendTokenStatus.IHDData = ihdMeterData;
                                        }
                                        catch (Exception exception) {
                                            // A failed balance read is only logged; the token
                                            // result is still returned with IHDData left unset.
                                            Timber.e(exception);
                                        }
                                    }
                                    else if(sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering) ||sendTokenStatus.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering) ){
                                        // A duplicate report also triggers a full read, so the
                                        // caller still gets current meter data for a token the
                                        // meter has seen before.
                                        try{
                                            messageToNotify="This token has already been sent to the meter. Getting account balance...";
                                            publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
                                            ihdMeterData = readMeter(requestId, DLMSReadType.All);
                                            sendTokenStatus.IHDData = ihdMeterData;
                                        }
                                        catch (Exception exception) {
                                            Timber.e(exception);
                                        }
                                    }
                                }

                                return new Pair<>(true, sendTokenStatus);
                            }
                            break;
                        case ConnectSupply:
                            // Uses requestId + 1 for the switch command and passes the same value
                            // to the refresh read, whose own reads then count on from it.
                            ConnectSupplyResponse connectSupplyResponse = new ConnectSupplyResponse();
                            connectSupplyResponse.ConnectSupplyStatus = connectSupply(requestId + 1);
                            // Meter data is refreshed only when a status was parsed; the response
                            // is returned as success either way, with IHDMasterMeterData unset
                            // when no status came back.
                            if (connectSupplyResponse.ConnectSupplyStatus != null) {
                                try {
                                    messageToNotify="Refreshing data from meter. Please wait...";
                                    publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
                                    ihdMeterData = readMeter(requestId + 1, DLMSReadType.All);
                                    connectSupplyResponse.IHDMasterMeterData = ihdMeterData;
                                } catch (Exception exception) {
                                    Timber.e(exception);
                                }
                            }
                            return new Pair<>(true, connectSupplyResponse);
                        case AcknowledgeAlert:
                            AcknowledgeEventResponse acknowledgeEventResponse = new AcknowledgeEventResponse();
                            // acknowledgeAlert returns Failure when sending left isContinue false
                            // and null when nothing usable came back; only a non-null status leads
                            // to the refresh read.
                            acknowledgeEventResponse.AcknowledgeEventStatus = acknowledgeAlert(requestId + 1, params[0].second);
                            if (acknowledgeEventResponse.AcknowledgeEventStatus != null) {
                                try {
                                    messageToNotify="Refreshing data from meter. Please wait...";
                                    publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
                                    ihdMeterData = readMeter(requestId + 1, DLMSReadType.All);
                                    acknowledgeEventResponse.IHDMasterMeterData = ihdMeterData;
                                } catch (Exception exception) {
                                    Timber.e(exception);
                                }

                            }
                            return new Pair<>(true, acknowledgeEventResponse);
                        case Commissioning:
                            CommissioningResponse commissioningResponse = new CommissioningResponse();
                            // Stays false unless the closing EndCommissioning command is
                            // acknowledged.
                            commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = false;
                            requestId += 1;
                            try {
                                // An EndCommissioning with InstallationnotOver goes out before the
                                // flow starts, and its result is ignored.
                                endCommissioning(requestId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                // The flow returns its status together with the last request id it
                                // used, so the closing command continues the numbering from there.
                                Pair<CommissioningStatus, Integer> commissioningFlowStatusPair = executeCommissioningFlow(requestId+1, (StartCommissioningVO) params[0].second);
                                requestId = commissioningFlowStatusPair.second;
                                commissioningResponse.commissioningStatus = commissioningFlowStatusPair.first;
                                Timber.v("Status : %s",commissioningFlowStatusPair.first);
                                // On success the session is closed with InstallationOver, and a
                                // refused close turns the status into UnableToEndCommissioning;
                                // otherwise it is closed with InstallationnotOver, the flow's
                                // status is kept, and the flag records whether that close was
                                // acknowledged.
                                if (commissioningFlowStatusPair.first == CommissioningStatus.Success) {
                                    boolean isCommissioningCompleted = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationOver);
                                    if (isCommissioningCompleted) {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.Success;
                                        commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = true;
                                    } else {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.UnableToEndCommissioning;
                                    }
                                } else {
                                    boolean isCommissioningAborted = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                    commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = isCommissioningAborted;
                                    commissioningResponse.commissioningStatus = commissioningFlowStatusPair.first;
                                }
                            } catch (Exception exception) {
                                // An exception is only logged; the response still goes back as a
                                // true pair, with commissioningStatus as far as it was set, which
                                // can be null.
                                Timber.e(exception);
                            }
                            return new Pair<>(true, commissioningResponse);
                        // Same sequence as Commissioning, but the no-WAN flow stops once the
                        // module reports it is ready and polls no network parameters.
                        case ForceNoWANCommissioning:
                            Timber.v("ForceNoWANCommissioning : ");
                            commissioningResponse = new CommissioningResponse();
                            commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = false;
                            requestId += 1;
                            try {

                                endCommissioning(requestId, DataEnums.WANMeterInstallationStatus.InstallationnotOver);

                                Pair<CommissioningStatus, Integer> commissioningFlowStatusPair = executeNoWANCommissioningFlow(requestId+1, (StartCommissioningVO) params[0].second);
                                requestId = commissioningFlowStatusPair.second;
                                commissioningResponse.commissioningStatus = commissioningFlowStatusPair.first;
                                Timber.v("Status : %s",commissioningFlowStatusPair.first);
                                if (commissioningFlowStatusPair.first == CommissioningStatus.Success) {
                                    boolean isCommissioningCompleted = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationOver);
                                    if (isCommissioningCompleted) {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.Success;
                                        commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = true;
                                    } else {
                                        commissioningResponse.commissioningStatus = CommissioningStatus.UnableToEndCommissioning;
                                    }
                                } else {
                                    boolean isCommissioningAborted = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                                    commissioningResponse.isEndCommissioningCommandExecutedSuccessfully = isCommissioningAborted;
                                    commissioningResponse.commissioningStatus = commissioningFlowStatusPair.first;
                                }
                            } catch (Exception exception) {
                                Timber.e(exception);
                            }

                            return new Pair<>(true, commissioningResponse);
                        // Any other action type reaches the final null return.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from any exchange, including a failed payload cast or an interrupted
            // wait, end the run with a false pair.
            Timber.e(e);
            return new Pair<>(false, null);
        }
        // Reached when the link setup failed, the task was cancelled before the action, or the
        // action produced no result; onPostExecute reports it as MeterNotResponding. For a
        // cancelled task AsyncTask skips onPostExecute, so no callback result is delivered.
        return null;
    }

    // Runs on the UI thread: calls into the native DLMS library for the worker thread, which waits on locker until notified.
    @Override
    protected void onProgressUpdate(Pair<DLMSSubActionType, CustomObject>... progressValues) {
        // Each step reads and writes fields of the CustomObject in the first pair and then
        // notifies locker at the end; error text the library puts in an exception holder becomes
        // isContinue false. Only the first item is handled, matching the single pair the worker
        // publishes each time.
        Timber.v(progressValues[0].first.toString());
        RefObjectDLMS<String> exception;
        switch (progressValues[0].first) {
            case Init:
                // The three flags and the connection type are fixed here, and the client serves
                // this run only.
                dlmsClient = new Dlms(
                        false,
                        false,
                        false,
                        DataEnums.ConnectionTypeDetailed.OnDemandTcp);
                break;
            case GetDisconnectRequest:
                // Fresh holders are made for each library call; the library writes the frame to
                // send into requestData and any error text into exception.
                progressValues[0].second.requestData = new RefObjectDLMS<String>(null);
                exception = new RefObjectDLMS<String>(null);
                progressValues[0].second.dlmsResult = dlmsClient.GetDISCRequest(progressValues[0].second.requestId, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case ParseDisconnectResponse:
                exception = new RefObjectDLMS<String>(null);
                progressValues[0].second.dlmsResult = dlmsClient.SubmitDISC(progressValues[0].second.responseData, progressValues[0].second.requestId, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GetSNRMRequest:
                // Keeps the value already in requestData while replacing the holder; performSNRM
                // passes a holder with null, so the library starts from an empty one.
                progressValues[0].second.requestData = new RefObjectDLMS<String>(progressValues[0].second.requestData.argValue);
                exception = new RefObjectDLMS<String>(null);
                progressValues[0].second.dlmsResult = dlmsClient.GetSNRMRequest(progressValues[0].second.requestId, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case ParseSNRMResponse:
                exception = new RefObjectDLMS<String>(null);
                // The parse result is stored, but performSNRM only looks at isContinue afterwards.
                progressValues[0].second.dlmsResult = dlmsClient.SubmitSNRM(progressValues[0].second.responseData, progressValues[0].second.requestId, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GetAARQRequest:
                progressValues[0].second.requestData = new RefObjectDLMS<String>(progressValues[0].second.requestData.argValue);
                exception = new RefObjectDLMS<String>(null);
                progressValues[0].second.dlmsResult = dlmsClient.GetAARQRequest(progressValues[0].second.requestId, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case ParseAARQResponse:
                exception = new RefObjectDLMS<String>(null);
                // The third holder receives the next frame of the association, if any (the HLS
                // reply_to_HLS_authentication action), which performAARQ sends. Only the last
                // holder is checked for failure. The AARQ result is not stored, so
                // dlmsAARQObject.dlmsResult stays null.
                progressValues[0].second.requestData = new RefObjectDLMS<String>(null);
                dlmsClient.SubmitAARQResponse(progressValues[0].second.requestId, progressValues[0].second.responseData, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case InitializeReadMeterDataRequest:
                // Builds a GET for one attribute of the meter-data object; requestData receives
                // the Base64 frame that executeRead sends.
                DlmsRequest dlmsRequest = new DlmsRequest(progressValues[0].second.requestId);
                dlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                dlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                dlmsRequest.AttributeId = (byte) progressValues[0].second.attributeId;
                progressValues[0].second.requestData = new RefObjectDLMS<String>(null);
                exception = new RefObjectDLMS<String>(null);
                progressValues[0].second.dlmsResult = dlmsClient.GetGeneralClassRequest(dlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case SubmitDeviceResponse:
                exception = new RefObjectDLMS<String>(null);
                // responseToSend receives any further frame the library wants sent after this
                // reply, and meterResponse receives the decoded text; submitResponseToLibrary
                // keeps looping while the former has text.
                progressValues[0].second.responseToSend = new RefObjectDLMS<String>(null);
                progressValues[0].second.meterResponse = new RefObjectDLMS<String>(null);
                progressValues[0].second.dlmsResult = dlmsClient.SubmitDeviceResponse(progressValues[0].second.responseData, progressValues[0].second.responseToSend, progressValues[0].second.meterResponse, exception);
                // The four-argument check lets a non-zero result through as long as meterResponse
                // carries text.
                isContinue = isValid(progressValues[0].second.requestId, progressValues[0].second.dlmsResult, exception, progressValues[0].second.meterResponse);
                break;
            case InitializeSendTokenRequest:
                // No library call happens here, so isContinue keeps its value; the request object
                // built here is reused for every token of the batch, with only Token and TokenSize
                // changed per token.
                progressValues[0].second.dlmsResult = null;
                progressValues[0].second.requestData = new RefObjectDLMS<String>(null);
                progressValues[0].second.tokenRequest = new TokenDlmsReq(progressValues[0].second.requestId);
                progressValues[0].second.tokenRequest.class_id = DataEnums.ClassId.TokenGateway;
                progressValues[0].second.tokenRequest.SetObisCode(SEND_TOKEN_OBIS);
                progressValues[0].second.tokenRequest.MethodId = DataEnums.TokenMethodId.Enter.getValue();
                progressValues[0].second.tokenRequest.AttributeId = 1;
                break;
            case GetRRFrame:
                exception = new RefObjectDLMS<String>(null);
                progressValues[0].second.rrFrame = new RefObjectDLMS<String>(null);
                // Asks the library for a receive-ready frame to send when the meter did not
                // answer; getRRRequestFromLibrary reads it from rrFrame.
                progressValues[0].second.dlmsResult = dlmsClient.SendRR(progressValues[0].second.requestId, progressValues[0].second.rrFrame, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GetSendTokenRequest:
                exception = new RefObjectDLMS<String>(null);
                // Token is the Base64 text from processToken and TokenSize the character count of
                // the raw token, narrowed to a byte; a 20-digit token gives 20.
                progressValues[0].second.tokenRequest.Token = progressValues[0].second.encodedToken;
                progressValues[0].second.tokenRequest.TokenSize = (byte) progressValues[0].second.tokenSize;
                // The log line uses the shared tokenSequence and tokenCount, so it reads, for
                // example, Sending token 2 of 3 while the second of three tokens is sent.
                communicationCallback.log( String.format("Sending token %s of %s for transaction ID : %s",tokenSequence,tokenCount, configProvider.GetTokenTransactionId()));
                progressValues[0].second.dlmsResult = dlmsClient.SetTokenClassRequest(progressValues[0].second.tokenRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case InterpretSendTokenResponse:
                exception = new RefObjectDLMS<String>(null);
                // Turns the meter's decoded reply into token response text in tokenResponseData;
                // with the four-argument check a non-zero result still passes when that text is
                // present.
                progressValues[0].second.dlmsResult = dlmsClient.InterpretTokenReading(progressValues[0].second.meterResponse.argValue, progressValues[0].second.tokenResponseData, exception);
                isContinue = isValid(progressValues[0].second.requestId, progressValues[0].second.dlmsResult, exception, progressValues[0].second.tokenResponseData);
                break;
            case GsonDeserializeSendTokenResponse:
                // tokenStatus stays null when the JSON parses to nothing, and processToken then
                // returns a status with no bit list, which stops the batch.
                progressValues[0].second.tokenResponse = gson.fromJson(progressValues[0].second.tokenResponseData.argValue, new TypeToken<TokenRes>() {
                }.getType());
                if (progressValues[0].second.tokenResponse != null) {
                    progressValues[0].second.tokenStatus = progressValues[0].second.tokenResponse.TokenResponseStatus;
                }
                break;
            case GetAcknowledgeAlertRequest:
                exception = new RefObjectDLMS<String>(null);
                MeterDataDlmsRequest meterDataDlmsRequest = new MeterDataDlmsRequest(progressValues[0].second.requestId);
                Timber.v("Ack for alert bit : %s",progressValues[0].second.eventId);
                // The event id is narrowed to a short, and the request is a method call on the
                // meter-data object with the mobile application as originator.
                AcknowledgeEventInformation acknowledgeEventInformation = new AcknowledgeEventInformation();
                acknowledgeEventInformation.originatorIdentifer = DataEnums.OriginatorIdentifer.MobileApplication;
                acknowledgeEventInformation.eventIdentifier = (short)progressValues[0].second.eventId;
                meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                meterDataDlmsRequest.AcknowledgeEventInformation = acknowledgeEventInformation;
                meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.AcknowledgeEvent.getValue();
                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GsonDeserializeAcknowledgeAlertResponse:
                Timber.v("Acknowledge Alert out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GetConnectSupplyRequest:
                exception = new RefObjectDLMS<String>(null);
                meterDataDlmsRequest = new MeterDataDlmsRequest(progressValues[0].second.requestId);
                // Always asks to close the main supply switch with the mobile application as
                // originator; nothing from the caller changes these values.
                SwitchInformation switchInformation = new SwitchInformation();
                switchInformation.originatorIdentifer = DataEnums.OriginatorIdentifer.MobileApplication;
                switchInformation.intendedSwitchStatus = DataEnums.SwitchStatus.SupplySwitchClosedSupplyOn;
                switchInformation.switchIdentifier = DataEnums.SwitchIdentifier.MainSupplySwitch;
                meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
                meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
                meterDataDlmsRequest.SwitchInformation = switchInformation;
                meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.ConnectSupply.getValue();
                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GsonDeserializeConnectSupplyResponse:
                Timber.v("Connect supply out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeIsModuleReadyForCommissioningResponse:
                Timber.v("Is module ready for commissioning out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeGetNetworkParameters:
                Timber.v("Get network parameters out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                // The parsed network parameters, possibly null, go to the commissioning callback
                // on every poll, before the worker decides what to do with them.
                if(progressValues[0].second.meterDataOut != null && progressValues[0].second.meterDataOut.wANModuleMethodOut!=null){

                    commissioningCallback.OnNetworkParamsChanged(progressValues[0].second.meterDataOut.wANModuleMethodOut.networkParameters);
                }
                break;
            case NotifyOnly:
                // Logs messageToNotify and skips the notify at the end, so the worker publishes
                // this step without waiting.
                communicationCallback.log(messageToNotify);
                break;
            case ModuleIsReadyForCommissioning:
                commissioningCallback.OnCommissioningStatusChanged(CommissioningStatus.ModuleReadyForCommissioning);
                break;
            case GetStartCommissioningRequest:
                exception = new RefObjectDLMS<String>(null);
                StartCommissioning startCommissioning = new StartCommissioning();
                // Site id and antenna type come from the CustomObject filled by
                // startCommissioning; the configured inactivity timeout is narrowed to a short.
                startCommissioning.SiteIdentifierStr = progressValues[0].second.siteId;
                startCommissioning.Antenna_Type = progressValues[0].second.antennaType;
                startCommissioning.InstallationInactivityTimeout = (short)this.wanCommissioningConfigParameters.InstallationInactivityTimeoutInSeconds;

                WANModuleMethod wanModuleMethod = new WANModuleMethod();
                // The request identifier is narrowed to a byte and widened again to a short, as in
                // every WAN module step below.
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.StartCommissioning.getValue().byteValue();
                wanModuleMethod.methodLength = 1 + 4;
                wanModuleMethod.startCommissioning = startCommissioning;

                meterDataDlmsRequest = getWanModuleDlmsRequest(progressValues[0].second.requestId, wanModuleMethod);
                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GsonDeserializeStartCommissioningResponse:
                Timber.v("Start commissioning out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeSwitchWanAntennaResponse:
                Timber.v("Switch Wan Antenna out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GsonDeserializeEndCommissioningResponse:
                Timber.v("End Commissioning out :%s",progressValues[0].second.meterResponse.argValue);
                progressValues[0].second.meterDataOut = gson.fromJson(progressValues[0].second.meterResponse.argValue, new TypeToken<MeterDataOut>() {
                }.getType());
                break;
            case GetIsModuleReadyForCommissioning:
                // StartCommissioningSuccess is reported each time readiness is polled, so the
                // callback can receive it several times in one run.
                commissioningCallback.OnCommissioningStatusChanged(CommissioningStatus.StartCommissioningSuccess);
                exception = new RefObjectDLMS<String>(null);
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.IsModuleReadyForCommissioning.getValue().byteValue();
                wanModuleMethod.methodLength = 1 + 1;
                meterDataDlmsRequest = getWanModuleDlmsRequest(progressValues[0].second.requestId, wanModuleMethod);
                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case GetNetworkParameters:
                exception = new RefObjectDLMS<String>(null);
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.GetNetworkParameters.getValue().byteValue();
                wanModuleMethod.methodLength = 1 + 1;
                meterDataDlmsRequest = getWanModuleDlmsRequest(progressValues[0].second.requestId, wanModuleMethod);
                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case SwitchWanAntenna:
                exception = new RefObjectDLMS<String>(null);
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.SwitchWanAntenna.getValue().byteValue();
                wanModuleMethod.methodLength = 1 + 1;
                meterDataDlmsRequest = getWanModuleDlmsRequest(progressValues[0].second.requestId, wanModuleMethod);
                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            case EndCommissioning:
                exception = new RefObjectDLMS<String>(null);
                EndCommissioning endCommissioning = new EndCommissioning();
                // Any status other than InstallationOver, null included, is sent as
                // InstallationnotOver.
                endCommissioning.Meter_Installation_Status = ((progressValues[0].second.installationStatus) != DataEnums.WANMeterInstallationStatus.InstallationOver) ? DataEnums.WANMeterInstallationStatus.InstallationnotOver : DataEnums.WANMeterInstallationStatus.InstallationOver;
                wanModuleMethod = new WANModuleMethod();
                wanModuleMethod.requestIdentifier = (short) WanModuleRequestId.EndCommissioning.getValue().byteValue();
                wanModuleMethod.methodLength = 1 + 2;
                wanModuleMethod.endCommissioning = endCommissioning;

                meterDataDlmsRequest = getWanModuleDlmsRequest(progressValues[0].second.requestId, wanModuleMethod);

                progressValues[0].second.dlmsResult = dlmsClient.SetMeterDataClassRequest(meterDataDlmsRequest, progressValues[0].second.requestData, exception);
                isContinue = isValid(progressValues[0].second.requestId, exception);
                break;
            default:
                break;
        }
        // The worker publishes these two steps without waiting, so only the other steps notify; a
        // notify for them could release a later wait before its step has run.
        if(progressValues[0].first != DLMSSubActionType.NotifyOnly && progressValues[0].first != DLMSSubActionType.ModuleIsReadyForCommissioning){
            synchronized (locker) {
                locker.notify();
            }
        }
    }

    /**
     * Runs on the UI thread with doInBackground's result. Success needs a true flag and a non-null
     * payload, and then the connection is closed only when the provider asks for it; any other
     * result closes the connection and reports MeterNotResponding. The provider and Gson are
     * cleared afterwards, so the instance cannot be reused.
     */
    @Override
    protected void onPostExecute(Pair<Boolean, Object> result) {
        if (result != null && result.first && result.second != null ) {
            if (this.connection != null && configProvider.IsDisconnectBlePostOperation()) {
                Timber.v("on Post Execute");
                this.connection.Disconnect();
            }
            communicationCallback.onSuccess(result.second);

        } else {
            if (this.connection != null) {
                Timber.v("on Post Execute error condition");
                this.connection.Disconnect();
            }
            communicationCallback.onError(Enums.CommunicationErrorCodes.MeterNotResponding, "Communication with meter disconnected. Please try again.");
        }
        configProvider = null;
        gson = null;
    }

    /**
     * True only for a status without error text whose non-empty list contains Authentication_Fail;
     * other bits may be present as well.
     */
    private boolean checkIfAuthFailure(SendTokenStatus sendTokenStatus){
        if(sendTokenStatus != null && Shared.isNullOrEmpty(sendTokenStatus.ErrorMessage) && sendTokenStatus.StatusDescriptionList!=null && sendTokenStatus.StatusDescriptionList.size()>0 && ( sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Authentication_Fail))){
            return  true;
        }
        return false;
    }

    /**
     * A token lets the loop move on when it has no error text and its list holds success or either
     * duplicate bit; a status with no list, as from a skipped or failed exchange, stops the loop.
     */
    private boolean allowNextToken(SendTokenStatus sendTokenStatus){
        return  (sendTokenStatus != null && Shared.isNullOrEmpty(sendTokenStatus.ErrorMessage) && sendTokenStatus.StatusDescriptionList!=null && sendTokenStatus.StatusDescriptionList.size()>0 && ( sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful) || sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering) || sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering))  ) ;
    }

    /**
     * Matching here is exact and case-sensitive, while processAuthFailToken compares with
     * equalsIgnoreCase; a null list throws inside Arrays.asList and yields false.
     */
    private boolean checkIfLastAcceptedTokenIsPartOfCurrentToken(String[] currentTokenList, String lastAcceptedToken) {
        try {
            return Arrays.asList(currentTokenList).contains(lastAcceptedToken);
        } catch (Exception exception) {
            Timber.e(exception);
            return false;
        }
    }

    /**
     * Recovery after an authentication failure: reads only the UTRN history, takes its first entry
     * as the meter's latest accepted token and, if that token is in this batch, marks every token
     * up to it as accepted. Returns true when the marking reached that token. When the history is
     * empty or unreadable tokenSequence is left alone, and when the token belongs to another batch
     * tokenSequence advances by one.
     */
    private boolean processAuthFailToken(int requestId, String[] tokenList) throws Exception {
        messageToNotify="Retrieving last accepted token";
        publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
        // The read starts from one more than the token request's id that sendToken passes in.
        IHDMasterMeterData ihdMeterData = readMeter(requestId + 1, DLMSReadType.UTRNHistory);
        if (ihdMeterData != null) {
            // UTRNHistoryInfo is an empty string after a failed read and null after a skipped one;
            // parseUTRNHistory turns both into null.
            MeterDataUtrnHistory meterDataUtrnHistory = parseUTRNHistory(ihdMeterData.UTRNHistoryInfo);
            String lastKnownAcceptedToken = getLatestUtrn(meterDataUtrnHistory);
            if(!Shared.isNullOrEmpty(lastKnownAcceptedToken)){
                Timber.v("Last accepted token : %s",lastKnownAcceptedToken);
                boolean isLastAcceptedTokenFound = checkIfLastAcceptedTokenIsPartOfCurrentToken(tokenList, lastKnownAcceptedToken);
                if (isLastAcceptedTokenFound) {
                    boolean isTokenFound = false;
                    // This walks the list from index 0, not from tokenSequence. Tokens before the
                    // failed one are marked again, and tokenSequence moves to the token after the
                    // last one marked.
                    for (int i = 0; i < tokenList.length; i++) {
                        Timber.v(i+" : "+tokenList[i]);
                        SendTokenStatus sendTokenStatus = new SendTokenStatus();
                        sendTokenStatus.StatusDescriptionList = new ArrayList<>();
                        sendTokenStatus.StatusDescriptionList.add(TokenTransferBitMask.Transaction_Successful);
                        sendTokenStatus.TokenTransactionStatusCode= DataEnums.TokenTransactionStatusCode.TokenExecutionOk;
                        // Each token is recorded as accepted both by position and by token text,
                        // and tokenSequence points past it. Example: tokens A, B, C with B as the
                        // latest accepted end with A and B marked and tokenSequence 3, so
                        // sendToken goes on with C.
                        configProvider.SetSubTokenTransactionStatus(i + 1, Enums.TokenTransactionStatus.Accepted);
                        configProvider.SetSubTokenTransactionStatus(tokenList[i], sendTokenStatus);
                        tokenSequence = i + 2;
                        if (tokenList[i].equalsIgnoreCase(lastKnownAcceptedToken)) {
                            isTokenFound = true;
                            Timber.v("Last accepted token found in current token");
                            break;
                        }
                    }
                    return isTokenFound;
                }
                else{
                    Timber.v("Last accepted token NOT found in current token");
                    tokenSequence++;
                }
            }
        }
        return false;
    }

    /**
     * Sends a batch of tokens one at a time within the open association and builds the batch
     * result. The token request object is initialised once, then each token not yet recorded as
     * accepted for the current transaction id goes through processToken. The loop stops on the
     * first token whose status does not allow the next one, unless authentication-failure recovery
     * lets it continue. Returns null only when the device is disconnected or the value is null.
     */
    private MultipleTokenSendStatusDTO sendToken(int requestId, Object value)throws Exception{
        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO=null;
        if (mIsDeviceConnected && value != null) {
            SendTokenStatus sendTokenStatus = new SendTokenStatus();
            // The payload text is split into tokens by Utils.RemoveSpecialCharactersAndSplitToken;
            // tokenSequence is 1-based, so token n is tokenList[n - 1].
            String[] tokenList = Utils.RemoveSpecialCharactersAndSplitToken(value.toString());
            tokenCount = tokenList.length;
            tokenSequence=1;
            CustomObject customObject = new CustomObject();
            // The initialise step only builds the request object, using requestId + 1;
            // processAuthFailToken later reads with one more than that.
            synchronized (locker) {
                customObject.requestId = ++requestId;
                publishProgress(new Pair(DLMSSubActionType.InitializeSendTokenRequest, customObject));
                locker.wait();
            }
            Timber.v("After-InitializeSendTokenRequest");
            boolean isSuccess = true;
            // Stays false when every token was already recorded as accepted, which selects the
            // result built at the end.
            boolean firstTokenAttempted = false;
            while (isSuccess && tokenSequence <= tokenCount) {
                // Tokens already accepted for this transaction id are skipped without contacting
                // the meter, so a batch sent before resumes at its first unaccepted token.
                if(!configProvider.IsSubTokenTokenAccepted(tokenList[tokenSequence-1],configProvider.GetTokenTransactionId())) {
                    // The provider sees the token as pending before the exchange; processToken
                    // records its final status afterwards.
                    configProvider.SetSubTokenTransactionStatus(tokenSequence, Enums.TokenTransactionStatus.Pending);
                    sendTokenStatus = processToken(tokenList[tokenSequence - 1], customObject);
                    isSuccess = allowNextToken(sendTokenStatus);
                    // Recovery is tried only for multi-token sends. If it runs without throwing,
                    // the loop goes on after the last token the meter accepted; when recovery did
                    // not move past the failed token, that token is skipped.
                    if(!isSuccess && tokenList.length>1 && checkIfAuthFailure(sendTokenStatus)){
                        Timber.v("Auth failure token");
                        int sequenceBeforeRecovery = tokenSequence;
                        try{
                            processAuthFailToken(requestId, tokenList);
                            isSuccess = true;
                        }
                        catch (Exception e){
                            Timber.e(e);
                        }
                        // Example: three tokens, authentication fails on token 2 and the meter's
                        // latest accepted token is token 1; recovery marks token 1 and sets
                        // tokenSequence to 2, which is raised to 3 here.
                        if(tokenSequence <= sequenceBeforeRecovery){
                            tokenSequence = sequenceBeforeRecovery + 1;
                        }
                    }
                    else{
                        tokenSequence++;
                    }
                    firstTokenAttempted = true;

                }
                else{
                    tokenSequence++;
                }
            }

            // The loop can only stop with tokenSequence at or below tokenCount when isSuccess is
            // false, so AreAllTokensAttempted is always false in this branch and
            // CurrentPendingTokenSequence is the failed token's position. Example: three tokens
            // failing at token 2 give tokenSequence 3 and pending 2.
            if(tokenSequence <= tokenCount){
                if(!isSuccess ){
                    Timber.v("isSubTokenSendSuccess : %s",isSuccess);
                    multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                    multipleTokenSendStatusDTO.AreAllTokensAttempted=  (tokenSequence-1) == tokenCount;
                    multipleTokenSendStatusDTO.CurrentPendingTokenSequence=tokenSequence-1;
                    multipleTokenSendStatusDTO.SendTokenStatus = sendTokenStatus;
                    multipleTokenSendStatusDTO.TotalTokenCount=tokenCount;
                }
            }
            else {
                // Reached when the loop went past the last token, whether that token succeeded or
                // failed; SendTokenStatus is the last token's status, or the initial empty one
                // when every token was skipped.
                multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                multipleTokenSendStatusDTO.AreAllTokensAttempted=true;
                multipleTokenSendStatusDTO.CurrentPendingTokenSequence=tokenSequence-1;
                multipleTokenSendStatusDTO.SendTokenStatus = sendTokenStatus;
                multipleTokenSendStatusDTO.TotalTokenCount=tokenCount;
            }

            // When no token needed sending, the result is replaced by one reporting
            // Duplicate_Transaction_Engineering with TokenExecutionOk, which doInBackground
            // handles like a duplicate. Example: two tokens both recorded as accepted move
            // tokenSequence from 1 to 3, and 3 - 1 equals 2. An empty token list also ends here,
            // since 1 - 1 equals 0.
            if(tokenSequence-1 == tokenCount && isSuccess && !firstTokenAttempted){
                multipleTokenSendStatusDTO = new MultipleTokenSendStatusDTO();
                multipleTokenSendStatusDTO.SendTokenStatus = new SendTokenStatus();
                multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode= DataEnums.TokenTransactionStatusCode.TokenExecutionOk;
                multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList = new ArrayList<>();
                multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.add(TokenTransferBitMask.Duplicate_Transaction_Engineering);

            }
        } else {
            // A disconnected device or a null payload makes the later stages of the run skip.
            isContinue = false;
        }
        Timber.v("is continue:%s",isContinue);
        return multipleTokenSendStatusDTO;
    }

    /**
     * Runs one token through the library and the meter: build the token request, send it with
     * retries, have the library interpret the reply, then parse that as JSON. Each stage runs only
     * if the previous one produced text and isContinue is still true; a skipped stage leaves the
     * status without a list. Any exception sets ErrorMessage, and the status, whatever it holds,
     * is handed to the provider for this token.
     */
    private SendTokenStatus processToken(String token, CustomObject customObject){
        SendTokenStatus sendTokenStatus = new SendTokenStatus();
        try{
            Timber.v("Process token: %s",token);
            // The token text passes through HexUtils.asciiIntToByteArray and is then
            // Base64-encoded, the form the library takes for the token field.
            byte[] i = Base64.encode(HexUtils.asciiIntToByteArray(token), Base64.DEFAULT);
            customObject.encodedToken = new String(i, StandardCharsets.UTF_8);
            customObject.tokenSize = token.length();
            customObject.requestData = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair(DLMSSubActionType.GetSendTokenRequest, customObject));
                locker.wait();
            }
            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] meterRequest = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);
                if (meterRequest != null) {
                    // meterResponse receives the library's decoded reply text; sendRequestToMeter
                    // also sets isContinue to whether any reply arrived.
                    customObject.meterResponse = sendRequestToMeter(meterRequest, customObject);
                    synchronized (locker) {
                        customObject.tokenResponseData = new RefObjectDLMS<String>(null);
                        publishProgress(new Pair(DLMSSubActionType.InterpretSendTokenResponse, customObject));
                        locker.wait();
                    }
                    if (isContinue && customObject.tokenResponseData != null && customObject.tokenResponseData.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair(DLMSSubActionType.GsonDeserializeSendTokenResponse, customObject));
                            locker.wait();
                        }
                        if (customObject.tokenStatus != null) {
                            Timber.v("Status Code : %s",customObject.tokenStatus.StCode.toString());
                            // The status code and the bit list from TokenStatus become the token's
                            // result; allowNextToken and checkIfAuthFailure look only at the list
                            // and the error text.
                            sendTokenStatus.TokenTransactionStatusCode = customObject.tokenStatus.StCode;
                            sendTokenStatus.StatusDescriptionList = customObject.tokenStatus.getTokenTransferBitmaskList();
                            Timber.v("Token Transaction Status Code : %s",customObject.tokenStatus.StCode.toString());
                        }
                    } else {
                        Timber.v("Send token : %s",DlmsResult.forValue(customObject.dlmsResult.getValue()).toString());
                    }
                }
            }
        }
        catch (Exception exception){
            // The fixed error text makes both allowNextToken and checkIfAuthFailure false for this
            // token, which ends the batch loop.
            sendTokenStatus.ErrorMessage = "Communication error";
            Timber.e(exception);
        }
        finally{
            // Runs after an exception too, so the provider has a status for every token processed,
            // possibly one with no list.
            configProvider.SetSubTokenTransactionStatus(token,sendTokenStatus);
        }
        return sendTokenStatus;
    }

    /**
     * The first entry of utrn_information is taken as the latest; a null history, a null or empty
     * array, or a null first entry give null.
     */
    private String getLatestUtrn(MeterDataUtrnHistory meterDataUtrnHistory) {
        if (meterDataUtrnHistory != null) {
            if (meterDataUtrnHistory.utrn_information != null && meterDataUtrnHistory.utrn_information.length > 0) {
                UtrnInfo utrnInfo = meterDataUtrnHistory.utrn_information[0];
                if (utrnInfo != null) {
                    return utrnInfo.getRawUTRN();
                }
            }
        }
        return null;
    }

    /**
     * Builds its own Gson configured like the field and parses on the worker thread; null or empty
     * text and parse errors give null.
     */
    private MeterDataUtrnHistory parseUTRNHistory(String utrnJSON) {
        try {
            Gson gson = new GsonBuilder().setDateFormat(SPOT_DLMS_DATE_FORMAT).registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
            if (utrnJSON != null && !utrnJSON.isEmpty()) {
                return gson.fromJson(utrnJSON, new TypeToken<MeterDataUtrnHistory>() {
                }.getType());
            }
        } catch (Exception exception) {
            Timber.e(exception);
        }
        return null;
    }

    /**
     * WAN commissioning: start commissioning, poll until the WAN module is ready, switch to the
     * external antenna if it was requested and the meter reports another type, then poll network
     * parameters and let CommissioningRuleEngine choose each next step. Each exchange increments
     * requestId, and every return pairs a status with the last id used. Cancellation is checked
     * before each poll; an exception, or polls running out without a deciding step, yields
     * Unknown.
     */
    private Pair<CommissioningStatus, Integer> executeCommissioningFlow(int requestId, StartCommissioningVO startCommissioningVO) {
        try {
            messageToNotify="Starting meter commissioning. Please wait...";
            publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
            requestId +=1;
            WanModuleOutAcknowledgement startComissioningStatus =  startCommissioning(requestId, startCommissioningVO);
            Timber.v("startcomissioningstatus status  %s",startComissioningStatus.toString());
            boolean isStartCommissioningSuccess = (startComissioningStatus == WanModuleOutAcknowledgement.Successful);
            Timber.v("startcomissioningstatus status flag %s",isStartCommissioningSuccess);
            if (isStartCommissioningSuccess && !isCancelled()) {

                messageToNotify="Meter preparing to commission...";
                publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));

                boolean isModuleReady =false;

                // Polls RetryCountForIsModuleReadyForCommissioning + 1 times, sleeping before each
                // poll. Example: a retry count of 2 and a delay of 5 seconds give up to three
                // polls, 5 seconds apart, before ModuleNotReadyForCommissioning.
                for(int i=1;i <= wanCommissioningConfigParameters.RetryCountForIsModuleReadyForCommissioning+1;i++){
                    if(isCancelled()){
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser,requestId);
                    }
                    Thread.sleep(wanCommissioningConfigParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds * 1000);
                    Timber.v("Is Module ready for commissioning : Attempt : %s",i);
                    requestId +=1;
                    WANGatewayCommissioningStatus wanGatewayCommissioningStatus = isModuleReadyForCommissioning(requestId);
                    isModuleReady = (wanGatewayCommissioningStatus == WANGatewayCommissioningStatus.ReadyForCommissioning);
                    if(isModuleReady){
                        break;
                    }
                }

                if (!isModuleReady) {
                    return new Pair<>(CommissioningStatus.ModuleNotReadyForCommissioning,requestId);
                }

                // Tells the commissioning callback the module is ready; this step does not notify,
                // and the worker goes straight on.
                publishProgress(new Pair( DLMSSubActionType.ModuleIsReadyForCommissioning, null));

                messageToNotify="Commissioning is in process. Please wait...";
                publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
                Timber.v("Expected WAN Antenna Type : " + startCommissioningVO.wanAntennaType);


                // For an external antenna, a switch happens before polling when the meter reports
                // another type; InternalAntenna is passed as the type expected to change, and a
                // failed switch ends the flow with UnableToSwitchAntenna. A null reply or null
                // antenna type skips the switch.
                if(startCommissioningVO.wanAntennaType == DataEnums.WANAntennaType.ExternalAntenna){
                    //get network parameter
                    requestId+=1;
                    NetworkParameters getNetworkParameterOut = getNetworkParameters(requestId);
                    if(getNetworkParameterOut != null && getNetworkParameterOut.getWan_Antenna_Type() != null && getNetworkParameterOut.getWan_Antenna_Type() != DataEnums.WANAntennaType.ExternalAntenna){
                        Timber.v("executeSwitchAntennaFlow : ");
                        requestId+=1;
                        Pair<CommissioningStatus,Integer> switchAntennaResponse = executeSwitchAntennaFlow(requestId,DataEnums.WANAntennaType.InternalAntenna,false);
                        if(switchAntennaResponse.first == CommissioningStatus.AntennaChanged){
                            requestId = switchAntennaResponse.second;
                        }
                        else{
                            Timber.v("Not able to switch to external Anntena : " + switchAntennaResponse.first.toString() + " --" + switchAntennaResponse.second.toString());
                            return new Pair<>(CommissioningStatus.UnableToSwitchAntenna,requestId);
                        }
                    }
                }

                // Example: a retry count of 3 gives four polls, and only the fourth passes true as
                // the last-attempt flag to CommissioningRuleEngine.GetNextStep.
                int retryCount = wanCommissioningConfigParameters.RetryCountForGetNetworkParameterCall + 1;
                // Counts consecutive polls with no network parameters; any reply resets it to
                // zero.
                int zeroNetworkParamCount = 0;

                for (int i = 1; i <= retryCount; i++) {
                    if(isCancelled()){
                        Timber.v("Task has been cancelled");
                        return new Pair<>( CommissioningStatus.CancelledByUser,requestId);
                    }
                    Thread.sleep(wanCommissioningConfigParameters.DelayBeforeNextGetNetworkParameterCallInSeconds * 1000);
                    Timber.v("Get Network Parameters : Attempt : " + i + " of " + retryCount);
                    requestId+=1;
                    NetworkParameters getNetworkParameterOut = getNetworkParameters(requestId);
                    if(getNetworkParameterOut == null){
                        Timber.v("networkParameters null count : %s",zeroNetworkParamCount);
                        zeroNetworkParamCount++;
                    }
                    else{
                        zeroNetworkParamCount=0;
                    }
                    CommissioningNextStep commissioningNextStep = CommissioningRuleEngine.GetNextStep(getNetworkParameterOut,startCommissioningVO.wanAntennaType,i == retryCount);
                    Timber.v("CommissioningNextStep : %s",commissioningNextStep.toString());
                    switch (commissioningNextStep) {
                        case GetNetworkParams:
                            // Three consecutive empty polls end the flow with Unknown even when
                            // polls remain; null, null, reply, null leaves the count at 1.
                            if(zeroNetworkParamCount >= 3){
                                return new Pair<>( CommissioningStatus.Unknown,requestId);
                            }
                            break;
                        case EndCommissioningWithSuccess:
                            return new Pair<>(CommissioningStatus.Success,requestId);
                        case EndCommissioningWithFailure:
                            return new Pair<>(CommissioningStatus.Unknown,requestId);
                        // Returned as AntennaChanged for the caller to act on; no switch command
                        // is sent here.
                        case SwitchToExternalAntennaWithUserInteraction:
                            return new Pair<>(CommissioningStatus.AntennaChanged,requestId);
                        case SwitchToInternalAntennaWithoutUserInteraction:
                            requestId+=1;
                            // Switches the antenna and waits for the reported type to differ from
                            // the current one; on success polling continues in the same loop
                            // without resetting its attempt count, otherwise the switch flow's
                            // status and id are returned.
                            Pair<CommissioningStatus,Integer> response = executeSwitchAntennaFlow(requestId,getNetworkParameterOut==null?null:getNetworkParameterOut.getWan_Antenna_Type(),false);
                            if(response.first == CommissioningStatus.AntennaChanged){
                                requestId = response.second;
                            }
                            else{
                                return response;
                            }
                            break;
                        case AskForNoWanInstallation:
                            return  new Pair<>(CommissioningStatus.AskForNoWanInstallation,requestId);
                        case InvalidAntennaType:
                            return  new Pair<>(CommissioningStatus.InvalidAntennaType,requestId);
                        default:
                            break;
                    }
                }
            } else {
                // Starting failed or the task was cancelled: the acknowledgement maps to
                // MeterResestTokenRequired, DeviceAlreadyCommissioned or
                // UnableToStartCommissioning, and a cancel after a successful start also gets
                // UnableToStartCommissioning.
                if (startComissioningStatus == WanModuleOutAcknowledgement.MeterWaitingResetUTRN) {
                    return new Pair<>(CommissioningStatus.MeterResestTokenRequired,requestId);
                } else if (startComissioningStatus == WanModuleOutAcknowledgement.DeviceAlreadyCommissioned) {
                    return new Pair<>(CommissioningStatus.DeviceAlreadyCommissioned,requestId);
                } else {
                    return new Pair<>(CommissioningStatus.UnableToStartCommissioning,requestId);
                }
            }
        } catch (Exception exception) {
            Timber.e(exception);
        }
        return new Pair<>(CommissioningStatus.Unknown,requestId);
    }

    /**
     * Same start and readiness polling as executeCommissioningFlow, but Success is returned as
     * soon as the module reports ready, with no antenna or network parameter steps.
     */
    private Pair<CommissioningStatus, Integer> executeNoWANCommissioningFlow(int requestId, StartCommissioningVO startCommissioningVO) {
        try {
            messageToNotify="Starting meter NoWAN commissioning. Please wait...";
            publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));
            requestId +=1;
            WanModuleOutAcknowledgement startComissioningStatus =  startCommissioning(requestId, startCommissioningVO);
            Timber.v("startcomissioningstatus NoWAN status  %s",startComissioningStatus.toString());
            boolean isStartCommissioningSuccess = (startComissioningStatus == WanModuleOutAcknowledgement.Successful);
            Timber.v("startcomissioningstatus NoWAN status flag %s",isStartCommissioningSuccess);
            if (isStartCommissioningSuccess && !isCancelled()) {

                messageToNotify="Waiting for meter to be ready for NoWAN commissioning. Please wait...";
                publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));

                boolean isModuleReady =false;

                for(int i=1;i <= wanCommissioningConfigParameters.RetryCountForIsModuleReadyForCommissioning+1;i++){
                    if(isCancelled()){
                        Timber.v("Task has been cancelled");
                        return new Pair<>(CommissioningStatus.CancelledByUser,requestId);
                    }
                    Thread.sleep(wanCommissioningConfigParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds * 1000);
                    Timber.v("Is Module ready for NoWAN commissioning : Attempt : " + i);
                    requestId +=1;
                    WANGatewayCommissioningStatus wanGatewayCommissioningStatus = isModuleReadyForCommissioning(requestId);
                    isModuleReady = (wanGatewayCommissioningStatus == WANGatewayCommissioningStatus.ReadyForCommissioning);
                    if(isModuleReady){
                        break;
                    }
                }

                if (!isModuleReady) {
                    return new Pair<>(CommissioningStatus.ModuleNotReadyForCommissioning,requestId);
                }

                publishProgress(new Pair( DLMSSubActionType.ModuleIsReadyForCommissioning, null));

                messageToNotify="NoWAN Commissioning is in process. Please wait...";
                publishProgress(new Pair( DLMSSubActionType.NotifyOnly, null));

                return new Pair<>(CommissioningStatus.Success,requestId);
            }
            else{
                if (startComissioningStatus == WanModuleOutAcknowledgement.MeterWaitingResetUTRN) {
                    return new Pair<>(CommissioningStatus.MeterResestTokenRequired,requestId);
                } else if (startComissioningStatus == WanModuleOutAcknowledgement.DeviceAlreadyCommissioned) {
                    return new Pair<>(CommissioningStatus.DeviceAlreadyCommissioned,requestId);
                } else {
                    return new Pair<>(CommissioningStatus.UnableToStartCommissioning,requestId);
                }
            }
        } catch (Exception exception) {
            Timber.e(exception);
        }
        return new Pair<>(CommissioningStatus.Unknown,requestId);
    }

    /**
     * Sends the antenna switch, then polls network parameters until the reported type differs from
     * expectedCurrentAntennaType, with the same retry count and delay as the main polling; a null
     * expected type treats any reported type as a change. With isEndCommisssioningRequired true an
     * EndCommissioning with InstallationnotOver follows, using and returning requestId + 1; both
     * calls in this class pass false.
     */
    private Pair<CommissioningStatus,Integer> executeSwitchAntennaFlow(int requestId,DataEnums.WANAntennaType expectedCurrentAntennaType,boolean isEndCommisssioningRequired) throws Exception{
        // The switch command uses requestId itself, and the polls start at requestId + 1.
        boolean isSwitchAntennaSuccess=switchWanAntenna(requestId);
        if(isSwitchAntennaSuccess){
            int retryCount = wanCommissioningConfigParameters.RetryCountForGetNetworkParameterCall + 1;
            boolean isAntennaChanged = false;
            for (int i = 1; i <= retryCount; i++) {
                if(isCancelled()){
                    Timber.v("Task has been cancelled");
                    return  new Pair<>(CommissioningStatus.CancelledByUser,requestId);
                }
                Thread.sleep(wanCommissioningConfigParameters.DelayBeforeNextGetNetworkParameterCallInSeconds * 1000);
                Timber.v("Get Network Parameters : Attempt : " + i + " of " + retryCount);
                requestId+=1;
                NetworkParameters getNetworkParameterOut = getNetworkParameters(requestId);
                isAntennaChanged = (getNetworkParameterOut != null && getNetworkParameterOut.getWan_Antenna_Type() != null && getNetworkParameterOut.getWan_Antenna_Type() != expectedCurrentAntennaType);
                if (isAntennaChanged) {
                    break;
                }
            }

            if (isAntennaChanged) {
                if(isEndCommisssioningRequired){
                    boolean isAbortCommissionSuccess = endCommissioning(requestId + 1, DataEnums.WANMeterInstallationStatus.InstallationnotOver);
                    if (isAbortCommissionSuccess) {
                        return  new Pair<>(CommissioningStatus.AntennaChanged,requestId+1);
                    } else {
                        return  new Pair<>(CommissioningStatus.UnableToEndCommissioning,requestId+1);
                    }
                }
                else{
                    return  new Pair<>(CommissioningStatus.AntennaChanged,requestId);
                }
            } else {
                return  new Pair<>(CommissioningStatus.UnableToSwitchAntenna,requestId);
            }
        } else {
            return  new Pair<>(CommissioningStatus.UnableToSwitchAntenna,requestId);
        }
    }

    /**
     * Sends the start-commissioning command with the site id and antenna type and returns the
     * module's acknowledgement. Any missing request, reply or parsed acknowledgement gives
     * UnknownError, and a disconnected device also sets isContinue false.
     */
    private WanModuleOutAcknowledgement startCommissioning(int requestId, @NonNull StartCommissioningVO startCommissioningVO) throws Exception {
        Timber.v("Start commissioning for [SiteId]: " + startCommissioningVO.siteId + " and [Wan Antenna Type]:" + startCommissioningVO.wanAntennaType);
        if (mIsDeviceConnected) {
            CustomObject customObjectStartCommissioning = new CustomObject();
            customObjectStartCommissioning.requestId = requestId;
            customObjectStartCommissioning.siteId = startCommissioningVO.siteId;
            // Only the two known antenna types are mapped; any other value leaves antennaType null
            // in the request.
            switch (startCommissioningVO.wanAntennaType) {
                case InternalAntenna:
                    customObjectStartCommissioning.antennaType = DataEnums.WANAntennaType.InternalAntenna;
                    break;

                case ExternalAntenna:
                    customObjectStartCommissioning.antennaType = DataEnums.WANAntennaType.ExternalAntenna;
                    break;

                default:
                    break;
            }
            customObjectStartCommissioning.requestData = new RefObjectDLMS<String>(null);
            // rrFrame starts as an empty holder; the receive-ready step replaces it when a reply
            // is missing.
            customObjectStartCommissioning.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair( DLMSSubActionType.GetStartCommissioningRequest, customObjectStartCommissioning));
                locker.wait();
            }

            if (isContinue) {
                if (customObjectStartCommissioning.requestData != null && customObjectStartCommissioning.requestData.argValue != null) {
                    byte[] requestByteArray = Base64.decode(customObjectStartCommissioning.requestData.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        customObjectStartCommissioning.meterResponse = sendRequestToMeter(requestByteArray, customObjectStartCommissioning);
                        if (isContinue && customObjectStartCommissioning.meterResponse != null && customObjectStartCommissioning.meterResponse.argValue != null) {
                            synchronized (locker) {
                                publishProgress(new Pair( DLMSSubActionType.GsonDeserializeStartCommissioningResponse, customObjectStartCommissioning));
                                locker.wait();
                            }
                            if (customObjectStartCommissioning.meterDataOut != null && customObjectStartCommissioning.meterDataOut.wANModuleMethodOut != null && customObjectStartCommissioning.meterDataOut.wANModuleMethodOut.acknowledgement != null) {
                                // The acknowledgement number is narrowed to a byte and mapped by
                                // WanModuleOutAcknowledgement.valueOf.
                                return WanModuleOutAcknowledgement.valueOf(Byte.valueOf(customObjectStartCommissioning.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue()));
                            }
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }
        return WanModuleOutAcknowledgement.UnknownError;
    }

    /**
     * Same exchange as startCommissioning for the antenna switch method; true only when the
     * acknowledgement maps to Successful, false on any missing step or a disconnected device.
     */
    private boolean switchWanAntenna(int requestId) throws Exception {
        if (mIsDeviceConnected) {
            Timber.v("Switch Wan Antenna");
            CustomObject customObjectSwitchWanAntenna = new CustomObject();
            customObjectSwitchWanAntenna.requestId = requestId;
            customObjectSwitchWanAntenna.requestData = new RefObjectDLMS<String>(null);
            customObjectSwitchWanAntenna.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair( DLMSSubActionType.SwitchWanAntenna, customObjectSwitchWanAntenna));
                locker.wait();
            }
            if (isContinue) {
                if (customObjectSwitchWanAntenna.requestData != null && customObjectSwitchWanAntenna.requestData.argValue != null) {
                    byte[] requestByteArray = Base64.decode(customObjectSwitchWanAntenna.requestData.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        customObjectSwitchWanAntenna.meterResponse = sendRequestToMeter(requestByteArray, customObjectSwitchWanAntenna);
                        if (isContinue && customObjectSwitchWanAntenna.meterResponse != null && customObjectSwitchWanAntenna.meterResponse.argValue != null) {
                            synchronized (locker) {
                                publishProgress(new Pair( DLMSSubActionType.GsonDeserializeSwitchWanAntennaResponse, customObjectSwitchWanAntenna));
                                locker.wait();
                            }
                            if (customObjectSwitchWanAntenna.meterDataOut != null && customObjectSwitchWanAntenna.meterDataOut.wANModuleMethodOut != null && customObjectSwitchWanAntenna.meterDataOut.wANModuleMethodOut.acknowledgement != null) {
                                return WanModuleOutAcknowledgement.valueOf(Byte.valueOf(customObjectSwitchWanAntenna.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue())) == WanModuleOutAcknowledgement.Successful;
                            }
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }
        return false;
    }

    /**
     * Sends EndCommissioning with the given installation status and returns whether the module
     * acknowledged it as Successful; any missing step or a disconnected device gives false.
     */
    private boolean endCommissioning(int requestId, DataEnums.WANMeterInstallationStatus wanMeterInstallationStatus) throws Exception {
        if (mIsDeviceConnected) {
            if (wanMeterInstallationStatus != null) {
                Timber.v("Initiate End commissioning : %s",wanMeterInstallationStatus.toString());
            } else {
                Timber.v("Initiate End commissioning : NULL");
            }

            CustomObject customObject = new CustomObject();
            customObject.requestId = requestId;
            customObject.installationStatus = wanMeterInstallationStatus;
            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair( DLMSSubActionType.EndCommissioning, customObject));
                locker.wait();
            }
            if (isContinue) {
                if (customObject.requestData != null && customObject.requestData.argValue != null) {
                    byte[] requestByteArray = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        customObject.meterResponse = sendRequestToMeter(requestByteArray, customObject);
                        if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                            synchronized (locker) {
                                publishProgress(new Pair( DLMSSubActionType.GsonDeserializeEndCommissioningResponse, customObject));
                                locker.wait();
                            }
                            if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null && customObject.meterDataOut.wANModuleMethodOut.acknowledgement != null) {

                                boolean isEndCommissioningPassed = WanModuleOutAcknowledgement.valueOf(Byte.valueOf(customObject.meterDataOut.wANModuleMethodOut.acknowledgement.byteValue())) == WanModuleOutAcknowledgement.Successful;
                                if (isEndCommissioningPassed) {
                                    Timber.v("End commissioning : Success");
                                } else {
                                    Timber.v("End commissioning : Failure");
                                }
                                return isEndCommissioningPassed;
                            }
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }
        return false;
    }

    /**
     * Requests the WAN module's network parameters and returns them from the parsed reply, after
     * the parse step has also handed them to the commissioning callback. Null when the device is
     * disconnected, a step fails or the reply has no module output.
     */
    private NetworkParameters getNetworkParameters(int requestId) throws Exception {
        if (mIsDeviceConnected) {
            CustomObject customObjectGetNetworkParameter = new CustomObject();
            customObjectGetNetworkParameter.requestId = requestId;
            customObjectGetNetworkParameter.requestData = new RefObjectDLMS<String>(null);
            customObjectGetNetworkParameter.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair( DLMSSubActionType.GetNetworkParameters, customObjectGetNetworkParameter));
                locker.wait();
            }

            if (isContinue) {
                if (customObjectGetNetworkParameter.requestData != null && customObjectGetNetworkParameter.requestData.argValue != null) {
                    byte[] requestByteArray = Base64.decode(customObjectGetNetworkParameter.requestData.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        customObjectGetNetworkParameter.meterResponse = sendRequestToMeter(requestByteArray, customObjectGetNetworkParameter);
                        if (isContinue && customObjectGetNetworkParameter.meterResponse != null && customObjectGetNetworkParameter.meterResponse.argValue != null) {
                            synchronized (locker) {
                                publishProgress(new Pair( DLMSSubActionType.GsonDeserializeGetNetworkParameters, customObjectGetNetworkParameter));
                                locker.wait();
                            }
                            if (customObjectGetNetworkParameter.meterDataOut != null && customObjectGetNetworkParameter.meterDataOut.wANModuleMethodOut != null) {
                                return customObjectGetNetworkParameter.meterDataOut.wANModuleMethodOut.networkParameters;
                            }
                        }
                    }
                }

            }
        } else {
            isContinue = false;
        }
        return null;
    }

    /**
     * Every WAN module command is a method call on the meter-data object; only the wanModuleMethod
     * payload differs between commands.
     */
    private MeterDataDlmsRequest getWanModuleDlmsRequest(int requestId, WANModuleMethod wanModuleMethod) {
        MeterDataDlmsRequest meterDataDlmsRequest = new MeterDataDlmsRequest(requestId);
        meterDataDlmsRequest.SetObisCode(METER_DATA_CLASS_OBIS);
        meterDataDlmsRequest.class_id = DataEnums.ClassId.MeterData_class;
        meterDataDlmsRequest.wANModuleMethod = wanModuleMethod;
        meterDataDlmsRequest.MethodId = DataEnums.MeterDataMethodId.WANModuleMethod.getValue();
        return meterDataDlmsRequest;
    }

    /**
     * Polls the module's commissioning state; OutOfCommissioningMode is returned when the exchange
     * yields nothing, and the parsed state, which may be null, replaces it when the reply has
     * module output.
     */
    private WANGatewayCommissioningStatus isModuleReadyForCommissioning(int requestId) throws Exception {
        Timber.v("Checking if module is ready for commissioning");
        WANGatewayCommissioningStatus isModuleReadyForCommissioning = WANGatewayCommissioningStatus.OutOfCommissioningMode;
        if (mIsDeviceConnected) {
            CustomObject customObject = new CustomObject();
            customObject.requestId = requestId;
            customObject.requestData = new RefObjectDLMS<String>(null);
            customObject.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.GetIsModuleReadyForCommissioning, customObject));
                locker.wait();
            }
            if (isContinue) {
                if (customObject.requestData != null && customObject.requestData.argValue != null) {
                    byte[] requestByteArray = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        customObject.meterResponse = sendRequestToMeter(requestByteArray, customObject);
                        if (isContinue && customObject.meterResponse != null && customObject.meterResponse.argValue != null) {
                            synchronized (locker) {
                                publishProgress(new Pair( DLMSSubActionType.GsonDeserializeIsModuleReadyForCommissioningResponse, customObject));
                                locker.wait();
                            }
                            if (customObject.meterDataOut != null && customObject.meterDataOut.wANModuleMethodOut != null) {
                                isModuleReadyForCommissioning = customObject.meterDataOut.wANModuleMethodOut.wANGatewayCommissioningStatus;
                            }
                        }
                    }
                }

            }
        } else {
            isContinue = false;
        }
        Timber.v("Status : %s",isModuleReadyForCommissioning);
        return isModuleReadyForCommissioning;
    }

    /**
     * Reads the meter-data attributes chosen by the read type, one exchange each in a fixed order,
     * and collects their text in an IHDMasterMeterData. Each read increments requestId. A read
     * with no text stores an empty string and marks the result PartiallyRead; once isContinue
     * turns false the remaining reads are skipped and their fields stay null. Returns null only
     * when the device is disconnected on entry.
     */
    private IHDMasterMeterData readMeter(int requestId, DLMSReadType DLMSReadType) throws Exception {
        if (!mIsDeviceConnected) {
            return null;
        }
        Enums.IHDReadingStatus ihdReadingStatus=Enums.IHDReadingStatus.Success;

        boolean readAcc = false;
        boolean readUTRN = false;
        boolean readABC = false;
        boolean readHAN = false;
        boolean readConsumptionAccountingEnergy = false;
        boolean readConsumptionCost = false;
        boolean readGeneral = false;
        boolean readElectricalParameter = false;
        boolean readSwitchInfo = false;
        boolean readAuxAccountingEnergyConsumption = false;
        boolean readAuxCostOfConsumption = false;
        // ConsumptionAccountingEnergy and ConsumptionCost both read the energy and cost
        // attributes; only All enables the two auxiliary reads, and CustomRead reads account and
        // general information.
        switch (DLMSReadType) {
            case AccountInformation:
                readAcc = true;
                break;
            case ConsumptionAccountingEnergy:
                readConsumptionAccountingEnergy = true;
                readConsumptionCost = true;
                break;
            case ConsumptionCost:
                readConsumptionAccountingEnergy = true;
                readConsumptionCost = true;
                break;
            case UTRNHistory:
                readUTRN = true;
                break;
            case HANDiagnosticInformation:
                readHAN = true;
                break;
            case GeneralInformation:
                readGeneral = true;
                break;
            case ElectricalParameters:
                readElectricalParameter = true;
                break;
            case SwitchSupplyInformation:
                readSwitchInfo = true;
                break;
            case All:
                readAcc = true;
                readUTRN = true;
                readHAN = true;
                readConsumptionAccountingEnergy = true;
                readConsumptionCost = true;
                readGeneral = true;
                readElectricalParameter = true;
                readSwitchInfo = true;
                readAuxAccountingEnergyConsumption=true;
                readAuxCostOfConsumption=true;
                break;
            case CustomRead:
                readAcc = true;
                readGeneral = true;
                break;
            default:
                break;
        }

        // The meter-generated UTRN read depends only on the provider, so it can run for any read
        // type, a UTRN-history-only read included.
        readABC = configProvider.DefaultReadABC();
        IHDMasterMeterData ihdMasterMeterData = new IHDMasterMeterData();

        // If isContinue is already false no read runs, and the result keeps Success unless the
        // device is disconnected.
        if (isContinue) {
            if (readAcc && mIsDeviceConnected) {
                Timber.v("ACCOUNT INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = ACCOUNT_INFO_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.AccountInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.AccountInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("ACCOUNT INFO : %s",ihdMasterMeterData.AccountInfo);
            }
            if (isContinue && readUTRN && mIsDeviceConnected) {
                Timber.v("UTRN HISTORY INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = UTRN_HISTORY_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.UTRNHistoryInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.UTRNHistoryInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("UTRN HISTORY INFO : %s",ihdMasterMeterData.UTRNHistoryInfo);
            }
            if (isContinue && readABC && mIsDeviceConnected) {
                Timber.v("ABC INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = METER_GEN_UTRN_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.MeterGeneratedUTRNInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.MeterGeneratedUTRNInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("ABC INFO : %s",ihdMasterMeterData.MeterGeneratedUTRNInfo);
            }
            if (isContinue && readHAN && mIsDeviceConnected) {
                Timber.v("HAN INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = HAN_DIAG_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.HANInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.HANInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("HAN INFO : %s",ihdMasterMeterData.HANInfo);
            }

            if ((isContinue && readConsumptionAccountingEnergy) && mIsDeviceConnected) {
                Timber.v("ACCOUNTING ENERGY CONSUMPTION INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = ACCOUNTING_ENERGY_CONSUMPTION_DATA_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.AccountingEnergyConsumptionInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.AccountingEnergyConsumptionInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("ACCOUNTING ENERGY CONSUMPTION INFO : %s",ihdMasterMeterData.AccountingEnergyConsumptionInfo);
            }
            if ((isContinue && readConsumptionCost) && mIsDeviceConnected) {
                Timber.v("COST OF CONSUMPTION INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = COST_OF_CONSUMPTION_INFO_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.CostOfConsumptionInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.CostOfConsumptionInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("COST OF CONSUMPTION INFO : %s",ihdMasterMeterData.CostOfConsumptionInfo);
            }

            if (isContinue && readGeneral && mIsDeviceConnected) {
                Timber.v("GENERAL INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = GENERAL_INFO_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.GeneralInfo = response.argValue;
                    // The auxiliary reads come after general information so this check can drop
                    // them: without supply_source in the general text they are skipped, while a
                    // failed general read leaves them enabled.
                    if(!ihdMasterMeterData.GeneralInfo.contains("supply_source")){
                        readAuxAccountingEnergyConsumption =false;
                        readAuxCostOfConsumption =false;
                    }
                }
                else{
                    ihdMasterMeterData.GeneralInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("GENERAL INFO : %s",ihdMasterMeterData.GeneralInfo);
            }
            if (isContinue && readElectricalParameter && mIsDeviceConnected) {
                Timber.v("ELECTRICAL INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = ELECTRICAL_PARAM_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);
                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.ElectricalInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.ElectricalInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("ELECTRICAL INFO : %s",ihdMasterMeterData.ElectricalInfo);
            }

            if (isContinue && readSwitchInfo && mIsDeviceConnected) {
                Timber.v("SWITCH INFO");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = SUPPLY_SWITCH_ATTRIBUTE;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);

                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.SwitchInfo = response.argValue;
                }
                else{
                    ihdMasterMeterData.SwitchInfo = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("SWITCH INFO : %s",ihdMasterMeterData.SwitchInfo);
            }

            if (isContinue && readAuxAccountingEnergyConsumption && mIsDeviceConnected) {
                Timber.v("Auxiliary Accounting Energy Consumption Data");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);

                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData = response.argValue;
                }
                else{
                    ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("Auxiliary Accounting Energy Consumption Data : %s",ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData);
            }

            if (isContinue && readAuxCostOfConsumption && mIsDeviceConnected) {
                Timber.v("Auxiliary Accounting Energy Consumption Info");
                CustomObject customObject = new CustomObject();
                customObject.attributeId = AUXILIARY_COST_OF_CONSUMPTION_INFORMATION;
                requestId += 1;
                customObject.requestId = requestId;
                RefObjectDLMS<String> response = executeRead(customObject);

                if (response != null && !Shared.isNullOrEmpty(response.argValue)){
                    ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation = response.argValue;
                }
                else{
                    ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation = "";
                    ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
                }
                Timber.v("Auxiliary Accounting Energy Consumption Info : %s",ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation);
            }

        }
        // A disconnect at any point marks the result PartiallyRead, even when every read before it
        // succeeded.
        if(!mIsDeviceConnected){
            ihdReadingStatus= Enums.IHDReadingStatus.PartiallyRead;
        }
        ihdMasterMeterData.ReadingStatus=ihdReadingStatus;
        return ihdMasterMeterData;
    }

    /**
     * True unless the library put text into the exception holder; the library's result code is not
     * looked at.
     */
    private boolean isValid(int requestId, RefObjectDLMS<String> exception) {
        if (exception != null && !exception.argValue.isEmpty()) {
            Timber.v("Native exception: " + requestId + " " + exception.argValue);
            return false;
        }
        return true;
    }

    /**
     * Checks in order: exception text fails, a null result fails, a result code of 0 or 126
     * passes, and any other code passes only when the response holder has non-empty text. Example:
     * a code of 5 with response text passes, while the same code with an empty response fails.
     */
    private boolean isValid(int requestId, DlmsResult dlmsResult, RefObjectDLMS<String> exception, RefObjectDLMS<String> response) {
        if (exception != null && !exception.argValue.isEmpty()) {
            Timber.v("Native exception: " + requestId + " " + exception.argValue);
            return false;
        } else if (dlmsResult == null) {
            Timber.v("DLMS Result is null");
            return false;
        } else if (dlmsResult.getValue() != 0 && dlmsResult.getValue() != 126) {
            if (exception != null && exception.argValue != null) {
                Timber.v("DLMS Result : %d",dlmsResult.getValue());
                Timber.v("Request id and exception: " + requestId + " " + exception.argValue);
            }
            boolean isResponseValid = (response != null && response.argValue != null && !response.argValue.isEmpty());
            return isResponseValid;
        }
        return true;
    }

    /**
     * Opens the application association: the library builds the AARQ, it is sent, and the reply
     * goes back to the library, which may return further frames that are exchanged until it
     * returns none. A disconnected device, an empty request or a missing reply sets isContinue
     * false.
     */
    private void performAARQ(int requestId) throws Exception {
        if (mIsDeviceConnected) {
            Timber.v("Performing AARQ...");
            synchronized (locker) {
                dlmsAARQObject = new CustomObject();
                dlmsAARQObject.requestId = requestId;
                dlmsAARQObject.requestData = new RefObjectDLMS<>(null);
                publishProgress(new Pair(DLMSSubActionType.GetAARQRequest, dlmsAARQObject));
                locker.wait();
            }
            if (isContinue && dlmsAARQObject.requestData != null && dlmsAARQObject.requestData.argValue != null && !dlmsAARQObject.requestData.argValue.isEmpty()) {
                byte[] requestByteArray = Base64.decode(dlmsAARQObject.requestData.argValue, Base64.DEFAULT);
                if (requestByteArray != null) {
                    Timber.v("Sending AARQ...");
                    byte[] response = sendToMeter(requestByteArray);
                    if (response != null) {
                        dlmsAARQObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair(DLMSSubActionType.ParseAARQResponse, dlmsAARQObject));
                            locker.wait();
                        }
                        // With HLS the library answers the AARE with the reply to the meter's
                        // challenge, and the meter's answer to that is parsed in turn.
                        while (isContinue && dlmsAARQObject.requestData.argValue != null && !dlmsAARQObject.requestData.argValue.isEmpty()) {
                            // A missing reply during this exchange ends the association with
                            // isContinue false.
                            response = sendToMeter(Base64.decode(dlmsAARQObject.requestData.argValue, Base64.DEFAULT));
                            if (response == null) {
                                isContinue = false;
                                break;
                            }
                            dlmsAARQObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                            synchronized (locker) {
                                publishProgress(new Pair(DLMSSubActionType.ParseAARQResponse, dlmsAARQObject));
                                locker.wait();
                            }
                        }
                        if (isContinue) {
                            Timber.v("AARQ : SUCCESS");
                        } else {
                            Timber.v("AARQ : FAILURE");
                        }
                    } else {
                        Timber.v("AARQ response NULL...");
                        isContinue = false;
                    }

                } else {
                    isContinue = false;
                }
            } else {
                Timber.v("AARQ request NULL...");
                isContinue = false;
            }
        } else {
            isContinue = false;
        }
    }

    /**
     * Sends a link disconnect before the new link setup and hands the reply to the library. It
     * does not check the device flag itself; sendToMeter returns null when disconnected, which
     * sets isContinue false. The library's result code is only logged, so a refused disconnect
     * does not stop the run, and an empty request skips the send and leaves isContinue as isValid
     * set it.
     */
    private void performDLMSDisconnect(int requestId) throws Exception {
        synchronized (locker) {
            dlmsDisconnectObject = new CustomObject();
            dlmsDisconnectObject.requestId = requestId;
            dlmsDisconnectObject.requestData = new RefObjectDLMS<>(null);
            publishProgress(new Pair(DLMSSubActionType.GetDisconnectRequest, dlmsDisconnectObject));
            locker.wait();
        }
        if (isContinue) {
            if (dlmsDisconnectObject.requestData != null && dlmsDisconnectObject.requestData.argValue != null && !dlmsDisconnectObject.requestData.argValue.isEmpty()) {
                byte[] requestByteArray = Base64.decode(dlmsDisconnectObject.requestData.argValue, Base64.DEFAULT);
                if (requestByteArray != null) {
                    byte[] response = sendToMeter(requestByteArray);
                    if (response != null) {
                        dlmsDisconnectObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair(DLMSSubActionType.ParseDisconnectResponse, dlmsDisconnectObject));
                            locker.wait();
                        }
                        if (isContinue) {
                            if (dlmsDisconnectObject.dlmsResult.getValue() == 0) {
                                Timber.v("DLMS Disconenct : SUCCESS");
                            } else {
                                Timber.v("DLMS Disconenct : FAILURE");
                            }
                        }
                    } else {
                        isContinue = false;
                    }
                }
            }
        }
    }

    /**
     * Sets up the data link: the library builds the SNRM frame, it is sent, and the reply is
     * parsed by the library; a missing request or reply, or a disconnected device, sets isContinue
     * false.
     */
    private void performSNRM(int requestId) throws Exception {
        if (mIsDeviceConnected) {
            Timber.v("Performing SNRM...");
            synchronized (locker) {
                dlmsSNRMObject = new CustomObject();
                dlmsSNRMObject.requestId = requestId;
                dlmsSNRMObject.requestData = new RefObjectDLMS<>(null);
                publishProgress(new Pair(DLMSSubActionType.GetSNRMRequest, dlmsSNRMObject));
                locker.wait();
            }
            if (isContinue && dlmsSNRMObject.requestData != null && dlmsSNRMObject.requestData.argValue != null && !dlmsSNRMObject.requestData.argValue.isEmpty()) {
                byte[] requestByteArray = Base64.decode(dlmsSNRMObject.requestData.argValue, Base64.DEFAULT);
                if (requestByteArray != null) {
                    Timber.v("Sending SNRM...");
                    byte[] response = sendToMeter(requestByteArray);
                    if (response != null) {
                        dlmsSNRMObject.responseData = Base64.encodeToString(response, Base64.DEFAULT);
                        synchronized (locker) {
                            publishProgress(new Pair(DLMSSubActionType.ParseSNRMResponse, dlmsSNRMObject));
                            locker.wait();
                        }
                        if (isContinue) {
                            Timber.v("SNRM : SUCCESS");
                        } else {
                            Timber.v("SNRM : FAILURE");
                        }
                    } else {
                        Timber.v("SNRM response NULL...");
                        isContinue = false;
                    }

                } else {
                    isContinue = false;
                }
            } else {
                Timber.v("SNRM request NULL...");
                isContinue = false;
            }
        } else {
            isContinue = false;
        }
    }

    /**
     * Acknowledges one meter event; the payload must be a Number, whose value becomes the event
     * id. Returns the parsed status, Failure when sending left isContinue false, and null when no
     * request was built, the device is disconnected or the reply parsed to nothing.
     */
    private DataEnums.AcknowledgeEventStatus acknowledgeAlert(int requestId, Object meterDataPerEvent) throws Exception {
        if (mIsDeviceConnected) {
            CustomObject customObjectAcknowledgeAlert = new CustomObject();
            customObjectAcknowledgeAlert.requestId = requestId;
            customObjectAcknowledgeAlert.eventId = ((Number)meterDataPerEvent).longValue();
            customObjectAcknowledgeAlert.requestData = new RefObjectDLMS<String>(null);
            customObjectAcknowledgeAlert.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair( DLMSSubActionType.GetAcknowledgeAlertRequest, customObjectAcknowledgeAlert));
                locker.wait();
            }

            if (isContinue) {
                if (customObjectAcknowledgeAlert.requestData != null && customObjectAcknowledgeAlert.requestData.argValue != null) {
                    byte[] requestByteArray = Base64.decode(customObjectAcknowledgeAlert.requestData.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        customObjectAcknowledgeAlert.meterResponse = sendRequestToMeter(requestByteArray, customObjectAcknowledgeAlert);
                        if (isContinue && customObjectAcknowledgeAlert.meterResponse != null && customObjectAcknowledgeAlert.meterResponse.argValue != null) {
                            synchronized (locker) {
                                publishProgress(new Pair( DLMSSubActionType.GsonDeserializeAcknowledgeAlertResponse, customObjectAcknowledgeAlert));
                                locker.wait();
                            }
                            if (customObjectAcknowledgeAlert.meterDataOut != null) {
                                return customObjectAcknowledgeAlert.meterDataOut.acknowledgeEventStatus;
                            }
                            return null;
                        }
                        if (!isContinue) {
                            return DataEnums.AcknowledgeEventStatus.Failure;
                        }
                    }
                }
            }
        } else {
            isContinue = false;
        }
        return null;
    }

    /**
     * Sends the connect-supply command and returns the parsed switch status; null on a missing
     * request, a failed exchange, an empty parse or a disconnected device.
     */
    private DataEnums.ConnectSupplyStatus connectSupply(int requestId) throws Exception {
        if (mIsDeviceConnected) {
            CustomObject customObjectConnectSupply = new CustomObject();
            customObjectConnectSupply.requestId = requestId;
            customObjectConnectSupply.requestData = new RefObjectDLMS<String>(null);
            customObjectConnectSupply.rrFrame = new RefObjectDLMS<String>(null);
            synchronized (locker) {
                publishProgress(new Pair( DLMSSubActionType.GetConnectSupplyRequest, customObjectConnectSupply));
                locker.wait();
            }

            if (isContinue && customObjectConnectSupply.requestData != null && customObjectConnectSupply.requestData.argValue != null) {
                byte[] requestByteArray = Base64.decode(customObjectConnectSupply.requestData.argValue, Base64.DEFAULT);
                if (requestByteArray != null) {
                    customObjectConnectSupply.meterResponse = sendRequestToMeter(requestByteArray, customObjectConnectSupply);
                    if (isContinue && customObjectConnectSupply.meterResponse != null && customObjectConnectSupply.meterResponse.argValue != null) {
                        synchronized (locker) {
                            publishProgress(new Pair( DLMSSubActionType.GsonDeserializeConnectSupplyResponse, customObjectConnectSupply));
                            locker.wait();
                        }
                        if (customObjectConnectSupply.meterDataOut != null) {
                            return customObjectConnectSupply.meterDataOut.connectSupplyStatus;
                        }
                    }
                }
            } else {
                Timber.v("Empty connect supply request");
            }
        } else {
            isContinue = false;
        }
        return null;
    }



    /**
     * Builds and sends one attribute read and returns the holder with the library's decoded text,
     * or null when nothing was sent. The method-level lock on the agent stays held through the
     * exchange; locker.wait releases only locker, so the UI-thread step can still run.
     */
    private synchronized RefObjectDLMS<String> executeRead(CustomObject customObject) throws Exception {
        RefObjectDLMS<String> retVal = null;
        if (mIsDeviceConnected) {
            synchronized (locker) {
                customObject.rrFrame = new RefObjectDLMS<String>(null);
                customObject.requestData = new RefObjectDLMS<String>(null);
                publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.InitializeReadMeterDataRequest, customObject));
                locker.wait();
            }
            if (isContinue && customObject.requestData != null && customObject.requestData.argValue != null) {
                byte[] requestByteArray = Base64.decode(customObject.requestData.argValue, Base64.DEFAULT);
                if (requestByteArray != null) {
                    retVal = sendRequestToMeter(requestByteArray, customObject);
                }
            } else {
                Timber.v("Empty read request");
            }
        }
        return retVal;
    }

    /**
     * Sends one frame and reads one reply frame; null for a null request, a disconnected device or
     * no reply.
     */
    private byte[] sendToMeter(byte[] requestByteArray) {
        if (requestByteArray == null) {
            return null;
        }
        if (mIsDeviceConnected) {
            this.connection.Send(requestByteArray, 0, requestByteArray.length);
        } else {
            return null;
        }
        return getAcknowledgement();
    }

    /**
     * Tells whether a received HDLC frame is a receive-ready supervisory frame, reading the
     * destination address from index 3, just after the three header bytes.
     */
    private boolean CheckForRRFrame(byte[] data) {
        int pos = 3;
        int addressLength;
        // The address ends at the first byte with its low bit set.
        if ((data[pos] & 0x01) == 0x01) {
            addressLength = 1;
        } else if ((data[pos + 1] & 0x01) == 0x01) {
            addressLength = 2;
        } else if ((data[pos + 3] & 0x01) == 0x01) {
            addressLength = 4;
        } else {
            addressLength = 0;
        }
        // Skips the destination address and one source address byte to reach the control byte; a
        // one-byte destination at index 3 puts the control byte at index 5.
        pos += addressLength + 1;
        // Low four bits of 0001 in the control byte mark a receive-ready frame in HDLC.
        return (data[pos] & 0x0F) == 0x01;
    }

    /**
     * Feeds a meter frame to the library and keeps exchanging while the library returns a further
     * frame to send: each such frame is sent and the next reply is submitted in turn.
     * Receive-ready replies increase requestId, which here counts rounds rather than naming a
     * request.
     */
    private RefObjectDLMS<String> submitResponseToLibrary(byte[] data, CustomObject customObject, int requestId) throws Exception {
        RefObjectDLMS<String> exception;

        customObject.responseToSend = new RefObjectDLMS<String>(null);
        customObject.meterResponse = new RefObjectDLMS<String>(null);

        while (true) {
            customObject.responseData = Base64.encodeToString(data, Base64.DEFAULT);
            synchronized (locker) {
                publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.SubmitDeviceResponse, customObject));
                locker.wait();
            }
            // The holder named exception is the meterResponse holder from the latest
            // SubmitDeviceResponse step, which replaces it each time; it is what the method
            // returns.
            exception = customObject.meterResponse;
            if (isContinue) {
                if (customObject.responseToSend != null && customObject.responseToSend.argValue != null && !customObject.responseToSend.argValue.isEmpty()) {
                    byte[] requestByteArray = Base64.decode(customObject.responseToSend.argValue, Base64.DEFAULT);
                    if (requestByteArray != null) {
                        // Follow-up frames go straight to the connection, not through sendToMeter,
                        // so the device flag is not checked for them.
                        connection.Send(requestByteArray, 0, requestByteArray.length);
                        data = getAcknowledgement();
                    }
                }
            }
            if (data != null) {
                if (CheckForRRFrame(data)) {
                    ++requestId;
                }
            }
            // Example: starting at attempt 1 with a retry count of 3, the loop keeps going while
            // the count is at most 4, so a fourth receive-ready reply, raising it to 5, ends it.
            // It also ends as soon as the library has nothing more to send, the reply is missing
            // or isContinue is false.
            if (!(data != null && requestId <= DLMS_RETRY_COUNT + 1 && isContinue && customObject.responseToSend != null && customObject.responseToSend.argValue != null && !customObject.responseToSend.argValue.isEmpty())) {
                break;
            }
        }
        return exception;
    }

    /**
     * When the meter sent nothing, the library provides a receive-ready frame to send instead;
     * null when the device is disconnected, the step failed or the library gave no frame.
     */
    private byte[] getRRRequestFromLibrary(CustomObject customObject) throws Exception {
        if (mIsDeviceConnected) {
            synchronized (locker) {
                publishProgress(new Pair<DLMSSubActionType, CustomObject>(DLMSSubActionType.GetRRFrame, customObject));
                locker.wait();
            }
            if (isContinue) {
                if (customObject.rrFrame.argValue != null && !customObject.rrFrame.argValue.isEmpty()) {
                    return Base64.decode(customObject.rrFrame.argValue, Base64.DEFAULT);
                }
            }
        }
        return null;
    }

    /**
     * Reads one frame: a three-byte header, then the rest of the frame by the length in that
     * header. Returns null when either read fails.
     */
    private byte[] getAcknowledgement() {
        byte[] header = new byte[3];
        ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();
        byte[] readData;
        int len;
        if (connection.Receive(header, 0, header.length)) {
            ByteBuffer codeWrapper = ByteBuffer.wrap(header);
            short code = codeWrapper.getShort(1);
            // The low 11 bits of bytes 1 and 2 give the frame length, and len - 1 more bytes are
            // read, so the frame is len + 2 bytes long. Example: bytes 0xA0 0x1E give 0xA01E,
            // masked to 30, so 29 more bytes are read and 32 returned.
            len = ((int) code & 0x07FF);
            readData = new byte[len - 1];
            if (len > 1 && connection.Receive(readData, 0, readData.length)) {
                responseOutputStream.write(header, 0, header.length);
                responseOutputStream.write(readData, 0, readData.length);
                return responseOutputStream.toByteArray();
            }
        }
        // Only reached when the header or body could not be read, and nothing has been written to
        // the stream then, so null is returned.
        if (responseOutputStream.size() == 0) {
            return null;
        } else {
            return responseOutputStream.toByteArray();
        }
    }

    /**
     * Sends a request and feeds the reply to the library, with up to DLMS_RETRY_COUNT + 1 sends:
     * after a missing reply the next send is a receive-ready frame from the library rather than
     * the original request. Sets isContinue to whether a reply arrived and returns the holder with
     * the library's decoded text; after four silent attempts it is the initial empty holder.
     */
    private RefObjectDLMS<String> sendRequestToMeter(byte[] meterRequest, CustomObject customObject) throws Exception {
        byte[] meterResponse;
        RefObjectDLMS<String> exception = new RefObjectDLMS<String>(null);
        int requestId = 1;
        byte[] firstRequest = meterRequest;
        boolean isDLMSSuccess = false;
        // A disconnect ends the attempts early, which leaves isContinue false.
        while (!isDLMSSuccess && requestId <= DLMS_RETRY_COUNT + 1 && mIsDeviceConnected) {
            if (requestId > 1) {
                Timber.v("Attempt : %s",requestId);
            }
            //send request
            meterResponse = sendToMeter(firstRequest);
            if (meterResponse != null) {
                //submit response
                exception = submitResponseToLibrary(meterResponse, customObject, requestId);
                isDLMSSuccess = true;
            } else {
                //get rr frame
                requestId++;
                // A null frame from the library makes the next send return null at once, so that
                // attempt only advances the count.
                firstRequest = getRRRequestFromLibrary(customObject);
            }
        }
        isContinue = isDLMSSuccess;
        if (exception != null && !Shared.isNullOrEmpty(exception.argValue)) {
            Timber.v("Response from library : %s",exception.argValue);
        } else {
           Timber.v("Response from library : NULL");
        }
        return exception;
    }

    /**
     * Builds a client from a DlmsConfiguration with ServerID 1 for DLMSLevel.PC; any other level
     * gives null after a log line.
     */
    private Dlms setDLMSClientNew(DLMSLevel level) {
        Dlms dlms;
        if (level == DLMSLevel.PC) {
            DlmsConfiguration configuration = new DlmsConfiguration();
            configuration.ServerID = 1;
            dlms = new Dlms(configuration);
        } else {
            Timber.v("Unsupported DLMS level.");
            dlms = null;
        }
        return dlms;
    }


    /**
     * Per-request state shared between the worker and the UI-thread steps: the worker fills the
     * inputs and reads the outputs after its wait, and the step fills the library's outputs before
     * notifying. RefObjectDLMS holders act as out parameters for library calls; several steps
     * replace them with new holders, so a reference kept to an old holder does not see later
     * values.
     */
    class CustomObject {

        /**
         * Passed to the library with each request and used in log lines; for reads it comes from
         * readMeter's running id.
         */
        int requestId;
        /**
         * Base64 frame the library built for sending; the worker decodes it before writing to the
         * connection.
         */
        RefObjectDLMS<String> requestData;
        /**
         * Base64 text of the meter's reply, handed to the library's submit calls.
         */
        String responseData;

        /**
         * Library result of the latest step; the AARQ reply step does not store one.
         */
        DlmsResult dlmsResult;

        /**
         * Attribute of the meter-data object to read, narrowed to a byte when the read request is
         * built.
         */
        long attributeId;

        /**
         * Further frame the library wants sent after a reply; empty or null when the exchange is
         * complete.
         */
        RefObjectDLMS<String> responseToSend;
        /**
         * Library's decoded reply text, parsed as JSON by the Gson steps and used as the read
         * result by readMeter.
         */
        RefObjectDLMS<String> meterResponse;
        /**
         * Built once per batch by InitializeSendTokenRequest; each token updates only its Token
         * and TokenSize.
         */
        TokenDlmsReq tokenRequest;
        /**
         * Base64 of the token bytes, set by processToken.
         */
        String encodedToken;
        /**
         * Character count of the raw token, narrowed to a byte in the request.
         */
        int tokenSize;
        /**
         * Token response text from InterpretTokenReading, parsed into tokenResponse.
         */
        RefObjectDLMS<String> tokenResponseData;
        TokenRes tokenResponse;
        /**
         * Taken from tokenResponse; its code and bit list become the token's SendTokenStatus.
         */
        TokenStatus tokenStatus;
        /**
         * Event id from the acknowledge payload, narrowed to a short in the request.
         */
        long eventId;
        /**
         * Parsed reply for the supply, alert and WAN module commands.
         */
        MeterDataOut meterDataOut;
        /**
         * Holder for a receive-ready frame the library builds when a reply is missing.
         */
        RefObjectDLMS<String> rrFrame;
        /**
         * Inputs of the start-commissioning and end-commissioning requests.
         */
        String siteId;
        DataEnums.WANAntennaType antennaType;
        DataEnums.WANMeterInstallationStatus installationStatus;
    }
    

    /**
     * Lets Gson read and write byte[] fields as Base64 strings without line breaks; registered as
     * a hierarchy adapter on both Gson instances in this class.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        /**
         * Decodes the element's string value; text that is not valid Base64 makes Base64.decode
         * throw IllegalArgumentException.
         */
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        /**
         * NO_WRAP keeps the string on one line, unlike the DEFAULT flag used for frame text
         * elsewhere in this class.
         */
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
