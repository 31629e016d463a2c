package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AarqOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.ApduType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.AssociationState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import timber.log.Timber;

/**
 * HDLC data link layer of the DLMS client (IEC 62056-46, frame format type 3) over which the
 * COSEM APDUs of {@link Cosem} travel.
 * <p>
 * A frame is: 0x7E, format (0xA0 | segmentation bit 0x08 | the top 3 bits of the 11-bit
 * length), length, destination address, source address, control, [HCS, information], FCS, 0x7E.
 * The length counts every byte between the flags. Addresses are one byte here: the server
 * (meter) is (ServerID << 1) | 1, the client is (ClientId << 1) | 1. HCS and FCS are
 * CRC-16/X.25, sent low byte first; a frame without information carries only the FCS.
 * Control bytes: SNRM 0x93, DISC 0x53, UA 0x73, DM 0x1F, FRMR 0x97, RR (N(R) << 5) | 0x11,
 * RNR (N(R) << 5) | 0x15, I (N(R) << 5) | 0x10 | (N(S) << 1). The information field of an
 * I-frame starts with the LLC header E6 E6 00 from the client and E6 E7 00 from the meter.
 * <p>
 * A meter reply in several segments has the segmentation bit set in every segment but the last;
 * each one is answered with RR and the segments are joined before Cosem decodes them. A request
 * longer than the meter's maximum information field is sent the same way, the next segment
 * going out when the meter answers RR.
 * <p>
 * The association state moves to Connected on the UA that answers SNRM, to Associated on a good
 * AARE, and back to Disconnected on the UA that answers DISC or on DM.
 */
public class Hdlc {
    private static final byte FLAG = 0x7E;
    private static final int FORMAT_TYPE_3 = 0xA0;
    private static final int SEGMENTATION_BIT = 0x08;
    private static final int POLL_FINAL = 0x10;
    /**
     * Unnumbered control values without the P/F bit 0x10. SendSNRM adds it to give 0x93, and
     * replies are compared after clearing it.
     */
    private static final int SNRM = 0x83;
    private static final int DISC = 0x43;
    private static final int UA = 0x63;
    private static final int DM = 0x0F;
    private static final int FRMR = 0x87;
    private static final int UI = 0x03;
    private static final byte[] LLC_REQUEST = {(byte) 0xE6, (byte) 0xE6, 0x00};
    /**
     * Size of the Cosem output buffers (the largest APDU built at once).
     */
    private static final int APDU_BUFFER_SIZE = 2048;

    private final UserSettings pUserSettings;
    private final DlmsConfiguration pDlmsConfiguration;
    private final DataEnums.ConnectionTypeDetailed pConnectionType;
    private final Integer pInvocationCounter;
    private Cosem pCosem;
    private AssociationState pState = AssociationState.Disconnected;
    /**
     * V(S) and V(R): the numbers of the next I-frame to send and to receive, modulo 8.
     */
    private int pSendSequence;
    private int pReceiveSequence;
    private int pMaxInfoTransmit;
    /**
     * The command frame whose answer is awaited (SNRM or DISC), for the meaning of a UA.
     */
    private int pLastCommand = -1;
    private byte[] pResponse;
    private final ByteArrayOutputStream pReceivedSegments = new ByteArrayOutputStream();
    private final ArrayDeque<byte[]> pPendingSegments = new ArrayDeque<>();

    public Hdlc(UserSettings userSettings, DlmsConfiguration dlmsConfiguration, boolean isClient, Boolean isListenerEnabled,
                boolean isUseSecurity, DataEnums.ConnectionTypeDetailed connectionTypeDetailed) {
        this(userSettings, dlmsConfiguration, isClient, isListenerEnabled, isUseSecurity, connectionTypeDetailed, null);
    }

    public Hdlc(UserSettings userSettings, DlmsConfiguration dlmsConfiguration, boolean isClient, Boolean isListenerEnabled,
                boolean isUseSecurity, DataEnums.ConnectionTypeDetailed connectionTypeDetailed, Integer invocationCounter) {
        pUserSettings = userSettings;
        pDlmsConfiguration = dlmsConfiguration;
        pConnectionType = connectionTypeDetailed;
        pInvocationCounter = invocationCounter;
        // Until a UA gives the meter's size, segments use the configured length.
        pMaxInfoTransmit = dlmsConfiguration.MaxInfoFieldLengthTransmit;
    }

    /**
     * Stores the frame the meter sent, for the next interpretation.
     */
    public void Hdlc_FillResponse(byte[] frame) {
        pResponse = frame;
    }

    public DlmsResult SendSNRM(int requestId, RefObjectDLMS<byte[]> frame) {
        // Recorded before the frame leaves, so the UA that follows is read as the answer to this
        // command.
        pLastCommand = SNRM;
        frame.argValue = BuildFrame(SNRM | POLL_FINAL, null, false);
        return DlmsResult.Success;
    }

    public DlmsResult SendDISC(int requestId, RefObjectDLMS<byte[]> frame) {
        pLastCommand = DISC;
        frame.argValue = BuildFrame(DISC | POLL_FINAL, null, false);
        return DlmsResult.Success;
    }

    /**
     * Receive ready: acknowledges the I-frames received so far and asks for the next one.
     */
    public DlmsResult Hdlc_SendRR(int requestId, RefObjectDLMS<byte[]> frame) {
        // The control byte is N(R) << 5, P/F and 0x01. For example, V(R) 3 gives 0x71.
        frame.argValue = BuildFrame((pReceiveSequence << 5) | POLL_FINAL | 0x01, null, false);
        return DlmsResult.Success;
    }

    /**
     * Interprets the stored answer to SNRM or DISC: hdlc_ua, hdlc_dm, hdlc_rnr or hdlc_i by its
     * control byte, or the frame error. info receives the information field, if any.
     */
    public DlmsResult Hdlc_InterpreteResponse(int requestId, RefObjectDLMS<byte[]> info) {
        RefObjectDLMS<Frame> parsed = new RefObjectDLMS<>(null);
        DlmsResult result = ParseFrame(pResponse, parsed);
        if (result != DlmsResult.Success)
            return result;
        Frame frame = parsed.argValue;
        info.argValue = frame.info;
        int control = frame.control & ~POLL_FINAL;
        if (control == UA) {
            if (pLastCommand == DISC) {
                pState = AssociationState.Disconnected;
            } else {
                pState = AssociationState.Connected;
                // Link parameters are read only from the UA that answers SNRM.
                ApplyNegotiation(frame.info);
            }
            // Any UA restarts both frame counters and drops partly sent or received data.
            pSendSequence = 0;
            pReceiveSequence = 0;
            ResetTransfer();
            return DlmsResult.hdlc_ua;
        }
        if (control == DM) {
            pState = AssociationState.Disconnected;
            return DlmsResult.hdlc_dm;
        }
        // A low nibble of 0x05 is RNR and 0x01 is RR. Unnumbered frames end in binary 11, so
        // neither test matches UA, DM or UI.
        if ((frame.control & 0x0F) == 0x05)
            return DlmsResult.hdlc_rnr;
        if ((frame.control & 0x01) == 0)
            return DlmsResult.hdlc_i;
        if ((frame.control & 0x0F) == 0x01)
            return DlmsResult.Success;
        if (control == UI)
            return DlmsResult.UI_Frame;
        return DlmsResult.unknown_frame;
    }

    /**
     * Encodes the request through Cosem and puts it, after the LLC header, into an I-frame (the
     * first segment of several when it exceeds the meter's information field).
     */
    public DlmsResult PerformCosemOperation(DataEnums.CosemRequestType requestType, DlmsIn in, RefObjectDLMS<byte[]> frame) {
        frame.argValue = null;
        // Cosem is created on the first request, so the connection type and invocation counter are
        // fixed from then on.
        if (pCosem == null)
            pCosem = NewCosem();
        DlmsResult result = pCosem.LoadRequestInformation(requestType, in, pState);
        if (result != DlmsResult.Success)
            return result;
        // Takes the APDU Cosem has just built and discards any partly received reply.
        ResetTransfer();
        frame.argValue = NextRequestFrame();
        return DlmsResult.Success;
    }

    /**
     * Interprets the stored meter frame as the answer to the request of requestType. A segment
     * with more to follow gives next_req_available with an RR in nextFrame; an RR that asks for
     * the next segment of our request gives next_req_available with that segment. A complete
     * answer goes to Cosem, whose result is returned; a good AARE makes the state Associated and
     * puts the meter's system title in calledApTitle.
     */
    public DlmsResult InterpretCompleteInformation(DataEnums.CosemRequestType requestType, DlmsIn in, DlmsOut out,
                                                   RefObjectDLMS<byte[]> nextFrame, RefObjectDLMS<byte[]> calledApTitle) {
        nextFrame.argValue = null;
        RefObjectDLMS<Frame> parsed = new RefObjectDLMS<>(null);
        DlmsResult result = ParseFrame(pResponse, parsed);
        if (result != DlmsResult.Success)
            return result;
        Frame frame = parsed.argValue;
        int control = frame.control & ~POLL_FINAL;

        if ((frame.control & 0x01) != 0) {
            // Supervisory or unnumbered frame.
            if ((frame.control & 0x0F) == 0x01 && !pPendingSegments.isEmpty()) {
                nextFrame.argValue = NextRequestFrame();
                return DlmsResult.next_req_available;
            }
            if ((frame.control & 0x0F) == 0x05)
                return DlmsResult.hdlc_rnr;
            if (control == DM) {
                pState = AssociationState.Disconnected;
                return DlmsResult.hdlc_dm;
            }
            if (control == UA)
                return DlmsResult.hdlc_ua;
            if (control == UI)
                return DlmsResult.UI_Frame;
            return DlmsResult.unknown_frame;
        }

        // I-frame: N(S) must be the one expected.
        int sendNumber = (frame.control >> 1) & 0x07;
        // A mismatch leaves V(R) and the collected segments untouched, so the expected frame can
        // still be accepted.
        if (sendNumber != pReceiveSequence)
            return DlmsResult.bad_seq_number;
        // Modulo 8: after 7 comes 0.
        pReceiveSequence = (pReceiveSequence + 1) & 0x07;
        if (frame.info != null)
            pReceivedSegments.write(frame.info, 0, frame.info.length);
        if (frame.segmented) {
            // The RR carries the V(R) just advanced, which acknowledges this segment.
            return Hdlc_SendRR(0, nextFrame) == DlmsResult.Success ? DlmsResult.next_req_available : DlmsResult.Failure;
        }

        // The joined information goes to Cosem with the meter's LLC header still at its start.
        byte[] information = pReceivedSegments.toByteArray();
        pReceivedSegments.reset();
        pCosem.ResetInBuf();
        pCosem.setInBufSize(information.length);
        pCosem.CopyToInBuf(information, 0, information.length);
        RefObjectDLMS<byte[]> work = new RefObjectDLMS<>(null);
        result = pCosem.ProcessResponse(requestType, pState, in, out, work);
        // Only a successful AARQ exchange moves the state to Associated.
        if (requestType == DataEnums.CosemRequestType.Aarq && result == DlmsResult.Success) {
            pState = AssociationState.Associated;
            if (out instanceof AarqOut)
                calledApTitle.argValue = ((AarqOut) out).ServerSystemTitle;
        }
        if (result == DlmsResult.waiting_block) {
            // Cosem has built the request for the next block.
            ResetTransfer();
            nextFrame.argValue = NextRequestFrame();
            result = DlmsResult.next_req_available;
        }
        return result;
    }

    private Cosem NewCosem() {
        boolean isTcp = pConnectionType == DataEnums.ConnectionTypeDetailed.OnDemandTcp
                || pConnectionType == DataEnums.ConnectionTypeDetailed.TcpListener;
        // The link is HDLC framed whatever the transport, so there is no wrapper and the LLC
        // header is always present.
        return new Cosem(pUserSettings, ApduType.General_Glo_Ciphering, ApduType.Service_Specific_Glo_Ciphering,
                APDU_BUFFER_SIZE, APDU_BUFFER_SIZE, true, (short) 0x7FFF, null,
                false, false, isTcp, pConnectionType, pInvocationCounter);
    }

    /**
     * Reads the out APDU of Cosem, puts the LLC header before it and cuts it into segments of the
     * meter's maximum information field.
     */
    private void ResetTransfer() {
        pPendingSegments.clear();
        pReceivedSegments.reset();
        if (pCosem == null || pCosem.getOutAPDUSize() == 0)
            return;
        // The loop stops when ReadInformation returns 0 or the buffer is full. copyOf below keeps
        // only the bytes read.
        byte[] apdu = new byte[pCosem.getOutAPDUSize()];
        RefObjectDLMS<byte[]> holder = new RefObjectDLMS<>(apdu);
        pCosem.ResetOutBufReadIndex();
        int read = 0;
        int count;
        while (read < apdu.length && (count = pCosem.ReadInformation(holder, read, apdu.length - read)) > 0)
            read += count;
        // The LLC header goes before the whole APDU, so only the first segment carries it. A
        // 300-byte APDU becomes 303 bytes, sent as 128, 128 and 47 with a 128-byte maximum.
        byte[] information = CommonUserFun.ConcatByteArray(LLC_REQUEST, Arrays.copyOf(apdu, read));
        // pMaxInfoTransmit must be positive for this loop to end.
        for (int offset = 0; offset < information.length; offset += pMaxInfoTransmit)
            pPendingSegments.add(Arrays.copyOfRange(information, offset, Math.min(information.length, offset + pMaxInfoTransmit)));
    }

    private byte[] NextRequestFrame() {
        byte[] segment = pPendingSegments.poll();
        if (segment == null)
            return null;
        // For example, V(R) 2 and V(S) 1 give 0x40 | 0x10 | 0x02 = 0x52.
        int control = (pReceiveSequence << 5) | POLL_FINAL | (pSendSequence << 1);
        pSendSequence = (pSendSequence + 1) & 0x07;
        // The segmentation bit is set on every segment but the last.
        return BuildFrame(control, segment, !pPendingSegments.isEmpty());
    }

    /**
     * Reads the meter's maximum receive information-field length from the UA parameters
     * (81 80 len, then id/len/value groups; 06 is the size the meter can receive).
     */
    private void ApplyNegotiation(byte[] info) {
        // info[2], the group length, is not used; parsing runs to the end of info.
        if (info == null || info.length < 3 || info[0] != (byte) 0x81 || info[1] != (byte) 0x80)
            return;
        int index = 3;
        while (index + 1 < info.length) {
            int id = info[index++] & 0xFF;
            int length = info[index++] & 0xFF;
            // A truncated parameter ends parsing, and values read before it stay applied.
            if (index + length > info.length)
                break;
            // For example, 06 02 00 80 sets 128. Values longer than four bytes keep their last
            // four.
            int value = Extension.ToInt32(Extension.SubArray(info, index, length));
            index += length;
            if (id == 0x06)
                pMaxInfoTransmit = value;
        }
    }

    private byte ServerAddress() {
        // The address is one byte: ServerID 1 gives 0x03, and ServerID must lie in 0..127 to
        // survive the shift.
        return (byte) ((pDlmsConfiguration.ServerID << 1) | 1);
    }

    private byte ClientAddress() {
        return (byte) ((pUserSettings.getClientId().getValue() << 1) | 1);
    }

    private byte[] BuildFrame(int control, byte[] info, boolean segmented) {
        int infoLength = info == null ? 0 : info.length;
        // format(2) + addresses(2) + control + [HCS(2) + info] + FCS(2)
        int length = 7 + (infoLength > 0 ? 2 + infoLength : 0);
        byte[] frame = new byte[length + 2];
        int index = 0;
        frame[index++] = FLAG;
        // The top three bits of the 11-bit length go in the format byte, so the length is at most
        // 2047.
        frame[index++] = (byte) (FORMAT_TYPE_3 | (segmented ? SEGMENTATION_BIT : 0) | ((length >> 8) & 0x07));
        frame[index++] = (byte) length;
        frame[index++] = ServerAddress();
        frame[index++] = ClientAddress();
        frame[index++] = (byte) control;
        if (infoLength > 0) {
            // The HCS covers format through control, 5 bytes from index 1. Both checks are sent
            // low byte first.
            int hcs = Fcs16(frame, 1, index - 1);
            frame[index++] = (byte) hcs;
            frame[index++] = (byte) (hcs >> 8);
            System.arraycopy(info, 0, frame, index, infoLength);
            index += infoLength;
        }
        // The FCS covers everything after the opening flag up to it, HCS and information included.
        int fcs = Fcs16(frame, 1, index - 1);
        frame[index++] = (byte) fcs;
        frame[index++] = (byte) (fcs >> 8);
        frame[index] = FLAG;
        return frame;
    }

    /**
     * Checks flags, format, length, addresses, HCS and FCS of a meter frame and splits it.
     */
    private DlmsResult ParseFrame(byte[] data, RefObjectDLMS<Frame> parsed) {
        // Nine bytes is the shortest frame: flags, format, length, two addresses, control and FCS.
        if (data == null || data.length < 9 || data[0] != FLAG || data[data.length - 1] != FLAG)
            return DlmsResult.Invalid_Frame;
        if ((data[1] & 0xF0) != FORMAT_TYPE_3)
            return DlmsResult.Invalid_Frame;
        // The length excludes the two flags.
        int length = ((data[1] & 0x07) << 8) | (data[2] & 0xFF);
        if (length != data.length - 2)
            return DlmsResult.Invalid_Frame;
        int index = 3;
        int destinationStart = index;
        // An address ends at the byte whose low bit is 1, and the scan stops before the FCS.
        while (index < data.length - 3 && (data[index] & 0x01) == 0)
            index++;
        index++;
        byte[] destination = Arrays.copyOfRange(data, destinationStart, index);
        int sourceStart = index;
        while (index < data.length - 3 && (data[index] & 0x01) == 0)
            index++;
        index++;
        byte[] source = Arrays.copyOfRange(data, sourceStart, index);
        // A control byte must still lie before the FCS.
        if (index >= data.length - 3)
            return DlmsResult.Invalid_Frame;
        Frame frame = new Frame();
        frame.control = data[index++] & 0xFF;
        frame.segmented = (data[1] & SEGMENTATION_BIT) != 0;
        int fcsIndex = data.length - 3;
        if (index < fcsIndex) {
            // A single byte between control and FCS cannot hold an HCS. Exactly two bytes give an
            // empty info field.
            if (index + 2 > fcsIndex)
                return DlmsResult.Invalid_Frame;
            int hcs = Fcs16(data, 1, index - 1);
            if ((data[index] & 0xFF) != (hcs & 0xFF) || (data[index + 1] & 0xFF) != ((hcs >> 8) & 0xFF))
                return DlmsResult.Invalid_HCS;
            index += 2;
            frame.info = Arrays.copyOfRange(data, index, fcsIndex);
        }
        int fcs = Fcs16(data, 1, fcsIndex - 1);
        if ((data[fcsIndex] & 0xFF) != (fcs & 0xFF) || (data[fcsIndex + 1] & 0xFF) != ((fcs >> 8) & 0xFF))
            return DlmsResult.Invalid_FCS;
        // Addresses are checked after both CRCs, so a damaged frame reports Invalid_HCS or
        // Invalid_FCS rather than a wrong address.
        if (destination.length != 1 || destination[0] != ClientAddress())
            return DlmsResult.Invalid_Client_Address;
        if (source.length != 1 || source[0] != ServerAddress())
            return DlmsResult.Invalid_Server_Address;
        parsed.argValue = frame;
        return DlmsResult.Success;
    }

    /**
     * CRC-16/X.25 (reflected polynomial 0x8408, initial 0xFFFF, final complement) of length bytes
     * from offset; "123456789" gives 0x906E.
     */
    static int Fcs16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return ~crc & 0xFFFF;
    }

    private static final class Frame {
        int control;
        boolean segmented;
        byte[] info;
    }
}
