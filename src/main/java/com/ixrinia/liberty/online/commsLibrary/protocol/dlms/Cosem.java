package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.OBISCode;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

public class Cosem {

    private UserSettings pUserSettings;

    private byte[] pOutBuf;
    private int pOutBufWriteIndex;
    private int pOutBlockBufReadIndex;
    private int pOutApduBufReadIndex;
    private byte[] pOutBlockBuf;
    private byte[] pOutApduBuf;
    private byte[] pOutHdrBuf;
    private int pOutHdrBufIndex;
    private byte[] pInBuf;
    private int pInBufIndex;
    private byte[] pInBlockBuf;
    private int pInBlockBufIndex;
    private byte[] pInApduBuf;
    private int pInApduBufIndex;
    private int pSetBlockNo;
    private int pServerConfBlock;
    private short pNegoMaxApduSizeSend;
    private byte[] pDedicatedKey;
    private byte[] pServerSystemTitle;
    private ApduType pCipheredApduType;
    private boolean pIsTcpConnection;
    private boolean pIsWrapperEnabled;

    public Cosem(UserSettings set, ApduType type, ApduType cipheredType, int maximumPduSize, int InMaxPduSize,
                 boolean isWrapperEnabled, short waitTimeout, byte[] serverSystemTitle,
                 boolean isTcpConnection, boolean enablePdusCiphering,
                 boolean useLlc, DataEnums.ConnectionTypeDetailed detailedConnection)
    {
        this(set, type, cipheredType, maximumPduSize, InMaxPduSize, isWrapperEnabled, waitTimeout,
                serverSystemTitle, isTcpConnection, enablePdusCiphering,
                useLlc, detailedConnection,null);
    }

    /**
     * Returns the encoded size in bytes, tag included, of the data item that starts at the given index of the input buffer.
     */
    private int Calculate_NumBytes(int index) {

        int pos = index;
        int number = 1;

        switch (DataEnums.DataType.forValue(pInBuf[pos++]))
        {
            case DT_array:
            case DT_structure:
            {
                RefObjectDLMS<Integer> ReferenceDLMSObject = new RefObjectDLMS(pos);
                RefObjectDLMS<byte[]> ReferenceDLMSObjectpInBuf = new RefObjectDLMS(pInBuf);
                RefObjectDLMS<Integer> ReferenceDLMSObjectnoOfBytes = new RefObjectDLMS(null);
                int numItems = GetBERLength(ReferenceDLMSObjectpInBuf, ReferenceDLMSObject, ReferenceDLMSObjectnoOfBytes);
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
                number = 1 + (byte) (Math.ceil(pInBuf[pos] / 8.0) + 1.0);
                break;
            case DT_utf8_string:
            case DT_octet_string:
                number = 1 + (byte) (pInBuf[pos] + 1);
                break;
            case DT_boolean:
            case DT_bcd:
            case DT_integer8:
            case DT_unsigned8:
            case DT_enum:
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
        value.argValue = "";
        OBISCode pObisCode = new OBISCode();
        if (DataEnums.DataType.forValue(pInBuf[this.pInBufIndex++]) != DataEnums.DataType.DT_octet_string)
        {
            return DlmsResult.encode_error;
        }
        if (pInBuf[pInBufIndex++] != 6)//An OBIS code is always 6 bytes long
        {
            return DlmsResult.encode_error;
        }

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


        varValueRef.argValue = new VarValue();

        varValueRef.argValue.Type = DataEnums.DataType.forValue(pInBuf[pInBufIndex++]);

        switch (varValueRef.argValue.Type)
        {
            case DT_null_data:
                varValueRef.argValue.Length = 0;
                varValueRef.argValue.pValue = new byte[1];
                varValueRef.argValue.pValue[0] = 0;
                break;
            case DT_array:
            case DT_structure:
                varValueRef.argValue.Length = GetValueLength_ArrayStructure(1, pInBufIndex);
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
                varValueRef.argValue.Length = 1;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                varValueRef.argValue.pValue[0] = pInBuf[pInBufIndex++];
                break;
            case DT_double_long_unsigned32:
            case DT_double_long32:
            case DT_floating_point32:
            {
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
                varValueRef.argValue.Length = 2;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;

                break;
            case DT_real64:
            case DT_long64:
            case DT_unsigned_long64:
                varValueRef.argValue.Length = 8;
                varValueRef.argValue.pValue = new byte[varValueRef.argValue.Length];
                System.arraycopy(pInBuf, pInBufIndex, varValueRef.argValue.pValue, 0, varValueRef.argValue.Length);
                pInBufIndex += varValueRef.argValue.Length;
                break;
            case DT_ascii_string:
            case DT_utf8_string:
            case DT_octet_string:
            {
                RefObjectDLMS<Integer> ReferenceDLMSObject = new RefObjectDLMS(pInBufIndex);
                RefObjectDLMS<byte[]> ReferenceDLMSObjectpInBuf = new RefObjectDLMS(pInBuf);
                RefObjectDLMS<Integer> ReferenceDLMS_noOfBytes = new RefObjectDLMS(null);
                varValueRef.argValue.Length = GetBERLength(ReferenceDLMSObjectpInBuf, ReferenceDLMSObject, ReferenceDLMS_noOfBytes);
                pInBuf = ReferenceDLMSObjectpInBuf.argValue;
                pInBufIndex = ReferenceDLMSObject.argValue;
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

                int bitLength = GetBERLength(ReferenceDLMSObjectpInBuf, ReferenceDLMSObject, ReferenceDLMS_noOfBytes);
                pInBuf = ReferenceDLMSObjectpInBuf.argValue;
                pInBufIndex = ReferenceDLMSObject.argValue;
                varValueRef.argValue.Length = bitLength;
                int internalBytes = (byte) (varValueRef.argValue.Length / 8) + ((varValueRef.argValue.Length % 8 != 0) ? 1 : 0);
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

        if (varValueRef.argValue.pValue != null)
            varValueRef.argValue.setHexValue(Interpretation.ByteArrayToHexString(varValueRef.argValue.pValue, varValueRef.argValue.pValue.length/* StringLength */));

        return DlmsResult.Success;
    }

    private int EncodeBERLength(RefObjectDLMS<byte[]> buf, RefObjectDLMS<Integer> index, int length, RefObjectDLMS<Integer> noOfBytes) {
        return EncodeBERLength(buf, index, length, noOfBytes, false);
    }


    private DlmsResult EncodeVarValue(VarValue varValue){

        pOutBuf[pOutBufWriteIndex++] = varValue.Type.getValue();
        switch (varValue.Type)
        {
            case DT_structure:
            case DT_array:
            {
                RefObjectDLMS<Integer> ref_Ind = new RefObjectDLMS(pOutBufWriteIndex);
                RefObjectDLMS<byte[]> pOutBufRef = new RefObjectDLMS(pOutBuf);
                RefObjectDLMS<Integer> temp_NoOfBytes = new RefObjectDLMS<>(0);
                EncodeBERLength(pOutBufRef, ref_Ind, varValue.Length, temp_NoOfBytes);
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.getValue().length);
                pOutBufWriteIndex += varValue.getValue().length;
            }
            break;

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
                RefObjectDLMS<Integer> ref_Ind = new RefObjectDLMS(pOutBufWriteIndex);
                RefObjectDLMS<byte[]> pOutBufRef = new RefObjectDLMS(pOutBuf);
                RefObjectDLMS<Integer> temp_NoOfBytes = new RefObjectDLMS<>(0);
                EncodeBERLength(pOutBufRef, ref_Ind, varValue.Length, temp_NoOfBytes);
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, varValue.Length);
                pOutBufWriteIndex += varValue.Length;
            }
            break;
            case DT_bit_string:
            {
                RefObjectDLMS<Integer> ref_Ind = new RefObjectDLMS(pOutBufWriteIndex);
                RefObjectDLMS<byte[]> pOutBufRef = new RefObjectDLMS(pOutBuf);
                RefObjectDLMS<Integer> temp_NoOfBytes = new RefObjectDLMS<>(0);
                EncodeBERLength(pOutBufRef, ref_Ind, varValue.Length, temp_NoOfBytes);
                int internal_Bytes = (byte) (varValue.Length / 8) + ((varValue.Length % 8 != 0) ? 1 : 0);
                System.arraycopy(varValue.getValue(), 0, pOutBuf, pOutBufWriteIndex, internal_Bytes);
                pOutBufWriteIndex += internal_Bytes;
            }
            break;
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
        pdu.argValue = new byte[pInBuf.length - pInBufIndex];
        System.arraycopy(pInBuf, pInBufIndex, pdu.argValue, 0, pdu.argValue.length);
        return DlmsResult.Success;

    }
}
