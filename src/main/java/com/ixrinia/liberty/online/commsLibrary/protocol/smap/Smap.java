/*
 * Splits SMAP messages into fragments sent over MlpCore and reassembles the fragments of replies.
 * SendSmapMessage builds a six-byte application header plus payload in Preparepayload and cuts it
 * into chunks of at most mSmapMessageSize minus one bytes. SendSmapFragment prefixes each chunk
 * with a one-byte frame header, and an acknowledgement is awaited after every fragment but the
 * last. ReadSmapMessage reads fragments through ReadSmapFragment, requesting each next one, and
 * then parses the header back. FrameCounter and applicationMessageType are shared state: both
 * directions reset the counter to 0, and every fragment read overwrites the message type that
 * later sends and parses use.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpException;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpMessage;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpMessageType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentNullException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.ArgumentOutOfRangeException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonMethod;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.NoDataException;
import com.ixrinia.liberty.online.utils.RefObject;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

//todo: refactor code
    public class Smap {
    private final MlpCore mMlp;
    /**
     * Fragment size in bytes, including the one-byte frame header; 0 turns off splitting, so the
     * whole payload goes out in one fragment.
     */
    private int mSmapMessageSize = 96;
    private final CommonEnum.SmapMode mSmapMode;
    /**
     * Set by each ReadSmapFragment from header bit 0x20; ThriftMessage drops the six-byte SMAP
     * header in Preparepayload and ReadSmapMessage, and adds 0x20 to outgoing headers.
     */
    private CommonEnum.ApplicationMessageType applicationMessageType;
    /**
     * Carried in bit 0 of outgoing frame headers and switched between 0 and 1 by SetFrameCounter.
     */
    private int FrameCounter;
    private final boolean disconnectBlePostOperation;
    private final boolean isContinuousCall;

    public Smap(final CommonEnum.SmapMode SmapMode, final MlpCore Mlp, boolean disconnectAble, boolean isContinuousCall) {
        this.mSmapMode = SmapMode;
        this.mMlp = Mlp;
        this.applicationMessageType = CommonEnum.ApplicationMessageType.SmapApplicationMessage;
        this.disconnectBlePostOperation = disconnectAble;
        // The stored flag is the negation of the argument, so passing true makes IsContinuousCall
        // return false.
        this.isContinuousCall = !isContinuousCall;
    }

    /**
     * Decodes the two command-control bytes, payload[2] and payload[3], as PrepareCommandControl
     * writes them: the flags in the first, the logical device bits 0x02 and 0x04 in the second.
     */
    private void LoadCommandControl(final SmapMessage message, final byte[] payload) {
        final byte payloadvalue = payload[2];
        final byte deviceValue = payload[3];

        //Command Type
        if ((payloadvalue & 0x01) == 0x01) {
            message.setCommandType(CommonEnum.CommandType.SpecifictoCluster);
        } else {
            message.setCommandType(CommonEnum.CommandType.GeneralCommand);
        }

        //Manufacturer Specific
        if ((payloadvalue & 0x04) == 0x04) {
            message.setManufacturerSpecific(true);
        } else {
            message.setManufacturerSpecific(false);
        }

        //command direction
        if ((payloadvalue & 0x08) == 0x08) {
            message.setCommandDirection(CommonEnum.CommandDirection.ServertoClient);
        } else {
            message.setCommandDirection(CommonEnum.CommandDirection.ClienttoServer);
        }

        //disable default response
        if ((payloadvalue & 0x10) == 0x10) {
            message.setDisableDefaultResponse(true);
        } else {
            message.setDisableDefaultResponse(false);
        }

        //Logical Device ID
        message.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice1);

        // Bits 0x02 and 0x04 of the second byte select the device: neither gives LogicalDevice1,
        // 0x02 alone gives 2, 0x04 alone gives 3, and both (0x06) give 4 because the last check
        // overrides the earlier ones.
        final int b9 = deviceValue & 0x02;

        if (b9 == 0x02) {
            message.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice2);
        }

        final int b10 = deviceValue & 0x04;

        if (b10 == 0x04) {
            message.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice3);
        }

        if ((b9 == 0x02) && (b10 == 0x04)) {
            message.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice4);
        }
    }

    private byte[] PrepareCommandControl(final SmapMessage message) {
        final byte[] ccvalue = new byte[2];

        // The first byte starts from the command type's value and then gains 0x04, 0x08 and 0x10
        // for the flags that LoadCommandControl tests.
        ccvalue[0] = message.getCommandType().getValue();

        if (message.getManufacturerSpecific()) {
            ccvalue[0] += 0x04;
        }

        if (message.getCommandDirection() == CommonEnum.CommandDirection.ServertoClient) {
            ccvalue[0] += 0x08;
        }

        if (message.getDisableDefaultResponse()) {
            ccvalue[0] += 0x10;
        }

        // The second byte stays 0 for LogicalDevice1 or a null device, since neither matches any
        // branch.
        if (message.getLogicalDeviceID() == CommonEnum.LogicalDevice.LogicalDevice2) {
            ccvalue[1] += 0x02;
        } else if (message.getLogicalDeviceID() == CommonEnum.LogicalDevice.LogicalDevice3) {
            ccvalue[1] += 0x04;
        } else if (message.getLogicalDeviceID() == CommonEnum.LogicalDevice.LogicalDevice4) {
            ccvalue[1] += 0x02;
            ccvalue[1] += 0x04;
        }

        return ccvalue;
    }

    /**
     * A SMAP application message gets a buffer 6 bytes longer than its payload: object id (two
     * bytes), two command-control bytes, sequence number and command id, then the payload, so a
     * 10-byte payload yields 16 bytes. A Thrift message is the bare payload written from offset 0.
     */
    private byte[] Preparepayload(final SmapMessage message) {
        byte[] payload;
        byte[] command_control;
        final RefObject<Integer> offset = new RefObject<>(0);
        if (this.applicationMessageType == CommonEnum.ApplicationMessageType.SmapApplicationMessage) {
            payload = new byte[6 + message.getPayload().length];
            CommonMethod.WriteUInt16(payload, offset, message.getObjectId());

            command_control = PrepareCommandControl(message);
            CommonMethod.WriteArray(payload, offset, command_control);
            payload[offset.argValue] = message.getSequenceNo();
            offset.argValue++;
            payload[offset.argValue] = message.getCommandId();
            offset.argValue++;
        } else {
            payload = new byte[message.getPayload().length];
        }

        CommonMethod.WriteArray(payload, offset, message.getPayload());

        return payload;
    }

    /**
     * Reads the peer's answer to a sent fragment; the application-type holder is a throwaway
     * because only the status, frame type and payload are used here.
     */
    private CommonEnum.SmapErrorCode ReadAckNextRequest(final RefObject<byte[]> payload, final RefObject<CommonEnum.FragmentType> FragmentType, final RefObject<CommonEnum.SmapFrameType> FrameType) throws MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {
        return this.ReadSmapFragment(payload, FragmentType, FrameType, new RefObject<>(null));
    }

    private CommonEnum.SmapErrorCode ReadSmapFragment(final RefObject<byte[]> payload, final RefObject<CommonEnum.FragmentType> fragmentType, final RefObject<CommonEnum.SmapFrameType> smapFrameType, final RefObject<CommonEnum.ApplicationMessageType> ApplicationMessageType) throws IllegalArgumentException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, InterruptedException, ArgumentOutOfRangeException, ArgumentNullException {
        CommonEnum.SmapErrorCode result = CommonEnum.SmapErrorCode.Success;

        // The outputs are reset first so that an early error return leaves defaults rather than
        // values from an earlier read.
        fragmentType.argValue = CommonEnum.FragmentType.LastFragment;
        smapFrameType.argValue = CommonEnum.SmapFrameType.DataFrame;
        ApplicationMessageType.argValue = CommonEnum.ApplicationMessageType.SmapApplicationMessage;
        payload.argValue = null;


        MlpMessage buf = mMlp.ReadMessage();
        if (buf == null) {
            return CommonEnum.SmapErrorCode.NullResponse;
        }

        if (buf.Payload == null) {
            return CommonEnum.SmapErrorCode.NullResponse;
        }

        if (buf.MsgType != MlpMessageType.Application) {
            return CommonEnum.SmapErrorCode.InvalidMessageType;
        }

        // In the header byte, 0x02 marks that more fragments follow, 0x20 marks a Thrift message,
        // the top two bits hold the frame type, and senders put the frame counter in bit 0.
        final byte frametype = buf.Payload[0];
        if ((frametype & 0x02) == 0x02) {
            fragmentType.argValue = CommonEnum.FragmentType.MoreFragment;
        } else {
            fragmentType.argValue = CommonEnum.FragmentType.LastFragment;
        }
        if ((frametype & 0x20) == 0x20) {
            this.applicationMessageType = CommonEnum.ApplicationMessageType.ThriftMessage;
        } else {
            this.applicationMessageType = CommonEnum.ApplicationMessageType.SmapApplicationMessage;
        }
        // frame type is held in the two top bits of the header byte
        final byte type = (byte) ((frametype & 0xFF) >> 6);
        // Masking with 0xFF before the shift stops sign extension: header 0xC0 is the byte -64,
        // and masked it gives 192 >> 6 = 3 (TerminateFrame) rather than -1.
        switch (type) {
            case 0:
                smapFrameType.argValue = CommonEnum.SmapFrameType.DataFrame;
                // Data and terminate frames keep everything after the header byte; acknowledgement
                // and next-frame replies leave payload null.
                payload.argValue = new byte[buf.Payload.length - 1];
                System.arraycopy(buf.Payload, 1, payload.argValue, 0, buf.Payload.length - 1);
                break;
            case 1:
                smapFrameType.argValue = CommonEnum.SmapFrameType.Acknowledgement;
                break;
            case 2:
                smapFrameType.argValue = CommonEnum.SmapFrameType.NextFrame;
                break;
            case 3:
                smapFrameType.argValue = CommonEnum.SmapFrameType.TerminateFrame;
                payload.argValue = new byte[buf.Payload.length - 1];
                System.arraycopy(buf.Payload, 1, payload.argValue, 0, buf.Payload.length - 1);
                break;
            default:
                result = CommonEnum.SmapErrorCode.InvalidFrameType;
                break;
        }

        return result;
    }

    /**
     * A master toggles the counter and then asks for the next frame; a slave answers with an
     * acknowledgement that carries the current counter. In both cases the frame type goes in the
     * top two bits, and the frame has no body.
     */
    private void SendNextFrameRequest() throws InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {

        byte framecontrol = 0x00;

        switch (this.mSmapMode) {
            case Master:
                SetFrameCounter();
                framecontrol = (byte) ((CommonEnum.SmapFrameType.NextFrame.getValue() << 6) | this.FrameCounter);
                break;
            case Slave:
                framecontrol = (byte) ((CommonEnum.SmapFrameType.Acknowledgement.getValue() << 6) | this.FrameCounter);
                break;
        }
        this.SendSmapFragment(0, framecontrol, null);
    }

    /**
     * Adds 0x20 to the header when the last read marked a Thrift message, and puts the header in
     * front of buffer, or sends the header alone when buffer is null. The bytes go to MlpCore as
     * one MlpMessage.
     */
    private void SendSmapFragment(final int smapIndex, final byte frameHeader, final byte[] buffer) throws InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        byte[] messageContent;
        int tempFrameHeader = frameHeader;

        if (applicationMessageType == CommonEnum.ApplicationMessageType.ThriftMessage) {
            tempFrameHeader = (tempFrameHeader + (byte) 0x20);
        }

        if (buffer != null) {
            messageContent = new byte[buffer.length + 1];
            messageContent[0] = (byte) tempFrameHeader;
            System.arraycopy(buffer, 0, messageContent, 1, buffer.length);
        } else {
            messageContent = new byte[1];
            messageContent[0] = (byte) tempFrameHeader;
        }

        MlpMessage msg = new MlpMessage();
        msg.Make(messageContent);
        mMlp.SendMessage(msg);
    }

    /**
     * Any value other than 1, including the initial 0, becomes 1.
     */
    private void SetFrameCounter() {
        if (this.FrameCounter == 1) {
            this.FrameCounter = 0;
        } else {
            this.FrameCounter = 1;
        }
    }

    public IConnection GetConnection() {
        return this.mMlp.getConnection();
    }

    public boolean IsContinuousCall() {

        Timber.v("isContinuousCall : %s", isContinuousCall);

        return this.isContinuousCall;
    }

    public boolean IsDisconnectBlePostOperation() {
        return this.disconnectBlePostOperation;
    }

    /**
     * Reassembles fragments until the last fragment or a terminate frame arrives. Every read's
     * status is checked, and a failed read throws SmapException.
     */
    public SmapMessage ReadSmapMessage() throws IllegalArgumentException, InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        final SmapMessage smapmessage = new SmapMessage();
        // The counter restarts at 0 for each message read, so a master's first next-frame request
        // carries 1 after SetFrameCounter toggles it.
        this.FrameCounter = 0;
        final RefObject<Integer> offset = new RefObject<>(0);
        final RefObject<CommonEnum.ApplicationMessageType> asmtype = new RefObject<>(null);
        final RefObject<byte[]> buffer = new RefObject<>(null);
        final RefObject<CommonEnum.FragmentType> fragmentType = new RefObject<>(null);
        final RefObject<CommonEnum.SmapFrameType> frameType = new RefObject<>(null);
        byte[] message;

        final CommonEnum.SmapErrorCode status = this.ReadSmapFragment(buffer, fragmentType, frameType, asmtype);
        if (status != CommonEnum.SmapErrorCode.Success && status != CommonEnum.SmapErrorCode.TerminateFrame) {
            throw new SmapException(status, CommonMethod.msgFormat("Smap Protocol Error : {0}", status.toString()));
        }

        message = buffer.argValue;

        // Reading goes on while the latest header says more fragments follow and the frame is not
        // a terminate frame; each round first requests the next frame, then appends its body to
        // message.
        while ((fragmentType.argValue != CommonEnum.FragmentType.LastFragment) && (frameType.argValue != CommonEnum.SmapFrameType.TerminateFrame)) {

            SendNextFrameRequest();
            final CommonEnum.SmapErrorCode fragmentStatus = this.ReadSmapFragment(buffer, fragmentType, frameType, asmtype);
            if (fragmentStatus != CommonEnum.SmapErrorCode.Success && fragmentStatus != CommonEnum.SmapErrorCode.TerminateFrame) {
                throw new SmapException(fragmentStatus, CommonMethod.msgFormat("Smap Protocol Error : {0}", fragmentStatus.toString()));
            }

            message = CommonMethod.append(message, buffer.argValue);
        }

        // The header is parsed only when the last fragment's 0x20 bit was clear. It follows
        // Preparepayload's layout, and offset skips the two control bytes, which
        // LoadCommandControl reads at fixed indexes 2 and 3.
        if (this.applicationMessageType == CommonEnum.ApplicationMessageType.SmapApplicationMessage) {
            smapmessage.setObjectId(CommonMethod.ReadUInt16(message, offset));
            this.LoadCommandControl(smapmessage, message);
            offset.argValue += 2;
            smapmessage.setSequenceNo(message[offset.argValue++]);
            smapmessage.setCommandId(message[offset.argValue++]);
        }

        // Whatever follows the header becomes the payload (the whole message for Thrift), while
        // the command-control copy always comes from bytes 2 and 3.
        smapmessage.setPayload(CommonMethod.ReadArray(message, offset, message.length - offset.argValue));
        smapmessage.setCommandControl(CommonMethod.ReadArray(message, 2, 2));
        return smapmessage;
    }

    public void SendSmapMessage(final SmapMessage msg) throws InterruptedException, MlpException, TimeoutException, NoDataException, UnsupportedEncodingException, ArgumentOutOfRangeException, ArgumentNullException {
        byte[] appPayload;
        int numSmapMsgs = 1;
        this.FrameCounter = 0;
        final RefObject<Integer> offset = new RefObject<>(0);

        // A null message or null payload fails with NullRequest before anything is sent.
        if ((msg == null) || (msg.getPayload() == null)) {
            throw new SmapException(CommonEnum.SmapErrorCode.NullRequest, "SmapMessage or Payload can be null");
        }

        appPayload = this.Preparepayload(msg);

        Timber.v("SMAP APPLICATION PAYLOAD = %s", CommonMethod.bytesToHex(appPayload));

        if (this.mSmapMessageSize != 0) {
            // This is the ceiling of length over size minus one. With the default 96, a 200-byte
            // payload gives 199 / 95 + 1 = 3 fragments of 95, 95 and 10 bytes, each plus its
            // header byte, and an empty payload still gives 1. A size of 1 would make the divisor
            // zero.
            numSmapMsgs = ((appPayload.length - 1) / (this.mSmapMessageSize - 1)) + 1;
        }

        if (numSmapMsgs == 1) {
            // A single fragment goes out with header 0x00 (data frame, last fragment, counter 0),
            // and no acknowledgement is awaited.
            this.SendSmapFragment(numSmapMsgs - 1, (byte) 0x00, appPayload);
        } else {
            byte framecontrol;
            byte[] framingpayload;
            CommonEnum.SmapErrorCode status;

            while ((numSmapMsgs) > 0) {
                if (numSmapMsgs != 1) {
                    // Non-final fragments put MoreFragment's value, shifted left by one, into the
                    // bit that ReadSmapFragment tests with 0x02, add the counter bit, and take
                    // exactly size minus one bytes; the final fragment takes whatever remains.
                    framecontrol = (byte) ((CommonEnum.FragmentType.MoreFragment.getValue() << 1) | this.FrameCounter);
                    framingpayload = CommonMethod.ReadArray(appPayload, offset, this.mSmapMessageSize - 1);
                } else {
                    framecontrol = (byte) this.FrameCounter;
                    framingpayload = CommonMethod.ReadArray(appPayload, offset, appPayload.length - offset.argValue);
                }
                this.SendSmapFragment(numSmapMsgs - 1, framecontrol, framingpayload);
                // Each fragment except the last needs a Success read. A terminate frame ends the
                // send early and the remaining fragments are not sent, while any other reply
                // toggles the counter for the next fragment.
                if (numSmapMsgs > 1) {
                    final RefObject<byte[]> buf = new RefObject<>(null);
                    final RefObject<CommonEnum.FragmentType> fragmentType = new RefObject<>(CommonEnum.FragmentType.MoreFragment);
                    final RefObject<CommonEnum.SmapFrameType> smapFrameType = new RefObject<>(CommonEnum.SmapFrameType.Acknowledgement);
                    status = this.ReadAckNextRequest(buf, fragmentType, smapFrameType);
                    if (status != CommonEnum.SmapErrorCode.Success) {
                        throw new SmapException(status, CommonMethod.msgFormat("Smap Protocol Error : {0}", status.toString()));
                    }
                    if (smapFrameType.argValue == CommonEnum.SmapFrameType.TerminateFrame) {
                        // The bytes of the terminate frame after its first six are kept as its
                        // payload.
                        final RefObject<Integer> offset1 = new RefObject<>(6);
                        final SmapSendAck smapAckObj = new SmapSendAck();
                        smapAckObj.setFrameType(CommonEnum.SmapFrameType.TerminateFrame);
                        smapAckObj.setPayload(CommonMethod.ReadArray(buf.argValue, offset1, buf.argValue.length - offset1.argValue));
                        return;
                    } else {
                        this.SetFrameCounter();
                    }
                }
                numSmapMsgs--;
            }

        }
        final SmapSendAck smapAckObj = new SmapSendAck();
        smapAckObj.setFrameType(CommonEnum.SmapFrameType.Acknowledgement);
    }

    /**
     * Applies to the next SendSmapMessage call; the size includes the header byte, and 0 means no
     * splitting.
     */
    public void SetSmapBufferSize(final int size) {
        this.mSmapMessageSize = size;
    }
}
