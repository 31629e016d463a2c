package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionAssociationLnOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ActionTokenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WANModuleMethodOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;

public class Cosem {
    private int pInBufIndex;
    private byte[] pInBuf;

    /**
     * Reads the action response data from the input buffer and fills the
     * output object according to the class and method that was invoked.
     */
    private DlmsResult ProcessActionResponseData(DlmsIn pIn, DlmsOut pOut)
    {
        int length = 0;
        DlmsResult result = DlmsResult.unknown_result;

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
            case Data:
                result = DlmsResult.Success;
                break;

            case Register:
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
                        if (pInBuf[pInBufIndex++] != 0x09)
                        {
                            return DlmsResult.unknown_result;
                        }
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
            case Token_Gateway:
                ActionTokenOut pIn_ActionToken = (ActionTokenOut) pOut;
                switch (DataEnums.TokenMethodId.forValue(pIn.MethodId))
                {
                    case Enter:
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
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_bit_string.getValue())
                        {
                            break;
                        }
                        RefObjectDLMS<byte[]> bufRef = new RefObjectDLMS<byte[]>(this.pInBuf);
                        RefObjectDLMS<Integer> indexRef = new RefObjectDLMS<Integer>(this.pInBufIndex);
                        GetBERLength(bufRef, indexRef, new RefObjectDLMS<Integer>((int) pchar));
                        pInBuf = bufRef.argValue;
                        pInBufIndex = indexRef.argValue;
                        // the bit count is the last length byte; round it up to whole bytes
                        length = (byte) (pInBuf[--pInBufIndex] / 8);
                        if (pInBuf[pInBufIndex++] % 8 != 0)
                        {
                            length++;
                        }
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
            case Meter_Data:
                MeterDataOut pIn_MeterData = (MeterDataOut) pOut;
                switch (DataEnums.MeterDataMethodId.forValue(pIn.MethodId))
                {
                    case ConnectSupply:
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_enum.getValue())
                        {
                            return DlmsResult.Failure;
                        }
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
                        pIn_MeterData.wANModuleMethodOut = new WANModuleMethodOut();
                        if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_structure.getValue())
                        {
                            return DlmsResult.Failure;
                        }
                        pInBufIndex++; // structure element count, not checked
                        while (true)
                        {
                            if (pInBuf[pInBufIndex++] != DataEnums.DataType.DT_long_unsigned16.getValue())
                            {
                                return DlmsResult.Failure;
                            }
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
                            break;
                        }
                        break;
                    default:
                        result = DlmsResult.unknown_result;
                        break;
                }
                break;
            case Activity_Calendar:
            case MBus_Client:
            case ECDSA:
                result = DlmsResult.Success;
                break;
            default:
                result = DlmsResult.unknown_result;
                break;
        }
        return result;
    }

}
