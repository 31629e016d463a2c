package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Holds the state of a single exchange: the outgoing APDU is read back out in chunks, and the
 * incoming APDU is collected, stripped of its LLC header and deciphered into pInBuf.
 */
public class Cosem {
    private int pInApduBufIndex;
    private int pInBufIndex;
    private int pOutApduBufReadIndex;
    private UserSettings pUserSettings;
    private boolean pIsWrapperEnabled;
    private boolean pIsTcpConnection;
    private ApduType pCipheredApduType;
    private byte[] pOutHdrBuf;
    private byte[] pOutBuf;
    private byte[] pOutBlockBuf;
    private byte[] pInBuf;
    private byte[] pInBlockBuf;
    private byte[] pInApduBuf;
    private byte[] pOutApduBuf;
    private short pNegoMaxApduSizeSend;
    private byte[] pServerSystemTitle;
    private byte[] pDedicatedKey;

    /**
     * Any task error without a matching DlmsResult maps to Failure.
     */
    private DlmsResult taskErrorCode(byte taskError) {
        DataEnums.err_task result = DataEnums.err_task.forValue(taskError);
        switch (result) {
            case ti_running:
                return DlmsResult.task_ti_running;
            case ti_stopped:
                return DlmsResult.task_ti_stopped;
            case ti_unusable:
                return DlmsResult.task_ti_unusable;
            case no_remote_control:
                return DlmsResult.task_no_remote_control;
            case other:
                return DlmsResult.task_other;
            default:
                return DlmsResult.Failure;
        }
    }

    /**
     * Any VDE state error without a matching DlmsResult maps to Failure.
     */
    private DlmsResult vdeStateErrorCode(byte stateError) {
        DataEnums.err_vde_state result = DataEnums.err_vde_state.forValue(stateError);
        switch (result) {
            case loading_data_set:
                return DlmsResult.vde_state_loading_data_set;
            case no_dlms_context:
                return DlmsResult.vde_state_no_dlms_context;
            case other:
                return DlmsResult.vde_state_other;
            case status_inoperable:
                return DlmsResult.vde_state_status_inoperable;
            case status_nochange:
                return DlmsResult.vde_state_status_nochange;
            default:
                return DlmsResult.Failure;
        }
    }

    /**
     * The APDU buffer must have room for length bytes from pInApduBufIndex. If it does not,
     * arraycopy throws and the index is left unchanged.
     */
    public final void CopyToInBuf(byte[] src, int srcIdx, int length) {
        System.arraycopy(src, srcIdx, pInApduBuf, pInApduBufIndex, length);
        pInApduBufIndex += length;
    }

    /**
     * A request type not listed here leaves the result as unknown_result. AARQ is only loaded
     * here, and the out APDU buffer is filled only for Get, Set and Action.
     */
    public final DlmsResult LoadRequestInformation(DataEnums.CosemRequestType requestType, DlmsIn in, AssociationState state) {
        DlmsResult result = DlmsResult.unknown_result;
        Timber.v("Command -> LoadRequestInformation input type " + requestType.toString());
        switch (requestType) {
            case Aarq:
                result = LoadAARQInformation(in, state);
                break;
            case Get:
                result = LoadGetRequestInformation(in);
                break;
            case Set:
                result = LoadSetRequestInformation(in);
                break;
            case Action:
                result = LoadActionRequestInformation(in);
                break;
        }

        if (result == DlmsResult.Success && requestType != DataEnums.CosemRequestType.Aarq)
            FillOutApduBuffer(state, requestType, in.ClientSystemTitle, in.SecurityControl);
        Timber.v("Command -> LoadRequestInformation result " + result.toString());
        return result;
    }

    public final DlmsResult ProcessResponse(
            DataEnums.CosemRequestType requestType,
            AssociationState state,
            DlmsIn in,
            DlmsOut out,
            RefObjectDLMS<byte[]> workBuffer) {

        workBuffer.argValue = null;
        byte resp = 0x00;
        DlmsResult result = DlmsResult.Failure;
        DataEnums.CosemApduTag tag;

        try {
            // Only a TCP connection with the wrapper comes without the LLC header
            if (!(pIsTcpConnection && pIsWrapperEnabled)) {
                // The LLC header is 0xE6 0xE7 0x00
                if (
                        pInApduBuf[0] != (byte) 0xe6 ||
                                pInApduBuf[1] != (byte) 0xe7 ||
                                pInApduBuf[2] != (byte) 0x0)
                    return DlmsResult.bad_llc_header;
                else
                    pInApduBufIndex = 3;
            } else
                pInApduBufIndex = 0;

            // The deciphering step returns its buffer and tag through these holders, and both are
            // copied back to the fields just below.
            RefObjectDLMS<byte[]> InBuf = new RefObjectDLMS<byte[]>(pInBuf);
            RefObjectDLMS<DataEnums.CosemApduTag> TagReference = new RefObjectDLMS<DataEnums.CosemApduTag>(null);

            // Cuts the LLC header off so the deciphering step sees the APDU from its tag byte.
            pInApduBuf = Extension.SubArray(pInApduBuf, pInApduBufIndex, pInApduBuf.length - pInApduBufIndex);
            result = UncipherApdu(pServerSystemTitle, pInApduBuf, pDedicatedKey, pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), InBuf, TagReference);
            pInBuf = InBuf.argValue;
            tag = TagReference.argValue;
            // The block transfer tag is checked before the result, so it reports Not_Implemented
            // even when deciphering also failed.
            if (tag == DataEnums.CosemApduTag.General_Block_Transfer) {
                Timber.v("Inside ProcessResponse logic " + DlmsResult.Not_Implemented.toString());
                return DlmsResult.Not_Implemented;
            } else if (result != DlmsResult.Success) {
                return result;
            }

            // With the wrapper the deciphered APDU is read from its start. Otherwise pInBufIndex
            // keeps whatever value it already had.
            if (pIsTcpConnection && pIsWrapperEnabled)
                pInBufIndex = 0;

            // The first byte is the response tag, and the index then points at the body for the
            // processing calls below.
            resp = pInBuf[pInBufIndex++];
            // Confirmed service error
            if (resp == 14) {
                return GetConfirmedServiceError(pInBuf);
            }

            switch (state) {
                case Associated:
                    DataEnums.ResponseType type = GetResponseType(resp);
                    switch (type) {
                        case Get_normal:
                            result = Process_GetNormal_response(in, out);
                            break;
                        case Get_with_block:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case Act_normal:
                            result = Process_ActionNormal_response(in, out);
                            break;
                        case Write:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case RLRE:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case Read:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case Set_normal:
                        case Set_with_last_block:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case Set_with_block:
                            result = DlmsResult.Not_Implemented;
                            break;
                        case Data_Notification:
                            result = DlmsResult.Not_Implemented;
                            break;
                        default:
                            result = DlmsResult.Invalid_Response_Type;
                            break;
                    }
                    // More blocks are expected, so the out APDU is rebuilt in order to send the
                    // request for the next block.
                    if (result == DlmsResult.waiting_block) {
                        FillOutApduBuffer(state, requestType, in.ClientSystemTitle, in.SecurityControl);
                        result = DlmsResult.waiting_block;
                    }
                    break;
                case Connected:
                    // Before association only an AARE (0x61), an RLRE (0x63) or a normal action
                    // response is accepted.
                    switch (resp) {
                        case 0x61:
                            result = Process_AARE(in, out);
                            break;
                        case 0x63:
                            result = Process_RLRE_response(in, out);
                            break;
                        case (byte) 0xc7:
                            type = GetResponseType(resp);
                            if (type == DataEnums.ResponseType.Act_normal)
                                result = Process_ActionNormal_response(in, out);
                            break;
                        default:
                            result = DlmsResult.Invalid_Information;
                    }
                    break;
                case Inactive:
                case Disconnected:
                default:
                    result = DlmsResult.Invalid_Information;
                    break;
            }
        } catch (RuntimeException ouch) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> ProcessResponse, Error Message " + String.format("%1$s | %2$s ", ouch.getMessage(), CommonUserFun.GetStackTrackString(ouch)));
        }

        Timber.v("ProcessResponse result  " + result.toString());
        return result;
    }

    /**
     * Copies the next chunk of the out APDU into header at offset, limited to what remains. It
     * returns 0 once everything has been read, so callers loop until then. ResetOutBufReadIndex
     * starts the reading over.
     */
    public final int ReadInformation(
            RefObjectDLMS<byte[]> header,
            int offset,
            int bytesToRead) {
        if (bytesToRead > (pOutApduBuf.length - pOutApduBufReadIndex))
            bytesToRead = pOutApduBuf.length - pOutApduBufReadIndex;
        System.arraycopy(pOutApduBuf, pOutApduBufReadIndex, header.argValue, offset, bytesToRead);
        pOutApduBufReadIndex += bytesToRead;
        return bytesToRead;
    }

    /**
     * Wipes both input buffers and then replaces them with empty arrays, which also resets their
     * indexes. Until the buffer is resized, CopyToInBuf with any nonzero length will throw.
     */
    public final void ResetInBuf() {
        pInBufIndex = 0;
        Arrays.fill(pInBuf, 0, pInBuf.length, (byte) 0);
        RefObjectDLMS<byte[]> InBuf = new RefObjectDLMS<byte[]>(pInBuf);
        InBuf.argValue = Arrays.copyOf(InBuf.argValue, 0);
        pInBuf = InBuf.argValue;
        pInApduBufIndex = 0;
        Arrays.fill(pInApduBuf, 0, pInApduBuf.length, (byte) 0);
        RefObjectDLMS<byte[]> InApduBuf = new RefObjectDLMS<byte[]>(pInApduBuf);
        InApduBuf.argValue = Arrays.copyOf(InApduBuf.argValue, 0);
        pInApduBuf = InApduBuf.argValue;
    }

    public final void ResetOutBufReadIndex() {
        pOutApduBufReadIndex = 0;
    }

    public final int getInBufSize() {
        return pInApduBuf.length;
    }

    public final int getOutAPDUSize() {
        return pOutApduBuf.length;
    }

    public final void setInBufSize(int value) {
        {
            SetInBufSize(value);
        }
    }

    /**
     * The buffer sizes and settings must be in place before Initialize runs, which is why it is
     * called last.
     */
    public Cosem(
            UserSettings userSettings,
            ApduType cipheredApduType,
            ApduType unCipheredApduType,
            int maxInfoFieldLengthTransmit,
            int maxInfoFieldLengthReceive,
            boolean useLogicalNameReferencing,
            short negoMaxApduSizeSend,
            byte[] serverSystemTitle,
            boolean isWrapperEnabled,
            boolean usePreEstablishedClientAssociation,
            boolean isTCPConnection,
            DataEnums.ConnectionTypeDetailed connectionProtocol,
            Integer additionalData
    ) {
        pUserSettings = userSettings;
        pIsWrapperEnabled = isWrapperEnabled;
        pIsTcpConnection = isTCPConnection;
        pCipheredApduType = cipheredApduType;
        pOutHdrBuf = new byte[maxInfoFieldLengthReceive];
        pOutBuf = new byte[maxInfoFieldLengthTransmit];
        pOutBlockBuf = new byte[0];
        pInBuf = new byte[0];
        pInBlockBuf = new byte[0];
        pInApduBuf = new byte[0];
        pOutApduBuf = new byte[0];
        pNegoMaxApduSizeSend = negoMaxApduSizeSend;
        pServerSystemTitle = serverSystemTitle;
        // The transaction key is copied into a separate array, so later changes to the array
        // returned by the settings do not affect the dedicated key.
        pDedicatedKey = new byte[userSettings.getTransKey().length];
        System.arraycopy(userSettings.getTransKey(), 0, pDedicatedKey, 0, userSettings.getTransKey().length);

        Initialize();
    }

    // Writes a BER length at idx and returns the length, reduced by the length bytes when countHeader is set
    private int EncodeBERLength(
            RefObjectDLMS<byte[]> buf,
            RefObjectDLMS<Integer> idx,
            int length,
            RefObjectDLMS<Integer> lengthByteCount,
            boolean countHeader) {
        lengthByteCount.argValue = 1;
        // The threshold tests use the length before it is reduced. A length just over a threshold
        // can therefore encode a smaller value with the longer form.
        if (length < 0x80) {
            if (countHeader)
                length--;
            buf.argValue[idx.argValue++] = (byte) length;
        } else if (length < 0x100) {
            if (countHeader)
                length -= 2;
            buf.argValue[idx.argValue++] = (byte) 0x81;
            buf.argValue[idx.argValue++] = (byte) length;
            ++lengthByteCount.argValue;
        } else if (length < 0x10000) {
            if (countHeader)
                length -= 3;
            buf.argValue[idx.argValue++] = (byte) 0x82;
            System.arraycopy(Extension.ToBytes(length), 0, buf.argValue, idx.argValue, 2);
            idx.argValue += 2;
            lengthByteCount.argValue += 2;
        } else if (length < 0x1000000) {
            if (countHeader)
                length -= 4;
            buf.argValue[idx.argValue++] = (byte) 0x83;
            System.arraycopy(Extension.ToBytes(length), 0, buf.argValue, idx.argValue, 3);
            idx.argValue += 3;
            lengthByteCount.argValue += 3;
        } else {
            if (countHeader)
                length -= 5;
            buf.argValue[idx.argValue++] = (byte) 0x84;
            System.arraycopy(Extension.ToBytes(length), 0, buf.argValue, idx.argValue, 4);
            idx.argValue += 4;
            lengthByteCount.argValue += 4;
        }
        return length;
    }

    /**
     * This matches the byte count written by EncodeBERLength for the same length. For example, 100
     * needs 1 byte, 200 needs 2, 300 needs 3, and 70000 needs 4.
     */
    private int GetBERLengthByteCount(int length) {
        int lengthByteCount = 1;
        // The empty statement is intentional: a short-form length keeps the count of 1.
        if (length < 0x80) ;
        else if (length < (1 << 8))
            ++lengthByteCount;
        else if (length < (1 << 16))
            lengthByteCount += 2;
        else if (length < (1 << 24))
            lengthByteCount += 3;
        else
            lengthByteCount += 4;
        return lengthByteCount;
    }


}
