/*
 * Drives the DLMS client through a whole exchange against frames built here. Before each test,
 * associate() runs: SNRM is answered by UA, then AARQ is answered by AARE. The test then sends a
 * GET for account information and feeds back a reply that is whole, split over two segments, or
 * corrupted. The client keeps its HDLC send and receive counters across these calls, so the
 * association must run first, and the control bytes expected later depend on it. frame() builds
 * every expected request and every meter reply. The literal SNRM frame checks frame() itself.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsRequest;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The DLMS client as DLMSAgent drives it (Dlms with OnDemandTcp, default settings: public client
 * 0x10, meter address 1, LN referencing without ciphering, no authentication), against frames
 * worked out here from IEC 62056-46 (HDLC) and 62056-5-3 (COSEM).
 */
public class DlmsTest {
    private static final int CLIENT = 0x21;   // (0x10 << 1) | 1
    private static final int METER = 0x03;    // (1 << 1) | 1
    private static final String LLC_REQUEST = "E6 E6 00";
    private static final String LLC_REPLY = "E6 E7 00";
    /**
     * MeterData (class 0x7000) attribute 4, account information, version 0: currency "GBP",
     * balance -250, state LowMoney, total cash 0x80000000 (unsigned 32), 30 days left, cost per
     * hour 100, price 0xFFFF (unsigned 16), no debt.
     */
    private static final String ACCOUNT_INFORMATION = "02 09 11 00 09 03 47 42 50 05 FF FF FF 06 16 01"
            + " 06 80 00 00 00 12 00 1E 06 00 00 00 64 12 FF FF 05 00 00 00 00";

    private Dlms dlms;

    /**
     * Parses space-separated hex pairs. The digit count is halved with integer division, so an odd
     * trailing digit would be dropped.
     */
    private static byte[] hex(String text) {
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /**
     * CRC-16/X.25: reflected polynomial 0x8408, initial 0xFFFF, complemented.
     */
    private static int crc16(byte[] data, int length) {
        // Starts at index 1, so the opening 0x7E flag is never covered. The caller passes the
        // bytes written so far, so the same routine gives the HCS over format through control, and
        // the FCS over everything after the flag, with the HCS and information included.
        int crc = 0xFFFF;
        for (int i = 1; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return ~crc & 0xFFFF;
    }

    /**
     * Type 3 frame: flag, format A0 (| 08 when segmented) and length, destination, source,
     * control, [HCS, information], FCS (CRCs low byte first), flag.
     */
    private static byte[] frame(int destination, int source, int control, boolean segmented, String info) {
        byte[] information = info == null ? new byte[0] : hex(info);
        // The length counts format, length, destination, source, control and the 2-byte FCS, which
        // makes 7, plus the 2-byte HCS and the information when there is any. The flags are not
        // counted. An empty frame gives 7, matching the literal SNRM frame 7E A0 07.
        int length = 7 + (information.length > 0 ? 2 + information.length : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        // Length bits above the low eight go into the low three bits of the format byte, and 0x08
        // is the segmentation bit.
        out.write(0xA0 | (segmented ? 0x08 : 0) | (length >> 8));
        out.write(length);
        out.write(destination);
        out.write(source);
        out.write(control);
        if (information.length > 0) {
            // The HCS is computed before the information is written, so it covers only the header.
            int hcs = crc16(out.toByteArray(), out.size());
            out.write(hcs);
            out.write(hcs >> 8);
            out.write(information, 0, information.length);
        }
        int fcs = crc16(out.toByteArray(), out.size());
        out.write(fcs);
        out.write(fcs >> 8);
        out.write(0x7E);
        return out.toByteArray();
    }

    @Before
    public void associate() {
        dlms = new Dlms(false, false, false, DataEnums.ConnectionTypeDetailed.OnDemandTcp);
        RefObjectDLMS<byte[]> request = new RefObjectDLMS<>(null);

        // SNRM carries no information, so it has no HCS. Its control byte is 0x93, and the meter's
        // 0x73 answer is UA.
        assertEquals(DlmsResult.Success, dlms.GetSNRMRequest(2, request));
        assertArrayEquals(hex("7E A0 07 03 21 93 0F 01 7E"), request.argValue);
        assertArrayEquals(frame(METER, CLIENT, 0x93, false, null), request.argValue);
        assertEquals(DlmsResult.Success, dlms.SubmitSNRM(frame(CLIENT, METER, 0x73, false, null), 2));

        // AARQ in the first I-frame (N(R) 0, N(S) 0): protocol version, LN context, calling AP
        // title (8 bytes), user information = xDLMS InitiateRequest (conformance 00 7E 1F, max PDU FFFF).
        assertEquals(DlmsResult.Success, dlms.GetAARQRequest(3, request));
        assertArrayEquals(frame(METER, CLIENT, 0x10, false, LLC_REQUEST
                + " 60 2D 80 02 02 84 A1 09 06 07 60 85 74 05 08 01 01 A6 0A 04 08 00 00 00 00 00 00 00 00"
                + " BE 10 04 0E 01 00 00 00 06 5F 1F 04 00 00 7E 1F FF FF"), request.argValue);

        // AARE (N(R) 1, N(S) 0): accepted, InitiateResponse with a 500-byte max PDU.
        RefObjectDLMS<byte[]> next = new RefObjectDLMS<>(null);
        assertEquals(DlmsResult.Success, dlms.SubmitAARQResponse(3, frame(CLIENT, METER, 0x30, false, LLC_REPLY
                + " 61 29 A1 09 06 07 60 85 74 05 08 01 01 A2 03 02 01 00 A3 05 A1 03 02 01 00"
                + " BE 10 04 0E 08 00 06 5F 1F 04 00 00 50 1F 01 F4 00 07"), next));
        // A complete AARE leaves no follow-up frame to send.
        assertNull(next.argValue);
    }

    /**
     * GET of MeterData attribute 4 in the second I-frame (N(R) 1, N(S) 1).
     */
    private void getAccountInformation() {
        DlmsRequest request = new DlmsRequest(4);
        request.class_id = DataEnums.ClassId.MeterData_class;
        request.SetObisCode("0.0.96.80.0.255");
        request.AttributeId = 4;
        RefObjectDLMS<byte[]> frame = new RefObjectDLMS<>(null);
        // The expected control byte 0x32 holds only because associate() has already sent one
        // I-frame and received one.
        assertEquals(DlmsResult.Success, dlms.GetGeneralClassRequest(request, frame));
        assertArrayEquals(frame(METER, CLIENT, 0x32, false, LLC_REQUEST
                + " C0 01 81 70 00 00 00 60 50 00 FF 04 00"), frame.argValue);
    }

    private static void assertAccountInformation(DlmsOut decoded) {
        // The cast fails the test if the reply was decoded into any other type.
        MeterDataAccountInformationOut account = (MeterDataAccountInformationOut) decoded;
        assertEquals(Short.valueOf((short) 0), account.version);
        // The currency is kept as the hex digits of its three octets, not as text.
        assertEquals("474250", account.account_currency);
        assertEquals(Long.valueOf(-250), account.account_balance);
        assertEquals(DataEnums1.AccountState.LowMoney, account.account_state);
        // The expected values use long, so 0x80000000 and 0xFFFF must come back unsigned, not
        // sign-extended to negative numbers.
        assertEquals(Long.valueOf(0x80000000L), account.total_cash_added);
        assertEquals(Short.valueOf((short) 30), account.estimated_days_left);
        assertEquals(Long.valueOf(100), account.estimated_cost_per_hour);
        assertEquals(Long.valueOf(0xFFFF), account.current_price_per_energyunit);
        assertEquals(Long.valueOf(0), account.debt_remaining);
    }

    @Test
    public void readsMeterDataReply() {
        getAccountInformation();
        RefObjectDLMS<byte[]> next = new RefObjectDLMS<>(null);
        RefObjectDLMS<DlmsOut> decoded = new RefObjectDLMS<>(null);
        // Control 0x52 is a meter I-frame with N(R) 2 and N(S) 1, so it acknowledges the GET.
        assertEquals(DlmsResult.Success, dlms.SubmitDeviceResponse(frame(CLIENT, METER, 0x52, false,
                LLC_REPLY + " C4 01 81 00 " + ACCOUNT_INFORMATION), next, decoded));
        assertNull(next.argValue);
        assertAccountInformation(decoded.argValue);
    }

    @Test
    public void segmentedReplyIsAnsweredWithReceiveReady() {
        getAccountInformation();
        String reply = LLC_REPLY + " C4 01 81 00 " + ACCOUNT_INFORMATION;
        // Each byte takes three characters, "XX ". The first 59 characters are therefore the first
        // 20 bytes without the trailing space, and the rest starts at byte 21.
        String first = reply.substring(0, 3 * 20 - 1);
        String rest = reply.substring(3 * 20);
        RefObjectDLMS<byte[]> next = new RefObjectDLMS<>(null);
        RefObjectDLMS<DlmsOut> decoded = new RefObjectDLMS<>(null);

        // The first segment is not decoded yet. Instead the client returns the acknowledgement to
        // send before the meter's next segment.
        assertEquals(DlmsResult.next_req_available, dlms.SubmitDeviceResponse(frame(CLIENT, METER, 0x52, true, first), next, decoded));
        // RR acknowledging the meter's N(S) 1: N(R) 2.
        assertArrayEquals(frame(METER, CLIENT, 0x51, false, null), next.argValue);
        // Control 0x54 carries N(S) 2, the meter's next frame after the RR. It completes the
        // reply, which is decoded from both segments joined.
        assertEquals(DlmsResult.Success, dlms.SubmitDeviceResponse(frame(CLIENT, METER, 0x54, false, rest), next, decoded));
        assertNull(next.argValue);
        assertAccountInformation(decoded.argValue);
    }

    @Test
    public void corruptedFramesAreRefused() {
        getAccountInformation();
        byte[] good = frame(CLIENT, METER, 0x52, false, LLC_REPLY + " C4 01 81 00 " + ACCOUNT_INFORMATION);
        RefObjectDLMS<byte[]> next = new RefObjectDLMS<>(null);
        RefObjectDLMS<DlmsOut> decoded = new RefObjectDLMS<>(null);

        byte[] badFcs = Arrays.copyOf(good, good.length);
        // Index length-3 is the FCS low byte, because a frame ends with FCS low, FCS high and the
        // flag.
        badFcs[badFcs.length - 3] ^= 0x01;
        assertEquals(DlmsResult.Invalid_FCS, dlms.SubmitDeviceResponse(badFcs, next, decoded));
        byte[] badHcs = Arrays.copyOf(good, good.length);
        // Index 6 is the HCS low byte, after the flag, format, length, destination, source and
        // control bytes.
        badHcs[6] ^= 0x01;
        assertEquals(DlmsResult.Invalid_HCS, dlms.SubmitDeviceResponse(badHcs, next, decoded));
        byte[] badData = Arrays.copyOf(good, good.length);
        // Index 20 lies in the information, which starts at 8 after the two HCS bytes. The header
        // still checks, so only the FCS fails.
        badData[20] ^= 0x01;
        assertEquals(DlmsResult.Invalid_FCS, dlms.SubmitDeviceResponse(badData, next, decoded));

        // The refused frames leave the link as it was: the intact frame is still taken.
        assertEquals(DlmsResult.Success, dlms.SubmitDeviceResponse(good, next, decoded));
        assertAccountInformation(decoded.argValue);
    }
}
