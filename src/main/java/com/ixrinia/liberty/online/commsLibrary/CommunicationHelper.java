/*
 * Routes meter operations from the app to one of two protocol stacks over a shared IConnection. A
 * factory call stores the protocol type, connection and Activity in a new static instance. The
 * four-argument factory or InitConfiguration then builds a DLMSAgent or an Smap over that
 * connection. Each public operation switches on the stored protocol type. For DLMS it hands the
 * caller's callback to the agent and executes a Pair of action type and payload, and for SMAP it
 * wraps a SmapMessage in a SendSmapMessageTask. Exceptions thrown while starting an operation
 * disconnect the link and report InternalError to the callback.
 */
package com.ixrinia.liberty.online.commsLibrary;

import android.app.Activity;
import android.util.Pair;

import com.ixrinia.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.DLMSAgent;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSActionType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SMAPHelper;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SendSmapMessageTask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.Smap;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.SmapMessage;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import timber.log.Timber;

public class CommunicationHelper {

    /**
     * Link that both protocol stacks are built on; every catch block disconnects it when an
     * operation fails to start.
     */
    private IConnection connection = null;
    private Enums.ProtocolType protocolType;
    /**
     * Passed on only to the SMAP read task in ReadMeter.
     */
    private Activity activity;

    /**
     * At most one of dlmsAgent and smap is built, chosen by protocolType; both stay null after the
     * three-argument GetInstance until InitConfiguration runs.
     */
    private DLMSAgent dlmsAgent = null;
    private Smap smap = null;

    private CommunicationHelper() {
    }

    /**
     * Replaced on every GetInstance call, so an object returned earlier is not updated by later
     * calls.
     */
    private static CommunicationHelper instance = null;


    /**
     * Builds a helper with no protocol stack, so InitConfiguration must run before any operation;
     * otherwise the DLMS paths dereference a null agent, which the catch blocks turn into an
     * InternalError.
     */
    public static CommunicationHelper GetInstance(Enums.ProtocolType protocolType, IConnection connection, Activity activity) throws Exception {
        instance = new CommunicationHelper();
        instance.protocolType = protocolType;
        instance.connection = connection;
        instance.activity = activity;

        return instance;
    }


    public static CommunicationHelper GetInstance(Enums.ProtocolType protocolType, IDLMSConfigProvider provider, IConnection connection, Activity activity) throws Exception {
        instance = new CommunicationHelper();
        instance.protocolType = protocolType;
        instance.connection = connection;
        instance.activity = activity;

        // A protocol type other than DLMS or SMAP leaves both stacks null.
        switch (protocolType) {
            case DLMS:
                instance.dlmsAgent = new DLMSAgent(connection, provider);
                break;
            case SMAP:
                MlpCore core = new MlpCore(connection);
                // The provider is not used for SMAP, and both Smap flags are set to true;
                // InitConfiguration takes these two flags from isDisconnect and isPlainMode
                // instead.
                instance.smap = new Smap(CommonEnum.SmapMode.Master, core, true, true);
                break;
        }

        return instance;
    }

    public boolean getIsDlmsAgentStarted() {
        // False when no agent exists, for example for SMAP or before InitConfiguration.
        return dlmsAgent != null && dlmsAgent.getIsDlmsAgentStarted();
    }

    public void setIsBleDeviceConnected(boolean isBleDeviceConnected) {
        // Ignored when no DLMS agent exists.
        if (dlmsAgent != null) dlmsAgent.setIsDeviceConnected(isBleDeviceConnected);
    }

    public void InitiateCommissioning(ICommunicationCallback communicationCallback, StartCommissioningVO commissioningVO, ICommissioningCallback commissioningCallback) {
        try {
            switch (protocolType) {
                case DLMS:
                    // The agent holds one callback at a time, so this overwrites whatever an
                    // earlier operation set; it is assigned before execute so that this call's
                    // results reach this caller.
                    dlmsAgent.communicationCallback = communicationCallback;
                    dlmsAgent.commissioningCallback = commissioningCallback;
                    dlmsAgent.execute(new Pair<>(DLMSActionType.Commissioning, commissioningVO));
                    break;
                case SMAP:
                    // For SMAP nothing is sent and neither callback is ever invoked.
                    break;
            }
        } catch (Exception ex) {
            // Reached only by exceptions thrown while starting the operation, such as a null
            // agent; the link is closed before the callback hears of the error.
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }

    public void InitiateNoWANCommissioning(ICommunicationCallback communicationCallback, StartCommissioningVO commissioningVO, ICommissioningCallback commissioningCallback) {
        try {
            switch (protocolType) {
                case DLMS:
                    dlmsAgent.communicationCallback = communicationCallback;
                    dlmsAgent.commissioningCallback = commissioningCallback;
                    // Same flow as InitiateCommissioning, differing only in the action type handed
                    // to the agent.
                    dlmsAgent.execute(new Pair<>(DLMSActionType.ForceNoWANCommissioning, commissioningVO));
                    break;
                case SMAP:
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }

    public boolean CancelCommissioning() {

        return false;
    }

    public void ReadMeter(DLMSReadType readType, ICommunicationCallback communicationCallback) {
        try {
            switch (protocolType) {
                case DLMS:
                    dlmsAgent.communicationCallback = communicationCallback;
                    // The readType value is the payload that selects what the agent reads.
                    dlmsAgent.execute(new Pair<>(DLMSActionType.Read, readType));
                    break;
                case SMAP:
                    // The read request is an empty payload combined with the fixed 0x0702 and -16
                    // arguments.
                    SmapMessage msg = SMAPHelper.CreateSmapMessage(new byte[0], 0x0702, -16);
                    SendSmapMessageTask task = new SendSmapMessageTask();
                    task.msg = msg;
                    task.smap = smap;
                    // This is the only SMAP path that gives the task the Activity.
                    task.activity = activity;
                    task.execute(communicationCallback);
                    break;
                default:
                    // Only ReadMeter reports InvalidProtocol for a type other than DLMS or SMAP;
                    // the other operations silently do nothing in that case.
                    communicationCallback.onError(Enums.CommunicationErrorCodes.InvalidProtocol, null);
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }

    public void AcknowledgeAlert(ICommunicationCallback communicationCallback, int token) {
        try {
            switch (protocolType) {
                case DLMS:
                    dlmsAgent.communicationCallback = communicationCallback;
                    // The int token is boxed into the Pair as the payload.
                    dlmsAgent.execute(new Pair<>(DLMSActionType.AcknowledgeAlert, token));
                    break;
                case SMAP:
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }

    public void ConnectSupply(ICommunicationCallback communicationCallback) {
        try {
            switch (protocolType) {
                case DLMS:
                    dlmsAgent.communicationCallback = communicationCallback;
                    // No payload is needed, so the Pair carries null as its second element.
                    dlmsAgent.execute(new Pair<>(DLMSActionType.ConnectSupply, null));
                    break;
                case SMAP:
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }


    public void SendToken(String token, ICommunicationCallback communicationCallback) {
        try {
            Timber.v("Initiate send token : " + token);
            switch (protocolType) {
                case DLMS:
                    dlmsAgent.communicationCallback = communicationCallback;
                    dlmsAgent.execute(new Pair<>(DLMSActionType.SendToken, token));
                    break;
                case SMAP:
                    // SMAPHelper converts the token string into the message payload; unlike
                    // ReadMeter, the task is given no Activity.
                    SmapMessage msg = SMAPHelper.CreateSmapMessage(SMAPHelper.GetByteArrayForToken(token), 0xFC00, 0);
                    SendSmapMessageTask task = new SendSmapMessageTask();
                    task.msg = msg;
                    task.smap = smap;
                    task.execute(communicationCallback);
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }

    /** Disconnects the underlying BLE connection on demand **/
    public void DisconnectBleConnection() {
        // Does nothing when no connection was given.
        if (connection != null) connection.Disconnect();
    }

    /** For DLMS, optionally sends the token with minimum data **/
    public void SendToken(String token, ICommunicationCallback communicationCallback, boolean sendWithMinimumData) {
        try {
            Timber.v("Initiate send token with Minimum Data : " + token);
            switch (protocolType) {
                case DLMS:
                    dlmsAgent.communicationCallback = communicationCallback;
                    // The flag only changes which DLMS action is queued; the SMAP branch below
                    // matches the two-argument SendToken.
                    dlmsAgent.execute(new Pair<>(sendWithMinimumData ? DLMSActionType.SendTokenWithMinimumData : DLMSActionType.SendToken, token));
                    break;
                case SMAP:
                    SmapMessage msg = SMAPHelper.CreateSmapMessage(SMAPHelper.GetByteArrayForToken(token), 0xFC00, 0);
                    SendSmapMessageTask task = new SendSmapMessageTask();
                    task.msg = msg;
                    task.smap = smap;
                    task.execute(communicationCallback);
                    break;
            }
        } catch (Exception ex) {
            Timber.e(ex);
            connection.Disconnect();
            communicationCallback.onError(Enums.CommunicationErrorCodes.InternalError, ex.getMessage());
        }
    }

    /**
     * isDisconnect feeds both the DLMS config provider and the first Smap flag, while isPlainMode
     * only reaches Smap.
     */
    public CommunicationHelper InitConfiguration(long providerId, CommunicationHelper mainInstance, boolean isDisconnect, boolean isPlainMode){
        Timber.v("InitConfiguration");
        Timber.v("disconnectBlePostOperation : " + isDisconnect);
        Timber.v("waitBeforeComms : " + isPlainMode);

        // The protocol type is read from this object, but the stack is built on mainInstance's
        // connection and stored there, replacing any earlier agent or Smap; returning mainInstance
        // lets the call be chained.
        switch (protocolType) {
            case DLMS:
                IDLMSConfigProvider configProvider = Common.GetDefaultDLMSConfigProvider(providerId, isDisconnect);
                mainInstance.dlmsAgent = new DLMSAgent(mainInstance.connection, configProvider);
                break;

            case SMAP:
                MlpCore core = new MlpCore(mainInstance.connection);
                mainInstance.smap = new Smap(CommonEnum.SmapMode.Master, core, isDisconnect, isPlainMode);
                break;
        }
        return mainInstance;
    }
}
