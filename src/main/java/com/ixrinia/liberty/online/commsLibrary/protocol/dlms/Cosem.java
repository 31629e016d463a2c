/*
 * Builds DLMS/COSEM request APDUs (association request, get, set and action) and decodes the
 * matching response APDUs into DTO objects. A caller first calls LoadRequestInformation. It resets
 * the buffers, encodes the request body into pOutBuf and writes the service header into
 * pOutHdrBuf, then joins them into pOutApduBuf, which ReadInformation hands out in chunks.
 * Received bytes are collected with setInBufSize and CopyToInBuf. ProcessResponse then strips the
 * LLC header where one is expected, deciphers the APDU into pInBuf and dispatches on the response
 * tag and the association state. Every decoding helper shares the pInBufIndex cursor and advances
 * it past what it reads, so helpers must run in the order the fields appear. The conformance block
 * and maximum send size taken from the AARE decide whether later set and action requests are split
 * into blocks.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AesGcmData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.Counter_Detail;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LastBillAuxiliaryData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LastBillData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.OBISCode;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ScriptTableIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.UTRNInfo;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.Voltage_Parameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethodOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.DataType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.SwitchStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AccountState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AccountingEnergyConsumptionUnit;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AttrMeterDataClass;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.CounterType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.PaymentModeGenralInfo;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.PhysicalUnits;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.SupplySource;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.TariffType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Provides functions to populate CoSEM classes and get-response data.
 * Holds the state of a single exchange: the outgoing APDU is read back out in chunks, and the
 * incoming APDU is collected, stripped of its LLC header and deciphered into pInBuf.
 */
public class Cosem {

    /**
     * Source of the application context, authentication mechanism, password, encryption and
     * authentication keys, conformance block and transfer key. The request builders, the AARE
     * check and the deciphering step all read it, so a change to these settings takes effect on
     * the next request that is loaded or response that is processed.
     */
    private UserSettings pUserSettings;

    /**
     * Body of the request being built, sized once from the transmit length given to the
     * constructor. pOutBufWriteIndex is both the next write position and the body length that
     * FillOutApduBuffer, the block-size checks and the header flag bytes rely on.
     */
    private byte[] pOutBuf;
    private int pOutBufWriteIndex;
    /**
     * When a set or action body is split, this is the offset in pOutBlockBuf where the next unsent
     * part begins. It is set to the size of the first block copied back into pOutBuf and goes back
     * to 0 in ResetOutBlockBuf.
     */
    private int pOutBlockBufReadIndex;
    /**
     * Cursor used by ReadInformation. It moves forward by the number of bytes handed out, so the
     * APDU can be read in chunks of any size, and ResetOutBufReadIndex rewinds it for a resend.
     */
    private int pOutApduBufReadIndex;
    /**
     * Holds the whole encoded body when a request is too big for one APDU, while pOutBuf keeps
     * only the first block. ResetOutBlockBuf shrinks it back to a zero-length array.
     */
    private byte[] pOutBlockBuf;
    /**
     * The finished request: service header followed by body, or the AARQ on its own. It is
     * replaced by an array sized to its content each time, so its length is exactly the number of
     * bytes to send.
     */
    private byte[] pOutApduBuf;
    /**
     * Service header for get, set and action requests: tag, choice, invoke id, class id, OBIS
     * code, attribute or method id and flag bytes. It stays empty for an AARQ, whose tags are
     * written into pOutBuf. The constructor sizes it from the receive length, and ResetOutBuf only
     * zeroes it.
     */
    private byte[] pOutHdrBuf;
    private int pOutHdrBufIndex;
    /**
     * Deciphered response APDU that every decoding helper reads. pInBufIndex is the shared cursor
     * into it; each helper leaves it on the first byte after what it consumed, so the next helper
     * starts on the next field.
     */
    private byte[] pInBuf;
    private int pInBufIndex;
    private byte[] pInBlockBuf;
    private int pInBlockBufIndex;
    /**
     * Raw received bytes. setInBufSize grows the array and CopyToInBuf appends at pInApduBufIndex;
     * ProcessResponse later cuts off the LLC header where present and deciphers the rest into
     * pInBuf.
     */
    private byte[] pInApduBuf;
    private int pInApduBufIndex;
    /**
     * Block number written into the first-block header of a split set or action request. It is 1
     * there and 0 after Initialize.
     */
    private int pSetBlockNo;
    /**
     * Conformance bits taken from the AARE user information. Only bit 2 is tested in this class:
     * when it is set, an oversized set or action request keeps its normal header and is not split.
     */
    private int pServerConfBlock;
    /**
     * Largest APDU the server accepts. It starts as the constructor value and is overwritten from
     * the AARE, so a request loaded before association and one loaded after it may be split
     * differently.
     */
    private short pNegoMaxApduSizeSend;
    /**
     * Key passed to deciphering for dedicated-ciphered responses and for the AARE user
     * information. It starts as a copy of the settings' transfer key and is replaced by sixteen
     * random bytes whenever an AARQ is built with the ciphering context.
     */
    private byte[] pDedicatedKey;
    /**
     * Server system title passed to deciphering. It is given at construction and replaced by the
     * eight bytes found under tag 0xA4 of an AARE.
     */
    private byte[] pServerSystemTitle;
    /**
     * Ciphering form of outgoing APDUs. GetApduSize uses it to choose the size of the ciphering
     * tag when it estimates whether a request needs splitting.
     */
    private ApduType pCipheredApduType;
    /**
     * Read together with pIsWrapperEnabled: when both are true no LLC header is expected on a
     * response and decoding of pInBuf starts at index 0.
     */
    private boolean pIsTcpConnection;
    private boolean pIsWrapperEnabled;

    /**
     * Convenience constructor forwarding to the full one with logical name referencing set to true
     * and null additional data. maximumPduSize serves both as the size of pOutBuf and, cast to
     * short, as the starting negotiated send size; InMaxPduSize sizes the header buffer.
     */
    public Cosem(UserSettings set, ApduType type, ApduType cipheredType, int maximumPduSize, int InMaxPduSize,
                 boolean isWrapperEnabled, short waitTimeout, byte[] serverSystemTitle,
                 boolean isTcpConnection, boolean enablePdusCiphering,
                 boolean useLlc, DataEnums.ConnectionTypeDetailed detailedConnection)
    {
        this(set, type, cipheredType, maximumPduSize, InMaxPduSize, true, (short) maximumPduSize,
                serverSystemTitle, isWrapperEnabled, enablePdusCiphering,
                isTcpConnection, detailedConnection,null);
    }

    /**
     * Returns the encoded size in bytes, tag included, of the data item that starts at the given index of the input buffer.
     */
    private int Calculate_NumBytes(int index) {

        // number starts at 1 for the type tag. Fixed-width types return directly, strings add
        // their length byte and content, and arrays and structures add up their elements. The
        // value is used by GetValueLength_ArrayStructure to find how far a nested item reaches.
        int pos = index;
        int number = 1;

        // Reading the tag advances pos, so every case below sees pos on the first byte after the
        // tag.
        switch (DataEnums.DataType.forValue(pInBuf[pos++]))
        {
            case DT_array:
            case DT_structure:
            {
                // Arrays and structures read their BER element count, then add each element's size
                // by recursion. A structure holding an unsigned8 and a long16 gives 1 tag + 1
                // count byte + 2 + 3 = 7.
                RefObjectDLMS<Integer> ReferenceDLMSObject = new RefObjectDLMS(pos);
                RefObjectDLMS<byte[]> ReferenceDLMSObjectpInBuf = new RefObjectDLMS(pInBuf);
                RefObjectDLMS<Integer> ReferenceDLMSObjectnoOfBytes = new RefObjectDLMS(null);
                int numItems = GetBERLength(ReferenceDLMSObjectpInBuf, ReferenceDLMSObject, ReferenceDLMSObjectnoOfBytes);
                // GetBERLength takes the buffer and the position by reference, so both are read
                // back from their holders before the elements are walked.
                pInBuf = ReferenceDLMSObjectpInBuf.argValue;
                pos = ReferenceDLMSObject.argValue;
                number = 1 + ReferenceDLMSObjectnoOfBytes.argValue;
                for (int i = 0; i < numItems; i++) {
                    int subArrayOffset = Calculate_NumBytes(pos);
                    number += subArrayOffset;
                    pos += subArrayOffset;
                }
                return number;
            }
            case DT_bit_string:
                // Bit strings count the tag, one length byte and the bits rounded up to whole
                // bytes: 12 bits give 1 + (2 + 1) = 4. Only the single length byte at pos is read.
                number = 1 + (byte) (Math.ceil(pInBuf[pos] / 8.0) + 1.0);
                break;
            case DT_utf8_string:
            case DT_octet_string:
                // Strings count the tag, one length byte and the content, so a six-byte octet
                // string gives 1 + (6 + 1) = 8. The length is taken from one byte only.
                number = 1 + (byte) (pInBuf[pos] + 1);
                break;
            case DT_boolean:
            case DT_bcd:
            case DT_integer8:
            case DT_unsigned8:
            case DT_enum:
                // Fixed widths are the tag plus the content: 1 + 1, 1 + 2, 1 + 4 and 1 + 8 bytes
                // for the groups below.
                return 2;
            case DT_long16:
            case DT_long_unsigned16:
                return 3;
            case DT_double_long32:
            case DT_double_long_unsigned32:
            case DT_floating_point32:
            case DT_real32:
                return 5;
            case DT_long64:
            case DT_unsigned_long64:
            case DT_real64:
                return 9;
            // Types without a case, null data among them, fall through with number still 1, the
            // tag alone.
            default:
                break;
        }
        return number;
    }


    private DlmsResult CipherApdu(AssociationState associateState, DataEnums.CosemRequestType cosemReqType, ApduType apduType,
                                  byte[] signature, byte newLength, byte[] outSystemTitle, byte[] apduInBuf,
                                  byte[] output, RefObjectDLMS<byte[]> apduOutBuf){

        Timber.v("Command -> CipherApdu NOT Implemented ");
        throw new UnsupportedOperationException(pUserSettings.getAuthMechId() + "Not Implemented");
    }

    private DlmsResult DecodeObisCode(RefObjectDLMS<String> value)
    {
        // The out value is set to an empty string first, so a caller that ignores an error result
        // still receives a non-null string.
        value.argValue = "";
        OBISCode pObisCode = new OBISCode();
        // Both checks advance pInBufIndex before comparing, so on encode_error the cursor has
        // already moved past the bytes that were checked.
        if (DataEnums.DataType.forValue(pInBuf[this.pInBufIndex++]) != DataEnums.DataType.DT_octet_string)
        {
            return DlmsResult.encode_error;
        }
        if (pInBuf[pInBufIndex++] != 6)//An OBIS code is always 6 bytes long
        {
            return DlmsResult.encode_error;
        }

        // The six group bytes are read in order into the OBISCode, whose toString gives the value
        // returned to the caller.
        pObisCode.a = pInBuf[pInBufIndex++];
        pObisCode.b = pInBuf[pInBufIndex++];
        pObisCode.c = pInBuf[pInBufIndex++];
        pObisCode.d = pInBuf[pInBufIndex++];
        pObisCode.e = pInBuf[pInBufIndex++];
        pObisCode.f = pInBuf[pInBufIndex++];

        value.argValue = pObisCode.toString();
        return DlmsResult.Success;
    }

    private DlmsResult DecodeVarValue(RefObjectDLMS<VarValue> varValueRef){


        // A new VarValue is created on every call, so a holder reused across many calls never
        // mixes bytes of two items.
        varValueRef.argValue = new VarValue();

        // The tag byte is consumed here; each case below reads only the content after it and
        // leaves pInBufIndex on the next item.
        varValueRef.argValue.Type = DataEnums.DataType.forValue(pInBuf[pInBufIndex++]);

        switch (varValueRef.argValue.Type)
        {
            case DT_null_data:
                // Null data has no content bytes, yet pValue gets one zero byte so that it is
                // non-null and the hex string below is still set.
                varValueRef.argValue.Length = 0;
                varValueRef.argValue.pValue = new byte[1];
                varValueRef.argValue.pValue[0] = 0;
                break;
            case DT_array:
            case DT_structure:
                // Length covers the tag, the count byte and every element, and pValue keeps the
                // tag followed by the raw count and elements, so the item keeps its whole
                // encoding. For a structure of two unsigned8 items Length is 1 + 1 + 2 + 2 = 6 and
                // five bytes are copied after the tag.
                varValueRef.argValue.Length = GetValueLength_ArrayStructure(1, pInBufIndex);
                // A computed length below one, or a copy that would run past the end of pInBuf,
                // returns encode_error before anything is allocated.
                if (varValueRef.argValue.Length < 1 || varValueRef.argValue.Length - 1 > pInBuf.length - pInBufIndex)
                {
                    return DlmsResult.encode_error;
                }
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                varValueRef.argValue.pValue[0] = varValueRef.argValue.Type.getValue();
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 1, varValueRef.argValue.Length - 1);
                pInBufIndex += (varValueRef.argValue.Length - 1);
                break;
            case DT_enum:
            case DT_integer8:
            case DT_unsigned8:
            case DT_bcd:
            case DT_boolean:
                // One-byte types keep their single content byte.
                varValueRef.argValue.Length = 1;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                varValueRef.argValue.pValue[0] = pInBuf[pInBufIndex++];
                break;
            case DT_double_long_unsigned32:
            case DT_double_long32:
            case DT_floating_point32:
            {
                // Four-byte types are copied raw; turning them into numbers is left to
                // InterpretDataTypes.
                varValueRef.argValue.Length = 4;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;
            }
            break;
            case DT_real32:
                varValueRef.argValue.Length = 4;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;
                break;
            case DT_long_unsigned16:
            case DT_long16:
                // Two-byte types are copied raw in the same way.
                varValueRef.argValue.Length = 2;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;

                break;
            case DT_real64:
            case DT_long64:
            case DT_unsigned_long64:
                // Eight-byte types are copied raw in the same way.
                varValueRef.argValue.Length = 8;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;
                break;
            case DT_ascii_string:
            case DT_utf8_string:
            case DT_octet_string:
            {
                // String types read a BER length, which moves pInBufIndex past the length bytes,
                // and then copy that many content bytes.
                RefObjectDLMS<Integer> ReferenceDLMSObject = new RefObjectDLMS(pInBufIndex);
                RefObjectDLMS<byte[]> ReferenceDLMSObjectpInBuf = new RefObjectDLMS(pInBuf);
                RefObjectDLMS<Integer> ReferenceDLMS_noOfBytes = new RefObjectDLMS(null);
                varValueRef.argValue.Length = GetBERLength(ReferenceDLMSObjectpInBuf, ReferenceDLMSObject, ReferenceDLMS_noOfBytes);
                pInBuf = ReferenceDLMSObjectpInBuf.argValue;
                pInBufIndex = ReferenceDLMSObject.argValue;
                // A negative length or one longer than the bytes left gives encode_error, with the
                // cursor already past the length bytes.
                if (varValueRef.argValue.Length < 0 || varValueRef.argValue.Length > pInBuf.length - pInBufIndex)
                {
                    return DlmsResult.encode_error;
                }
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;
            }
            break;
            case DT_bit_string:
            {
                RefObjectDLMS<Integer> ReferenceDLMSObject = new RefObjectDLMS(pInBufIndex);
                RefObjectDLMS<byte[]> ReferenceDLMSObjectpInBuf = new RefObjectDLMS(pInBuf);
                RefObjectDLMS<Integer> ReferenceDLMS_noOfBytes = new RefObjectDLMS(null);

                // For bit strings the BER length counts bits and is kept in Length, while pValue
                // holds bytes: 12 bits round up to 2 bytes, 16 bits give exactly 2.
                int bitLength = GetBERLength(ReferenceDLMSObjectpInBuf, ReferenceDLMSObject, ReferenceDLMS_noOfBytes);
                pInBuf = ReferenceDLMSObjectpInBuf.argValue;
                pInBufIndex = ReferenceDLMSObject.argValue;
                varValueRef.argValue.Length = bitLength;
                int internalBytes = (byte) (varValueRef.argValue.Length / 8) + ((varValueRef.argValue.Length % 8 != 0) ? 1 : 0);
                // Same bounds check as for strings, made on the rounded-up byte count before
                // allocation.
                if (bitLength < 0 || internalBytes < 0 || internalBytes > pInBuf.length - pInBufIndex)
                {
                    return DlmsResult.encode_error;
                }
                varValueRef.argValue.pValue = new byte[internalBytes];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, internalBytes);
                pInBufIndex += internalBytes;
            }
            break;

        }

        // Types without a case leave pValue null and consume only the tag; such items get no hex
        // string.
        if (varValueRef.argValue.pValue != null)
            varValueRef.argValue.setHexValue(Interpretation.ByteArrayToHexString(varValueRef.argValue.pValue, varValueRef.argValue.pValue.length/* StringLength */));

        return DlmsResult.Success;
    }

    /**
     * Convenience form with countHeader false, so the value written is the length exactly as
     * given.
     */
    private int EncodeBERLength(RefObjectDLMS<byte[]> buf, RefObjectDLMS<Integer> index, int length, RefObjectDLMS<Integer> noOfBytes) {
        return EncodeBERLength(buf, index, length, noOfBytes, false);
    }


    /**
     * Writes varValue at pOutBufWriteIndex as tag then content and advances the index. The caller
     * must keep the encoding within pOutBuf's length. The method returns Success whenever it
     * completes.
     */
    private DlmsResult EncodeVarValue(VarValue varValue){

        pOutBuf[pOutBufWriteIndex++] = varValue.Type.getValue();
        switch (varValue.Type)
        {
            case DT_structure:
            case DT_array:
            {
                // For arrays and structures Length is written as the BER count after the tag and
                // getValue() is copied unchanged after it, so the value must already hold the
                // encoded elements without tag or count. Three unsigned8 elements give the tag,
                // 0x03 and then the six element bytes.
                RefObjectDLMS<Integer> ref_Ind = new RefObjectDLMS(pOutBufWriteIndex);
                RefObjectDLMS<byte[]> pOutBufRef = new RefObjectDLMS(pOutBuf);
                RefObjectDLMS<Integer> temp_NoOfBytes = new RefObjectDLMS<>(0);
                EncodeBERLength(pOutBufRef, ref_Ind, varValue.Length, temp_NoOfBytes);
                pOutBufWriteIndex = ref_Ind.argValue;
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.getValue().length);
                pOutBufWriteIndex += varValue.getValue().length;
            }
            break;

            // Fixed-width types copy Length bytes, so Length must match the width of Type: 1, 2, 4
            // or 8.
            case DT_boolean:
            case DT_bcd:
            case DT_integer8:
            case DT_unsigned8:
            case DT_enum:
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
                break;
            case DT_real32:
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
                break;
            case DT_double_long_unsigned32:
            case DT_double_long32:
            case DT_floating_point32:
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
                break;
            case DT_long_unsigned16:
            case DT_long16:
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
                break;
            case DT_real64:
            case DT_long64:
            case DT_unsigned_long64:
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
                break;

            case DT_ascii_string:
            case DT_utf8_string:
            case DT_octet_string:
            {
                // Strings write Length as a BER length and then Length content bytes; 200 bytes
                // get the length bytes 0x81 0xC8.
                RefObjectDLMS<Integer> ref_Ind = new RefObjectDLMS(pOutBufWriteIndex);
                RefObjectDLMS<byte[]> pOutBufRef = new RefObjectDLMS(pOutBuf);
                RefObjectDLMS<Integer> temp_NoOfBytes = new RefObjectDLMS<>(0);
                EncodeBERLength(pOutBufRef, ref_Ind, varValue.Length, temp_NoOfBytes);
                pOutBufWriteIndex = ref_Ind.argValue;
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
            }
            break;
            case DT_bit_string:
            {
                // Bit strings write Length as the bit count but copy only the rounded-up bytes: a
                // Length of 10 writes length 10 followed by 2 content bytes.
                RefObjectDLMS<Integer> ref_Ind = new RefObjectDLMS(pOutBufWriteIndex);
                RefObjectDLMS<byte[]> pOutBufRef = new RefObjectDLMS(pOutBuf);
                RefObjectDLMS<Integer> temp_NoOfBytes = new RefObjectDLMS<>(0);
                EncodeBERLength(pOutBufRef, ref_Ind, varValue.Length, temp_NoOfBytes);
                pOutBufWriteIndex = ref_Ind.argValue;
                int internal_Bytes = (byte) (varValue.Length / 8) + ((varValue.Length % 8 != 0) ? 1 : 0);
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, internal_Bytes);
                pOutBufWriteIndex += internal_Bytes;
            }
            break;
            // Other types, such as null data, write only the tag.
            default:
                break;
        }
        return DlmsResult.Success;
    }

    /**
     * Copies the rest of the input buffer, from the current read index on, into a new array.
     */
    private DlmsResult ExtractCommonGetData(RefObjectDLMS<byte[]> pdu)
    {
        // When pInBufIndex is already at the end of pInBuf the result is an empty array.
        pdu.argValue = new byte[pInBuf.length - pInBufIndex];
        System.arraycopy(pInBuf, pInBufIndex, pdu.argValue, 0, pdu.argValue.length);
        return DlmsResult.Success;

    }

    /**
     * Decodes the data of a get response into dlmsOut, starting just after the choice byte.
     * dlmsOut must be the DTO subclass for the class and attribute requested; a wrong type throws
     * ClassCastException, which Process_GetNormal_response turns into Failure.
     */
    private DlmsResult ExtractGetData(DlmsIn dlmsIn, DlmsOut dlmsOut) {
        DlmsResult result = DlmsResult.Success;
        switch (dlmsIn.class_id) {
            // The listed classes other than MeterData_class return Not_Implemented without reading
            // anything from pInBuf.
            case Profile_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Association_LN:
                result = DlmsResult.Not_Implemented;
                break;
            case Data_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Hdlc_setup_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Reg_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Clock_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Push_setup_class:
                result = DlmsResult.Not_Implemented;
                break;
            case MeterData_class:
                // One holder serves every field read below; each DecodeVarValue call replaces its
                // value, so each field is converted before the next read.
                RefObjectDLMS<VarValue> varValue = new RefObjectDLMS<>(null);
                // The attribute id picks the layout. Most layouts read a version first, and a
                // higher version adds trailing fields that version 0 does not carry.
                switch (AttrMeterDataClass.forValue(dlmsIn.AttributeId)) {
                    case logical_name:
                        MeterDataOut meterDataOut = (MeterDataOut) dlmsOut;
                        RefObjectDLMS<String> obisLCode = new RefObjectDLMS<>(null);
                        // The logical name attribute is a plain six-byte OBIS octet string.
                        result = DecodeObisCode(obisLCode);
                        meterDataOut.obisCode = obisLCode.argValue;
                        break;
                    case general_information:
                        MeterDataGeneralInformationOut meterDataGeneralInformationOut = (MeterDataGeneralInformationOut) dlmsOut;

                        // The attribute must be a structure; the element count after the tag is
                        // skipped unchecked, since the fields are read by position.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        DecodeVarValue(varValue);

                        // InterpretDataTypes turns each item into a Java value; a null result
                        // leaves the field null, and a non-null one is converted through its
                        // string form.
                        Object objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.meter_sr_no = (objectTemp == null ? null : objectTemp.toString());

                        // The meter time bypasses DecodeVarValue: its tag must be unsigned32 and
                        // the next four bytes go straight to ConvertByteArrayToUnixDateTime2000,
                        // so the cursor is moved by hand afterwards.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                            return DlmsResult.encode_error;
                        }
                        meterDataGeneralInformationOut.meter_date_time = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                        pInBufIndex += 4;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.current_tariff_name = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.current_tariff_identifier = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        // Enum fields cast the interpreted value to Integer and keep its low byte
                        // for the lookup, so these items must come back as Integer or
                        // ClassCastException ends the decoding.
                        if (objectTemp != null) {
                            meterDataGeneralInformationOut.tariff_type = TariffType.forValue(((Integer) objectTemp).byteValue());
                        }

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        if (objectTemp != null) {
                            Timber.v("Event Info  " + objectTemp.toString().replace(" ", ""));
                        }
                        // Event information is turned back into bytes: the interpreted text has
                        // its spaces removed and is read as hex digits by HexStringToByteArray.
                        meterDataGeneralInformationOut.event_information = (objectTemp == null ? null : Interpretation.HexStringToByteArray(objectTemp.toString().replace(" ", "")));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.vend_token_sequence_number = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.engineering_token_sequence_number = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        // Only version 1 carries the tariff identifiers, supply source, payment
                        // mode, load limits and reduced-supply times; other versions stop here and
                        // leave those fields unset and those bytes unread.
                        if (meterDataGeneralInformationOut.version != null && meterDataGeneralInformationOut.version == 0x01) {
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.general_tariff_identifier = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.tax_tariff_identifier = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.supply_source = (objectTemp == null ? null : SupplySource.forValue(((Integer) objectTemp).byteValue()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.paymentmode = (objectTemp == null ? null : PaymentModeGenralInfo.forValue(((Integer) objectTemp).byteValue()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.mains_maximum_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.auxiliary_maximum_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.mains_reduced_supply_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.auxiliary_reduced_supply_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            // The reduced-supply start and end times are parsed as Byte, so their
                            // text must fit the range -128 to 127.
                            meterDataGeneralInformationOut.reduced_supply_load_start_time = (objectTemp == null ? null : Byte.parseByte(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.reduced_supply_load_end_time = (objectTemp == null ? null : Byte.parseByte(objectTemp.toString()));
                        }

                        break;
                    case electrical_parameters:
                        MeterDataElectricalParametersOut meterDataElectricalParameters = (MeterDataElectricalParametersOut) dlmsOut;

                        // Same opening as general information: a structure tag, an unchecked
                        // count, then fields by position.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.instantaneous_load = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.accounting_energy_consumption_unit = (objectTemp == null ? null : AccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.accounting_energy_consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.accounting_mD = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        // The maximum-demand time is optional: null data consumes its one tag byte
                        // and leaves the field unset; any other tag must be unsigned32 with four
                        // bytes.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                return DlmsResult.encode_error;
                            }
                            // When BytesAreValid reports true for the four bytes the time is
                            // stored as null, otherwise they are converted; in both cases the
                            // cursor moves four bytes.
                            if (InterpretDataTypes.BytesAreValid(Extension.SubArray(pInBuf, pInBufIndex, 4))) {
                                meterDataElectricalParameters.accounting_mD_datetime = null;
                            } else {
                                meterDataElectricalParameters.accounting_mD_datetime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            }
                            pInBufIndex += 4;
                        } else {
                            pInBufIndex++;
                        }

                        // Voltage information is a nested structure that must have exactly 5
                        // elements: scaling, unit and three voltages.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        if (pInBuf[pInBufIndex++] != 5) {
                            return DlmsResult.encode_error;
                        }
                        // The voltage object is attached before its fields are read, so an error
                        // later still leaves a partly filled object on the output.
                        meterDataElectricalParameters.VoltageInformation = new Voltage_Parameters();
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltage_scaling = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        if (objectTemp != null) {
                            meterDataElectricalParameters.VoltageInformation.voltage_unit = PhysicalUnits.forValue(((Integer) objectTemp).byteValue());
                        }
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltageV1 = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltageV2 = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltageV3 = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        // Version 1 adds the auxiliary unit, consumption and maximum demand; the
                        // auxiliary demand time has no null-data form and must be tagged
                        // unsigned32.
                        if (meterDataElectricalParameters.version != null && meterDataElectricalParameters.version == 0x01) {
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataElectricalParameters.auxiliary_accounting_energy_consumption_unit = (objectTemp == null ? null : AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataElectricalParameters.auxiliary_accounting_energy_consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataElectricalParameters.auxiliary_accounting_md = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                return DlmsResult.encode_error;
                            }
                            if (InterpretDataTypes.BytesAreValid(Extension.SubArray(pInBuf, pInBufIndex, 4))) {
                                meterDataElectricalParameters.auxiliary_accounting_mD_datetime = null;
                            } else {
                                meterDataElectricalParameters.auxiliary_accounting_mD_datetime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            }
                            pInBufIndex += 4;

                        }
                        break;
                    case account_information:
                        MeterDataAccountInformationOut meterDataAccountInformationOut = (MeterDataAccountInformationOut) dlmsOut;

                        // The whole account information may be null data; then one byte is
                        // consumed and the output keeps the values it had.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            // The version is cast straight to Short rather than parsed, so this
                            // item must be interpreted as a Short.
                            meterDataAccountInformationOut.version = (objectTemp == null ? null : (Short) objectTemp);

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.account_currency = (objectTemp == null ? null : objectTemp.toString());

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.account_balance = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                meterDataAccountInformationOut.account_state = AccountState.forValue(((Integer) objectTemp).byteValue());
                            }
                            // The Gson dumps only log the raw and interpreted items; decoding does
                            // not depend on them.
                            Gson gson = new Gson();
                            Timber.v("total cash added varValue data" + gson.toJson(varValue));
                            DecodeVarValue(varValue);
                            Timber.v("total cash added InterpretVarValue data" + gson.toJson(varValue.argValue));

                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                Timber.v("total cash added value " + objectTemp.toString());
                            }

                            // When the total-cash item is tagged unsigned32, the Integer is passed
                            // through Extension.UnsignedIntToLong before the long parse; other
                            // types are parsed as they come.
                            if (varValue.argValue.Type == DataType.DT_double_long_unsigned32 && objectTemp != null) {
                                objectTemp = Extension.UnsignedIntToLong((Integer) objectTemp);
                            }

                            meterDataAccountInformationOut.total_cash_added = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.estimated_days_left = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.estimated_cost_per_hour = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            Timber.v("Update");
                            Gson gsonData = new Gson();
                            Timber.v("current_price_per_energyunit varValue data" + gsonData.toJson(varValue));
                            DecodeVarValue(varValue);
                            Timber.v("Current Price per energy unit InterpretVarValue data" + gsonData.toJson(varValue.argValue));
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                Timber.v("Current Price per energy unit value " + objectTemp.toString());
                            }

                            // The price gets the same treatment when tagged unsigned16: the Short
                            // goes through Extension.UnsignedInt16toLong before the long parse.
                            if (varValue.argValue.Type == DataType.DT_long_unsigned16 && objectTemp != null) {
                                objectTemp = Extension.UnsignedInt16toLong((Short) objectTemp);
                                Timber.v("Updated value " + objectTemp.toString());
                            }
                            meterDataAccountInformationOut.current_price_per_energyunit = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.debt_remaining = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            // Version 1 adds an auxiliary price and version 2 a second debt; no
                            // version reads both, and version 0 reads neither.
                            if (meterDataAccountInformationOut.version != null && meterDataAccountInformationOut.version == 0x01) {
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                meterDataAccountInformationOut.current_auxiliary_price_per_auxiliary_energy_unit = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            }
                            if (meterDataAccountInformationOut.version != null && meterDataAccountInformationOut.version == 0x02) {
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                meterDataAccountInformationOut.debt_remaining_2 = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            }

                        } else {
                            // Only the null-data tag byte is consumed on this path.
                            pInBufIndex++;
                        }
                        break;
                    case utrn_history:
                        MeterDataUTRNHistoryOut meterDataUTRNHistoryOut = (MeterDataUTRNHistoryOut) dlmsOut;

                        // UTRN history may also be null data, consuming one byte and leaving the
                        // output as it was.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataUTRNHistoryOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            // The array tag is only peeked here; GetDataTypeLength below consumes
                            // it, reads the BER element count and moves the cursor past that
                            // count.
                            if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                                return DlmsResult.encode_error;
                            }
                            int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                            // Each element needs at least one byte, so a count larger than the
                            // bytes left can never be valid; checking first keeps the array
                            // allocation bounded by the buffer size.
                            if (!isCountWithinBuffer(nbItems)) {
                                return DlmsResult.encode_error;
                            }
                            meterDataUTRNHistoryOut.utrn_information = new UTRNInfo[nbItems];
                            for (int i = 0; i < nbItems; i++) {
                                UTRNInfo utrnInfo = new UTRNInfo();
                                // Every history entry must be a three-element structure: an
                                // unsigned32 transaction time read by hand, then amount and UTRN
                                // through DecodeVarValue.
                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                    return DlmsResult.encode_error;
                                }
                                if (pInBuf[pInBufIndex++] != 3) {
                                    return DlmsResult.encode_error;
                                }

                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                    return DlmsResult.encode_error;
                                }
                                utrnInfo.time_of_transaction = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;

                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                utrnInfo.amount = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                utrnInfo.utrn = (objectTemp == null ? null : objectTemp.toString());
                                // An entry is stored only after its three fields are read; an
                                // error returns with earlier entries kept and the remaining slots
                                // null.
                                meterDataUTRNHistoryOut.utrn_information[i] = utrnInfo;
                            }

                        } else {
                            pInBufIndex++;
                        }
                        break;
                    case supply_switch_information:
                        MeterDataSupplySwitchInformationOut meterDataSupplySwitchInformationOut = (MeterDataSupplySwitchInformationOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataSupplySwitchInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        // The switch status enum is cast to Integer and its low byte looked up in
                        // SwitchStatus.
                        meterDataSupplySwitchInformationOut.switch_status = (objectTemp == null ? null : SwitchStatus.forValue(((Integer) objectTemp).byteValue()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        // String.valueOf, space removal and hex parsing turn the switch-off reason
                        // back into bytes, as for event information.
                        meterDataSupplySwitchInformationOut.switch_off_reason = (objectTemp == null ? null : Interpretation.HexStringToByteArray(String.valueOf(objectTemp).replace(" ", "")));
                        break;
                    case meter_generated_utrn:
                        MeterDataMeterGeneratedUTRNOut meterDataMeterGeneratedUTRNOut = (MeterDataMeterGeneratedUTRNOut) dlmsOut;
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        // The three UTRNs after the version are read as text, each null when it
                        // interprets to null.
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.authenticated_billing_utrn = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.refund_utrn = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.settlement_utrn = (objectTemp == null ? null : objectTemp.toString());

                        break;
                    case han_diagnostic_information:
                        MeterDataHANDiagnosticInformationOut meterDataHANDiagnosticInformationOut = (MeterDataHANDiagnosticInformationOut) dlmsOut;
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        // HAN diagnostics are a version, a stack version string and a run of
                        // counters, all read by position.
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.han_stack_version = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.connection_rssi = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.resetcount_hw = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.resetcount_sw = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_overcurrent_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_rf_recovery_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_module_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_fcs_error_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        break;
                    // Account balance and outstanding debt are single items with no structure
                    // around them.
                    case account_balance:
                        MeterDataAccountBalanceOut meterDataAccountBalanceOut = (MeterDataAccountBalanceOut) dlmsOut;
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAccountBalanceOut.account_balance = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        break;
                    case outstanding_debt:
                        MeterDataOutstandingDebtOut meterDataOutstandingDebtOut = (MeterDataOutstandingDebtOut) dlmsOut;
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataOutstandingDebtOut.debt_remaining = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        break;
                    // Accounting energy data is null data or a structure of version, four period
                    // totals and an array of last-bill entries.
                    case accounting_energy_consumption_data:
                        MeterDataAccountingEnergyConsumptionDataOut meterDataAccountingEnergyConsumptionDataOut = (MeterDataAccountingEnergyConsumptionDataOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.Today_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.Yesterday_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.Previous_7_Days_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.This_Month_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                                return DlmsResult.encode_error;
                            }
                            int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                            if (!isCountWithinBuffer(nbItems)) {
                                return DlmsResult.encode_error;
                            }
                            // Each last-bill entry is a three-element structure of unit enum,
                            // consumption and an unsigned32 bill time; the consumption is cast
                            // directly to Integer.
                            meterDataAccountingEnergyConsumptionDataOut.LastBillConsumptionInformation = new LastBillData[nbItems];
                            for (int i = 0; i < nbItems; i++) {
                                LastBillData lastBillData = new LastBillData();
                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                    return DlmsResult.encode_error;
                                }
                                if (pInBuf[pInBufIndex++] != 3) {
                                    return DlmsResult.encode_error;
                                }
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                if (objectTemp != null) {
                                    lastBillData.accounting_energy_consumption_unit = AccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue());
                                }
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                lastBillData.consumption = (objectTemp == null ? null : (Integer) objectTemp);

                                // The bill time is read by hand like the meter time, so its tag
                                // must be unsigned32.
                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                    return DlmsResult.encode_error;
                                }
                                lastBillData.bill_date_time = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;
                                meterDataAccountingEnergyConsumptionDataOut.LastBillConsumptionInformation[i] = lastBillData;
                            }

                        } else {
                            pInBufIndex++;
                        }

                        break;
                    case cost_of_consumption_information:
                        MeterDataCostOfConsumptionInformationOut meterDataCostOfConsumptionInformationOut = (MeterDataCostOfConsumptionInformationOut) dlmsOut;

                        // Cost-of-consumption data may be null data too, consuming one byte.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.Today_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.Yesterday_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.Previous_7_Days_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.This_Month_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                                return DlmsResult.encode_error;
                            }
                            int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                            if (!isCountWithinBuffer(nbItems)) {
                                return DlmsResult.encode_error;
                            }
                            // Last-bill costs form a flat array of items; an item that interprets
                            // to null keeps the default 0 in the long array.
                            meterDataCostOfConsumptionInformationOut.LastBillCostInformation = new long[nbItems];
                            for (int i = 0; i < nbItems; i++) {
                                new LastBillData();
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                if (objectTemp != null) {
                                    meterDataCostOfConsumptionInformationOut.LastBillCostInformation[i] = Long.parseLong(objectTemp.toString());
                                }
                            }
                        } else {
                            pInBufIndex++;
                        }

                        break;
                    // Serial number decoding reports Not_Implemented without reading anything.
                    case manufacturing_serial_number:
                        result = DlmsResult.Not_Implemented;
                        break;
                    // Counter information has no version or outer structure: the attribute itself
                    // is the array.
                    case counter_information:
                        MeterDataCounterInformationOut meterDataCounterInformationOut = (MeterDataCounterInformationOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                            return DlmsResult.encode_error;
                        }
                        int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                        if (!isCountWithinBuffer(nbItems)) {
                            return DlmsResult.encode_error;
                        }
                        meterDataCounterInformationOut.Counter_Information = new Counter_Detail[nbItems];
                        for (int i = 0; i < nbItems; i++) {
                            Counter_Detail countInfo = new Counter_Detail();
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            // Each entry must be tagged a structure with count 3; the counter type
                            // enum and the counter value are then read from it.
                            if (pInBuf[pInBufIndex++] != 3) {
                                return DlmsResult.encode_error;
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                countInfo.Counter_Type = CounterType.forValue(((Integer) objectTemp).byteValue());
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            countInfo.Counter_Value = (objectTemp == null ? null : (Integer) objectTemp);
                            meterDataCounterInformationOut.Counter_Information[i] = countInfo;

                        }
                        break;
                    // Unlike the main accounting data, the auxiliary structure has no null-data
                    // alternative: the tag must be a structure.
                    case auxiliary_accounting_energy_consumption_data:
                        MeterDataAuxiliaryAccountingEnergyConsumptionDataOut meterDataAuxiliaryAccountingEnergyConsumptionDataOut = (MeterDataAuxiliaryAccountingEnergyConsumptionDataOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.Today_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.Yesterday_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.Previous_7_Days_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.This_Month_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                            return DlmsResult.encode_error;
                        }
                        int nbItemss = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                        if (!isCountWithinBuffer(nbItemss)) {
                            return DlmsResult.encode_error;
                        }
                        // Auxiliary last-bill entries follow the same three-element layout as the
                        // main ones: unit enum, consumption and an unsigned32 time.
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.LastBillAuxiliaryConsumptionInformation = new LastBillAuxiliaryData[nbItemss];
                        for (int i = 0; i < nbItemss; i++) {
                            LastBillAuxiliaryData item = new LastBillAuxiliaryData();
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            if (pInBuf[pInBufIndex++] != 3) {
                                return DlmsResult.encode_error;
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                item.auxiliary_accounting_energy_consumption_unit = AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue());
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            item.auxiliary_consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                return DlmsResult.encode_error;
                            }
                            item.auxiliary_bill_date_time = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            pInBufIndex += 4;
                            meterDataAuxiliaryAccountingEnergyConsumptionDataOut.LastBillAuxiliaryConsumptionInformation[i] = item;
                        }

                        break;
                    // Auxiliary costs mirror the main costs: version, four period totals, then a
                    // flat array of last-bill costs.
                    case auxiliary_cost_of_consumption_information:
                        MeterDataAuxiliaryCostOfConsumptionInformationOut meterDataAuxiliaryCostOfConsumptionInformationOut = (MeterDataAuxiliaryCostOfConsumptionInformationOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.Today_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.Yesterday_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.Previous_7_Days_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.This_Month_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                            return DlmsResult.encode_error;
                        }
                        int nbItemsss = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                        if (!isCountWithinBuffer(nbItemsss)) {
                            return DlmsResult.encode_error;
                        }
                        meterDataAuxiliaryCostOfConsumptionInformationOut.LastBillAuxiliaryCostInformation = new long[nbItemsss];
                        for (int i = 0; i < nbItemsss; i++) {
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);

                            // As with the main costs, a null item leaves 0 in its slot.
                            if (objectTemp != null) {
                                meterDataAuxiliaryCostOfConsumptionInformationOut.LastBillAuxiliaryCostInformation[i] = Long.parseLong(objectTemp.toString());
                            }
                        }
                        break;

                    // An attribute id without a case reads nothing and returns Success.
                    default:
                        break;
                }
                break;
            case Security_setup_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Ext_reg_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Account:
                result = DlmsResult.Not_Implemented;
                break;
            case IPv4_Setup:
                result = DlmsResult.Not_Implemented;
                break;
            case IPv6_Setup:
                result = DlmsResult.Not_Implemented;
                break;
            case TCP_UDP_Setup:
                result = DlmsResult.Not_Implemented;
                break;
            case Limiter:
                result = DlmsResult.Not_Implemented;
                break;
            // Class ids without a case copy everything left in pInBuf unparsed into
            // DlmsGenOut.genValue, so dlmsOut must be a DlmsGenOut here.
            default:
                DlmsGenOut genOut = (DlmsGenOut) dlmsOut;
                RefObjectDLMS<byte[]> genRef = new RefObjectDLMS<>(null);
                result = ExtractCommonGetData(genRef);
                genOut.genValue = genRef.argValue;
                break;
        }
        return result;
    }

    /**
     * True when count elements could still fit in the unread part of pInBuf, treating each as at
     * least one byte. A negative count, or any count with pInBuf null, fails. With 10 bytes left,
     * 10 passes and 11 fails.
     */
    private boolean isCountWithinBuffer(int count) {
        return pInBuf != null && count >= 0 && count <= pInBuf.length - pInBufIndex;
    }

    private DlmsResult FillOutApduBuffer(AssociationState state, final DataEnums.CosemRequestType cosemApduTag, final byte[] invocationCounter, final byte secCtrlbyte)
    {
        DlmsResult result = DlmsResult.unknown_result;
        // The APDU is rebuilt as header then body in an array sized exactly to both: a 13-byte
        // header and a 5-byte body give 18 bytes.
        pOutApduBuf = new byte[pOutHdrBufIndex + pOutBufWriteIndex];
        System.arraycopy(pOutHdrBuf, 0, pOutApduBuf, 0, pOutHdrBufIndex);
        System.arraycopy(pOutBuf, 0, pOutApduBuf, pOutHdrBufIndex, pOutBufWriteIndex);

        if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering)
        {
            RefObjectDLMS<byte[]> apduBlock = new RefObjectDLMS<>(null);
            result = CipherApdu(state,cosemApduTag, pCipheredApduType, invocationCounter, secCtrlbyte, pOutApduBuf, pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), apduBlock);
            {
                pOutApduBuf = apduBlock.argValue;
            }

        }
        return result;
    }
    /**
     * Estimates the full APDU size so callers can compare it with pNegoMaxApduSizeSend. Callers
     * pass 13, the byte count of a normal request header (1 + 1 + 1 + 2 + 6 + 1 + 1), as datalen
     * and the body length as securityHeaderSize; three more bytes are added on top.
     */
    private int GetApduSize(int datalen /*non-cipher data size*/, DataEnums.AppContxt ApContxt, ApduType cipherApdu, int securityHeaderSize, byte SecCtrlByte)
    {
        int apduSize = datalen + securityHeaderSize;
        int apduTagLen = 3;//length:Hdr-block_len+array_tag+blockcount
        apduSize += apduTagLen;
        int tagSize = 0;
        // Without ciphering the estimate stops here: a 200-byte body gives 13 + 200 + 3 = 216.
        if (ApContxt == DataEnums.AppContxt.LN_no_ciphering){
            return  apduSize;
        }
        // The ciphering tag size depends on the form; forms without a case add no tag bytes.
        switch (cipherApdu)
        {
            case Service_Specific_Glo_Ciphering:
            case Service_Specific_Ded_Ciphering:
                tagSize = 1;
                break;
            case General_Ciphering:
                tagSize = 31;
                break;
            case General_Glo_Ciphering:
            case General_Ded_Ciphering:
                tagSize = 10;
                break;
            default:
                break;

        }
        int EncCtrlBuffLen = 5;//tag +1 byte len+ secctrl + 2 byte invocount
        final int _MIC_byteLen = 12;//currently dlms support for 12 bytes length mic code;

        // Bit 4 of the security control byte selects the branch that adds the 12-byte
        // authentication tag. Continuing the 216-byte example with a service-specific form: 216 +
        // 17 = 233 needs two BER bytes, so the size is 1 + 2 + 5 + 216 + 12 = 236.
        if(((SecCtrlByte >>> 4) & 0x01)==1){//authentication flag set: MIC is appended
            //taglen+EncCtrlBuffLen+ Apdulen+ _MIC_byteLen;
            apduSize = tagSize + GetBERLengthByteCount(apduSize + 17) + EncCtrlBuffLen + apduSize + _MIC_byteLen;
        }
        else {
            // Without bit 4, 216 + 5 = 221 also needs two BER bytes, giving 1 + 2 + 5 + 216 = 224.
            apduSize = tagSize + GetBERLengthByteCount(apduSize + EncCtrlBuffLen) + EncCtrlBuffLen + apduSize;
        }

        return  apduSize;
    }
    private DlmsResult GetAssociationResult(final DataEnums.SourceDiag sourceDiag, final DataEnums.AssociationResult associationResult)
    {
        DlmsResult _result=DlmsResult.Failure;
        // Success needs the association result Success together with a diagnostic of success or
        // authentication_required; every other pairing goes to the switch.
        if((sourceDiag == DataEnums.SourceDiag.authentication_required ||sourceDiag ==DataEnums.SourceDiag.success)&& associationResult== DataEnums.AssociationResult.Success)
        {
            _result= DlmsResult.Success;
        }
        else
        {
            // A specific diagnostic decides the error even when the association result itself says
            // Success.
            switch (sourceDiag)
            {
                case no_reason_given:
                    _result= DlmsResult.no_reason_given;
                    break;
                case application_context_name_not_supported:
                    _result= DlmsResult.application_context_name_not_supported;
                    break;
                case calling_AP_title_not_recognized:
                    _result= DlmsResult.calling_AP_title_not_recognized;
                    break;
                case calling_AP_invocation_identifier_not_recognized:
                    _result= DlmsResult.calling_AP_invocation_identifier_not_recognized;
                    break;
                case calling_AE_qualifier_not_recognized:
                    _result= DlmsResult.calling_AE_qualifier_not_recognized;
                    break;
                case calling_AE_invocation_identifier_not_recognized:
                    _result= DlmsResult.calling_AE_invocation_identifier_not_recognized;
                    break;
                case called_AP_title_not_recognized:
                    _result= DlmsResult.called_AP_title_not_recognized;
                    break;
                case called_AP_invocation_identifier_not_recognized:
                    _result= DlmsResult.called_AP_invocation_identifier_not_recognized;
                    break;
                case called_AE_qualifier_not_recognized:
                    _result= DlmsResult.called_AE_qualifier_not_recognized;
                    break;
                case called_AE_invocation_identifier_not_recognized:
                    _result= DlmsResult.called_AE_invocation_identifier_not_recognized;
                    break;
                case authentication_mechanism_name_not_recognised:
                    _result= DlmsResult.authentication_mechanism_name_not_recognised;
                    break;
                case authentication_mechanism_name_required:
                    _result= DlmsResult.authentication_mechanism_name_required;
                    break;
                case authentication_failure:
                    _result= DlmsResult.authentication_failure;
                    break;

                // Diagnostics without a case, success and authentication_required included, fall
                // back to the association result: diagnostic success with result rejectedPermanent
                // gives rejectedPermanent.
                default:
                    if(associationResult== DataEnums.AssociationResult.rejectedPermanent){
                        _result = DlmsResult.rejectedPermanent;
                    }
                    else if(associationResult== DataEnums.AssociationResult.rejectedTransient)
                    {
                        _result =DlmsResult.rejectedTransient;
                    }
                    else
                    {
                        _result = DlmsResult.Failure;
                    }
                    break;
            }
        }

        return  _result;
    }
    /**
     * Reads a BER length at offset, moves offset past it and reports in movedLen how many bytes it
     * took. A first byte of 0x81 to 0x84 means one to four following bytes hold the length: 0x05
     * gives 5 with movedLen 1, and 0x81 0xC8 gives 200 with movedLen 2.
     */
    private int GetBERLength(RefObjectDLMS<byte[]> frame, RefObjectDLMS<Integer> offset, RefObjectDLMS<Integer> movedLen){
        // Masking with 0xFF keeps bytes at or above 0x80 positive so they can match the 0x81 to
        // 0x84 markers.
        int lenbyte0 = frame.argValue[(int)offset.argValue++] & 0xFF;
        int length =  0;
        movedLen.argValue=1;
        if (lenbyte0== 0x81 ) {
            length =frame.argValue[(int)offset.argValue++] & 0xFF;
            movedLen.argValue+=1;
        }
        else if(lenbyte0==0x82){
            // The multi-byte forms read the following bytes through Extension.ToInt32.
            length = Extension.ToInt32(Extension.SubArray(frame.argValue, new Integer(offset.argValue), 2));
            offset.argValue+=2;
            movedLen.argValue+=2;
        }
        else if(lenbyte0==0x83){
            length = Extension.ToInt32(Extension.SubArray(frame.argValue, new Integer(offset.argValue), 3));
            offset.argValue+=3;
            movedLen.argValue+=3;
        }
        else if(lenbyte0==0x84){
            length = Extension.ToInt32(Extension.SubArray(frame.argValue, new Integer(offset.argValue), 4));
            offset.argValue+=4;
            movedLen.argValue+=4;
        }
        else{
            // Any first byte that is not one of the four markers, 0x80 and 0x85 to 0xFF included,
            // is returned as the length itself.
            length = lenbyte0;
        }
        return length;
    }
    /**
     * For general-glo and general-ded ciphering, reads a one-byte length and that many following
     * bytes into the out reference and advances inOffset past them. The out value stays null for
     * other types, a bad offset, or a length running past the input, which InterpretResponseHeader
     * treats as an invalid tag.
     */
    private void GetCipheringResponseHeaderAttribites(ApduType apduType, byte[] input, RefObjectDLMS<Integer> inOffset, RefObjectDLMS<byte[]> out_SecCtrlbyte_InfoCount_TitleOrSystemTitle)
    {
        out_SecCtrlbyte_InfoCount_TitleOrSystemTitle.argValue = null;
        int len;
        if (input == null || inOffset.argValue == null || inOffset.argValue < 0 || inOffset.argValue >= input.length)
        {
            return;
        }
        switch (apduType)
        {
            case General_Glo_Ciphering:
                len = input[(int)inOffset.argValue++] & 0xFF;
                if (len > input.length - inOffset.argValue)
                {
                    break;
                }
                out_SecCtrlbyte_InfoCount_TitleOrSystemTitle.argValue = new byte[len];
                System.arraycopy(input, inOffset.argValue, out_SecCtrlbyte_InfoCount_TitleOrSystemTitle.argValue, 0, len);
                inOffset.argValue += len;
                break;
            case General_Ded_Ciphering:
                len = input[(int)inOffset.argValue++] & 0xFF;
                if (len > input.length - inOffset.argValue)
                {
                    break;
                }
                out_SecCtrlbyte_InfoCount_TitleOrSystemTitle.argValue = new byte[len];
                System.arraycopy(input, inOffset.argValue, out_SecCtrlbyte_InfoCount_TitleOrSystemTitle.argValue, 0, len);
                inOffset.argValue += len;
                break;
        }
    }
    /**
     * Decodes a confirmed service error APDU: byte 2 selects the error class and byte 3 the code
     * within it, each class having its own mapper. A class without a case keeps Failure.
     */
    private DlmsResult GetConfirmedServiceError(byte[] input) {
        DataEnums.ServiceError serviceError = DataEnums.ServiceError.forValue(input[2]);
        byte errorCode = input[3];
        DlmsResult result = DlmsResult.Failure;
        switch (serviceError) {
            case application_reference:
                result = (applicationReferenceErrorCode(errorCode));
                break;
            case hardware_resource:
                result = (hardwareResourceErrorCode(errorCode));
                break;
            case vde_state_error:
                result = (vdeStateErrorCode(errorCode));
                break;
            case service:
                result = (serviceErrorCode(errorCode));
                break;
            case definition:
                result = (definitionErrorCode(errorCode));
                break;
            case access:
                result = (accessErrorCode(errorCode));
                break;
            case initiate:
                result = (initiateErrorCode(errorCode));
                break;
            case load_data_set:
                result = (loadDataSetErrorCode(errorCode));
                break;
            case change_scope:
                result = (changeScopeErrorCode(errorCode));
                break;
            case task:
                result = (taskErrorCode(errorCode));
                break;
            case other:
                result = (otherErrorCode(errorCode));
                break;

        }

        return result;
    }
    /**
     * Returns the content length for a type. For string and bit-string types the BER length is
     * only peeked: fresh reference holders are passed and thrown away, so pInBufIndex does not
     * move. For arrays and structures the element count is read and pInBufIndex moves past it.
     */
    private int GetDataTypeLength(DataEnums.DataType dType)
    {
        int lengthValue = 0;
        switch (dType)
        {
            case DT_null_data:
                break;
            case DT_octet_string:
            case DT_utf8_string:
            case DT_ascii_string://byte arayalingline
                lengthValue = GetBERLength(new RefObjectDLMS<byte[]>(pInBuf), new RefObjectDLMS<Integer>(pInBufIndex),new RefObjectDLMS<Integer>(null));
                break;

            case DT_boolean:
            case DT_integer8:
            case DT_unsigned8:
            case DT_enum:
            case DT_bcd:
                lengthValue = 1;
                break;
            case DT_bit_string://calculate byte.
                int bitlen = GetBERLength(new RefObjectDLMS<byte[]>(pInBuf), new RefObjectDLMS<Integer>(pInBufIndex), new RefObjectDLMS<Integer>(null));
                // Bit strings convert bits to bytes, rounding up: 9 bits give 2.
                lengthValue = (byte)(bitlen / 8);
                if (bitlen % 8 != 0)
                {
                    lengthValue++;
                }
                break;
            case DT_long16:
            case DT_long_unsigned16:
                lengthValue = 2;
                break;
            case DT_double_long32:
            case DT_double_long_unsigned32:
            case DT_real32:
            case DT_floating_point32:
                lengthValue = 4;
                break;
            case DT_long64:
            case DT_unsigned_long64:
            case DT_real64:
                lengthValue = 8;
                break;
            case DT_array:
            case DT_structure:
            {
                // The read position moves past the element count
                RefObjectDLMS<byte[]> inBufRef = new RefObjectDLMS<byte[]>(pInBuf);
                RefObjectDLMS<Integer> inBufIndexRef = new RefObjectDLMS<Integer>(pInBufIndex);
                lengthValue = GetBERLength(inBufRef, inBufIndexRef,new RefObjectDLMS<Integer>(null));
                pInBufIndex = inBufIndexRef.argValue;
                pInBuf = inBufRef.argValue;
                break;
            }

            // Null data and types without a case give 0.
            default:

                break;
        }
        return lengthValue;
    }
    /**
     * Maps the first byte of a response to its kind. For the get, set and action tags it also
     * consumes the choice byte at pInBufIndex, so it must be called with the cursor right after
     * the tag and leaves it after the choice.
     */
    private DataEnums.ResponseType GetResponseType(byte apduTag) {
        DataEnums.ResponseType result=DataEnums.ResponseType.Unknown;
        switch (apduTag) {
            case 0x0F:
                result = DataEnums.ResponseType.Data_Notification;
                break;
            case 0x0C:
                result = DataEnums.ResponseType.Read;
                break;
            case 0x0D:
                result = DataEnums.ResponseType.Write;
                break;
            // Action responses are recognised only with choice 1; any other choice gives Unknown,
            // but its byte has still been consumed.
            case (byte)0xC7:
                if(pInBuf[pInBufIndex++]==0X01)
                    result = DataEnums.ResponseType.Act_normal;
                else
                    result = DataEnums.ResponseType.Unknown;
                break;
            // Get choice 1 is a normal response and 2 a block response; any other choice is
            // Unknown.
            case (byte)0xC4:
                byte resptype=pInBuf[pInBufIndex++];
                switch (resptype)
                {
                    case 0x01:
                        result = DataEnums.ResponseType.Get_normal;
                        break;
                    case 0x02:
                        result = DataEnums.ResponseType.Get_with_block;
                        break;
                    default:
                        result = DataEnums.ResponseType.Unknown;
                        break;
                }
                break;
            // Set choices 1, 2 and 3 map to normal, block and last-block responses.
            case (byte)0xC5:
                 resptype = pInBuf[pInBufIndex++];
                switch (resptype)
                {
                    case 0x01:
                        result = DataEnums.ResponseType.Set_normal;
                        break;
                    case 0x02:
                        result = DataEnums.ResponseType.Set_with_block;
                        break;
                    case 0x03:
                        result = DataEnums.ResponseType.Set_with_last_block;
                        break;
                    default:
                        result = DataEnums.ResponseType.Unknown;
                        break;
                }
                break;
            case 0x63:
                result = DataEnums.ResponseType.RLRE;
                break;
            // Any other tag gives Unknown without consuming anything.
            default:

                break;
        }
        return result;
    }
    /**
     * Total encoded length of an array or structure whose count byte sits at if_bufstart, starting
     * from if_length for the tag bytes already counted. The count is read as one byte and each
     * element's size comes from Calculate_NumBytes. Called from DecodeVarValue with 1, a structure
     * of an unsigned8 and a long16 gives 1 + 1 + 2 + 3 = 7.
     */
    private int GetValueLength_ArrayStructure(int if_length, int if_bufstart)
    {
        int lengthValue = if_length;
        byte arrayLength = pInBuf[if_bufstart++];
        lengthValue += 1; // In case of array first BER length byte contains number of elements.
        for (int copyOfArrayLength = 0; copyOfArrayLength < arrayLength; copyOfArrayLength++)
        {
            int bytlen = Calculate_NumBytes(if_bufstart);
            if_bufstart += bytlen;
            lengthValue += bytlen;
        }
        return lengthValue;
    }
    /**
     * Empties every buffer and clears the block number. It must run only after the constructor has
     * given every array a value, since the reset methods fill the existing arrays before replacing
     * them.
     */
    private void Initialize()
    {
        ResetInBuf();
        ResetInBlockBuf();
        ResetOutBuf();
        ResetOutBlockBuf();
        pSetBlockNo = 0;
    }
    /**
     * Reads the APDU tag at hdrBufIndex, advancing it, and reports whether the APDU is ciphered.
     * It also picks two arrays for decryption: out_Remaining_apduTag_content starts as the third
     * argument and, for general ciphering, becomes the system title read from the header;
     * out_Remaining_dlms_apdu starts as the fifth argument and becomes the fourth for dedicated
     * tags.
     */
    private DlmsResult InterpretResponseHeader(
            byte[] apduData,
            RefObjectDLMS<Integer> hdrBufIndex,

            byte[] invocationCounter,
            byte[] secCtrl,
            byte[] authTag,

            RefObjectDLMS<byte[]> out_Remaining_dlms_apdu,
            RefObjectDLMS<byte[]> out_Remaining_apduTag_content,
            RefObjectDLMS<DataEnums.CosemApduTag> out_cosemApduTag,
            RefObjectDLMS<Boolean> out_bCiphered) {

        // Unknown tags keep this result, as does a general-ciphering APDU whose system title
        // cannot be read.
        DlmsResult result = DlmsResult.Invalid_Ciphering_Response_Tag;
        // The tag is consumed here, so for ciphered tags hdrBufIndex ends on the length that
        // follows.
        out_cosemApduTag.argValue = DataEnums.CosemApduTag.forValue(apduData[(int)hdrBufIndex.argValue++]);
        out_bCiphered.argValue =  false;
        out_Remaining_apduTag_content.argValue=invocationCounter;
        out_Remaining_dlms_apdu.argValue=authTag;
        switch (out_cosemApduTag.argValue)
        {
            // Plain tags succeed without ciphering, and the caller uses the APDU as received.
            case GetResponse:
            case SetResponse:
            case ActionResponse:
            case InitiateResponse:
            case AARE_Apdu:
            case RLRE_Apdu:
            case ConfirmedServiceError:
            case DataNotification:
                result= DlmsResult.Success;
                break;
            case SS_Glo_InitiateResponse:
            case SS_Glo_ConfirmedServiceError:
            case SS_Glo_GetResponse:
            case SS_Glo_SetResponse:
            case SS_Glo_ActionResponse:
            case SS_Ded_InitiateResponse:
                out_bCiphered.argValue = true;
                result= DlmsResult.Success;
                break;
            // Dedicated tags switch the key to the fourth argument, which in UncipherApdu's call
            // is the dedicated key.
            case SS_Ded_ConfirmedServiceError:
            case SS_Ded_GetResponse:
            case SS_Ded_SetResponse:
            case SS_Ded_ActionResponse:
                out_bCiphered.argValue =  true;
                out_Remaining_dlms_apdu.argValue =  secCtrl;
                result = DlmsResult.Success;
                break;
            // General ciphering carries its own system title after the tag; it is read here and
            // replaces the default title.
            case General_Glo_Ciphering:
                out_bCiphered.argValue = true;
                GetCipheringResponseHeaderAttribites(ApduType.General_Glo_Ciphering, apduData, hdrBufIndex, out_Remaining_apduTag_content);
                if (out_Remaining_apduTag_content.argValue != null)
                {
                    result = DlmsResult.Success;
                }
                break;
            case General_Ded_Ciphering:
                out_bCiphered.argValue =  true;
                out_Remaining_dlms_apdu.argValue =  secCtrl;
                GetCipheringResponseHeaderAttribites(ApduType.General_Ded_Ciphering, apduData, hdrBufIndex, out_Remaining_apduTag_content);
                if (out_Remaining_apduTag_content.argValue != null)
                {
                    result = DlmsResult.Success;
                }
                break;

            // Block transfer is accepted here; ProcessResponse then answers it with
            // Not_Implemented.
            case  General_Block_Transfer:
                result = DlmsResult.Success;
                break;

            default:

                break;
        }

        return result;

    }
    /**
     * Builds the AARQ directly in pOutBuf, BER tags included, then copies it into pOutApduBuf.
     * Values come from pUserSettings and the AarqIn, and which authentication fields appear
     * depends on the mechanism.
     */
    private DlmsResult LoadAARQInformation(DlmsIn in, AssociationState state)
    {

        AarqIn in_dt= (AarqIn)in;

        // Fixed tag sequences copied verbatim; only the bytes appended after them vary with the
        // settings and the input.
        byte[] getDefaultCosemChoice = { (byte)0xA1, (byte)0x09, (byte)0x06, (byte)0x07, (byte)0x60, (byte)0x85, (byte)0x74, (byte)0x05, (byte)0x08, (byte)0x01, };
        byte[] Client_SAPTag = { (byte)0xA6, (byte)0x0A, (byte)0x04, (byte)0x08 };
        byte[] SenderAcseRequirmentTag = { (byte)0x8A, (byte)0x02, (byte)0x07, (byte)0x80 };
        byte[] mechanismNameTag = { (byte)0x8B, (byte)0x07, (byte)0x60, (byte)0x85, (byte)0x74, (byte)0x05, (byte)0x08, (byte)0x02, };

        // Clear previous operation values in the buffers.
                          ResetOutBuf();
                          ResetOutBlockBuf();
                          ResetInBuf();
                          ResetInBlockBuf();

        // AARQ tag
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x60;

        // Length will be filled later.
                          this.pOutBufWriteIndex++;

        // Protocol version
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x80;
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x02;
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x02;
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x84;
                          // Application context name
                          System.arraycopy(getDefaultCosemChoice, 0, this.pOutBuf, this.pOutBufWriteIndex, getDefaultCosemChoice.length);
                          // The fixed context-name bytes are followed by the context value from
                          // the settings; Process_AARE expects the same nine bytes and the same
                          // value back.
                          this.pOutBufWriteIndex += getDefaultCosemChoice.length;

                          //Assign for user selected Application Context
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)pUserSettings.getAppContxt().getValue();
                          // Calling AP title (client system title)
                          System.arraycopy(Client_SAPTag, 0, this.pOutBuf, this.pOutBufWriteIndex, Client_SAPTag.length);
                          this.pOutBufWriteIndex += Client_SAPTag.length;
                          // The client system title from the input is copied whole after the fixed
                          // tag bytes.
                          System.arraycopy(in.ClientSystemTitle, 0, this.pOutBuf, this.pOutBufWriteIndex, in.ClientSystemTitle.length);
                          this.pOutBufWriteIndex += in.ClientSystemTitle.length;

                          // With the lowest level no ACSE requirements, mechanism name or
                          // authentication value are sent.
                          if (pUserSettings.getAuthMechId() != DataEnums.AuthMechId.Lowest_Level)
                          {

                              //AARQ Acse requirment
                              System.arraycopy(SenderAcseRequirmentTag, 0, this.pOutBuf, this.pOutBufWriteIndex, SenderAcseRequirmentTag.length);
                              this.pOutBufWriteIndex += SenderAcseRequirmentTag.length;

                              // Mechanism name, followed by the mechanism id
                              System.arraycopy(mechanismNameTag, 0, this.pOutBuf, this.pOutBufWriteIndex, mechanismNameTag.length);
                              this.pOutBufWriteIndex += mechanismNameTag.length;

                              // The mechanism id completes the mechanism name; Process_AARE
                              // compares the server's echo with the same settings value.
                              this.pOutBuf[this.pOutBufWriteIndex++] = (byte)pUserSettings.getAuthMechId().getValue();

                              // Authentication value: password for low level, challenge otherwise
                              byte[] autheKey = null;

                              // Low level sends the settings password; any higher level sends the
                              // client-to-server challenge from the AarqIn.
                              if (pUserSettings.getAuthMechId() == DataEnums.AuthMechId.Low_Level)
                              {
                                  autheKey = new byte[pUserSettings.getPassword().length];
                                  System.arraycopy(pUserSettings.getPassword(), 0, autheKey, 0, pUserSettings.getPassword().length);
                              }
                              else
                              {
                                  autheKey = new byte[in_dt.Challenge_C_to_S.length];
                                  System.arraycopy(in_dt.Challenge_C_to_S, 0, autheKey, 0, in_dt.Challenge_C_to_S.length);
                              }

                              // Calling authentication value: AC [len] 80 [len] value

                              this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0xAC;
                              // The outer length counts the inner tag, the inner length and the
                              // value: an 8-byte password gives 10 outside and 8 inside. Both
                              // lengths are single bytes.
                              this.pOutBuf[this.pOutBufWriteIndex++] = (byte)(autheKey.length + 0x02/*Additional data in the authekey buffer len*/);

                              this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x80;
                              this.pOutBuf[this.pOutBufWriteIndex++] = (byte)autheKey.length;
                              System.arraycopy(autheKey, 0, this.pOutBuf, this.pOutBufWriteIndex, autheKey.length);
                              this.pOutBufWriteIndex += autheKey.length;

                          }

                          // The content of user-information is the xDLMS-INITIATE.request PDU.
                          // Fields after the dedicated key: quality of service, DLMS version, conformance tag
                          byte[] initiateRequestFields = { 0x00, 0x00, 0x06, 0x5F, 0x1F, 0x04, 0x00 };
                          byte[] dedicatedKeyField;
                          // With ciphering, the dedicated key field carries a fresh random key;
                          // without it the field is the two bytes 0x01 0x00.
                          if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering)
                          {
                              byte[] dedicatedKeyHeader = { 0x01, 0x01, 0x10 };
                              // Stored in pDedicatedKey, so the AARE user information and later
                              // dedicated-ciphered responses are deciphered with the same key.
                              pDedicatedKey = SecurityHelper.GetRandomBytes(16);
                              dedicatedKeyField = CommonUserFun.ConcatByteArray(dedicatedKeyHeader, pDedicatedKey);
                          }
                          else
                          {
                              dedicatedKeyField = new byte[] { 0x01, 0x00 };
                          }

                          // The initiate request is the dedicated key field followed by the fixed
                          // fields, then 5 bytes appended for the conformance block and receive
                          // size.
                          byte[] DlmsAuthAutheKey = CommonUserFun.ConcatByteArray(dedicatedKeyField, initiateRequestFields);
                          int length = DlmsAuthAutheKey.length;
                          // Room for the 3 byte conformance block and the 2 byte max receive PDU size
                          DlmsAuthAutheKey = Arrays.copyOf(DlmsAuthAutheKey, length + 5);
                          // The conformance block is written low byte first: 0x00101D becomes
                          // 0x1D, 0x10, 0x00.
                          DlmsAuthAutheKey[length] = (byte)(pUserSettings.getConformanceBlock() & 0xff);
                          DlmsAuthAutheKey[length + 1] = (byte)((pUserSettings.getConformanceBlock() >> 8) & 0xff);
                          DlmsAuthAutheKey[length + 2] = (byte)((pUserSettings.getConformanceBlock() >> 16) & 0xff);
                          System.arraycopy(Extension.ToBytes(in_dt.MaxApduSizeRecv), 0, DlmsAuthAutheKey, length + 3, 2);

                          if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering)
                          {
                              RefObjectDLMS<byte[]> refArr = new RefObjectDLMS<byte[]>(null);
                              CipherApdu(state, DataEnums.CosemRequestType.Aarq, pCipheredApduType, in.ClientSystemTitle, in.SecurityControl,
                                      DlmsAuthAutheKey, pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), refArr);
                              DlmsAuthAutheKey = refArr.argValue;
                          }

                          // User information tag
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0xbe;
                          // The user-information length is the initiate request plus 2 for the
                          // inner tag and its length byte; both are single bytes.
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)(DlmsAuthAutheKey.length + 2/*Additional length*/);
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x04;
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)DlmsAuthAutheKey.length;
                          System.arraycopy(DlmsAuthAutheKey, 0, this.pOutBuf, this.pOutBufWriteIndex, DlmsAuthAutheKey.length);
                          this.pOutBufWriteIndex += DlmsAuthAutheKey.length;

        // The length left blank at index 1 is the total minus the tag and the length byte itself:
        // 80 bytes written gives 78.
        this.pOutBuf[1] = (byte)(this.pOutBufWriteIndex - 2);

        // pOutHdrBufIndex is 0 after ResetOutBuf, so the APDU is the AARQ alone. The method
        // returns Success once it reaches this point.
        this.pOutApduBuf = Arrays.copyOf(this.pOutApduBuf, pOutHdrBufIndex + pOutBufWriteIndex);
        System.arraycopy(this.pOutHdrBuf, 0, this.pOutApduBuf, 0, pOutHdrBufIndex);
        System.arraycopy(this.pOutBuf, 0, this.pOutApduBuf, pOutHdrBufIndex, pOutBufWriteIndex);

        DlmsResult _result = DlmsResult.Success;
        Timber.v("Command -> LoadAARQInformation result "+_result.toString()   );
        return  _result;
    }

    /**
     * Encodes the action argument through LoadSetActionRequestData and writes the action header.
     * An argument too big for one APDU is split only when bit 2 of the server conformance is
     * clear; then pOutBuf keeps the first block and pOutBlockBuf the whole argument.
     */
    private DlmsResult LoadActionRequestInformation(DlmsIn dlmsIn) {
        DlmsResult result;
        boolean IsMultiBlockRequired = false;
        boolean IsServerMultiBlock = false;

        // -127 is the byte 0x81, the same invoke id that set requests use;
        // Process_ActionNormal_response compares the echoed byte with it.
        dlmsIn.InvokeIdPriority = -127;
        ResetOutBuf();
        ResetOutBlockBuf();
        ResetInBuf();
        ResetInBlockBuf();

        result = LoadSetActionRequestData(dlmsIn);

        if (result == DlmsResult.Success) {
            // 13 counts the bytes of the normal action header below (1 + 1 + 1 + 2 + 6 + 1 + 1),
            // and the body length is passed as the security header size, so the estimate covers
            // header, body and ciphering overhead.
            IsMultiBlockRequired = GetApduSize(13, pUserSettings.getAppContxt(), pCipheredApduType, pOutBufWriteIndex, dlmsIn.SecurityControl) > pNegoMaxApduSizeSend;
            // The block header is written only when splitting is needed and conformance bit 2 is
            // clear; otherwise, oversized or not, the normal header goes out and the body is sent
            // whole.
            IsServerMultiBlock = ((pServerConfBlock >> 2) & 1) == 1;
            if (IsMultiBlockRequired && !IsServerMultiBlock) // multiblock and server is not supporting - service specific request header will be with block 1,2,3,4 upto server blocksize
            {
                // The block header carries choice 2, the class, OBIS code and method id, a zero
                // byte, the four-byte block number and the BER length of the whole argument.
                pSetBlockNo = 1;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC3; //action-request tag
                pOutHdrBuf[pOutHdrBufIndex++] = 0x02; //Multiple action
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.InvokeIdPriority;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) ((dlmsIn.class_id.getValue() >>> 8));
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) ((dlmsIn.class_id.getValue() & 0xFF));
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.a;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.b;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.c;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.d;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.e;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.f;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.MethodId;
                pOutHdrBuf[pOutHdrBufIndex++] = 0;
                System.arraycopy(Extension.ToBytes(pSetBlockNo), 0, pOutHdrBuf, pOutHdrBufIndex, 4);
                pOutHdrBufIndex += 4;

                RefObjectDLMS objBuff = new RefObjectDLMS(pOutHdrBuf);
                RefObjectDLMS offset = new RefObjectDLMS(pOutHdrBufIndex);
                RefObjectDLMS lenBuff = new RefObjectDLMS(0);

                // The length written here is that of the full body, not of the first block.
                EncodeBERLength(objBuff, offset, pOutBufWriteIndex, lenBuff);
                pOutHdrBufIndex = (Integer) offset.argValue;
            } else { //normal invocation of single set request object
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC3; //action-request tag
                pOutHdrBuf[pOutHdrBufIndex++] = 0x01; //normal method request
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.InvokeIdPriority;
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) ((dlmsIn.class_id.getValue() >>> 8));
                pOutHdrBuf[pOutHdrBufIndex++] = (byte) ((dlmsIn.class_id.getValue() & 0xFF));
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.a;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.b;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.c;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.d;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.e;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.f;
                pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.MethodId;
            }

            // The flag byte says whether an argument follows: an argument-less method gets 0.
            if (pOutBufWriteIndex > 0) {
                pOutHdrBuf[pOutHdrBufIndex++] = 0x01; //data coming
            } else {
                pOutHdrBuf[pOutHdrBufIndex++] = 0x00; // no data
            }
            // The whole body is saved in pOutBlockBuf, pOutBuf is zeroed, and only the first
            // pNegoMaxApduSizeSend - 23 bytes are put back as the first block, with
            // pOutBlockBufReadIndex marking where the next block begins. With a negotiated size of
            // 128, 105 bytes go in the first block.
            if (IsMultiBlockRequired && !IsServerMultiBlock) {// multiblock -> server is not supporting
                RefObjectDLMS<byte[]> pointer =
                        new RefObjectDLMS(pOutBlockBuf);

                pOutBlockBuf = Arrays.copyOf(pointer.argValue, pOutBufWriteIndex);
                pointer.argValue = pOutBlockBuf;

                System.arraycopy(pOutBuf, 0, pointer.argValue, 0, pOutBufWriteIndex);
                pOutBufWriteIndex = 0;
                //clear whole block
                Arrays.fill(pOutBuf, (byte) 0);
                //overwrite the block
                System.arraycopy(pOutBlockBuf, 0, pOutBuf, 0, pNegoMaxApduSizeSend - 23);
                pOutBufWriteIndex = (pNegoMaxApduSizeSend - 23);
                pOutBlockBufReadIndex = (pNegoMaxApduSizeSend - 23);
            }
        }
        Timber.v("Command -> LoadActionRequestInformation result " + result.toString());
        return result;
    }

    /**
     * Writes the selective-access descriptor of a get request into pOutBuf. Only Profile_class
     * writes anything; other classes leave pOutBuf empty, so the caller writes an access flag of
     * 0.
     */
    private DlmsResult LoadGetRequestData(DlmsIn dlmsIn) {
        DlmsResult result;
        result = DlmsResult.Success;
        switch (dlmsIn.class_id) {
            case Profile_class:
                ProfileIn pro = (ProfileIn) dlmsIn;
                // The selectivity choice decides between a range descriptor, an entry descriptor
                // or nothing at all.
                switch (pro.profileSelectivity.SelectivityType_2) {
                    case RangeWise:
                        // The range descriptor is a four-element structure: restricting object,
                        // from value, to value and the list of selected columns.
                        pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.SelectivityType_2.getValue();//choiceType (1 RangeWise)
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue(); //structure type
                        pOutBuf[pOutBufWriteIndex++] = 0x04; // structure length
                        //1st parameter is a range descriptor type
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 0x04;
                        //restricting object
                        //[1]classid
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        // Class ids are written high byte first.
                        pOutBuf[pOutBufWriteIndex++] = (byte) ((pro.profileSelectivity.rangeParams.restrictingObject.classId.getValue() >>> 8));
                        pOutBuf[pOutBufWriteIndex++] = (byte) ((pro.profileSelectivity.rangeParams.restrictingObject.classId.getValue() & 0xFF));

                        //[2]LN
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 0x06;
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.ObisCode.a;
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.ObisCode.b;
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.ObisCode.c;
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.ObisCode.d;
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.ObisCode.e;
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.ObisCode.f;

                        //[3]attribute index
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_integer8.getValue();
                        pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.restrictingObject.AttrIndex;

                        //[4]attribute data index
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        // The data index is written high byte first in two bytes: 258 gives 0x01
                        // 0x02.
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pro.profileSelectivity.rangeParams.restrictingObject.DataIndex >> 8);//msb
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pro.profileSelectivity.rangeParams.restrictingObject.DataIndex & 0xFF);//lsb

                        // Date-wise ranges copy the caller's from and to VarValues: octet strings
                        // get a one-byte length after the tag, other types only the tag, then
                        // Length raw bytes.
                        if (pro.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.DateWise) {
                            pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.fromValue.Type.getValue();
                            if (pro.profileSelectivity.rangeParams.fromValue.Type == DataEnums.DataType.DT_octet_string) {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.rangeParams.fromValue.Length;//datetime encoded length
                            }
                            System.arraycopy(pro.profileSelectivity.rangeParams.fromValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, pro.profileSelectivity.rangeParams.fromValue.Length);
                            pOutBufWriteIndex += pro.profileSelectivity.rangeParams.fromValue.Length;
                            pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.toValue.Type.getValue();
                            if (pro.profileSelectivity.rangeParams.toValue.Type == DataEnums.DataType.DT_octet_string) {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.rangeParams.toValue.Length;//datetime encoded length
                            }
                            System.arraycopy(pro.profileSelectivity.rangeParams.toValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, pro.profileSelectivity.rangeParams.toValue.Length);
                            pOutBufWriteIndex += pro.profileSelectivity.rangeParams.toValue.Length;
                        } else if (pro.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.SequenceWise) {
                            //sequence type
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                            //sequencewise
                            System.arraycopy(Extension.ToBytes(pro.profileSelectivity.rangeParams.fromSequence), 0, pOutBuf, pOutBufWriteIndex, 4);
                            // Sequence-wise ranges send the from and to sequence numbers as
                            // unsigned32 items of four bytes each.
                            pOutBufWriteIndex += 4;
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();//sequence type
                            System.arraycopy(Extension.ToBytes(pro.profileSelectivity.rangeParams.toSequence), 0, pOutBuf, pOutBufWriteIndex, 4);
                            pOutBufWriteIndex += 4;
                        }

                        // A literal 0x01 is written ahead of the selected-values count.
                        pOutBuf[pOutBufWriteIndex++] = 0x01;

                        //parameter 4: optional elements of array::list of selectived values (0 length means include all elements)
                        if (pro.profileSelectivity.rangeParams.selectedValues == null || pro.profileSelectivity.rangeParams.selectedValues.length == 0) {
                            pOutBuf[pOutBufWriteIndex++] = 0x00;//0 element array
                        } else {
                            //number of elements deliberately kept single octet value as element sizes will not create a big array
                            //element count
                            pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.numSelValues;
                            //elements
                            for (int index = 0; index < pro.profileSelectivity.rangeParams.numSelValues; index++) {
                                // The count written is numSelValues and the loop runs on it, so it
                                // must not exceed selectedValues.length; each column descriptor
                                // repeats the four-element layout of the restricting object.
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                                pOutBuf[pOutBufWriteIndex++] = 0x04;//4 elements

                                //[1]class-id
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                                pOutBuf[pOutBufWriteIndex++] = (byte) ((pro.profileSelectivity.rangeParams.selectedValues[index].classId.getValue() >>> 8));
                                pOutBuf[pOutBufWriteIndex++] = (byte) ((pro.profileSelectivity.rangeParams.selectedValues[index].classId.getValue() & 0xFF));

                                //[2]LN
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                                pOutBuf[pOutBufWriteIndex++] = 0x06;
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].ObisCode.a;
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].ObisCode.b;
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].ObisCode.c;
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].ObisCode.d;
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].ObisCode.e;
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].ObisCode.f;

                                //[3]attribute index
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_integer8.getValue();
                                pOutBuf[pOutBufWriteIndex++] = pro.profileSelectivity.rangeParams.selectedValues[index].AttrIndex;

                                //[4]attribute data index
                                pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                                pOutBuf[pOutBufWriteIndex++] = (byte) (pro.profileSelectivity.rangeParams.selectedValues[index].DataIndex >> 8);//msb
                                pOutBuf[pOutBufWriteIndex++] = (byte) (pro.profileSelectivity.rangeParams.selectedValues[index].DataIndex & 0xFF);//lsb
                            }
                        }
                        break;
                    case EntryWise:
                        // Entry-wise access sends from and to entry as unsigned32 and from and to
                        // column as unsigned16, in that order.
                        pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.SelectivityType_2.getValue();//choiceType (EntryWise)
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 0x04;//4 elements
                        //from entry
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                        System.arraycopy(Extension.ToBytes(pro.profileSelectivity.entryParams.fromEntry), 0, pOutBuf, pOutBufWriteIndex, 4);
                        pOutBufWriteIndex += 4;
                        //to entry
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                        System.arraycopy(Extension.ToBytes(pro.profileSelectivity.entryParams.toEntry), 0, pOutBuf, pOutBufWriteIndex, 4);
                        pOutBufWriteIndex += 4;
                        //from selected attribute
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        System.arraycopy(Extension.ToBytes(pro.profileSelectivity.entryParams.fromValue), 0, pOutBuf, pOutBufWriteIndex, 2);
                        pOutBufWriteIndex += 2;
                        //to selected attribute
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        System.arraycopy(Extension.ToBytes(pro.profileSelectivity.entryParams.toValue), 0, pOutBuf, pOutBufWriteIndex, 2);
                        pOutBufWriteIndex += 2;
                        break;
                    // With no selectivity nothing is written, so the request carries an access
                    // flag of 0.
                    case None:
                        break;
                }
                break;
            case Association_LN:
                break;
        }
        return result;
    }

    private DlmsResult LoadGetRequestInformation(DlmsIn dlmsIn) {
        DlmsResult result;
        // The invoke id byte is 0x81, which Process_GetNormal_response checks against the echoed
        // byte.
        dlmsIn.InvokeIdPriority = -127;

        ResetOutBuf();
        ResetOutBlockBuf();

        ResetInBuf();
        ResetInBlockBuf();

        // Selective access is encoded first because the flag at the end of the header depends on
        // whether any was written.
        result = LoadGetRequestData(dlmsIn);
        if (result == DlmsResult.Success) {
            // The normal get header is 13 bytes: tag, choice, invoke id, two class bytes, six OBIS
            // bytes, attribute id and access flag. Get requests are never split into blocks.
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) 0xC0; //get-request tag
            pOutHdrBuf[pOutHdrBufIndex++] = 0x01; //get-request-normal
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.InvokeIdPriority;
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) (dlmsIn.class_id.getValue() >>> 8);
            pOutHdrBuf[pOutHdrBufIndex++] = (byte) (dlmsIn.class_id.getValue() & 0xFF);
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.a;
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.b;
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.c;
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.d;
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.e;
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.ObisCode.f;
            pOutHdrBuf[pOutHdrBufIndex++] = dlmsIn.AttributeId;
            // The access flag is 1 exactly when LoadGetRequestData wrote a descriptor.
            if (pOutBufWriteIndex > 0) {
                pOutHdrBuf[pOutHdrBufIndex++] = 1; //selective access data present
            } else {
                pOutHdrBuf[pOutHdrBufIndex++] = 0;
            }
        }
        Timber.v("Command -> LoadGetRequestInformation result " + result.toString());
        return result;
    }

	/**
	 * Encodes the typed argument of an ACTION request into pOutBuf at pOutBufWriteIndex, advancing
	 * the index past what it writes. Returns unknown_result when the class is known but the method
	 * id matches no case, or when an exception is caught; any class not listed returns
	 * Success without writing anything.
	 */
	private DlmsResult LoadSetActionRequestData(DlmsIn pDlmsData)
	{
		DlmsResult ER = DlmsResult.unknown_result;
		// store method data, selected by the object's class
		switch (pDlmsData.class_id) {
			// Data class arguments are the caller's VarValue, and EncodeVarValue's result becomes
			// the result here.
			case Data_class: // Data
				ER = EncodeVarValue(((DataIn) pDlmsData).value);
				break;
			case DisconnectControl: // Disconnect control
				try (DlmsIn dc = pDlmsData) {
					switch (DataEnums.MethodDisconnectControlClass.forValue(pDlmsData.MethodId)) {
						case remote_disconnect:
						case remote_reconnect:
							// Remote disconnect and reconnect both take an integer8 argument of 0.
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_integer8.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0x00;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | DisconnectControl --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case Clock_class: // Clock
				try (var tClockIn = (ClockIn)pDlmsData) {
					switch (DataEnums.MethodClockClass.forValue(tClockIn.MethodId)) {
						case shift_time:
							// shift_time goes as a signed 16-bit item, high byte first: -300 gives
							// 0xFE 0xD4.
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)(tClockIn.shift_time >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)(tClockIn.shift_time);
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | Clock_class --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case Association_LN: // Association LN
				try (var tActionAssociationLnIn = (ActionAssociationLnIn)pDlmsData) {
					switch (DataEnums.AssociationLNMethodId.forValue(pDlmsData.MethodId)) {
						case reply_to_HLS_authentication:
							// The HLS reply and the new secret go as octet strings whose length is
							// written in a single byte.
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)tActionAssociationLnIn.rep_hls.length;
							System.arraycopy(tActionAssociationLnIn.rep_hls, 0, pOutBuf, pOutBufWriteIndex, tActionAssociationLnIn.rep_hls.length);
							pOutBufWriteIndex += tActionAssociationLnIn.rep_hls.length;
							ER = DlmsResult.Success;
							break;
						case change_HLS_secret:
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)tActionAssociationLnIn.change_HLS.length;
							System.arraycopy(tActionAssociationLnIn.change_HLS, 0, pOutBuf, pOutBufWriteIndex, tActionAssociationLnIn.change_HLS.length);
							pOutBufWriteIndex += tActionAssociationLnIn.change_HLS.length;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | Association_LN --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case Security_setup_class: // Security setup
				Timber.e("Sender -> LoadSetActionRequestData | Security_setup_class Not Implemented ");
				break;
			case TokenGateway: // Token gateway
				try (var tActionTokenIn = (ActionTokenIn)pDlmsData) {
					switch (DataEnums.TokenMethodId.forValue(pDlmsData.MethodId)) {
						case Enter:
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
							// length: 0x82 = two length bytes follow, 0x81 = one length byte follows
							if (tActionTokenIn.token_size > 255) {
								pOutBuf[pOutBufWriteIndex++] = (byte)0x82;
								pOutBuf[pOutBufWriteIndex++] = (byte)(tActionTokenIn.token_size >> 8);
								pOutBuf[pOutBufWriteIndex++] = tActionTokenIn.token_size;
							} else if (tActionTokenIn.token_size >= 128) {
								pOutBuf[pOutBufWriteIndex++] = (byte)0x81;
								pOutBuf[pOutBufWriteIndex++] = tActionTokenIn.token_size;
							} else {
								pOutBuf[pOutBufWriteIndex++] = tActionTokenIn.token_size;
							}
							System.arraycopy(tActionTokenIn.token, 0, pOutBuf, pOutBufWriteIndex, tActionTokenIn.token_size);
							pOutBufWriteIndex += tActionTokenIn.token_size;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | TokenGateway --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case ScriptTable_class: // Script table
				try (var tScriptTableIn = (ScriptTableIn)pDlmsData) {
					switch (DataEnums.MethodScriptTableClass.forValue(tScriptTableIn.MethodId)) {
						case execute:
							// The script selector goes as unsigned16, high byte first: 258 gives
							// 0x01 0x02.
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)(tScriptTableIn.execute_data >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)tScriptTableIn.execute_data;
							ER = DlmsResult.Success;
							break;
					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | ScriptTable_class --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			case MeterData_class: // Meter data
				try (var tMeterDataIn = (MeterDataIn)pDlmsData) {
					switch (DataEnums.MeterDataMethodId.forValue(pDlmsData.MethodId)) {
						case ConnectSupply: // SwitchInformation
							// Connect supply sends a four-element structure: an unsigned16 of
							// zero, then the originator, switch and intended status enums.
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)4;
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.SwitchInformation.originatorIdentifer.getValue();
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.SwitchInformation.switchIdentifier.getValue();
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.SwitchInformation.intendedSwitchStatus.getValue();
							ER = DlmsResult.Success;
							break;
						case AcknowledgeEvent: // AcknowledgeEvent
							// Event acknowledgement sends three elements: an unsigned16 of zero,
							// the originator enum and the event id high byte first.
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)3;
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
							pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.AcknowledgeEventInformation.originatorIdentifer.getValue();
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)(tMeterDataIn.AcknowledgeEventInformation.eventIdentifier >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.AcknowledgeEventInformation.eventIdentifier;
							ER = DlmsResult.Success;
							break;
						case WANModuleMethod: // WANModuleMethod
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
							// The element count comes from methodLength rather than from what is
							// written, so it must match: 5 for start commissioning (two
							// unsigned16, site id, antenna type, timeout), 3 for end commissioning
							// and 2 for any other request id.
							pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.wANModuleMethod.methodLength;
							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)0;
							pOutBuf[pOutBufWriteIndex++] = (byte)0;

							pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
							pOutBuf[pOutBufWriteIndex++] = (byte)(tMeterDataIn.wANModuleMethod.requestIdentifier >> 8);
							pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.wANModuleMethod.requestIdentifier;

							if (tMeterDataIn.wANModuleMethod.requestIdentifier == DataEnums.WANRequestIdentifier.StartCommissioning.getValue()) {
								pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
								// The site id length goes in one byte; an empty id writes length 0
								// and no content.
								var arraySize = (byte)tMeterDataIn.wANModuleMethod.startCommissioning.SiteIdentifier.length;
								pOutBuf[pOutBufWriteIndex++] = arraySize;
								if (arraySize > 0) {
									System.arraycopy(tMeterDataIn.wANModuleMethod.startCommissioning.SiteIdentifier, 0, pOutBuf, pOutBufWriteIndex, tMeterDataIn.wANModuleMethod.startCommissioning.SiteIdentifier.length);
								}
								pOutBufWriteIndex += arraySize;
								pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
								pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.wANModuleMethod.startCommissioning.Antenna_Type.getValue();
								pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
								pOutBuf[pOutBufWriteIndex++] = (byte)(tMeterDataIn.wANModuleMethod.startCommissioning.InstallationInactivityTimeout >> 8);
								pOutBuf[pOutBufWriteIndex++] = (byte)tMeterDataIn.wANModuleMethod.startCommissioning.InstallationInactivityTimeout;
							} else if (tMeterDataIn.wANModuleMethod.requestIdentifier == DataEnums.WANRequestIdentifier.EndCommissioning.getValue()) {
								pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
								pOutBuf[pOutBufWriteIndex++] = tMeterDataIn.wANModuleMethod.endCommissioning.Meter_Installation_Status.getValue();
							}
							// Any WAN request id succeeds; ids other than start and end
							// commissioning carry only the two unsigned16 items.
							ER = DlmsResult.Success;
							break;

					}
				} catch (Exception e) {
					Timber.e("Sender -> LoadSetActionRequestData | MeterData_class --> Error Message %1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e));
				}
				break;
			// Classes without a case write nothing and succeed, so the request goes out with no
			// argument.
			default:
				ER = DlmsResult.Success;
				break;
		}
		return ER;
	}

    /**
     * @brief Encodes the attribute data of a set request into the out buffer.
     */
    private DlmsResult LoadSetAttributeRequestData(DlmsIn in) {
        DlmsResult result = DlmsResult.Success;

        // Dispatch by class, then attribute; attributes without a case write nothing and keep
        // Success, so the set request goes out with no data.
        switch (in.class_id) {
            case Data_class: /*Class Data*/
                DataIn dataDataIn = null;
                dataDataIn = (DataIn) in;

                switch (DataEnums.AttrDataClass.forValue(in.AttributeId)) {
                    case value: /*Data Object Value*/
                        VarValue value = dataDataIn.value;

                        // A date-time value is logged and skipped: nothing is written and the
                        // result stays Success.
                        if (value.Type == DataEnums.DataType.DT_datetime) {
                            Timber.e("Sender -> LoadSetAttributeRequestData | value --> Error Message : Functionality Not Implemented");
                        } else {
                            result = EncodeVarValue(value);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Register attributes write nothing and keep Success.
            case Reg_class: /* Class Register */
                break;
            case Activity_Calender_class: /* ActivityCalendar class */
            case Single_Action_Schedule: {  /*Clss Single Action Schedule*/
                // try-with-resources closes the DataIn after encoding. A failed cast or encoding
                // is logged, and the result is set to Failure.
                try (DataIn In = (DataIn) in) {
                    result = EncodeVarValue(In.value);
                } catch (Exception e) {
                    result = DlmsResult.Failure;
                    Timber.e("Sender -> LoadSetAttributeRequestData | Single_Action_Schedule --> Error Message " + String.format("%1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
                }
                break;
            }
            case Association_LN: { /*Class Association LN*/
                AssociationLnIn associationLNDataIn = null;
                associationLNDataIn = (AssociationLnIn) in;

                switch (DataEnums.AttrAssociationLNClass.forValue(in.AttributeId)) {
                    case secret: /*Secret*/
                    {
                        // The secret goes as an octet string with a one-byte length.
                        this.pOutBuf[this.pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) associationLNDataIn.secret.length;
                        System.arraycopy(associationLNDataIn.secret, 0, this.pOutBuf, this.pOutBufWriteIndex, associationLNDataIn.secret.length);
                        this.pOutBufWriteIndex += associationLNDataIn.secret.length;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case Limiter:
                DataIn limit_data = (DataIn) in;
                switch (DataEnums.AttrLimiterClass.forValue(in.AttributeId)) {
                    case threshold_normal:
                        result = EncodeVarValue(limit_data.value);
                        break;
                    default:
                        break;
                }
                break;
            case Push_setup_class: { /* Class push Setup */
                PushSetUpIn dataPushSetupIn = null;
                dataPushSetupIn = (PushSetUpIn) in;

                switch (DataEnums.AttrPushSetUpClass.forValue(in.AttributeId)) {
                    case send_destination_and_method: /* Send destination and method of push Setup */ {
                        // This encodes a fixed 3-element structure: transport service enum,
                        // destination octet string, message enum. The values come from the
                        // PushSetUpIn's SendDestinationAndMethod.
                        this.pOutBuf[this.pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = 0x03;
                        this.pOutBuf[this.pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = dataPushSetupIn.SendDestinationAndMethod.TransportService.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = DataEnums.DataType.DT_octet_string.getValue();
                        // DestinationLength, not the converted Destination, decides both the
                        // length byte and how many bytes are copied, so it must not exceed what
                        // StringToByteArray returns.
                        this.pOutBuf[this.pOutBufWriteIndex++] = dataPushSetupIn.SendDestinationAndMethod.DestinationLength;
                        System.arraycopy(Interpretation.StringToByteArray(dataPushSetupIn.SendDestinationAndMethod.Destination), 0, this.pOutBuf, this.pOutBufWriteIndex, dataPushSetupIn.SendDestinationAndMethod.DestinationLength);
                        this.pOutBufWriteIndex += dataPushSetupIn.SendDestinationAndMethod.DestinationLength;
                        this.pOutBuf[this.pOutBufWriteIndex++] = DataEnums.DataType.DT_enum.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = dataPushSetupIn.SendDestinationAndMethod.Message.getValue();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case DisconnectControl: { /* Class Disconnect Control */
                DataIn disConDataIn = null;
                disConDataIn = (DataIn) in;
                switch (DataEnums.AttrDisControlClass.forValue(in.AttributeId)) {
                    case control_mode:/* Disconnect Control Mode Value */
                    case control_state: { /* Disconnect Control state */
                        // Control mode and control state both take the caller's VarValue as it is.
                        result = EncodeVarValue(disConDataIn.value);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case Hdlc_setup_class: /* Class HDLC Setup */
            {
                DataIn hdlcdataIn = null;
                hdlcdataIn = (DataIn) in;
                switch (DataEnums.AttrHdlcSetupClass.forValue(in.AttributeId)) {
                    case Device_Address: { /* Device Address*/
                        // The device address is also the caller's VarValue, encoded unchanged.
                        result = EncodeVarValue(hdlcdataIn.value);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case Clock_class: { /*Class DateTime*/
                ClockIn DateTime = (ClockIn) in;

                switch (DataEnums.AttrClockClass.forValue(in.AttributeId)) {
                    case Time: /*Date time Value*/
                    {
                        this.pOutBuf[this.pOutBufWriteIndex++] = 0x09;
                        // 0x0C is the number of bytes that follow: 2 year, month, day of month,
                        // day of week, hour, minute, second, hundredths, 2 deviation and status,
                        // 12 in all.
                        this.pOutBuf[this.pOutBufWriteIndex++] = 0x0C;

                        /*Year*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) (DateTime.datetime.year >> 8);
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.year;

                        /*Month*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.month;

                        /*Date of month*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.dayOfMonth;

                        /*Day of Week*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.dayOfWeek;

                        /*Hour Number*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.hour;

                        /*Minute*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.minute;

                        /*second*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.second;

                        /*Hundredths*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.hundredths;

                        /*Clock Deviation*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) (DateTime.datetime.deviation >> 8);
                        // The deviation is written high byte first: -60 gives 0xFF 0xC4.
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.deviation;

                        /*Clock Status*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = DateTime.datetime.clock_status;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Classes without a case write nothing and succeed.
            default:
                result = DlmsResult.Success;
                break;
        }
        Timber.e("Sender -> LoadSetAttributeRequestData,return status " + result.toString());
        return result;
    }

    /**
     * @brief Builds the header and data buffers for a set request.
     */
    private DlmsResult LoadSetRequestInformation(DlmsIn in) {
        // Builds a set request. The data is encoded first because its length decides between the
        // normal header and the first-block header.
        int blockHdrLength = 0;
        int dataLength;

        // #region Start
        /* start */
        in.InvokeIdPriority = (byte) 0x81;
        // The invoke id is fixed at 0x81, then every buffer is reset so nothing of an earlier
        // request remains.
        ResetOutBuf();
        ResetOutBlockBuf();
        ResetInBuf();
        ResetInBlockBuf();
        // #endregion Start
        DlmsResult result = LoadSetAttributeRequestData(in);

        if (result == DlmsResult.Success) {
            // #region Load User settings & initialize properties

            /* get the data length , including the apdu size*/
            dataLength = GetApduSize(13, this.pUserSettings.getAppContxt(),
                    this.pCipheredApduType,
                    this.pOutBufWriteIndex,
                    in.SecurityControl);
            // GetApduSize counts header, body and ciphering overhead; taking away the body leaves
            // the overhead alone. An unciphered 200-byte body gives 216 - 200 = 16.
            dataLength -= this.pOutBufWriteIndex;

            /* is need block transfer */
            boolean IsNeedBlockTransfer;

            // The request must be split when overhead plus body exceeds the negotiated size: 16 +
            // 200 = 216 exceeds 128.
            if (dataLength + this.pOutBufWriteIndex > this.pNegoMaxApduSizeSend) {
                IsNeedBlockTransfer = true;
            } else {
                IsNeedBlockTransfer = false;
            }

            /* Use server block transfer requirement */
            boolean IsUseServerBlockTransfer;
            // When bit 2 of the server conformance is set, an oversized request keeps the normal
            // header and goes out whole.
            if (((pServerConfBlock >> 2) & 0x01) == 1) {
                IsUseServerBlockTransfer = true;
            } else {
                IsUseServerBlockTransfer = false;
            }
            // #endregion Load User settings & initialize properties

            // #region Start filling OutHdrBuf

            if (IsNeedBlockTransfer && !IsUseServerBlockTransfer) {
                // First-block header: choice 2, the object and attribute, zero selective-access
                // and last-block bytes, block number 1 and the BER length of this block's data.
                this.pSetBlockNo = 1;
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = (byte) 0xC1;
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = 0x02; /* WithDatablock */
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.InvokeIdPriority; /* invoke id priority */
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = (byte) (in.class_id.getValue() >>> 8); /*Class Id*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = (byte) (in.class_id.getValue() & 0xff);
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.a; /*Media Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.b; /*Channel Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.c; /*Quantity Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.d; /*Measurement Type Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.e; /*Tariff Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.f; /*Billing Period Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.AttributeId; /*Attribute Id*/

                this.pOutHdrBuf[this.pOutHdrBufIndex++] = 0x00; /*Selective Access*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = 0x00; /*Last Block*/

                /* Block Number*/
                System.arraycopy(Extension.ToBytes(this.pSetBlockNo), 0, this.pOutHdrBuf, this.pOutHdrBufIndex, 4);
                this.pOutHdrBufIndex += 4;

                /*Data Length*/
                dataLength++;/*for Block transfer*/

                // The overhead grows by one for the block bytes and blockHdrLength adds 7 more: 16
                // becomes 17 + 7 = 24, leaving 128 - 24 = 104 data bytes in the first block.
                blockHdrLength = dataLength + 4 + 3;/*for data block*/

                /* Length ,with BER encoding */
                RefObjectDLMS<byte[]> pOutHdrBuf = new RefObjectDLMS(this.pOutHdrBuf);
                RefObjectDLMS<Integer> pOutHdrBufIndex = new RefObjectDLMS(this.pOutHdrBufIndex);
                RefObjectDLMS<Integer> blockLength = new RefObjectDLMS(0);

                // The BER length written here is the payload size of this first block, not the
                // size of the whole data.
                this.EncodeBERLength(pOutHdrBuf, pOutHdrBufIndex,
                        this.pNegoMaxApduSizeSend - blockHdrLength,
                        blockLength);
                this.pOutHdrBufIndex = pOutHdrBufIndex.argValue;

            } else {
                // Normal set header: choice 1, the object, the attribute and a zero
                // selective-access byte, 13 bytes in all.
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = (byte) 0xC1;
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = 0x01; /*with no  block request*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.InvokeIdPriority; /*invoke id priority*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = (byte) (in.class_id.getValue() >>> 8); /*Class Id*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = (byte) (in.class_id.getValue() & 0xff); /*Class Id */
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.a; /*Media Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.b; /*Channel Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.c; /*Quantity Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.d; /*Measurement Type Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.e; /*Tariff Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.ObisCode.f; /*Billing Period Group*/
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = in.AttributeId; /*Attribute Id*/

                this.pOutHdrBuf[this.pOutHdrBufIndex++] = 0x00; /*Selective Access*/
            }
            // #endregion Start filling OutHdrBuf

            // #region Copy data from OutBuf to OutBlockBuf
            if (IsNeedBlockTransfer && !IsUseServerBlockTransfer) {
                // The whole encoding is saved in pOutBlockBuf, pOutBuf is zeroed, and the first
                // block's share is copied back; pOutBlockBufReadIndex marks where the next block
                // starts.
                this.pOutBlockBuf = Arrays.copyOf(this.pOutBlockBuf, this.pOutBufWriteIndex);
                System.arraycopy(this.pOutBuf, 0, this.pOutBlockBuf, 0, this.pOutBufWriteIndex);
                this.pOutBufWriteIndex = 0;

                Arrays.fill(this.pOutBuf, 0, this.pOutBuf.length, (byte) 0x00);
                /* move data to buffer, with block transfer */
                System.arraycopy(this.pOutBlockBuf, 0, this.pOutBuf, 0, this.pNegoMaxApduSizeSend - blockHdrLength);
                this.pOutBufWriteIndex = this.pNegoMaxApduSizeSend - blockHdrLength;
                /* Reset the Read buffer for Out Block */
                this.pOutBlockBufReadIndex = this.pNegoMaxApduSizeSend - blockHdrLength;
            }
            // #endregion Copy data from OutBuf to OutBlockBuf
        }

        Timber.v("Command -> LoadSetRequestInformation result " + result.toString());
        return result;
    }

    /**
     * Reads the action response data from the input buffer and fills the
     * output object according to the class and method that was invoked.
     */
    private DlmsResult ProcessActionResponseData(DlmsIn pIn, DlmsOut pOut)
    {
        int length = 0;
        DlmsResult result = DlmsResult.unknown_result;

        // The first byte selects data (0, skipped) or a data-access result (1, returned at once as
        // the mapped result). Any other value is left unread and the class decoding starts on it.
        switch (pInBuf[pInBufIndex])
        {
            case 0x00://data
                pInBufIndex++;
                break;
            case 0x01://data-access-result
                pInBufIndex++;
                result = DlmsResult.forValue(pInBuf[pInBufIndex++]);
                return result;
        }
        switch (pIn.class_id)
        {
            // Data and register actions return no data to decode.
            case Data_class:
                result = DlmsResult.Success;
                break;

            case Reg_class:
                result = DlmsResult.Success;
                break;

            case Association_LN:
                ActionAssociationLnOut pIn_ActionAssociationLn = (ActionAssociationLnOut) pOut;
                switch (DataEnums.AssociationLNMethodId.forValue(pIn.MethodId))
                {
                    case change_HLS_secret:
                        result = DlmsResult.Success;
                        break;

                    case reply_to_HLS_authentication:
                        // The HLS reply must begin with the byte 0x09, followed by a one-byte
                        // length and the encrypted challenge.
                        if (pInBuf[pInBufIndex++] != 0x09)
                        {
                            return DlmsResult.unknown_result;
                        }
                        // The length byte is read signed, so 128 and above become negative and are
                        // rejected by the check below.
                        length = pInBuf[pInBufIndex++];
                        if (length < 0 || length > pInBuf.length - pInBufIndex)
                        {
                            return DlmsResult.unknown_result;
                        }
                        pIn_ActionAssociationLn.encChallenge_C_to_S = new byte[length];
                        System.arraycopy(pInBuf, pInBufIndex, pIn_ActionAssociationLn.encChallenge_C_to_S, 0, length);
                        pInBufIndex += length;
                        result = DlmsResult.Success;
                        break;
                    default:
                        result = DlmsResult.unknown_result;
                        break;
                }
                break;
            case TokenGateway:
                ActionTokenOut pIn_ActionToken = (ActionTokenOut) pOut;
                switch (DataEnums.TokenMethodId.forValue(pIn.MethodId))
                {
                    case Enter:
                        // A token entry answer is a two-element structure: a status enum and a
                        // bit-string data value.
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_structure.getValue())
                        {
                            return DlmsResult.Failure;
                        }
                        length = pInBuf[pInBufIndex++];
                        if (length != 0x02)
                        {
                            return DlmsResult.Failure;
                        }
                        //Import Transaction Status Code
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                        {
                            return DlmsResult.Failure;
                        }
                        // Status codes 0 to 8 map through TokenTransactionStatusCode; any other
                        // sets Failure, but the data value is still read.
                        switch (pInBuf[pInBufIndex])
                        {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                pIn_ActionToken.StCode = DataEnums.TokenTransactionStatusCode.valueOf(pInBuf[pInBufIndex]);
                                result = DlmsResult.Success;
                                break;
                            default:
                                result = DlmsResult.Failure;
                                break;
                        }
                        pInBufIndex++;
                        //Data Value
                        byte pchar = 0;
                        // Without a bit-string tag the method stops with the result set by the
                        // status.
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_bit_string.getValue())
                        {
                            break;
                        }
                        RefObjectDLMS<byte[]> bufRef = new RefObjectDLMS<byte[]>(this.pInBuf);
                        RefObjectDLMS<Integer> indexRef = new RefObjectDLMS<Integer>(this.pInBufIndex);
                        // GetBERLength moves past the length; the cursor then steps back one to
                        // reread the last length byte as the bit count, which is rounded up to
                        // bytes: 0x20 gives 4, 0x0C gives 2.
                        GetBERLength(bufRef, indexRef, new RefObjectDLMS<Integer>((int) pchar));
                        pInBuf = bufRef.argValue;
                        pInBufIndex = indexRef.argValue;
                        // the bit count is the last length byte; round it up to whole bytes
                        length = (byte) (pInBuf[--pInBufIndex] / 8);
                        if (pInBuf[pInBufIndex++] % 8 != 0)
                        {
                            length++;
                        }
                        // A byte count that is negative or longer than what remains gives Failure
                        // before allocation.
                        if (length < 0 || length > pInBuf.length - pInBufIndex)
                        {
                            return DlmsResult.Failure;
                        }
                        pIn_ActionToken.DataValue = new byte[length];
                        System.arraycopy(pInBuf, pInBufIndex, pIn_ActionToken.DataValue, 0, length);
                        pInBufIndex += length;
                        break;
                    default:
                        result = DlmsResult.unknown_result;
                        break;
                }
                break;
            case MeterData_class:
                MeterDataOut pIn_MeterData = (MeterDataOut) pOut;
                switch (DataEnums.MeterDataMethodId.forValue(pIn.MethodId))
                {
                    case ConnectSupply:
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                        {
                            return DlmsResult.Failure;
                        }
                        // The connect-supply status must be 0 or 1; other values set Failure, and
                        // the byte is consumed either way.
                        switch (pInBuf[pInBufIndex])
                        {
                            case 0:
                            case 1:
                                pIn_MeterData.connectSupplyStatus = DataEnums.ConnectSupplyStatus.forValue(pInBuf[pInBufIndex]);
                                result = DlmsResult.Success;
                                break;
                            default:
                                result = DlmsResult.Failure;
                                break;
                        }
                        pInBufIndex++;
                        break;
                    case AcknowledgeEvent:
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                        {
                            return DlmsResult.Failure;
                        }
                        // Acknowledgement statuses 0 to 2 are accepted, others give Failure; the
                        // byte is consumed either way.
                        switch (pInBuf[pInBufIndex])
                        {
                            case 0:
                            case 1:
                            case 2:
                                pIn_MeterData.acknowledgeEventStatus = DataEnums.AcknowledgeEventStatus.valueOf(pInBuf[pInBufIndex]);
                                result = DlmsResult.Success;
                                break;
                            default:
                                result = DlmsResult.Failure;
                                break;
                        }
                        pInBufIndex++;
                        break;
                    case WANModuleMethod:
                        // The output object is created before any check, so a failure still leaves
                        // a partly filled object.
                        pIn_MeterData.wANModuleMethodOut = new WANModuleMethodOut();
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_structure.getValue())
                        {
                            return DlmsResult.Failure;
                        }
                        pInBufIndex++; // structure element count, not checked
                        // The loop body runs once: each branch ends with break or return, so break
                        // serves to leave after the request-specific tail.
                        while (true)
                        {
                            if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_long_unsigned16.getValue())
                            {
                                return DlmsResult.Failure;
                            }
                            // Each unsigned16 is two bytes high first: 0x01 0x02 gives 258. The
                            // mask keeps the low byte from sign-extending.
                            pIn_MeterData.wANModuleMethodOut.version = (short) (pInBuf[pInBufIndex++] << 8);
                            pIn_MeterData.wANModuleMethodOut.version = (short) (pIn_MeterData.wANModuleMethodOut.version | (pInBuf[pInBufIndex++] & 0xFF));

                            if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_long_unsigned16.getValue())
                            {
                                return DlmsResult.Failure;
                            }
                            pIn_MeterData.wANModuleMethodOut.requestIdentifier = (short) (pInBuf[pInBufIndex++] << 8);
                            pIn_MeterData.wANModuleMethodOut.requestIdentifier = (short) (pIn_MeterData.wANModuleMethodOut.requestIdentifier | (pInBuf[pInBufIndex++] & 0xFF));

                            if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_long_unsigned16.getValue())
                            {
                                return DlmsResult.Failure;
                            }
                            pIn_MeterData.wANModuleMethodOut.acknowledgement = (short) (pInBuf[pInBufIndex++] << 8);
                            pIn_MeterData.wANModuleMethodOut.acknowledgement = (short) (pIn_MeterData.wANModuleMethodOut.acknowledgement | (pInBuf[pInBufIndex++] & 0xFF));

                            // The request identifier picks what follows; start commissioning
                            // carries no more data.
                            if (pIn_MeterData.wANModuleMethodOut.requestIdentifier == DataEnums.WANRequestIdentifier.StartCommissioning.getValue())
                            {
                                result = DlmsResult.Success;
                                break;
                            }
                            else if (pIn_MeterData.wANModuleMethodOut.requestIdentifier == DataEnums.WANRequestIdentifier.IsModuleReadyforCommissioning.getValue())
                            {
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.wANGatewayCommissioningStatus = WANGatewayCommissioningStatus.valueOf(pInBuf[pInBufIndex++]);
                                result = DlmsResult.Success;
                                break;
                            }
                            else if (pIn_MeterData.wANModuleMethodOut.requestIdentifier == DataEnums.WANRequestIdentifier.GetNetworkParameter.getValue())
                            {
                                // Network parameters are read in fixed order: update counter,
                                // antenna type, optional status mask, quality index, IP type,
                                // network type, location id, cell id and optional operator code.
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_long_unsigned16.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.Information_Update_Counter = (short) (pInBuf[pInBufIndex++] << 8);
                                pIn_MeterData.wANModuleMethodOut.networkParameters.Information_Update_Counter = (short) (pIn_MeterData.wANModuleMethodOut.networkParameters.Information_Update_Counter
                                        | (pInBuf[pInBufIndex++] & 0xFF));
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.Wan_Antenna_Type = DataEnums.WANAntennaType.forValue(pInBuf[pInBufIndex++]);
                                // The status mask is optional: a different tag byte is still
                                // consumed and the mask is left unset.
                                if (pInBuf[pInBufIndex++] == DataEnums.DataType.DT_double_long_unsigned32.getValue())
                                {
                                    pIn_MeterData.wANModuleMethodOut.networkParameters.Module_Status_Bitmask =
                                            Extension.ToInt64(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                    pInBufIndex += 4;
                                }
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_unsigned8.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.Network_Quality_Index = pInBuf[pInBufIndex++];
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.IP_Type = DataEnums.WANIPType.forValue(pInBuf[pInBufIndex++]);
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.Network_Type = DataEnums.WANNetworkType.forValue(pInBuf[pInBufIndex++]);
                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_long_unsigned16.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.BTS_Location_ID = (short) (pInBuf[pInBufIndex++] << 8);
                                pIn_MeterData.wANModuleMethodOut.networkParameters.BTS_Location_ID = (short) (pIn_MeterData.wANModuleMethodOut.networkParameters.BTS_Location_ID
                                        | (pInBuf[pInBufIndex++] & 0xFF));

                                if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_double_long_unsigned32.getValue())
                                {
                                    return DlmsResult.Failure;
                                }
                                pIn_MeterData.wANModuleMethodOut.networkParameters.BTS_Cell_ID =
                                        Extension.ToInt32(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;

                                if (pInBuf[pInBufIndex++] == DataEnums.DataType.DT_ascii_string.getValue())
                                {
                                    length = GetBERLength(new RefObjectDLMS<byte[]>(this.pInBuf), new RefObjectDLMS<Integer>(pInBufIndex), new RefObjectDLMS<Integer>(0));
                                    if (length < 0 || length > pInBuf.length - pInBufIndex)
                                    {
                                        return DlmsResult.Failure;
                                    }
                                    pIn_MeterData.wANModuleMethodOut.networkParameters.Operator_Code = new byte[length];
                                    System.arraycopy(pInBuf, pInBufIndex, pIn_MeterData.wANModuleMethodOut.networkParameters.Operator_Code, 0, length);
                                    pInBufIndex += length;
                                }
                                result = DlmsResult.Success;
                                break;
                            }
                            else if (pIn_MeterData.wANModuleMethodOut.requestIdentifier == DataEnums.WANRequestIdentifier.SwitchWANAntenna.getValue())
                            {
                                result = DlmsResult.Success;
                                break;
                            }
                            else if (pIn_MeterData.wANModuleMethodOut.requestIdentifier == DataEnums.WANRequestIdentifier.EndCommissioning.getValue())
                            {
                                result = DlmsResult.Success;
                                break;
                            }
                            // A request identifier without a case leaves the result
                            // unknown_result.
                            break;
                        }
                        break;
                    default:
                        result = DlmsResult.unknown_result;
                        break;
                }
                break;
            // Activity calendar and M-Bus client actions succeed without reading data.
            case Activity_Calender_class:
            case MBus_Client:
                result = DlmsResult.Success;
                break;
            default:
                result = DlmsResult.unknown_result;
                break;
        }
        return result;
    }

	/**
	 * Parses an AARE whose 0x61 tag ProcessResponse has already consumed. Known tags are read at
	 * fixed offsets; the server system title, challenge, conformance block and negotiated size are
	 * stored as they are met, and the result and diagnostic are combined at the end by
	 * GetAssociationResult.
	 */
	private DlmsResult Process_AARE(DlmsIn i, DlmsOut o)
	{
		DataEnums.AssociationResult result = DataEnums.AssociationResult.Success;
		DataEnums.SourceDiag res_diag = DataEnums.SourceDiag.success;
		AarqOut aare = (AarqOut) o;

		byte[] myAppContextOid = new byte[] { 0x09, 0x06, 0x07, 0x60, (byte)0x85, 0x74, 0x05, 0x08, 0x01, };
		byte[] myMechanismOid = new byte[] { 0x07, 0x60, (byte)0x85, 0x74, 0x05, 0x08, 0x02 };

		// The AARE length is one byte and must reach exactly to the end of pInBuf; any other total
		// gives Invalid_AARE.
		int len = pInBuf[pInBufIndex++];

		try
		{
			int endIndex = pInBufIndex + len;
			if (endIndex != pInBuf.length)
			{
				return DlmsResult.Invalid_AARE;
			}

			byte tag;

			//Search for PDU data field
			while (pInBufIndex < pInBuf.length)
			{
				// The loop runs until the cursor reaches the end of pInBuf, each case consuming
				// its tag's content.
				tag = pInBuf[pInBufIndex++];
				switch (tag)
				{
					// The three bytes after this tag are skipped unread.
					case (byte)0x88:
						//Skip 3
						pInBufIndex += 3;
						break;
					case (byte)0x89:                        //Mechanism name
						// The mechanism name is compared with myMechanismOid minus its first byte,
						// six bytes, so len1 must be 7; the byte after it must equal the mechanism
						// id from the settings.
						byte len1 = pInBuf[pInBufIndex++];
						byte[] mechnism = Extension.SubArray(pInBuf, pInBufIndex,
								len1 - 1); //Skip oct type
						//Compare mechanism Id
						if (Arrays.equals(
								mechnism, Extension.SubArray(myMechanismOid, 1, myMechanismOid.length - 1)))
						{
							pInBufIndex += len1 - 1;
							//Get mechanism Id
							if (pInBuf[pInBufIndex++] != (byte)pUserSettings.getAuthMechId()
									.getValue())
							{
								return DlmsResult.Invalid_Auth_Mechanism_Name;
							}
						}
						else
						{
							return DlmsResult.Invalid_Auth_Mechanism_Name;
						}
						break;
					case (byte)0xA1:
						// The nine bytes after the tag must match myAppContextOid, the same nine
						// bytes the AARQ sends after its 0xA1 tag, and the next byte must equal
						// the context value from the settings.
						byte[] appContxt = Extension.SubArray(pInBuf, pInBufIndex, 9);
						if (Arrays.equals(appContxt, myAppContextOid))
						{
							pInBufIndex += 9;
							if (pInBuf[pInBufIndex++] != (byte)pUserSettings.getAppContxt().getValue())
							{
								return DlmsResult.Invalid_Application_Context;
							}
						}
						else
						{
							return DlmsResult.Invalid_Application_Context;
						}
						break;
					// The association result is the fourth byte after the tag.
					case (byte)0xA2:
						//Skip 3
						pInBufIndex += 3;
						result = DataEnums.AssociationResult.forValue(pInBuf[pInBufIndex++]);
						break;
					// The source diagnostic is the sixth byte after the tag.
					case (byte)0xA3:
						//Skip 5
						pInBufIndex += 5;
						res_diag = DataEnums.SourceDiag.forValue(pInBuf[pInBufIndex++]);
						break;
					case (byte)0xA4:
						// The server system title is the eight bytes after three header bytes; it
						// is kept for deciphering and returned in the AarqOut.
						pInBufIndex += 3;
						this.pServerSystemTitle = Extension.SubArray(pInBuf, pInBufIndex, 8);
						aare.ServerSystemTitle = pServerSystemTitle;
						pInBufIndex += 8;
						break;
					case (byte)0xAA:			//Server to client challenge
						// The challenge length is the third byte after the tag; the challenge
						// itself goes into Challenge_S_to_C for the HLS reply.
						pInBufIndex += 2;
						byte len12 = pInBuf[pInBufIndex++];
						aare.Challenge_S_to_C = new byte[len12];
						System.arraycopy(pInBuf, pInBufIndex, aare.Challenge_S_to_C, 0, len12);
						pInBufIndex += len12;
						break;
					case (byte)0xbe:         //user-information
						//Skip 2
						pInBufIndex++;
						// Two bytes are skipped and the third gives the length of the initiate
						// response content.
						pInBufIndex++;
						byte len2 = pInBuf[pInBufIndex++];

						byte[] protocolConformance;

						protocolConformance = Extension.SubArray(pInBuf, pInBufIndex, len2);
						pInBufIndex += len2;
						DlmsResult err;
						// With the ciphering context the content is deciphered first, using the
						// dedicated key generated for the AARQ.
						if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering)
						{
							RefObjectDLMS tmp = new RefObjectDLMS(null);
							RefObjectDLMS tag_apdu = new RefObjectDLMS(null);

							err = UncipherApdu(pServerSystemTitle, protocolConformance, pDedicatedKey, pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), tmp, tag_apdu);

							if (err != DlmsResult.Success)
							{
								return err;
							}
							protocolConformance = (byte[]) tmp.argValue;
						}
						// A first byte of 0x0E is a confirmed service error, mapped and returned;
						// anything other than 0x08 gives Failure.
						if (protocolConformance[0] == (byte)0xe)
						{
							return GetConfirmedServiceError(protocolConformance);
						}
						else if (protocolConformance[0] != (byte)0x8)
						{
							return DlmsResult.Failure;
						}
						pServerConfBlock = 0;
						// Bytes 7 to 9 hold the three-byte conformance block, padded to four bytes
						// for ConvertSignUnSignBit.toInt32; bytes 10 and 11 give the server's
						// maximum APDU size, which from here on decides block splitting.
						RefObjectDLMS temp = new RefObjectDLMS(Extension.SubArray(protocolConformance, 7, 3));
						temp.argValue = Arrays.copyOf((byte[])temp.argValue, 4);
						pServerConfBlock = ConvertSignUnSignBit.toInt32((byte[])temp.argValue, 0);
						pNegoMaxApduSizeSend = Extension.ToInt16(Extension.SubArray(protocolConformance, 10, 2));
						break;
				}
			}
			// Only after every tag is read are the result and diagnostic combined.
			return GetAssociationResult(res_diag, result);
		}
		catch (RuntimeException exception)
		{
			// An index past the end of pInBuf, among other runtime errors, ends here as Failure.
			DlmsResult result1 = DlmsResult.Failure;
			Timber.e("Sender -> Process_AARE, Error Message "+String.format("%1$s | %2$s | %3$s", "Process_AARE", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
			return result1;
		}
	}

	//Process ActionResponse
	private DlmsResult Process_ActionNormal_response(DlmsIn i, DlmsOut o) {
		// Decodes a normal action response whose tag and choice are already consumed: invoke id,
		// action result, then the optional return data.
		DlmsResult result = DlmsResult.unknown_result;
		boolean isSuccess = true;
		try {
			//Verify invoke Id
			if (pInBuf[pInBufIndex++] != i.InvokeIdPriority) {
				return DlmsResult.Invalid_InvokeId;
			}

			//Check response type
			result = DlmsResult.forValue(pInBuf[pInBufIndex++]);

			// The result byte is mapped through DlmsResult.forValue; anything other than Success
			// is returned without reading the data.
			if (result != DlmsResult.Success) {
				return result;
			}

			// A following byte of 1 is skipped; otherwise it is left for ProcessActionResponseData
			// to read as its choice. With the bytes 01 00, the 01 is skipped and 00 is read there
			// as the data choice.
			int i1 = (pInBuf[pInBufIndex]);

			if (i1 == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			if (isSuccess) {
				pInBufIndex++;
			}
			result = ProcessActionResponseData(i, o);
		} catch (RuntimeException exception) {
			result = DlmsResult.Failure;
			Timber.e("Sender -> process_ActionNormal_response, Error Message "+String.format("%1$s | %2$s | %3$s", "Cosem.process_ActionNormal_response", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
		}
		Timber.v("process_ActionNormal_response result  "+result.toString());
		return result;
	}

	//Process GetResponse
	private DlmsResult Process_GetNormal_response(DlmsIn i, DlmsOut o)
	{
		// After the invoke id check, choice 0 leads to data decoding and choice 1 returns the
		// data-access result; any other choice keeps unknown_result.
		DlmsResult result = DlmsResult.unknown_result;
		try
		{
			//Verify invoke Id
			if (pInBuf[pInBufIndex++] != i.InvokeIdPriority)
			{
				return DlmsResult.Invalid_InvokeId;
			}
			byte val = pInBuf[pInBufIndex];
			switch (val)
			{
				case 0:
					pInBufIndex++;
					result = ExtractGetData(i, o);
					break;
				case 1:
					pInBufIndex++;
					return DlmsResult.forValue(pInBuf[pInBufIndex++]);
				default:
					break;
			}
		}
		catch (RuntimeException exception)
		{
			result = DlmsResult.Failure;
			Timber.e("Sender -> Process_GetNormal_response, Error Message "+String.format("%1$s | %2$s | %3$s", "Cosem.process_GetNormal_response", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
		}
		Timber.v("Process_GetNormal_response result  "+result.toString());
		return result;
	}

	//Process Release response
	private DlmsResult Process_RLRE_response(DlmsIn i, DlmsOut o)
	{
		// Reads the RLRE length and returns the last content byte mapped to a result: length 3
		// skips two bytes and maps the third.
		try
		{
			int len = pInBuf[pInBufIndex++];
			pInBufIndex += len - 1;
			return DlmsResult.forValue(pInBuf[pInBufIndex++]);
		}
		catch (RuntimeException exception)
		{
			DlmsResult result1 = DlmsResult.Failure;
			Timber.e("Sender -> Process_RLRE_response, Error Message "+String.format("%1$s | %2$s | %3$s", "Cosem.Process_RLRE_response", exception.getMessage(), CommonUserFun.GetStackTrackString(exception)));
			return result1;
		}
	}

	//Reset Input block buf
	private void ResetInBlockBuf()
	{
		// Zeroes the input block buffer and replaces it with an empty array.
		pInBlockBufIndex = 0;
		Arrays.fill(pInBlockBuf, 0, pInBlockBuf.length, (byte)0);
		RefObjectDLMS temp = new RefObjectDLMS(pInBlockBuf);
		temp.argValue = Arrays.copyOf((byte[])temp.argValue, 0);
		pInBlockBuf = (byte[]) temp.argValue;
	}

	//Reset Output block buf
	private void ResetOutBlockBuf()
	{
		// Same for the output block buffer; its read index also goes back to 0.
		Arrays.fill(pOutBlockBuf, 0, pOutBlockBuf.length, (byte)0);
		RefObjectDLMS temp = new RefObjectDLMS(pOutBlockBuf);
		temp.argValue = Arrays.copyOf((byte[])temp.argValue, 0);
		pOutBlockBuf = (byte[]) temp.argValue;
		pOutBlockBufReadIndex = 0;
	}

	//Reset Output buf
	private void ResetOutBuf()
	{
		// Header and body buffers keep their constructor sizes and are only zeroed while their
		// indexes restart at 0; pOutApduBuf is zeroed too and replaced when the next APDU is
		// assembled.
		pOutHdrBufIndex = 0;
		Arrays.fill(pOutHdrBuf, 0, pOutHdrBuf.length, (byte) 0);
		pOutBufWriteIndex = 0;
		Arrays.fill(pOutBuf, 0, pOutBuf.length, (byte) 0);
		pOutApduBufReadIndex = 0;
		Arrays.fill(pOutApduBuf, 0, pOutApduBuf.length, (byte) 0);
	}

	//Set InBlockBuf size
	private void SetInBufSize(int size)
	{
		// Grows pInApduBuf by size bytes, keeping its content: 10 bytes grown by 20 give 30, the
		// new ones zero.
		int oldLength = pInApduBuf.length;
		RefObjectDLMS ref = new RefObjectDLMS(pInApduBuf);
		ref.argValue = Arrays.copyOf((byte[]) ref.argValue,oldLength+size);
		pInApduBuf =(byte[]) ref.argValue;
	}

	//Un cipher text
	private DlmsResult UncipherApdu(byte[] concatedServerSystemTitle, byte[] apdu, byte[] concatedDedicatedKey, byte[] encryptionKey, byte[] authKey, RefObjectDLMS<byte[]> plainApdu, RefObjectDLMS<DataEnums.CosemApduTag> tag_apdu)
	{
		// Turns a received APDU into plain bytes. Plain APDUs come back whole, tag included.
		// Ciphered ones are split into security control byte, four-byte frame counter and ciphered
		// content, then decrypted with AES-GCM.
		DlmsResult err = DlmsResult.unknown_result;
		plainApdu.argValue = new byte[0];

		int skip = 0;
		RefObjectDLMS sec_ref = new RefObjectDLMS(0);
		RefObjectDLMS ref_systemTitle = new RefObjectDLMS(null);
		RefObjectDLMS ref_clientSystemTitle = new RefObjectDLMS(null);
		RefObjectDLMS ref_sec = new RefObjectDLMS(null);
		// By position, the server system title, the dedicated key and the encryption key fill the
		// third, fourth and fifth parameters, so ref_clientSystemTitle receives a system title and
		// ref_systemTitle a key.
		err = InterpretResponseHeader(apdu, sec_ref, concatedServerSystemTitle, concatedDedicatedKey, encryptionKey, ref_systemTitle, ref_clientSystemTitle, tag_apdu, ref_sec);
		skip =  (int) sec_ref.argValue;
		if (err != DlmsResult.Success)
		{
			return err;
		}
		if (!(boolean) ref_sec.argValue)       //response pdu is sent as plaintext
		{
			plainApdu.argValue =apdu;
			return err;
		}
		RefObjectDLMS ref_apdu = new RefObjectDLMS(apdu);
		RefObjectDLMS ref_skip = new RefObjectDLMS(skip);
		RefObjectDLMS ref_secLen = new RefObjectDLMS(0);
		// After the tag, and any general-ciphering title, comes the BER length of everything that
		// follows.
		int len = GetBERLength(ref_apdu, ref_skip, ref_secLen);
		apdu = (byte[]) ref_apdu.argValue;

		skip = (int) ref_skip.argValue;
		byte sec2 = apdu[skip++];

		int frameCounter = Extension.ToInt32(Extension.SubArray(apdu, skip, 4));
		skip += 4;
		// That length includes the security control byte and the frame counter, so len - 5 bytes
		// remain: a length of 30 leaves 25 bytes of ciphertext and tag.
		byte[] secApdu = Extension.SubArray(apdu, skip, len-5);
		RefObjectDLMS aes_input = new RefObjectDLMS(null);
		RefObjectDLMS isencrypted = new RefObjectDLMS(null);
		RefObjectDLMS authenticated_flage = new RefObjectDLMS(null);
		err = DlmsExtension.ToDlmsResult(AesHelper.GetDlmsAesGCMDecryptionInput(sec2, (byte[]) ref_clientSystemTitle.argValue, frameCounter, secApdu, (byte[]) ref_systemTitle.argValue, pUserSettings.getAuthKey(), aes_input, isencrypted, authenticated_flage));
		if (err != DlmsResult.Success)
		{
			return err;
		}

		// 12 is the authentication tag length, the same 12 bytes GetApduSize allows for.
		err = DlmsExtension.ToDlmsResult(AesHelper.AesGcmDecrypt(((AesGcmData) aes_input.argValue), 12));
		if (err != DlmsResult.Success)
		{
			return err;
		}

		// Authenticated but unencrypted content is returned as it stood in the APDU; every other
		// case returns the decrypted data.
		if ((boolean) authenticated_flage.argValue && !(boolean) isencrypted.argValue)
		{
			plainApdu.argValue = secApdu;
		}
		else
		{
			plainApdu.argValue = ((AesGcmData)aes_input.argValue).PlainData;
		}

		return err;
	}

	private DlmsResult accessErrorCode(byte errorCode) {

		// Maps an access error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_access code
				= DataEnums.err_access.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.access_other;
				break;
			case scope_of_access_violated:
				result = DlmsResult.access_scope_of_access_violated;
				break;
			case object_access_violated:
				result = DlmsResult.access_object_access_violated;
				break;
			case hardware_fault:
				result = DlmsResult.access_hardware_fault;
				break;
			case object_unavailable:
				result = DlmsResult.access_object_unavailable;
				break;
		}

		return result;
	}

	private DlmsResult applicationReferenceErrorCode(byte errorCode) {
		// Maps an application-reference error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_application_reference code
				= DataEnums.err_application_reference.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.app_ref_other;
				break;
			case time_elapsed:
				result = DlmsResult.app_ref_time_elapsed;
				break;
			case application_unreachable:
				result = DlmsResult.app_ref_unreachable;
				break;
			case application_reference_invalid:
				result = DlmsResult.app_ref_invalid;
				break;
			case application_context_unsupported:
				result = DlmsResult.app_ref_context_unsupported;
				break;
			case provider_communication_error:
				result = DlmsResult.app_ref_provider_communication_error;
				break;
			case deciphering_error:
				result = DlmsResult.app_ref_deciphering_error;
				break;
		}

		return result;
	}

	private DlmsResult changeScopeErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;

		return result;
	}

	private DlmsResult definitionErrorCode(byte errorCode) {
		// Maps a definition error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_definition code
				= DataEnums.err_definition.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.definition_other;
				break;
			case object_undefined:
				result = DlmsResult.definition_object_undefined;
				break;
			case object_class_inconsistent:
				result = DlmsResult.definition_object_class_inconsistent;
				break;
			case object_attribute_inconsistent:
				result = DlmsResult.definition_object_attribute_inconsistent;
				break;
		}
		return result;
	}

	private DlmsResult hardwareResourceErrorCode(byte errorCode) {
		// Maps a hardware-resource error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_hardware_resource code
				= DataEnums.err_hardware_resource.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.hardware_other;
				break;
			case memory_unavailable:
				result = DlmsResult.hardware_memory_unavailable;
				break;
			case processor_resource_unavailable:
				result = DlmsResult.hardware_processor_resource_unavailable;
				break;
			case mass_storage_unavailable:
				result = DlmsResult.hardware_mass_storage_unavailable;
				break;
			case other_resource_unavailable:
				result = DlmsResult.hardware_other_resource_unavailable;
				break;
		}
		return result;
	}

	private DlmsResult initiateErrorCode(byte errorCode) {
		// Maps an initiate error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_initiate code
				= DataEnums.err_initiate.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.initiate_other;
				break;
			case dlms_version_too_low:
				result = DlmsResult.initiate_dlms_version_too_low;
				break;
			case incompatible_conformance:
				result = DlmsResult.initiate_incompatible_conformance;
				break;
			case pdu_size_too_short:
				result = DlmsResult.initiate_pdu_size_too_short;
				break;
			case refused_by_the_VDE_Handler:
				result = DlmsResult.initiate_refused_by_the_VDE_Handler;
				break;
		}
		return result;
	}

	private DlmsResult loadDataSetErrorCode(byte errorCode) {
		// Maps a load-data-set error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_load_data_set code
				= DataEnums.err_load_data_set.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.load_data_set_other;
				break;
			case primitive_out_of_sequence:
				result = DlmsResult.load_data_set_primitive_out_of_sequence;
				break;
			case not_loadable:
				result = DlmsResult.load_data_set_not_loadable;
				break;
			case dataset_size_too_large:
				result = DlmsResult.load_data_set_dataset_size_too_large;
				break;
			case not_awaited_segment:
				result = DlmsResult.load_data_set_not_awaited_segment;
				break;
			case interpretation_failure:
				result = DlmsResult.load_data_set_interpretation_failure;
				break;
			case storage_failure:
				result = DlmsResult.load_data_set_storage_failure;
				break;
			case data_set_not_ready:
				result = DlmsResult.load_data_set_data_set_not_ready;
				break;
		}
		return result;
	}

	private DlmsResult otherErrorCode(byte errorCode) {
		DlmsResult result = DlmsResult.Failure;

		return result;
	}

	private DlmsResult serviceErrorCode(byte errorCode) {
		// Maps a service error code; codes without a case give Failure.
		DlmsResult result = DlmsResult.Failure;
		DataEnums.err_service code
				= DataEnums.err_service.forValue(errorCode);

		switch (code)
		{
			case other:
				result = DlmsResult.service_other;
				break;
			case pdu_size:
				result = DlmsResult.service_pdu_size;
				break;
			case service_unsupported:
				result = DlmsResult.service_unsupported;
				break;
		}

		return result;
	}

    private DlmsResult taskErrorCode(byte taskError) {
        // Task error codes without a case fall to the default Failure.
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

    private DlmsResult vdeStateErrorCode(byte stateError) {
        // VDE state error codes without a case fall to the default Failure.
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

    public final void CopyToInBuf(byte[] src, int srcIdx, int length) {
        // Appends length bytes of src at pInApduBufIndex. pInApduBuf must already have room, which
        // setInBufSize provides; ResetInBuf empties it and resets the index.
        System.arraycopy(src, srcIdx, pInApduBuf, pInApduBufIndex, length);
        pInApduBufIndex += length;
    }

    /**
     * Entry point for building a request. After Success the bytes to send are in pOutApduBuf and
     * are read out with ReadInformation.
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

        // The AARQ builder fills pOutApduBuf itself; the other requests get header and body joined
        // here. A request type without a case keeps unknown_result and builds nothing.
        if (result == DlmsResult.Success && requestType != DataEnums.CosemRequestType.Aarq)
            FillOutApduBuffer(state, requestType, in.ClientSystemTitle, in.SecurityControl);
        Timber.v("Command -> LoadRequestInformation result " + result.toString());
        return result;
    }

    /**
     * Entry point for a received response; pInApduBuf must already hold the whole response. state
     * decides what may arrive: association responses while Connected, get and action responses
     * once Associated.
     */
    public final DlmsResult ProcessResponse(
            DataEnums.CosemRequestType requestType,
            AssociationState state,
            DlmsIn in,
            DlmsOut out,
            RefObjectDLMS<byte[]> workBuffer) {

        // workBuffer is cleared and not filled by this method.
        workBuffer.argValue = null;
        byte resp = 0x00;
        DlmsResult result = DlmsResult.Failure;
        DataEnums.CosemApduTag tag;

        // pInApduBufIndex is set past the LLC header, or to 0 when none is expected, and the bytes
        // before it are then cut off.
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

            RefObjectDLMS<byte[]> InBuf = new RefObjectDLMS<byte[]>(pInBuf);
            RefObjectDLMS<DataEnums.CosemApduTag> TagReference = new RefObjectDLMS<DataEnums.CosemApduTag>(null);

            pInApduBuf = Extension.SubArray(pInApduBuf, pInApduBufIndex, pInApduBuf.length - pInApduBufIndex);
            // Deciphering fills pInBuf and reports the tag; plain APDUs come back unchanged.
            result = UncipherApdu(pServerSystemTitle, pInApduBuf, pDedicatedKey, pUserSettings.getEncryptionKey(), pUserSettings.getAuthKey(), InBuf, TagReference);
            pInBuf = InBuf.argValue;
            tag = TagReference.argValue;
            // Block transfer is answered with Not_Implemented before the decipher result is looked
            // at.
            if (tag == DataEnums.CosemApduTag.General_Block_Transfer) {
                Timber.v("Inside ProcessResponse logic " + DlmsResult.Not_Implemented.toString());
                return DlmsResult.Not_Implemented;
            } else if (result != DlmsResult.Success) {
                return result;
            }

            // With TCP and the wrapper the cursor is set to 0 here; otherwise it keeps its value,
            // which ResetInBuf sets to 0.
            if (pIsTcpConnection && pIsWrapperEnabled)
                pInBufIndex = 0;

            // The tag byte is consumed; 14, that is 0x0E, marks a confirmed service error, whose
            // class and code sit at bytes 2 and 3 of pInBuf.
            resp = pInBuf[pInBufIndex++];
            // Confirmed service error
            if (resp == 14) {
                return GetConfirmedServiceError(pInBuf);
            }

            switch (state) {
                case Associated:
                    // GetResponseType also consumes the choice byte, so the processors start on
                    // the invoke id.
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
                    // A waiting_block result reassembles the outgoing APDU from the current header
                    // and body so the next block can be read out.
                    if (result == DlmsResult.waiting_block) {
                        FillOutApduBuffer(state, requestType, in.ClientSystemTitle, in.SecurityControl);
                        result = DlmsResult.waiting_block;
                    }
                    break;
                case Connected:
                    // Before association only AARE, RLRE and action responses are accepted; any
                    // other tag gives Invalid_Information.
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
                // No response is accepted in the inactive or disconnected states.
                case Inactive:
                case Disconnected:
                default:
                    result = DlmsResult.Invalid_Information;
                    break;
            }
        } catch (RuntimeException e) {
            result = DlmsResult.Failure;
            Timber.e("Sender -> ProcessResponse, Error Message " + String.format("%1$s | %2$s ", e.getMessage(), CommonUserFun.GetStackTrackString(e)));
        }

        Timber.v("ProcessResponse result  " + result.toString());
        return result;
    }

    public final int ReadInformation(
            RefObjectDLMS<byte[]> header,
            int offset,
            int bytesToRead) {
        // Copies the next part of pOutApduBuf into header.argValue at offset and returns the count
        // copied. The count is clamped to what is left: a 300-byte APDU read in 128-byte steps
        // gives 128, 128, 44 and then 0.
        if (bytesToRead > (pOutApduBuf.length - pOutApduBufReadIndex))
            bytesToRead = pOutApduBuf.length - pOutApduBufReadIndex;
        System.arraycopy(pOutApduBuf, pOutApduBufReadIndex, header.argValue, offset, bytesToRead);
        pOutApduBufReadIndex += bytesToRead;
        return bytesToRead;
    }

    public final void ResetInBuf() {
        // Empties both input buffers to zero length and resets their cursors, so setInBufSize must
        // be called before the next CopyToInBuf.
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
        // Rewinds ReadInformation to the start of the current APDU so it can be sent again.
        pOutApduBufReadIndex = 0;
    }

    public final int getInBufSize() {
        return pInApduBuf.length;
    }

    public final int getOutAPDUSize() {
        // Total number of bytes ReadInformation will hand out for the current request.
        return pOutApduBuf.length;
    }

    public final void setInBufSize(int value) {
        {
            // Adds value bytes to the current size rather than setting it.
            SetInBufSize(value);
        }
    }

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
        // The header buffer is sized from maxInfoFieldLengthReceive and the body buffer from
        // maxInfoFieldLengthTransmit; both keep those sizes, so every request header and body must
        // fit in them.
        pUserSettings = userSettings;
        pIsWrapperEnabled = isWrapperEnabled;
        pIsTcpConnection = isTCPConnection;
        pCipheredApduType = cipheredApduType;
        pOutHdrBuf = new byte[maxInfoFieldLengthReceive];
        pOutBuf = new byte[maxInfoFieldLengthTransmit];
        // Every array gets a value before Initialize, whose reset methods fill the arrays before
        // replacing them.
        pOutBlockBuf = new byte[0];
        pInBuf = new byte[0];
        pInBlockBuf = new byte[0];
        pInApduBuf = new byte[0];
        pOutApduBuf = new byte[0];
        pNegoMaxApduSizeSend = negoMaxApduSizeSend;
        pServerSystemTitle = serverSystemTitle;
        // The transfer key is copied into a new array, so pDedicatedKey can be replaced by the
        // AARQ builder without touching the settings' key.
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
        // Short form up to 0x7F, then 0x81 to 0x84 followed by one to four bytes, with
        // lengthByteCount reporting 1 to 5. 200 writes 0x81 0xC8 with count 2. The form is chosen
        // before countHeader subtracts, so 200 with countHeader writes 0x81 followed by 198.
        lengthByteCount.argValue = 1;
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
            // The two-byte form takes bytes 2 and 3 of Extension.ToBytes(length), the three-byte
            // form bytes 1 to 3, and the four-byte form all four.
            System.arraycopy(Extension.ToBytes(length), 2, buf.argValue, idx.argValue, 2);
            idx.argValue += 2;
            lengthByteCount.argValue += 2;
        } else if (length < 0x1000000) {
            if (countHeader)
                length -= 4;
            buf.argValue[idx.argValue++] = (byte) 0x83;
            System.arraycopy(Extension.ToBytes(length), 1, buf.argValue, idx.argValue, 3);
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

    private int GetBERLengthByteCount(int length) {
        // Predicts how many bytes EncodeBERLength will use: 100 needs 1, 200 needs 2, 300 needs 3,
        // 70000 needs 4, and larger lengths 5.
        int lengthByteCount = 1;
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
