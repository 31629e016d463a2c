/*
 * Carries messages over an IConnection by splitting outgoing payloads into CRC-checked parts and
 * reassembling incoming ones with a stop-and-wait handshake. Each part frame holds two length
 * bytes (payload length minus one: low five bits first, then the remaining bits), the message
 * type, the number of parts still to follow, the payload, and a two-byte CRC. SendMessage waits
 * for a seven-byte next-part request after each non-final part, and ReadMessage sends that request
 * before each further part. Nothing here serialises use of the shared connection, so exchanges
 * must not overlap.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentNullException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentOutOfRangeException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.NoDataException;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.RefObject;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class MlpCore {

    /**
     * Largest payload, in bytes, carried by one part. It is never below 16, because the public
     * constructor passes 16 and setMaxFrameSize raises smaller values to 16.
     */
    private int mMaxPartSize;
    private IConnection connection;

    private static final char SEPARATOR = ' ';

    public MlpCore(IConnection connection) {
        this(connection, 16);
    }

    private MlpCore(IConnection connection, int maxFrameSize) {
        mMaxPartSize = maxFrameSize;
        this.connection = connection;
    }

    /**
     * Stores the low 16 bits of value at index and index+1, high byte first. This happens only
     * when the host's native byte order is not big-endian; otherwise a new one-byte array is
     * returned and array is left untouched.
     */
    public static byte[] WriteUInt16_BE(byte[] array, int index, int value) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Timber.v("Big-endian");
            return (new byte[1]);
        }

        array[index] = (byte) (value >> 8 & 0xFF);
        array[index + 1] = (byte) (value & 0xFF);
        return array;
    }

    private static byte[] WriteUInt16_BE(byte[] array, RefObject<Integer> index, int value) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            Timber.v("Big-endian");
            return (new byte[1]);
        }
        array[index.argValue] = (byte) ((value >> 8) & 0xFF);
        array[index.argValue + 1] = (byte) (value & 0xFF);
        index.argValue += 2;
        return array;
    }

    public final int getMaxFrameSize() {
        return (short) mMaxPartSize;
    }

    public final void setMaxFrameSize(int value) {
        if (value < 16) {
            mMaxPartSize = 16;
        } else {
            mMaxPartSize = value;
        }
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    /**
     * Computes the CRC over length bytes from startIndex and writes it big-endian at dataLength,
     * advancing dataLength by two. Callers pass dataLength as the end of the covered bytes, so the
     * CRC directly follows them.
     */
    private byte[] CalculateAndWriteCrc(byte[] data, int startIndex, int length, RefObject<Integer> dataLength) throws ArgumentOutOfRangeException, ArgumentNullException {
        int crc = V41Crc.Calculate(data, startIndex, length, 0);
        return WriteUInt16_BE(data, dataLength, crc);
    }

    private static final String MLP_SEND = "MLP Send";
    private static final String MLP_READ = "MLP Read";

    /**
     * Sends the seven-byte frame that asks the peer for its next part. The length, type and
     * part-number bytes are zero, which describes one payload byte; the request code 4 sits at
     * index 4, and the CRC of the first five bytes fills indexes 5 and 6. Send errors are printed,
     * not rethrown, so ReadMessage goes on to read the next part anyway.
     */
    private void NextPartRequest() {
        try {
            byte[] buffer = new byte[7];
            // Next part request code
            buffer[4] = 4;
            CalculateAndWriteCrc(buffer, 0, 5, new RefObject<>(5));
            connection.Send(buffer, 0, buffer.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one part taking at most mMaxPartSize bytes from infoBufIndex. Reading the chunk
     * advances infoBufIndex, and SendMessage uses that to find the next chunk. Example: with 40
     * bytes left and a size of 16, the chunk is 16 bytes, the length field is 15 (bytes 15 and 0),
     * and the frame is 22 bytes long.
     */
    private void SendPartMessage(MlpMessageType msgType, byte partNoRemain, byte[] buffer, RefObject<Integer> infoBufIndex) throws ArgumentOutOfRangeException, ArgumentNullException {

        byte[] temp = new byte[1024];

        Timber.v("Part Message Part no  : %s", partNoRemain);
        Timber.v("Part Message info buffer : %s", HexUtils.byteArrayToHexString(buffer, buffer.length));
        Timber.v("Part Message buffer index : %s", infoBufIndex.argValue);

        int i = buffer.length - infoBufIndex.argValue;
        if (i > mMaxPartSize) {
            i = mMaxPartSize;
        }

        short partLen = (short) (i - 1);
        temp[0] = (byte) (partLen & 0x1F);
        temp[1] = (byte) ((partLen >> 5) & 0xFF);
        temp[2] = msgType.getValue();
        temp[3] = partNoRemain;

        RefObject<Integer> length = new RefObject<>(4);
        byte[] payLoad2 = CommonMethod.ReadArray(buffer, infoBufIndex, i);

        CommonMethod.WriteArray(temp, length, payLoad2);
        // length now points just past the payload, so the CRC covers header and payload and is
        // appended there, moving length to the full frame size.
        byte[] tempArrayWithCRC = CalculateAndWriteCrc(temp, 0, length.argValue, length);

        byte[] b = CommonMethod.ReadArray(temp, 0, 4);

        Timber.v("MLP_SEND : %s", Arrays.toString(b));

        connection.Send(tempArrayWithCRC, 0, length.argValue);
    }

    /**
     * Reads one part and appends its payload to aInfoBuf at refAInfoBufIndex, advancing the index.
     * infoLen adds 5 to the header value to cover the extra length byte plus type, part number and
     * two CRC bytes. Example: header bytes 15 and 0 give infoLen 20, so 20 more bytes are read,
     * with a 16-byte payload at offsets 2 to 17.
     */
    private void ReadPartMessage(RefObject<MlpMessageType> refAPartType, RefObject<Byte> refAPartNo, byte[] aInfoBuf, RefObject<Integer> refAInfoBufIndex) throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        final int INFOLEN = 5;
        final int HDRLEN = 2;
        refAPartType.argValue = MlpMessageType.ProtocolControl;
        byte[] buffer = new byte[HDRLEN];
        if (connection.Receive(buffer, 0, buffer.length)) {
            int infoLen = (buffer[0] & 0xFF) + ((buffer[1] & 0xFF) * 32) + INFOLEN;
            Timber.tag("infolen").i(Integer.toString(infoLen));
            // infoLen - 4 is the payload size. A part that would run past the end of aInfoBuf is
            // rejected before its body is read.
            if (refAInfoBufIndex.argValue < 0 || refAInfoBufIndex.argValue + (infoLen - 4) > aInfoBuf.length) {
                throw new MlpException(MlpErrorCode.InvalidInformationData, "Invalid Part Length");
            }

            byte[] tmpBuffer = new byte[infoLen + 2];
            System.arraycopy(buffer, 0, tmpBuffer, 0, 2);
            byte[] temp = new byte[infoLen];
            if (connection.Receive(temp, 0, temp.length)) {
                refAPartType.argValue = MlpMessageType.get(temp[0]);
                refAPartNo.argValue = temp[1];
                // Populate array for CRC Validation
                System.arraycopy(temp, 0, tmpBuffer, 2, infoLen);
                // Header and body are joined so the CRC covers the whole frame, including its own
                // two bytes. The code treats a zero result as a valid frame.
                int chksum = V41Crc.Calculate(tmpBuffer, 0, tmpBuffer.length);
                if (chksum != 0) {
                    throw new MlpException(MlpErrorCode.InvalidMessageCRC, "Error Validating CRC");
                }

                int size = infoLen - 4;
                byte[] payLoad = CommonMethod.ReadArray(temp, 2, size);
                CommonMethod.WriteArray(aInfoBuf, refAInfoBufIndex, payLoad);
            } else {
                throw new MlpException(MlpErrorCode.InvalidInformationData, "Part Data Not Received");
            }
        } else {
            throw new MlpException(MlpErrorCode.InvalidInformationData, "Part Header Not Received");
        }
    }

    /**
     * Reads a fixed seven-byte frame, which fits only a part with a one-byte payload such as the
     * next-part request. Both length bytes must be zero, or the size check throws. The CRC is
     * checked over all seven bytes.
     */
    private void ReadPartMessage2(RefObject<MlpMessageType> refAPartType, RefObject<Byte> refAPartNo, byte[] aInfoBuf, RefObject<Integer> refAInfoBufIndex) throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        final int HDLEN = 7;
        final int CONTROLLEN = 4;
        byte[] temp = new byte[HDLEN];
        refAPartType.argValue = MlpMessageType.ProtocolControl;

        int a0;
        int a1;

        connection.Receive(temp, 0, temp.length);
        if (temp.length >= CONTROLLEN) {

            try {
                a0 = temp[0] & 0xFF;
            } catch (Exception ignored) {
                a0 = 0;
            }

            try {
                a1 = temp[1] & 0xFF;
            } catch (Exception ignored) {
                a1 = 0;
            }

            int partLen = a0 + (a1 * 32) + 1;
            if (4 + partLen + 2 > temp.length || refAInfoBufIndex.argValue < 0
                    || refAInfoBufIndex.argValue + partLen > aInfoBuf.length) {
                throw new MlpException(MlpErrorCode.InvalidInformationData, "Invalid Part Length");
            }
            refAPartType.argValue = MlpMessageType.get(temp[2]);
            refAPartNo.argValue = temp[3];
            int chksum = V41Crc.Calculate(temp, 0, 4 + partLen + 2);
            if (chksum != 0) {
                throw new MlpException(MlpErrorCode.InvalidMessageCRC, "Error Validating CRC");
            }

            byte[] payLoad = CommonMethod.ReadArray(temp, 4, partLen);
            CommonMethod.WriteArray(aInfoBuf, refAInfoBufIndex, payLoad);
        }
    }

    /**
     * Returns true only when the peer's reply is a ProtocolControl part numbered 0 whose single
     * payload byte is the request code 4, the same frame that NextPartRequest sends.
     */
    private boolean ReadNextMessageRequest() throws MlpException, ArgumentOutOfRangeException, ArgumentNullException {
        byte[] buffer = new byte[7];
        RefObject<Integer> refAInfoBufIndex = new RefObject<>(0);
        RefObject<MlpMessageType> refAMsgType = new RefObject<>(null);
        RefObject<Byte> refAPartNo = new RefObject<>((byte) 0);

        ReadPartMessage2(refAMsgType, refAPartNo, buffer, refAInfoBufIndex);

        MlpMessageType partType = refAMsgType.argValue;
        if (partType != MlpMessageType.ProtocolControl) {
            return false;
        }

        byte partNo = refAPartNo.argValue;
        if (partNo != 0) {
            return false;
        }

        byte probeResponse = buffer[0];
        // Next part request code
        byte expectedResponse = 4;
        return probeResponse == expectedResponse;
    }

    /**
     * Sets aPartCount to the number of parts after the first, which is ceiling(length /
     * mMaxPartSize) - 1. With a size of 16: 40 bytes give 40/16 - 1 = 1, plus 1 for the 8-byte
     * remainder, so 2; 6 bytes give 0; an empty payload gives -1. The count is narrowed to a byte
     * to match the part-number field.
     */
    private MlpErrorCode Validate(MlpMessage aMsg, RefObject<Byte> aPartCount) {
        aPartCount.argValue = 0;

        if (aMsg == null) {
            return (MlpErrorCode.InvalidInformationStructure);
        }

        if (aMsg.Payload == null) {
            return (MlpErrorCode.InvalidInformationData);
        }

        if (!MlpMessageType.isValidEnum(aMsg.MsgType)) {
            return (MlpErrorCode.InvalidMessageType);
        }

        Timber.v("aMsg.Payload.length : %s", aMsg.Payload.length);
        aPartCount.argValue = (byte) ((aMsg.Payload.length / mMaxPartSize) - 1);
        Timber.v("aPartCount.argValue : %s", aPartCount.argValue);

        if ((aMsg.Payload.length - (aMsg.Payload.length / mMaxPartSize) * mMaxPartSize) != 0) {
            aPartCount.argValue++;
        }

        return MlpErrorCode.None;
    }

    /**
     * Numbers parts counting down to 0, so the peer knows how many remain. After every part except
     * the last, it reads the peer's next-part request and throws if that request is missing or
     * wrong. With an empty payload the loop sends nothing.
     */
    public final void SendMessage(MlpMessage aMsg) throws MlpException, TimeoutException, InterruptedException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {

        RefObject<Byte> partCount = new RefObject<>((byte) 0);
        Timber.v("SMAP PAYLOAD: %s", (Object) HexUtils.byteArrayToHexString(aMsg.Payload, aMsg.Payload.length));
        MlpErrorCode errorData = Validate(aMsg, partCount);

        byte aPartCount = partCount.argValue;
        Timber.v("Part No after validate: %s", aPartCount);

        if (errorData == MlpErrorCode.None) {
            int infoBufIndex = 0;
            int lastIndex = infoBufIndex;
            while (lastIndex < aMsg.Payload.length) {
                RefObject<Integer> refLastIndex = new RefObject<>(lastIndex);
                SendPartMessage(aMsg.MsgType, aPartCount, aMsg.Payload, refLastIndex);
                lastIndex = refLastIndex.argValue;
                if (aPartCount > 0) {

                    boolean aWait = ReadNextMessageRequest();
                    if (!aWait) {
                        throw new MlpException(MlpErrorCode.InvalidNextMessageRequest, "Invalid Next Message Request");
                    }
                    aPartCount--;
                }
            }
        } else
            throw new MlpException(errorData, "Invalid Message Request");

    }

    /**
     * After the first part, as long as the part number is above 0, it requests the next part and
     * requires the same type and a part number exactly one lower. Example: a first part numbered 2
     * leads to two requests, expecting 1 and then 0. Payloads accumulate in a 6144-byte buffer,
     * and a message that would exceed it fails with InvalidInformationData.
     */
    public final MlpMessage ReadMessage() throws IllegalArgumentException, MlpException, ArgumentOutOfRangeException, ArgumentNullException {

        MlpMessage responseMsg = new MlpMessage();
        final int BUFFER_SIZE = 6144;
        byte[] lInfoBuf = new byte[BUFFER_SIZE];
        RefObject<MlpMessageType> msgType = new RefObject<>(null);
        RefObject<Byte> msgPartNo = new RefObject<>((byte) 0);
        RefObject<Integer> reqIndexPos = new RefObject<>(0);
        // Read first part
        ReadPartMessage(msgType, msgPartNo, lInfoBuf, reqIndexPos);

        MlpMessageType firstPartType = msgType.argValue;
        byte partNoRemain = msgPartNo.argValue;
        responseMsg.MsgType = firstPartType;

        // Read remaining parts and assemble message
        while (partNoRemain > 0) {
            NextPartRequest();
            byte partNoExpectedNext = (byte) (partNoRemain - 1);

            // Read next part
            RefObject<MlpMessageType> nextPartMsgType = new RefObject<>(firstPartType);
            RefObject<Byte> nextPartMsgNo = new RefObject<>(partNoRemain);
            ReadPartMessage(nextPartMsgType, nextPartMsgNo, lInfoBuf, reqIndexPos);
            byte nextPartNo = nextPartMsgNo.argValue;
            firstPartType = nextPartMsgType.argValue;

            if (firstPartType != responseMsg.MsgType) {
                throw new MlpException(MlpErrorCode.InvalidMessageTypeReceived, "Invalid MessageType Received");
            }
            partNoRemain = nextPartNo;

            if (nextPartNo == partNoExpectedNext) {
                partNoRemain = nextPartNo;
            } else {
                throw new MlpException(MlpErrorCode.InvalidPartNoReceived, "Invalid Part No Received");
            }
        }

        byte[] tmp2 = Arrays.copyOfRange(lInfoBuf, 0, reqIndexPos.argValue);
        responseMsg.Payload = tmp2;
        return responseMsg;
    }

    /**
     * Builds an Operation-type message whose payload is the command byte followed by pPayload. It
     * returns the response payload without its first byte, or a one-byte zero array on
     * NoDataException.
     */
    public byte[] ProcessTask(CommonEnum.OpCommand pOpCmd, byte[] pPayload) throws MlpException, TimeoutException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {
        MlpMessage mlpMessageRequest = new MlpMessage(new byte[1]);
        byte[] mlpRespPayload = {};
        try {
            mlpMessageRequest.Payload[0] = pOpCmd.getValue();
            ByteBuffer byteBuffer = ByteBuffer.allocate(mlpMessageRequest.Payload.length + pPayload.length);
            byteBuffer.put(mlpMessageRequest.Payload);
            byteBuffer.put(pPayload);
            mlpMessageRequest.Payload = byteBuffer.array();

            SendMessage(mlpMessageRequest);
            MlpMessage mlpMessageResponse = ReadMessage();
            mlpRespPayload = CommonMethod.ReadArray(mlpMessageResponse.Payload, 1, mlpMessageResponse.Payload.length - 1);
        } catch (NoDataException e) {
            e.printStackTrace();
            Timber.v("Return 1 byte array");
            return new byte[1];
        }
        return mlpRespPayload;
    }


    /**
     * Sends the six ProtocolControl bytes 0x05 0x80 0x00 0x1F 0x00 0x5F, where 31 and 95 are
     * written as big-endian 16-bit values, and returns the peer's reply. Six bytes fit in one
     * part, so no next-part handshake takes place.
     */
    public final MlpMessage ParameterNotification() throws MlpException, TimeoutException, InterruptedException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {

        MlpMessage rsp;
        MlpMessage msg = new MlpMessage();
        msg.MsgType = MlpMessageType.ProtocolControl;
        byte[] infoBuf = new byte[128];

        infoBuf[0] = 5;
        infoBuf[1] = (byte) 0x80;
        RefObject<Integer> index = new RefObject<>(2);

        WriteUInt16_BE(infoBuf, index, 31);
        WriteUInt16_BE(infoBuf, index, 95);

        msg.Payload = Arrays.copyOfRange(infoBuf, 0, index.argValue);

        SendMessage(msg);
        rsp = ReadMessage();
        return rsp;
    }

}
