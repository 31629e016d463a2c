package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AssociationLnIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ClockIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DataIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.PushSetUpIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {

    private UserSettings pUserSettings;

    private int pServerConfBlock;
    private short pNegoMaxApduSizeSend;
    private int pOutBufWriteIndex;
    private int pOutBlockBufReadIndex;
    private int pOutHdrBufIndex;
    private int pSetBlockNo;
    private ApduType pCipheredApduType;

    /**
     * @brief The buffers
     */
    private byte[] pOutBuf;
    private byte[] pOutBlockBuf;
    private byte[] pOutHdrBuf;

    /**
     * @brief Encodes the attribute data of a set request into the out buffer.
     */
    private DlmsResult LoadSetAttributeRequestData(DlmsIn in) {
        DlmsResult result = DlmsResult.Success;

        switch (in.class_id) {
            case Data_class: /*Class Data*/
                DataIn dataDataIn = null;
                dataDataIn = (DataIn) in;

                switch (DataEnums.AttrDataClass.forValue(in.AttributeId)) {
                    case value: /*Data Object Value*/
                        VarValue value = dataDataIn.value;

                        // Datetime values of the Data class are only logged and not encoded. The
                        // result stays Success, so an empty value is sent.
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
            case Reg_class: /* Class Register */
                break;
            case Activity_Calender_class: /* ActivityCalendar class */
            case Single_Action_Schedule: {  /*Clss Single Action Schedule*/
                // try-with-resources closes the DataIn after encoding. A failed cast or encoding
                // is only logged, and the result keeps its earlier Success value.
                try (DataIn In = (DataIn) in) {
                    result = EncodeVarValue(In.value);
                } catch (Exception e) {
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
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DataEnums.DataType.DT_octet_string.getValue();
                        // The secret length is written as a single byte, so secrets longer than
                        // 255 bytes do not fit this length field.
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
                        // destination octet string, message enum. The values come from
                        // SendDestinationAndMethod's static fields, not from the PushSetUpIn.
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DataEnums.DataType.DT_structure.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = 0x03;
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DataEnums.DataType.DT_enum.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.TransportService.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DataEnums.DataType.DT_octet_string.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.DestinationLength;
                        // Exactly DestinationLength bytes are copied, so the converted destination
                        // must be at least that long.
                        System.arraycopy(Interpretation.StringToByteArray(com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.Destination), 0, this.pOutBuf, this.pOutBufWriteIndex, com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.DestinationLength);
                        this.pOutBufWriteIndex += com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.DestinationLength;
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DataEnums.DataType.DT_enum.getValue();
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendDestinationAndMethod.Message.getValue();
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
                        // 0x09 followed by length 0x0C gives a 12-byte octet-string date-time.
                        // Year and deviation are big-endian 2-byte values, and the other fields
                        // are 1 byte each.
                        this.pOutBuf[this.pOutBufWriteIndex++] = 0x09;
                        this.pOutBuf[this.pOutBufWriteIndex++] = 0x0C;

                        /*Year*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) (DateTime.datetime.year >> 8);
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.year;

                        /*Month*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.month;

                        /*Date of month*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.dayOfMonth;

                        /*Day of Week*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.dayOfWeek;

                        /*Hour Number*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.hour;

                        /*Minute*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.minute;

                        /*second*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.second;

                        /*Hundredths*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.hundredths;

                        /*Clock Deviation*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) (DateTime.datetime.deviation >> 8);
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.deviation;

                        /*Clock Status*/
                        this.pOutBuf[this.pOutBufWriteIndex++] = (byte) DateTime.datetime.clock_status;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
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
        int blockHdrLength = 0;
        int dataLength;

        // #region Start
        /* start */
        in.InvokeIdPriority = (byte) 0x81;
        // All buffers are reset before encoding, because every write below appends from the
        // current indexes.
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
            // GetApduSize returns the total size including the data, so the data length is
            // subtracted here to leave only the overhead. The data length is added back in the
            // size check below.
            dataLength -= this.pOutBufWriteIndex;

            /* is need block transfer */
            boolean IsNeedBlockTransfer;

            if (dataLength + this.pOutBufWriteIndex > this.pNegoMaxApduSizeSend) {
                IsNeedBlockTransfer = true;
            } else {
                // Block transfer is needed when the encoded data plus its APDU overhead exceeds
                // the negotiated maximum send size. For example, with a 100 byte send limit, 90
                // bytes of data and 13 bytes of overhead, 103 > 100 forces block transfer.
                IsNeedBlockTransfer = false;
            }

            /* Use server block transfer requirement */
            boolean IsUseServerBlockTransfer;
            // Bit 2 of the server conformance block selects server-side block transfer. When it is
            // set, the request goes out as a normal set request even if it is oversized, and the
            // client does not split it itself.
            if (((pServerConfBlock >> 2) & 0x01) == 1) {
                IsUseServerBlockTransfer = true;
            } else {
                IsUseServerBlockTransfer = false;
            }
            // #endregion Load User settings & initialize properties

            // #region Start filling OutHdrBuf

            if (IsNeedBlockTransfer && !IsUseServerBlockTransfer) {
                // Block numbering restarts at 1 for each new block-transferred set request.
                this.pSetBlockNo = 1;
                // 0xC1 is the set-request APDU tag. The following byte selects the variant: 0x02
                // is the first block with a datablock, and 0x01 below is the normal request.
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
                // 0x00 means this is not the last block. More blocks follow from pOutBlockBuf.
                this.pOutHdrBuf[this.pOutHdrBufIndex++] = 0x00; /*Last Block*/

                /* Block Number*/
                System.arraycopy(Extension.ToBytes(this.pSetBlockNo), 0, this.pOutHdrBuf, this.pOutHdrBufIndex, 4);
                this.pOutHdrBufIndex += 4;

                /*Data Length*/
                dataLength++;/*for Block transfer*/

                // The first block carries the oversized overhead plus 4 bytes of block number and
                // 3 bytes reserved for the data block length. What is left of the negotiated size
                // becomes the first block's payload.
                blockHdrLength = dataLength + 4 + 3;/*for data block*/

                /* Length ,with BER encoding */
                RefObjectDLMS<byte[]> pOutHdrBuf = new RefObjectDLMS(this.pOutHdrBuf);
                RefObjectDLMS<Integer> pOutHdrBufIndex = new RefObjectDLMS(this.pOutHdrBufIndex);
                RefObjectDLMS<Integer> blockLength = new RefObjectDLMS(0);

                // The BER length written here is the payload size of this first block, not the
                // size of the whole data. The Ref wrappers carry copies of the buffer and index,
                // so this object's own pOutHdrBufIndex is not advanced by this call.
                this.EncodeBERLength(pOutHdrBuf, pOutHdrBufIndex,
                        this.pNegoMaxApduSizeSend - blockHdrLength,
                        blockLength);

            } else {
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
                // The whole encoded data is kept in pOutBlockBuf so that later blocks can be read
                // from it. pOutBlockBufReadIndex marks how much of it has already been sent.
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
}
