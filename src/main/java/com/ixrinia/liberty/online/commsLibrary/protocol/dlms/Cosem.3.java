package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {
    private int pInBufIndex;
    private int pOutBufWriteIndex;
    private int pOutHdrBufIndex;
    private int pSetBlockNo;
    private UserSettings pUserSettings;
    private ApduType pCipheredApduType;
    private byte[] pOutHdrBuf;
    private byte[] pOutBuf;
    private byte[] pInBuf;
    private byte[] pOutApduBuf;
    private byte[] pDedicatedKey;

    private DlmsResult FillOutApduBuffer(AssociationState state, final DataEnums.CosemRequestType cosemApduTag, final byte[] invocationCounter, final byte secCtrlbyte)
    {
        DlmsResult result = DlmsResult.unknown_result;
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
    private int GetApduSize(int datalen /*non-cipher data size*/, DataEnums.AppContxt ApContxt, ApduType cipherApdu, int securityHeaderSize, byte SecCtrlByte)
    {
        int apduSize = datalen + securityHeaderSize;
        int apduTagLen = 3;//length:Hdr-block_len+array_tag+blockcount
        apduSize += apduTagLen;
        int tagSize = 0;
        if (ApContxt == DataEnums.AppContxt.LN_no_ciphering){
            return  apduSize;
        }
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

        if(((SecCtrlByte >>> 4) & 0x01)==1){//authentication flag set: MIC is appended
            //taglen+EncCtrlBuffLen+ Apdulen+ _MIC_byteLen;
            apduSize = tagSize + GetBERLengthByteCount(apduSize + 17) + EncCtrlBuffLen + apduSize + _MIC_byteLen;
        }
        else {
            apduSize = tagSize + GetBERLengthByteCount(apduSize + EncCtrlBuffLen) + EncCtrlBuffLen + apduSize;
        }

        return  apduSize;
    }
    private DlmsResult GetAssociationResult(final DataEnums.SourceDiag sourceDiag, final DataEnums.AssociationResult associationResult)
    {
        DlmsResult _result=DlmsResult.Failure;
        if((sourceDiag == DataEnums.SourceDiag.authentication_required ||sourceDiag ==DataEnums.SourceDiag.success)&& associationResult== DataEnums.AssociationResult.Success)
        {
            _result= DlmsResult.Success;
        }
        else
        {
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
    private int GetBERLength(RefObjectDLMS<byte[]> frame, RefObjectDLMS<Integer> offset, RefObjectDLMS<Integer> movedLen){
        int lenbyte0 = frame.argValue[(int)offset.argValue++] & 0xFF;
        int length =  0;
        movedLen.argValue=1;
        if (lenbyte0== 0x81 ) {
            length =frame.argValue[(int)offset.argValue++] & 0xFF;
            movedLen.argValue+=1;
        }
        else if(lenbyte0==0x82){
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
            length = lenbyte0;
        }
        return length;
    }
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
    private DlmsResult GetConfirmedServiceError(byte[] input) {
        DataEnums.ServiceError serviceError = DataEnums.ServiceError.forValue(input[1]);
        byte errorCode = input[2];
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
    private int GetDataTypeLength(DataEnums.DataType dType)
    {
        int lengthValue = 0;
        switch (dType)
        {
            case DT_null:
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


            default:

                break;
        }
        return lengthValue;
    }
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
            case (byte)0xC7:
                if(pInBuf[pInBufIndex++]==0X01)
                    result = DataEnums.ResponseType.Act_normal;
                else
                    result = DataEnums.ResponseType.Unknown;
                break;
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
            default:

                break;
        }
        return result;
    }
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
    private void Initialize()
    {
        ResetInBuf();
        ResetInBlockBuf();
        ResetOutBuf();
        ResetOutBlockBuf();
        pSetBlockNo = 0;
    }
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

        DlmsResult result = DlmsResult.Invalid_Ciphering_Response_Tag;
        out_cosemApduTag.argValue = DataEnums.CosemApduTag.forValue(apduData[(int)hdrBufIndex.argValue++]);
        out_bCiphered.argValue =  false;
        out_Remaining_apduTag_content.argValue=invocationCounter;
        out_Remaining_dlms_apdu.argValue=authTag;
        switch (out_cosemApduTag.argValue)
        {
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
            case SS_Ded_ConfirmedServiceError:
            case SS_Ded_GetResponse:
            case SS_Ded_SetResponse:
            case SS_Ded_ActionResponse:
                out_bCiphered.argValue =  true;
                out_Remaining_dlms_apdu.argValue =  secCtrl;
                result = DlmsResult.Success;
                break;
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

            case  General_Block_Transfer:
                result = DlmsResult.Success;
                break;

            default:

                break;
        }


        return result;


    }
    private DlmsResult LoadAARQInformation(DlmsIn in, AssociationState state)
    {

        AarqIn in_dt= (AarqIn)in;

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
                          this.pOutBufWriteIndex += getDefaultCosemChoice.length;

                          //Assign for user selected Application Context
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)pUserSettings.getAppContxt().getValue();
                          // Calling AP title (client system title)
                          System.arraycopy(Client_SAPTag, 0, this.pOutBuf, this.pOutBufWriteIndex, Client_SAPTag.length);
                          this.pOutBufWriteIndex += Client_SAPTag.length;
                          System.arraycopy(in.ClientSystemTitle, 0, this.pOutBuf, this.pOutBufWriteIndex, in.ClientSystemTitle.length);
                          this.pOutBufWriteIndex += in.ClientSystemTitle.length;

                          if (pUserSettings.getAuthMechId() != DataEnums.AuthMechId.Lowest_Level)
                          {

                              //AARQ Acse requirment
                              System.arraycopy(SenderAcseRequirmentTag, 0, this.pOutBuf, this.pOutBufWriteIndex, SenderAcseRequirmentTag.length);
                              this.pOutBufWriteIndex += SenderAcseRequirmentTag.length;

                              // Mechanism name, followed by the mechanism id
                              System.arraycopy(mechanismNameTag, 0, this.pOutBuf, this.pOutBufWriteIndex, mechanismNameTag.length);
                              this.pOutBufWriteIndex += mechanismNameTag.length;

                              this.pOutBuf[this.pOutBufWriteIndex++] = (byte)pUserSettings.getAuthMechId().getValue();

                              // Authentication value: password for low level, challenge otherwise
                              byte[] autheKey = null;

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
                          if (pUserSettings.getAppContxt() == DataEnums.AppContxt.LN_ciphering)
                          {
                              byte[] dedicatedKeyHeader = { 0x01, 0x01, 0x10 };
                              pDedicatedKey = SecurityHelper.GetRandomBytes(16);
                              dedicatedKeyField = CommonUserFun.ConcatByteArray(dedicatedKeyHeader, pDedicatedKey);
                          }
                          else
                          {
                              dedicatedKeyField = new byte[] { 0x01, 0x00 };
                          }

                          byte[] DlmsAuthAutheKey = CommonUserFun.ConcatByteArray(dedicatedKeyField, initiateRequestFields);
                          int length = DlmsAuthAutheKey.length;
                          // Room for the 3 byte conformance block and the 2 byte max receive PDU size
                          DlmsAuthAutheKey = Arrays.copyOf(DlmsAuthAutheKey, length + 5);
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
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)(DlmsAuthAutheKey.length + 2/*Additional length*/);
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)0x04;
                          this.pOutBuf[this.pOutBufWriteIndex++] = (byte)DlmsAuthAutheKey.length;
                          System.arraycopy(DlmsAuthAutheKey, 0, this.pOutBuf, this.pOutBufWriteIndex, DlmsAuthAutheKey.length);
                          this.pOutBufWriteIndex += DlmsAuthAutheKey.length;


        this.pOutBuf[1] = (byte)(this.pOutBufWriteIndex - 2);


        this.pOutApduBuf = Arrays.copyOf(this.pOutApduBuf, pOutHdrBufIndex + pOutBufWriteIndex);
        System.arraycopy(this.pOutHdrBuf, 0, this.pOutApduBuf, 0, pOutHdrBufIndex);
        System.arraycopy(this.pOutBuf, 0, this.pOutApduBuf, pOutHdrBufIndex, pOutBufWriteIndex);

        DlmsResult _result = DlmsResult.Success;
        Timber.v("Command -> LoadAARQInformation result "+_result.toString()   );
        return  _result;
    }
}
