package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ProfileIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.util.Arrays;

import timber.log.Timber;

public class Cosem {

    private UserSettings pUserSettings;

    private int pServerConfBlock;
    private ApduType pCipheredApduType;
    private short pNegoMaxApduSizeSend;
    private byte[] pOutBuf;

    private int pOutBufWriteIndex;
    private int pOutBlockBufReadIndex;

    private byte[] pOutHdrBuf;
    private int pOutHdrBufIndex;

    private int pSetBlockNo;
    private byte[] pOutBlockBuf;

    /**
     * Encodes a method-invocation request: data into pOutBuf, the service header into pOutHdrBuf.
     * When the body exceeds the negotiated size and the block-transfer branch is taken, the body
     * is split into blocks.
     */
    private DlmsResult LoadActionRequestInformation(DlmsIn dlmsIn) {
        DlmsResult result;
        boolean IsMultiBlockRequired = false;
        boolean IsServerMultiBlock = false;

        // The invoke-id and priority byte is fixed for every action request and overwrites any
        // value the caller set.
        dlmsIn.InvokeIdPriority = -127;
        // All buffers and indices are reset before encoding, so state from a previous request can
        // never leak into the headers or data built here.
        ResetOutBuf();
        ResetOutBlockBuf();
        ResetInBuf();
        ResetInBlockBuf();

        result = LoadSetActionRequestData(dlmsIn);

        if (result == DlmsResult.Success) {
            // The request needs block transfer when the full APDU, built from 13 header bytes plus
            // the encoded data and sized for the application context, ciphering and security
            // control, is larger than the negotiated send size.
            IsMultiBlockRequired = GetApduSize(13, pUserSettings.getAppContxt(), pCipheredApduType, pOutBufWriteIndex, dlmsIn.SecurityControl) > pNegoMaxApduSizeSend;
            // Bit 2 of the server conformance block decides whether the block-transfer branch
            // below is taken. This branch runs only when that bit is clear.
            IsServerMultiBlock = ((pServerConfBlock >> 2) & 1) == 1;
            if (IsMultiBlockRequired && !IsServerMultiBlock) // multiblock and server is not supporting - service specific request header will be with block 1,2,3,4 upto server blocksize
            {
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
                // This zero byte comes after the method id in the block-transfer header.
                pOutHdrBuf[pOutHdrBufIndex++] = 0;
                // The block number is written as 4 bytes right after the header, starting at 1 for
                // the first block.
                System.arraycopy(Extension.ToBytes(pSetBlockNo), 0, pOutHdrBuf, pOutHdrBufIndex, 4);
                pOutHdrBufIndex += 4;

                RefObjectDLMS objBuff = new RefObjectDLMS(pOutHdrBuf);
                RefObjectDLMS offset = new RefObjectDLMS(pOutHdrBufIndex);
                RefObjectDLMS lenBuff = new RefObjectDLMS(0);

                // The BER length of the whole encoded body (pOutBufWriteIndex bytes) is appended
                // after the block number. It covers the total data, not just this block.
                EncodeBERLength(objBuff, offset, pOutBufWriteIndex, lenBuff);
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

            // The data-present flag depends only on whether LoadSetActionRequestData wrote any
            // bytes. An empty body sends 0x00 and no parameters.
            if (pOutBufWriteIndex > 0) {
                pOutHdrBuf[pOutHdrBufIndex++] = 0x01; //data coming
            } else {
                pOutHdrBuf[pOutHdrBufIndex++] = 0x00; // no data
            }
            if (IsMultiBlockRequired && !IsServerMultiBlock) {// multiblock -> server is not supporting
                RefObjectDLMS<byte[]> pointer =
                        new RefObjectDLMS(pOutBlockBuf);

                // The block buffer is resized to exactly the encoded data length, so it holds the
                // full request body while only its first segment is sent now.
                pOutBlockBuf = Arrays.copyOf(pointer.argValue, pOutBufWriteIndex);
                pointer.argValue = pOutBlockBuf;

                System.arraycopy(pOutBuf, 0, pointer.argValue, 0, pOutBufWriteIndex);
                pOutBufWriteIndex = 0;
                //clear whole block
                Arrays.fill(pOutBuf, (byte) 0);
                //overwrite the block
                System.arraycopy(pOutBlockBuf, 0, pOutBuf, 0, pNegoMaxApduSizeSend - 23);
                pOutBufWriteIndex = (pNegoMaxApduSizeSend - 23);
                // The read index records how far into the block buffer has been sent, so the next
                // block continues from byte (max APDU size - 23).
                pOutBlockBufReadIndex = (pNegoMaxApduSizeSend - 23);
            }
        }
        // The result is logged on both success and failure. On failure no header is written.
        Timber.v("Command -> LoadActionRequestInformation result " + result.toString());
        return result;
    }

    /**
     * Writes the selective-access descriptor for a get request into pOutBuf. Only Profile_class
     * objects with RangeWise or EntryWise selectivity produce bytes. Every other case leaves
     * pOutBuf empty, which the caller reads as "no selective access".
     */
    private DlmsResult LoadGetRequestData(DlmsIn dlmsIn) {
        DlmsResult result;
        result = DlmsResult.Success;
        switch (dlmsIn.class_id) {
            case Profile_class:
                // The cast requires callers to pass a ProfileIn whenever class_id is
                // Profile_class.
                ProfileIn pro = (ProfileIn) dlmsIn;
                switch (pro.profileSelectivity.SelectivityType_2) {
                    case RangeWise:
                        pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.SelectivityType_2.getValue();//choiceType (1 RangeWise)
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue(); //structure type
                        // The range descriptor always has 4 elements: restricting object, from
                        // value, to value and selected values.
                        pOutBuf[pOutBufWriteIndex++] = 0x04; // structure length
                        //1st parameter is a range descriptor type
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        pOutBuf[pOutBufWriteIndex++] = 0x04;
                        //restricting object
                        //[1]classid
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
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
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pro.profileSelectivity.rangeParams.restrictingObject.DataIndex >> 8);//msb
                        pOutBuf[pOutBufWriteIndex++] = (byte) (pro.profileSelectivity.rangeParams.restrictingObject.DataIndex & 0xFF);//lsb

                        // The from and to values are written either as date-times or as sequence
                        // numbers, depending on the range access type. Octet-string values carry
                        // an extra length byte before their contents.
                        if (pro.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.DateWise) {
                            pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.rangeParams.fromValue.Type.getValue();
                            if (pro.profileSelectivity.rangeParams.fromValue.Type == DataEnums.DataType.DT_octet_string) {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.rangeParams.fromValue.Length;//datetime encoded length
                            }
                            System.arraycopy(pro.profileSelectivity.rangeParams.fromValue.Length, 0, pOutBuf, pOutBufWriteIndex, pro.profileSelectivity.rangeParams.fromValue.Length);
                            pOutBufWriteIndex += pro.profileSelectivity.rangeParams.fromValue.Length;
                            pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.rangeParams.toValue.Type.getValue();
                            if (pro.profileSelectivity.rangeParams.toValue.Type == DataEnums.DataType.DT_octet_string) {
                                pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.rangeParams.toValue.Length;//datetime encoded length
                            }
                            System.arraycopy(pro.profileSelectivity.rangeParams.toValue.Length, 0, pOutBuf, pOutBufWriteIndex, pro.profileSelectivity.rangeParams.toValue.Length);
                            pOutBufWriteIndex += pro.profileSelectivity.rangeParams.toValue.Length;
                        } else if (pro.profileSelectivity.rangeParams.rangeSelectiveAccess == DataEnums.RangeSelectiveAccessType.SequenceWise) {
                            //sequence type
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();
                            //sequencewise
                            System.arraycopy(Extension.ToBytes(pro.profileSelectivity.rangeParams.fromSequence), 0, pOutBuf, pOutBufWriteIndex, 4);
                            pOutBufWriteIndex += 4;
                            pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_double_long_unsigned32.getValue();//sequence type
                            System.arraycopy(Extension.ToBytes(pro.profileSelectivity.rangeParams.toSequence), 0, pOutBuf, pOutBufWriteIndex, 4);
                            pOutBufWriteIndex += 4;
                        }

                        // This byte follows the from/to values and comes just before the
                        // selected-values element count.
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
                        pOutBuf[pOutBufWriteIndex++] = (byte) pro.profileSelectivity.SelectivityType_2.getValue();//choiceType (EntryWise)
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_structure.getValue();
                        // The entry descriptor has 4 elements: from entry, to entry, and the first
                        // and last selected column.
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
                        // Column bounds are written as 2 bytes taken from the start of the ToBytes
                        // output.
                        System.arraycopy(Extension.ToBytes(pro.profileSelectivity.entryParams.fromValue), 0, pOutBuf, pOutBufWriteIndex, 2);
                        pOutBufWriteIndex += 2;
                        //to selected attribute
                        pOutBuf[pOutBufWriteIndex++] = DataEnums.DataType.DT_long_unsigned16.getValue();
                        System.arraycopy(Extension.ToBytes(pro.profileSelectivity.entryParams.toValue), 0, pOutBuf, pOutBufWriteIndex, 2);
                        pOutBufWriteIndex += 2;
                        break;
                    case None:
                        break;
                }
                break;
            case Association_LN:
                break;
        }
        return result;
    }

    /**
     * Builds a normal get-request header. Any selective-access bytes come from LoadGetRequestData
     * and sit in pOutBuf.
     */
    private DlmsResult LoadGetRequestInformation(DlmsIn dlmsIn) {
        DlmsResult result;
        // The invoke-id and priority byte is forced to the same fixed value used for action
        // requests.
        dlmsIn.InvokeIdPriority = -127;

        ResetOutBuf();
        ResetOutBlockBuf();

        ResetInBuf();
        ResetInBlockBuf();

        result = LoadGetRequestData(dlmsIn);
        if (result == DlmsResult.Success) {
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
            // The selective-access flag is set only when LoadGetRequestData wrote bytes, so the
            // header and body stay consistent.
            if (pOutBufWriteIndex > 0) {
                pOutHdrBuf[pOutHdrBufIndex++] = 1; //selective access data present
            } else {
                pOutHdrBuf[pOutHdrBufIndex++] = 0;
            }
        }
        Timber.v("Command -> LoadGetRequestInformation result " + result.toString());
        return result;
    }
}
